/*
 * Sets up a scripted tutorial round with fixed hands and applies the round's phase, scoring and
 * winner rules to the shared players list. The constructor builds the phase deck and gives each
 * player a slice of it. It then creates a TutHand bound to this round and overwrites the first
 * three hands with fixed cards. calcPoints fills each player's addPoints and finalizePoints moves
 * them into points, so calcPoints must run first. checkWin and getWinner both look only at players
 * whose current phase is the last in their stack and is complete.
 */
package com.bridetia.phaseout;

import java.util.ArrayList;
import java.util.Collections;

public class TutRound extends Round{

	/**
	 * Needs at least three players, since buildHands reads indices 0 to 2, and a phase deck of at
	 * least numPlayers × numPhases entries for the slices below. Player 1 is the human player and
	 * later players are AI players named CPU1, CPU2 and so on.
	 */
	public TutRound(GameOptions go) {
		options = go;
		players = new ArrayList<Player>();
		losers = new ArrayList<Player>();
		makePhaseDeck();
		for(int i = 0; i < options.numPlayers; i++) {
			Player o;
			if(i == 0) {
				o = new Player(i + 1);
			}else {
				o = new AIPlayer(i + 1, options);
				o.setName("CPU" + i);

			}
			// Each player takes the next numPhases entries as a subList view of the shared deck;
			// with numPhases 10, the player at index 2 gets entries 20 to 29.
			o.phaseStack = phaseDeck.subList(i * options.numPhases,  i * options.numPhases + options.numPhases);
			players.add(o);
		}
		// The dealer starts at the last player, index numPlayers − 1.
		dealer = players.size() - 1;
		hand = new TutHand(this);
		buildHands();
		state = 1;
	}
	@Override
	public void makePhaseDeck() {
		phaseDeck = new ArrayList<Phase>();
		for(int i = 0; i < options.numPlayers; i++) {
			for(int j = 0; j < options.phases.size(); j++) {
				Phase p = new Phase(options.phases.get(j));
				phaseDeck.add(p);
			}
		}
		if(options.shufflePhases) {
			Collections.shuffle(phaseDeck);
		}
	}
	@Override
	public void update(float deltaTime) {
		hand.update(deltaTime);
	}
	@Override
	public void clearPlayers() {
		for(int i = 0; i < players.size(); i++) {
			Player p = players.get(i);
			p.hand.clear();
			p.isSkipped = false;
		}
	}
	@Override
	public void advancePhases() {
		for(int i = 0; i < players.size(); i++) {
			Player o = players.get(i);
			if(o.phaseStack.get(o.curPhase).isComplete) {
				o.curPhase ++;
			}
		}
	}
	@Override
	public void advanceDealer() {
		// Wraps back to the first player; with 3 players, dealer 2 becomes 3 and then 0.
		dealer++;
		if(dealer > players.size() - 1) {
			dealer -= players.size();
		}
	}
	@Override
	public void checkWin() {
		// Sets state to 2 when any player has completed the last phase in their stack; it leaves
		// state untouched otherwise.
		for(int i = 0; i < players.size(); i++) {
			Player o = players.get(i);
			if(o.phaseStack.get(o.curPhase).isComplete) {
				if(o.curPhase == o.phaseStack.size() - 1) {
					state = 2;
				}
			}
		}
	}
	@Override
	public void calcPoints() {
		if(options.scoreToWin) {
			for(int i = 0; i < players.size(); i++) {
				Player o = players.get(i);
				o.addPoints = 0;
				// In scoreToWin mode a player earns one point for emptying their hand and nothing
				// otherwise.
				if(o.hand.size() == 0) {
					o.addPoints ++;				
				}
			}
		}else {
			for(int i = 0; i < players.size(); i++) {
				Player o = players.get(i);
				o.addPoints = 0;
				// Otherwise each card left in hand adds to the total: type −1 scores 25, type −2
				// scores 15, any other card above value 9 scores 10 and the rest 5. A type −1
				// card, a 12 and a 4 give 40.
				for(int j = 0; j < o.hand.size(); j++) {
					if(o.hand.get(j).type == -1) {
						o.addPoints += 25;
					}else if(o.hand.get(j).type == -2) {
						o.addPoints += 15;
					}else if(o.hand.get(j).value > 9) {
						o.addPoints += 10;
					}else {
						o.addPoints += 5;
					}
				}
			}
		}
	}
	@Override
	public void finalizePoints() {
		for(int i = 0; i < players.size(); i++) {
			Player o = players.get(i);
			// Adds the pending round points to the running total and clears them, so a repeated
			// call adds nothing.
			o.points += o.addPoints;
			o.addPoints = 0;
		}
	}
	@Override
	public void getWinner() {
		// Only players whose last phase is complete take part. The first such player becomes
		// winner and each later one is compared with the current winner. An equal score sets state
		// 3 and keeps the winner. A higher score replaces the winner only in scoreToWin mode, a
		// lower score only outside it, and either replacement sets state 2. With scoreToWin off
		// and finishers at 50 then 30 points, the 30-point player wins. A single finisher leaves
		// state as it was.
		winner = null;
		for(int i = 0; i < players.size(); i++) {
			Player o = players.get(i);
			if(o.phaseStack.get(o.curPhase).isComplete) {
				if(o.curPhase == o.phaseStack.size() - 1) {
					if(winner == null) {
						winner = o;
					}else if(winner.points == o.points) {
						state = 3;
					}else if(winner.points < o.points) {
						if(options.scoreToWin) {							
							winner = o;
							state = 2;
						}
					}else if(!options.scoreToWin){
						winner = o;
						state = 2;
					}
				}
			}
		}
	}

	public void buildHands() {
		// Puts fixed ten-card hands into the first three players after clearing whatever they
		// held; players 1 and 3 get identical cards.
		Player p = players.get(0);
		p.hand.clear();
		p.hand.add(new Card(9, 3));
		p.hand.add(new Card(9, 2));
		p.hand.add(new Card(9, 3));

		p.hand.add(new Card(1, 4));
		p.hand.add(new Card(2, 4));
		
		p.hand.add(new Card(3, 2));
		p.hand.add(new Card(6, 2));

		p.hand.add(new Card(12, 1));
		p.hand.add(new Card(12, 3));
		
		p.hand.add(new Card(10, 4));
		
		Player p2 = players.get(1);
		p2.hand.clear();
		p2.hand.add(new Card(12, 3));
		p2.hand.add(new Card(12, 2));
		p2.hand.add(new Card(12, 3));

		p2.hand.add(new Card(11, 1));
		p2.hand.add(new Card(-1));
		
		p2.hand.add(new Card(8, 2));
		p2.hand.add(new Card(6, 2));

		p2.hand.add(new Card(4, 1));
		p2.hand.add(new Card(1, 3));
		
		p2.hand.add(new Card(2, 4));
		Player p3 = players.get(2);
		p3.hand.clear();
		p3.hand.add(new Card(9, 3));
		p3.hand.add(new Card(9, 2));
		p3.hand.add(new Card(9, 3));

		p3.hand.add(new Card(1, 4));
		p3.hand.add(new Card(2, 4));
		
		p3.hand.add(new Card(3, 2));
		p3.hand.add(new Card(6, 2));

		p3.hand.add(new Card(12, 1));
		p3.hand.add(new Card(12, 3));
		
		p3.hand.add(new Card(10, 4));
	}
}

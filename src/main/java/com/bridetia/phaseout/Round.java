/*
 * Holds one game of phases: players with their phase stacks, the dealer, the current Hand and
 * scoring. A local game builds a shared phase deck and gives each player a slice of it, while an
 * online game rebuilds players, hands and melds from server models. After a hand, evaluate scores
 * it, picks a winner, clears hands and advances completed phases. checkWin and getWinner move
 * state among ROUND_PLAY, ROUND_OVER and TIE_BREAKER.
 */
package com.bridetia.phaseout;

import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.Move;
import com.bridetia.phaseout.networking.models.PlayerStats;
import com.bridetia.phaseout.networking.models.Seat;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.online.OnlinePlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Round {
    public int state;
    public static final int ROUND_PLAY = 1;
    public static final int ROUND_OVER = 2;
    public static final int TIE_BREAKER = 3;

	public List<Player> players;            // the active players
    /**
     * Kept apart from the active players, yet advancePhases still moves their phases forward
     * behind a bounds check.
     */
    public List<Player> losers;
    public int dealer;                      // the dealer

    public GameOptions options;
	public List<Phase> phaseDeck;            // the master deck with phase cards to be given out to players

    public boolean isFinal;
    public float stateTime;

    public Hand hand;
    public int mainPlayer;

    public boolean isOnline;
    public boolean autoSave;
    public boolean stationary;
    public float rot;

    public Player winner;

    protected Round() { }

	public Round(GameOptions options) {
        this.options = options;

        players = new ArrayList<Player>();
        losers = new ArrayList<Player>();

        // Make the phase deck
        makePhaseDeck();

        // Setup the players for this round
        for (int i = 0; i < options.numPlayers; i++) {
            Player p = new Player(i+1);
            // subList is a view backed by phaseDeck, so a stack and the deck share Phase objects.
            // With numPhases 10, player index 2 gets entries 20 to 29. The last slice only fits
            // while numPhases is at most phases.size().
            p.phaseStack = phaseDeck.subList(i * options.numPhases, (i * options.numPhases) + options.numPhases);

            players.add(p);
        }

        // Set the Dealer, default last player
        dealer = players.size()-1;
		
		// Make the hand
	    hand = new Hand(this);

        state = ROUND_PLAY;
	}

    // Constructor for the actual Round params for an online game
    public Round(Game g, com.bridetia.phaseout.networking.models.Hand h) {
        this.isOnline = true;
        autoSave = false;
        stationary = true;
        rot = 15f;

        this.options = g.getConfig().toGameOptions();
        options.numPlayers = g.getPlayers().size();
        isFinal = g.isFinished();

        players = new ArrayList<Player>();
        losers = new ArrayList<Player>();
        phaseDeck = new ArrayList<Phase>();

        // Setup the players for this round
        for (int i = 0; i < options.numPlayers; i++) {
            Player p = new Player(i+1);
            User u = g.getPlayers().get(i);
            PlayerStats stats = g.getPlayerStats(i);

            p.name = u.getDisplayName();
            p.state = 0;

            int[] phaseIds = stats.getPhaseStack();
            p.phaseStack = new ArrayList<Phase>();
            for (int phaseId: phaseIds) {
                // Each id indexes options.phases and a new Phase is built for every entry, so no
                // two stacks hold the same object.
                p.phaseStack.add(new Phase(options.phases.get(phaseId)));
            }

            // Add the phases to the deck
            phaseDeck.addAll(p.phaseStack);

            // Get the seat
            Seat s = h.getSeat(i);
            if (s != null) {
                p.points = s.getPoints();
                p.curPhase = s.getPhaseIndex();
                // A skip flag on the seat whose turn it currently is gets dropped, so the current
                // player is never restored as skipped.
                p.isSkipped = s.isSkipped() && i != h.getCurrentPlayerIndex();

                for (com.bridetia.phaseout.networking.models.Card c: s.getHand()) {
                    p.hand.add(c.toLegacyCard());
                }

                // Add the meld1 cards to the phase
                Phase phase = p.phaseStack.get(p.curPhase);

				// Meld cards first overwrite the existing slots of contCards1 in order, and any
				// beyond its size are appended; 2 slots and 3 cards give 2 replacements and 1
				// addition.
				int index = 0;
				int len = phase.contCards1.size();
				for (com.bridetia.phaseout.networking.models.Card c: s.getMeld1()) {
					if (index < len) {
						phase.contCards1.set(index, c.toLegacyCard());
						index++;
					} else {
						phase.contCards1.add(c.toLegacyCard());
					}
				}

                // Add the meld2 cards if the phase allows it
                if (phase.contract2 != null) {

					int cardIndex = 0;
					int cardLen = phase.contCards2.size();
					for (com.bridetia.phaseout.networking.models.Card c : s.getMeld2()) {
						if (cardIndex < cardLen) {
							phase.contCards2.set(cardIndex, c.toLegacyCard());
							cardIndex++;
						} else {
							phase.contCards2.add(c.toLegacyCard());
						}
					}
                }

                // Check if contracts are met
                phase.checkContracts(options.colorRuns);

                // Check if ready and consolidate if so
                if (phase.isReady) {
                    phase.consolidate();
                }


            } else {
                // User is resigned from game
                p.isResigned = true;
            }

            players.add(p);

        }

        // Get the dealer
        dealer = h.getDealerIndex();

        // Make the hand
        hand = new Hand(this, h);

        // Setup to play hand
        state = ROUND_PLAY;

    }
	
	public void makePhaseDeck() {
		// Every player adds a full copy of options.phases, so 3 players and 10 phases make 30
		// entries. Shuffling then mixes phases across the players' later slices.
		phaseDeck = new ArrayList<Phase>();
		
		// Create enough deck card sets of phases needed
		for (int i = 0; i < options.numPlayers; i++) {
			// Create a set of deck cards for an individual player
			for (int p = 0; p < options.phases.size(); p++) {
				Phase phase = new Phase(options.phases.get(p));
				phaseDeck.add(phase);
			}
		}
		
		// Shuffle the phaseDeck
		if (options.shufflePhases) {
			Collections.shuffle(phaseDeck);
		}
	}

	public void update(float deltaTime){
        stateTime += deltaTime;
		hand.update(deltaTime);
	}

	public void clearPlayers() {
		for (int i = 0; i < players.size(); i++) {
			Player p = players.get(i);
			p.hand.clear();
			p.isSkipped = false;
		}
	}

	public void advancePhases() {
		// Go through each player and increment the phase if needed
		for (int i = 0; i < players.size(); i++) {
			Player p = players.get(i);
			if (p.phaseStack.get(p.curPhase).isComplete)
				p.curPhase++;
		}

		// Go through each of the losers and increment their phase
		for (int i = 0; i < losers.size(); i++) {
			Player p = losers.get(i);
			// The size check stops a loser already past the last phase from indexing out of range.
			if (p.curPhase < p.phaseStack.size() && p.phaseStack.get(p.curPhase).isComplete) {
				p.curPhase++;
			}
		}
	}

	public void advanceDealer() {
		dealer++;
		
		// Wraps back to the first seat: with 4 players, dealer 3 becomes 4 and then 0.
		if (dealer > players.size() - 1)
			dealer -= players.size();
	}

	public void checkWin() {
		for (int i = 0; i < players.size(); i++) {
			Player p = players.get(i);
			
			if (p.phaseStack.get(p.curPhase).isComplete 
					&& p.curPhase == p.phaseStack.size()-1) {
                state = ROUND_OVER;
			}
		}
	}

	public void calcPoints() {
		// With scoreToWin, a player who emptied their hand earns 1 point; otherwise points are
		// penalties for the cards left in hand.
		if (options.scoreToWin) {
			for (int i = 0; i < players.size(); i++) {
				Player p = players.get(i);
				p.addPoints = 0;
				
				if (p.hand.size() == 0)
					p.addPoints++;
			}
		} else {
			boolean isSomeEmpty = false;
			for (Player p : players) {
				if (p.hand.size() == 0)
					isSomeEmpty = true;
			}
			
			// Penalties apply only when someone went out; if every hand still holds cards,
			// addPoints keep their old values.
			if (!isSomeEmpty)
				return;
			
			for (int i = 0; i < players.size(); i++) {
				Player p = players.get(i);
				p.addPoints = 0;
				
				// Per card: type -1 scores 25, type -2 scores 15, a value above 9 scores 10,
				// anything else 5. A type -1 card, a 12 and a 3 add 40.
				for (int c = 0; c < p.hand.size(); c++) {
					if (p.hand.get(c).type == -1)
						p.addPoints += 25;
					else if (p.hand.get(c).type == -2)
						p.addPoints += 15;
					else if (p.hand.get(c).value > 9)
						p.addPoints += 10;
					else
						p.addPoints += 5;
				}
			}
		}
		
	}

	public void finalizePoints() {
		for (int i = 0; i < players.size(); i++ ) {
			Player p = players.get(i);
			p.points += p.addPoints;
			p.addPoints = 0;
		}
	}

	public void getWinner() {
        winner = null;
		for (int i = 0; i < players.size(); i++) {
			Player p = players.get(i);
			
			// Only players who completed their last phase qualify. The first becomes winner, and a
			// later one replaces it with more points under scoreToWin, or fewer points otherwise.
			if (p.phaseStack.get(p.curPhase).isComplete && p.curPhase == p.phaseStack.size()-1) {
				if (winner == null) {
					winner = p;
				} else if (winner.points == p.points) {
                    // Equal points set TIE_BREAKER but keep the first winner; a later qualifier
                    // with better points can still reset state to ROUND_OVER.
                    state = TIE_BREAKER;
				} else if (winner.points < p.points && options.scoreToWin) {
					winner = p;
					state = ROUND_OVER;
				} else if (winner.points > p.points && !options.scoreToWin) {
					winner = p;
					state = ROUND_OVER;
				}
			}
		}
	}

	public void evaluate() {
		// Points are scored only when the hand's state is nonzero. getWinner then runs before
		// advancePhases, because it reads curPhase before that is moved past a completed phase.
		if (hand.state != 0) {
			calcPoints();
			finalizePoints();
		}
		
		getWinner();
		clearPlayers();
		advancePhases();
		
	}

	public void setMotion() {
		int humanCount = 0;
		for (int i = 0; i < players.size(); i++) {
			if (!players.get(i).isAI)
				humanCount++;
		}
		
		// stationary is only ever set to true here; with two or more humans its existing value is
		// left unchanged.
		if (humanCount == 1) {
			stationary = true;
		}
	}

	public void setPlayers(int mainPlayerIndex, List<Move> moveList) {
		for (int i = 0; i < players.size(); i++) {
			Player p = players.get(i);
			
			// The local player stays a plain Player with isAI false, and every other seat is
			// replaced in the list by an OnlinePlayer wrapper.
			if (i == mainPlayerIndex) {
				mainPlayer = i;
                hand.setPositions();
				p.isAI = false;
			} else {
				OnlinePlayer op = new OnlinePlayer(p, this, moveList);
				players.set(i, op);
				
				// winner still references the old Player object, so it is redirected to the
				// wrapper that now sits in the list.
				if (winner == p) {
					winner = op;
				}

                if (state == Round.ROUND_PLAY) {
                    op.startHand(hand);
                }
			}
		}
	}
}

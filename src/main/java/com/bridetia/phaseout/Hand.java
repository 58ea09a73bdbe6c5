/*
 * Runs one hand of a card game as a three-state machine: the first constructor builds and shuffles
 * a fresh deck, the second rebuilds the draw and discard piles from a networking model, and update
 * then dispatches each frame to dealing, play or the finished state. Dealing hands out cards seat
 * by seat and flips the first discard, then after a delay hands control to the first player.
 * During play, the current player's state value decides whether the turn passes on, the draw pile
 * is refilled or a phase area is laid out. Turn order lives in curPlayer with wrap-around helpers,
 * and screen seats are assigned by setPositions and animated through the shared ObjMover.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class Hand {
	GameOptions options;
	Round round;
	public List<Player> players;
	
	public Deck deck;
	public EmptyDeck discard;
	
	public int curPlayer;
	int dealer;
	
	public Random rand;
	
	/**
	 * Shared by every Hand: rotateSeats divides each seat's travel distance by scalar, and
	 * moveSeats uses vel as its speed.
	 */
	public static float scalar;
	public static float vel;
	/**
	 * Toggle for sortHand: 0 means the next sort orders by value, 1 by colour; it is reset to 0
	 * whenever play passes to another player.
	 */
	int sort;
	
	public GameState gState;
	public boolean save;
	/**
	 * Set when a turn ends that did not belong to round.mainPlayer, and cleared as soon as the
	 * current player is in state 1 or 2.
	 */
	public boolean newTurn;
	public boolean dealt;
	
	/**
	 * Laid out while the current player is in state 5 or 8; neither constructor assigns it, mover
	 * or gState, so these must be set before play reaches those paths, sortHand or a refill in
	 * checkDeck.
	 */
	public Phase hitPhase;
	public ObjMover mover;
	
	public int state;
	public static final int TO_DEAL = 0;
	public static final int IN_PLAY = 1;
	public static final int HAND_OVER = 2;
	
	/**
	 * Accumulates update deltas while dealing: it jumps to 1 once the deal is done, and play
	 * begins when it exceeds 20.
	 */
	public float stateTime;
	/**
	 * Counts laps around the table: set to 1 when play starts and incremented by advanceTurn each
	 * time curPlayer wraps past the last seat.
	 */
	public int turn;
	
	protected Hand() {}
	
	public Hand(Round round){
		options = round.options;
		this.round = round;
		
		players = round.players;
		rand = new Random();
		discard = new EmptyDeck();
		
		deck = new Deck(options.numWilds, options.numSkips);
		deck.shuffle();
		deck.shuffle();
		
		deck.setPosition(47, 23);
		discard.setPosition(33,23);
		dealer = round.dealer;
		
		// Dealing and play start at the seat after the dealer, wrapping to seat 0 when the dealer
		// sits last.
		curPlayer = dealer;
		goToNextPlayer();
		round.setMotion();
		setPositions();
		
		turn = 0;
		state = TO_DEAL;
	}

    public Hand(Round round, com.bridetia.phaseout.networking.models.Hand hand) {
        // create a hand based on an existing model
        this.options = round.options;
        this.round = round;

        this.players = round.players;
        this.rand = new Random();
        this.discard = new EmptyDeck();

        // set the discard deck from the hand model of the game
        for (com.bridetia.phaseout.networking.models.Card card : hand.getDiscardPile()) {
            discard.add(0, card.toLegacyCard());
        }

        // rebuild the draw pile from the hand model
        this.deck = new EmptyDeck();
        for (com.bridetia.phaseout.networking.models.Card card : hand.getDeck()) {
            deck.add(0, card.toLegacyCard());
        }

        deck.setPosition(47, 23);
        discard.setPosition(33,23);

        // set players indexes so we can use the players object
        // to propogate the current player
        this.dealer = round.dealer;

        this.curPlayer = hand.getCurrentPlayerIndex();

        //turn = move count / # players
        this.turn = hand.getTurn() / players.size() + 1;

        // set hand state
        if (hand.isOver()){
            state = HAND_OVER;
        } else if (hand.getMoves().size() == 0) {
            state = TO_DEAL;
        } else {
            state = IN_PLAY;
        }

        // Marking the hand dealt stops updateDeal from dealing again if the state is TO_DEAL; with
        // stateTime still 0, the deal delay then counts up from 0 instead of 1.
        dealt = true;

        // final initialization positions etc.
        round.setMotion();
        setPositions();
    }
	
	public void update(float delta) {
		switch(state) {
		case TO_DEAL:
			updateDeal(delta);
			break;
		case IN_PLAY:
			updateInPlay(delta);
			break;
		case HAND_OVER:
			updateOver(delta);
			break;
		default:
			break;
		}
	}
	
	public void updateDeal(float delta) {
		// Deals only once, when the timer has not started and nothing is dealt yet; a non-empty
		// discard pile means cards are already out, so dealing is skipped.
		if(stateTime == 0 && !dealt) {
			if (discard.deck.size() > 0){
				dealt = true;
				stateTime = 1f;
				return;
			}
			
			// Each round gives one card per seat starting at curPlayer; the inner loop advances
			// exactly players.size() times, so curPlayer is back where it began after every round.
			// With dealer 0 of 3, seats 1, 2, 0 get cards in each round.
			for (int i = 0; i < options.dealCount; i++){	
				for(int j = 0; j < players.size(); j++) {
					Player cur = players.get(curPlayer);
					Card c = deck.drawTopCard();
					cur.hand.add(c);
					goToNextPlayer();
				}
			}
			if (round.stationary)
				players.get(round.mainPlayer).updateHand(40, 4, 40);
			
			flipDiscard();
			stateTime = 1f;
			dealt = true;
		}
		stateTime += delta;
		if (round.stationary)
			players.get(round.mainPlayer).updateHand(40, 4, 40);
		else
			players.get(curPlayer).updateHand(40, 4, 40);
		updateHud();
		
		// Once the timer passes 20, AI players prepare their hands and the first player enters
		// state 2 if it is the human main player on a stationary table, otherwise state 1.
		if(stateTime > 20) {
			state = IN_PLAY;
			for (int i=0; i<players.size(); i++){
				Player p = players.get(i);
				if (p.isAI){
					((AIPlayer) p).startHand(this);
				}
			}
			if(round.stationary && curPlayer == round.mainPlayer && !players.get(curPlayer).isAI) {
				players.get(curPlayer).changeState(2);
			} else {
				players.get(curPlayer).changeState(1);
			}
			turn = 1;
		}
	}
	
	public void updateInPlay(float delta) {
		Player cur;
		if (round.stationary){
			players.get(round.mainPlayer).updateHand(40, 4, 40);
			cur = players.get(curPlayer);
		} else {
			cur = players.get(curPlayer);
			cur.updateHand(40, 4, 40);
		}
		// AI players are driven from here, and startHand is called lazily if the AI has no hand
		// reference yet.
		if(cur.isAI) {
			AIPlayer ai = (AIPlayer) cur;
			if (ai.rHand == null){
				ai.startHand(this);
			}
			ai.update(delta);
		}
		updateHud();
		
		// If processing this frame has set HAND_OVER, the turn logic below must not run.
		if (state == HAND_OVER)
			return;
		
		switch(cur.state) {
		case 0:
			// current player's turn is finished, pass play on
			checkDeck();
			if (!round.stationary)
				rotateSeats(mover);
			if (curPlayer != round.mainPlayer)
				newTurn = true;
			advancePlayer();
			
			// Skipped seats lose their flag as they are passed over, so a skip lasts one turn;
			// resigned seats are passed every time.
			while(players.get(curPlayer).isSkipped || players.get(curPlayer).isResigned) {
				players.get(curPlayer).isSkipped = false;
				advancePlayer();
			}
			if(round.stationary && curPlayer == round.mainPlayer && !players.get(curPlayer).isAI) {
				players.get(curPlayer).changeState(2);
			} else {
				players.get(curPlayer).changeState(1);
			}
			// Reset so that the new player's first sort orders by value.
			sort = 0;
			break;
		case 1:
		case 2:
			newTurn = false;
			break;
		case 3:
			// Refills the draw pile once the player has been in this state for at least 0.3 of its
			// timer.
			if(cur.stateTime >= .3f)
				checkDeck();
			break;
		case 4:
			cur.phaseStack.get(cur.curPhase).updatePhase(40, 37, options.colorRuns);
			break;
		// States 5 and 8 lay out hitPhase at the same position used for the player's own phase in
		// state 4.
		case 5:
		case 8:
			hitPhase.updatePhase(40, 37, options.colorRuns);
			break;
		default:
			break;
		}
	}
	
	public void updateOver(float delta) {
		if (round.stationary)
			players.get(round.mainPlayer).updateHand(40, 4, 40);
		else
			players.get(curPlayer).updateHand(40, 4, 40);
		updateHud();
	}
	
	/**
	 * Arcs each hand under its seat except the one updated separately: the current player's on a
	 * moving table, the main player's on a stationary one. A completed phase is arced at its phase
	 * area, split 2.7 above and 2.66 below the centre when it has a second contract.
	 */
	public void updateHud() {
		for (int i = 0; i<players.size(); i++){
			Player cur = players.get(i);
			if(i != curPlayer || round.stationary) {
				if (i == round.mainPlayer && round.stationary)
					;
				else
					Sorting.arcCards(cur.hand, cur.getX(), cur.getY()-4.5f, 10);
			}
			
			if (cur.phaseStack.get(cur.curPhase).isComplete){
				ArrayList<Card> cd1 = cur.phaseStack.get(cur.curPhase).contCards1;
				if (cur.phaseStack.get(cur.curPhase).contract2 != null){
					Sorting.arcCards(cd1, cur.phaseArea.center.x, cur.phaseArea.center.y + 2.7f, 10);
					Sorting.arcCards(cur.phaseStack.get(cur.curPhase).contCards2, cur.phaseArea.center.x, cur.phaseArea.center.y - 2.66f, 10);
				} else { 
					Sorting.arcCards(cd1, cur.phaseArea.center.x, cur.phaseArea.center.y, 10);
				}
			}
		}	
	}
	
	/**
	 * Alternates value and colour order on successive calls, using the main player's hand on a
	 * stationary table. Each card animates at speed 110 toward the card now at its new index: for
	 * hand [5, 2] sorted by value, 5 moves to where 2 sits and 2 to where 5 sits. The hand is then
	 * replaced by the sorted list.
	 */
	public void sortHand(){
		Comparator<Card> sorter = null;
		if (sort == 0){
			sorter = new Card.ValueComparator();
			sort = 1;
		} else if (sort == 1) {
			sorter = new Card.ColorComparator();
			sort = 0;
		}
		Player p = players.get(curPlayer);
		if (round.stationary)
			p = players.get(round.mainPlayer);
		
		List<Card> finalList = new ArrayList<Card>();
		finalList.addAll(p.hand);
		Collections.sort(finalList, sorter);
		for (int i = 0; i<finalList.size(); i++){
			Card a = p.hand.get(i);
			Card b = p.hand.get(finalList.indexOf(a));
			mover.add(a.bounds.center, b.bounds.center, 110);
		}
		p.hand = finalList;
	}
	
	/**
	 * When the draw pile is empty, the whole discard pile moves into it and is shuffled with this
	 * hand's Random, and a new card is flipped so the discard pile is not left empty.
	 */
	public void checkDeck(){
		if(deck.getDeck().size() == 0) {
			deck.add(discard);
			discard.clear();
			deck.shuffle(rand);
			Assets.playSound(Assets.shuffle);
			flipDiscard();
			gState.achievements.setGoOut();
		}
	}
	
	public int getActivePlayerCount() {
		int cnt = 0;
		for(Player p : players) {
			if(!p.isResigned) cnt++;
		}
		return cnt;
	}
	
	/**
	 * Cards of type -2 are put back at index 0 of the draw list and another card is drawn, so the
	 * card turned onto the discard pile is never of that type.
	 */
	public void flipDiscard(){
		Card c = deck.drawTopCard();
		while(c.type == -2){
			deck.getDeck().add(0, c);
			c = deck.drawTopCard();
		}
		discard.add(c);
	}
	
	/**
	 * Wraps an index past the last seat with modulo, so 4 with 3 players gives 1; indexes already
	 * in range, and negative ones, come back unchanged.
	 */
	public int getPlayer(int next) {
		if(next > players.size()-1 && players.size() != 0) {
			next %= players.size();
		} 
		return next;
	}
	
	public int getPlayerAfter(int next) {
		return getPlayer(next+1);
	}
	
	/**
	 * Finds the first non-resigned seat after curPlayer, wrapping around, without changing
	 * curPlayer.
	 */
	public int getNextPlayer() {
		int nextPlayer = curPlayer;
		do {
			nextPlayer++;
			if(nextPlayer > players.size()-1 && players.size() != 0) {
				nextPlayer %= players.size();
			}
		} while(players.get(nextPlayer).isResigned);
		return nextPlayer;
	}
	
	/**
	 * Moves curPlayer one seat with wrap-around, ignoring resignation and leaving turn and timers
	 * alone; dealing and setPositions rely on this.
	 */
	public void goToNextPlayer() {
		curPlayer++;
		if(curPlayer > players.size()-1 && players.size() != 0) {
			curPlayer %= players.size();
		}
	}
	
	/**
	 * Used when a turn ends: resets the round's timer and, when the index wraps back to seat 0,
	 * counts a new lap.
	 */
	public void advancePlayer() {
		curPlayer++;
		round.stateTime = 0;
		if(curPlayer > players.size()-1 && players.size() != 0) {
			curPlayer %= players.size();
			advanceTurn();
		}
	}
	
	public void advanceTurn() {
		turn++;
		// Every lap after the first requests a save.
		if(turn > 1) save = true;
	}
	
	/**
	 * Marks the first seat after curPlayer that exists, is not already skipped and has not
	 * resigned; if the search wraps back to curPlayer, nobody is marked.
	 */
	public void skipNextPlayer() {
		int size = players.size();
		int nextPlayer = (curPlayer + 1) % size;
		Player next = players.get(nextPlayer);
		while(next == null || next.isSkipped || next.isResigned) {
			nextPlayer = (nextPlayer + 1) % size;
			if(nextPlayer == curPlayer) return;
			next = players.get(nextPlayer);
		}
		next.isSkipped = true;
	}
	
	/**
	 * Seats players in turn order from curPlayer, or from the main player on a stationary table,
	 * with the first active player at the bottom. Two active players go bottom and top; three go
	 * bottom, left, right; four go bottom, left, top, right. Resigned players are stepped over by
	 * undoing the loop count, and curPlayer is restored afterwards.
	 */
	public void setPositions(){
		int oldCur = curPlayer;
		if (round.stationary)
			curPlayer = round.mainPlayer;
		Vector2 mainPos = new Vector2(12, 8);
		Vector2 mainPhase = new Vector2(70, 15);
		
		Vector2 leftPos = new Vector2(7, 37);
		Vector2 leftPhase = new Vector2(16, 29.5f);

		Vector2 topPos = new Vector2(34.5f, 43.6f);
		Vector2 topPhase = new Vector2(45.2f, 41.2f);
		
		Vector2 rightPos = new Vector2(73, 37);
		Vector2 rightPhase = new Vector2(62.5f, 32);
		
		int playersToPos = 0;
		for (Player p : players){
			if (!p.isResigned)
				playersToPos++;
		}
		
		for (int i = 0; i<playersToPos; i++ ){
			Player cur = players.get(curPlayer);
			if (cur.isResigned){
				i--;
				goToNextPlayer();
				continue;
			}
			if (i == 0){
				cur.set(mainPos);
				cur.phaseArea.set(mainPhase);
			} else if (i == 1 && playersToPos == 2){
				cur.set(topPos);
				cur.phaseArea.set(topPhase);
			} else if (i == 1){
				cur.set(leftPos);
				cur.phaseArea.set(leftPhase);
			} else if (i == 2 && playersToPos == 3){
				cur.set(rightPos);
				cur.phaseArea.set(rightPhase);
			} else if (i == 2) {
				cur.set(topPos);
				cur.phaseArea.set(topPhase);
			} else if (i == 3){
				cur.set(rightPos);
				cur.phaseArea.set(rightPhase);
			}
			goToNextPlayer();
		}
		
		curPlayer = oldCur;
	}
	
	/**
	 * Nothing moves if the next three seats in turn are all skipped. Otherwise startingIndex
	 * counts the skipped seats play will pass over, and the method returns when those cover every
	 * other seat (2 players with one skipped, 3 with two), because the same player then goes
	 * again.
	 */
	public void rotateSeats(ObjMover mover){
		if (players.get(getNextPlayer()).isSkipped && 
				players.get(getPlayerAfter(getNextPlayer())).isSkipped &&
				players.get(getPlayerAfter(getPlayerAfter(getNextPlayer()))).isSkipped){
			
		} else {
			int startingIndex = 0;
			
			if (players.get(getNextPlayer()).isSkipped && players.get(getPlayerAfter(getNextPlayer())).isSkipped){
				if (players.size() == 3)
					return;
				startingIndex = 2;
			} else if (players.get(getNextPlayer()).isSkipped){
				if (players.size() == 2)
					return;
				startingIndex = 1;
			} else
				startingIndex = 0;
			
			// Player (startingIndex + i + 1) mod size slides to player i's seat and phase area;
			// with 3 players and no skips, player 1 goes to player 0's spot, 2 to 1's and 0 to
			// 2's.
			for(int i = 0; i< players.size(); i++){
				int pIndex = getPlayerAfter(startingIndex + i);
				// Speed is distance divided by scalar, so every seat takes the same time, scalar, to arrive.
				float speed = players.get(pIndex).bounds.center.dist(players.get(i).bounds.center)/scalar;
				mover.add(players.get(pIndex).bounds.center, players.get(i).bounds.center, speed);
				
				float phaseSpeed = players.get(pIndex).phaseArea.center.dist(players.get(i).phaseArea.center)/scalar;
				mover.add(players.get(pIndex).phaseArea.center, players.get(i).phaseArea.center, phaseSpeed);
			}
			Assets.playSound(Assets.whoosh, .3f);
		}
	}
	
	/**
	 * Slides each side seat off screen along its own edge at speed vel: left seats (x below 10) to
	 * x -14, top seats (y above 42) to y 63.6, right seats (x above 70) to x 93. The current
	 * player, or the main player on a stationary table, stays put, and the bottom seat matches
	 * none of the tests.
	 */
	public void moveSeats(ObjMover mover){
		for(int i = 0; i< players.size(); i++){
			if(i != curPlayer || round.stationary) {
				if (i == round.mainPlayer && round.stationary)
					continue;
				else {
					Player p = players.get(i);
					if (p.getX() < 10){
						mover.add(p.bounds.center, -14, p.bounds.center.y, vel);
					} else if (p.getY()>42){
						mover.add(p.bounds.center, p.bounds.center.x, 63.6f, vel);
					} else if (p.getX()>70){
						mover.add(p.bounds.center, 93, p.bounds.center.y, vel);
					}
				}
			}
		}
		Assets.playSound(Assets.whoosh, .3f);
	}
	
	/**
	 * Reverses moveSeats at speed 80, returning seats to x 7, y 43.6 and x 73, the same values
	 * setPositions uses for the left, top and right seats.
	 */
	public void moveSeatsBack(ObjMover mover){
		for(int i = 0; i< players.size(); i++){
			if(i != curPlayer || round.stationary) {
				if (i == round.mainPlayer && round.stationary)
					continue;
				else {
					Player p = players.get(i);
					if (p.getX() < 10){
						mover.add(p.bounds.center, 7, p.bounds.center.y, 80);
					} else if (p.getY()>42){
						mover.add(p.bounds.center, p.bounds.center.x, 43.6f, 80);
					} else if (p.getX()>70){
						mover.add(p.bounds.center, 73, p.bounds.center.y, 80);
					}
				}
			}
		}
		Assets.playSound(Assets.whoosh, .3f);
	}
	
}

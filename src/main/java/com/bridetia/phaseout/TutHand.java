package com.bridetia.phaseout;

import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.Vector2;

import java.util.ArrayList;

public class TutHand extends Hand {


	public TutHand(TutRound round) {
		options = round.options;
		players = round.players;

		// The constructor shuffles twice first, so the scripted cards added below keep the order
		// they are added in.
		discard = new EmptyDeck(); //Nothing should ever be drawn from this.
		deck = new Deck(options.numWilds, options.numSkips);
		deck.shuffle();
		deck.shuffle();
		
		//set own deck order
		deck.add(new Card(5, 2));
		deck.add(new Card(1,1));
		deck.add(new Card(-2));
		deck.add(new Card(1,2));
		deck.add(new Card(1,3));
		deck.add(new Card(1,2));
		deck.add(new Card(9,2));
		deck.setPosition(47,23);
		discard.setPosition(33,23);
		
		// Play starts with the seat after the dealer. setPositions lays out seats from curPlayer,
		// so it must run after this.
		dealer = round.dealer;
		curPlayer = dealer;
		goToNextPlayer();
		setPositions();
		turn = 0;
		// Dealing is instant: one call to updateDeal switches to play.
		state = 0; //dealing
	}

	@Override
	public void update(float deltaTime) {
		
		switch (state) {
		case 0: //dealing
			updateDeal(deltaTime);
			break;
		case 1: //in play
			updateInPlay(deltaTime);
			break;
		case 2: //over
			updateOver(deltaTime);
			break;
		}
		
	}

	@Override
	public void updateDeal(float deltaTime) {
		
		discard.add(new Card(9, 1));


		state = 1;

		// AI players get startHand before the first player is put into state 1.
		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			if (player.isAI)
				((AIPlayer)player).startHand(this);
		}
		players.get(curPlayer).changeState(1);
		turn = 1;
		
	}

	@Override
	public void updateInPlay(float deltaTime) {
		
		Player player = players.get(curPlayer);
		
		player.updateHand(40, 4, 40);
		

		// Seats 1 and 2 follow a script. Any other seat is driven by its own state.
		if (curPlayer == 1) { //AIPlayer

			if (turn == 2) {
				// On turn 2 the first card in seat 1's hand becomes a skip card. Type -2 is the
				// same value flipDiscard treats as a skip.
				Card card = player.hand.get(0);
				card.value = 0;
				card.type = -2;
				card.tag = "S";
				card.name = "SKIP";
				
				// chooseSkip is cleared while the AI acts. It is restored only once the AI's turn
				// ends (state 0).
				options.chooseSkip = false;
				
				((AIPlayer)player).update(deltaTime);
				
				if (player.state==0) {
					options.chooseSkip = true;
				}
			}
			else if (turn == 3) {
				player.stateTime += deltaTime;
				
				// This drives the AI by hand: wait 0.9s, draw, go straight from state 3 to 7, then
				// discard after 0.8s.
				switch (player.state) {
				case 1:
					if (player.stateTime < 0.9)
						break;
					player.changeState(2);
					((AIPlayer)player).drawCard(deck);
					break;
				case 2:
					((AIPlayer)player).drawCard(deck);
					break;
				case 3:
					player.changeState(7);
					break;
				case 7:
					if (player.stateTime > 0.8f) {
						AIPlayer ai = (AIPlayer)player;
						
						// disCard is null only until the scripted discard is chosen, so slot 0 is
						// replaced once per turn.
						if (ai.disCard==null) {
							Card card = new Card(5, 4);
							Card old = player.hand.set(0, card);
							// The new card takes the old card's position so it does not jump on
							// screen.
							card.setPosition(old.getX(), old.getY());
							ai.disCard = player.hand.get(0);
							ai.discard();
						}
						ai.update(deltaTime);
					}
					break;
				}						
			}
			else {
		
					((AIPlayer)player).update(deltaTime);
			}
		}
		else if (curPlayer == 2) { //AIPlayer
			player.stateTime += deltaTime;
			
			switch (player.state) {
			case 1:
				if (player.stateTime < 0.9)
					break;
				player.changeState(2);
				((AIPlayer)player).drawCard(deck);
				break;
			case 2:
				((AIPlayer)player).drawCard(deck);
				break;
			case 3:
				player.changeState(7);
				break;
			case 7:
				if (player.stateTime > 0.8f) {
					AIPlayer ai = (AIPlayer)player;
					
					if (ai.disCard==null) {
						Card card;
						// Seat 2 discards a different scripted card on turn 1 than on later turns.
						if (turn==1) {
							card = new Card(1, 2);
						}
						else {
							card = new Card(5, 4);
						}
						Card old = player.hand.set(0, card);
						card.setPosition(old.getX(), old.getY());
						ai.disCard = player.hand.get(0);
						ai.discard();
					}
					ai.update(deltaTime);
				}
				break;
			}
		}
		
		updateHud();
		
		switch (player.state) {
		case 0:
			// Seats must rotate before curPlayer advances, because rotateSeats reads who is next
			// from the current seat.
			rotateSeats(mover);
			advancePlayer();
			// Clearing each flag as it is passed means this loop ends even if every player is
			// skipped.
			while (players.get(curPlayer).isSkipped) {
				players.get(curPlayer).isSkipped = false;
				advancePlayer();
			}
			players.get(curPlayer).changeState(1);
			break;

		case 3:	
			if (player.stateTime > 0.35f) 
				checkDeck();
			break;
		case 4:
			player.phaseStack.get(player.curPhase).updatePhase(40, 37, options.colorRuns);
			break;
		case 5:
			hitPhase.updatePhase(40, 37, options.colorRuns);
			break;

		}
		
	}
	
	@Override
	public void updateHud() {
		// The current player's hand is laid out by updateHand. Every other hand is arced just
		// under the player's name.
		for (int i = 0; i < players.size(); i++) { //update positions of cards in hand
			Player player = players.get(i);
			
			if (i!=curPlayer) {
				Sorting.arcCards(player.hand, player.getX(), player.getY()-4.5f, 10f);
			}
			if (player.phaseStack.get(player.curPhase).isComplete) {
				ArrayList<Card> contCards1 = player.phaseStack.get(player.curPhase).contCards1;
				// With two contracts, the laid cards go in two rows, about 2.7 above and below the
				// phase area's centre.
				if (player.phaseStack.get(player.curPhase).contract2 != null) {
					Sorting.arcCards(contCards1, player.phaseArea.center.x, player.phaseArea.center.y+2.7f, 10);
					Sorting.arcCards(player.phaseStack.get(player.curPhase).contCards2, player.phaseArea.center.x, player.phaseArea.center.y-2.66f, 10);
				}
				else  {
					Sorting.arcCards(contCards1, player.phaseArea.center.x, player.phaseArea.center.y, 10);
				}
			}
		}
	}
	
	@Override
	public void checkDeck() {
		// When the draw pile is empty, the discard pile is moved back into it and shuffled. The
		// discard is cleared before the flip so it ends up holding only the new top card.
		if (deck.getDeck().size() == 0) {
			deck.add(discard);
			discard.clear();
			deck.shuffle();
			Assets.playSound(Assets.shuffle);
			flipDiscard();
		}
	}
		
	@Override
	public void flipDiscard() {
		Card card = deck.drawTopCard();
		// A skip is never the face-up discard. It goes to index 0 of the deck list and another
		// card is drawn.
		while (card.type==-2) { //skips go back to the bottom of the deck
			deck.getDeck().add(0,card);
			card = deck.drawTopCard();
		}
		discard.add(card);
	}
	
	@Override
	public int getPlayer(int index) {
		// This wraps only once, so index must be below twice the player count. With 4 players, 5
		// maps to 1.
		return (index > players.size() - 1 ? index - players.size() : index);
	} //avoids out of bounds when going around the table

	@Override
	public int getPlayerAfter(int index) {
		// The seat after index, wrapped once. With 3 players, index 2 gives 0.
		index++;
		return (index > players.size() - 1 ? index - players.size() : index);
	} //avoids out of bounds when going around the table
	
	@Override
	public int getNextPlayer() {
		int index = curPlayer + 1;
		return (index > players.size() - 1 ? index - players.size() : index);
	} //avoids out of bounds when going around the table
	
	@Override
	public void goToNextPlayer() {
		// Unlike advancePlayer, this does not count a turn, so it is safe to use during setup.
		curPlayer++;
		if (curPlayer > players.size()-1)
			curPlayer -= players.size();
	}
	
	@Override
	public void advancePlayer() {
		curPlayer++;
		if (curPlayer > players.size()-1) {
			curPlayer -= players.size();
			// A turn is one full round of the table. It is counted each time play wraps back to
			// seat 0.
			turn++;
		}
	}
	
	@Override
	public void setPositions() {
		Vector2 mainPos = new Vector2(14,8);
		Vector2 mainPhase = new Vector2(70,15);
		Vector2 leftPos = new Vector2(6,37);
		Vector2 leftPhase = new Vector2(16,29.5f);
		Vector2 topPos = new Vector2(34.5f,43.6f);
		Vector2 topPhase = new Vector2(45.2f, 41.66f);
		Vector2 rightPos = new Vector2(73,37);
		Vector2 rightPhase = new Vector2(62.5f, 32);

		// i counts seats relative to curPlayer: i=0 is the bottom seat. The loop calls
		// goToNextPlayer once per player, so curPlayer ends where it started.
		for (int i=0; i<players.size(); i++) {
			Player player = players.get(curPlayer);
			
			if (i==0) { //bottom player
				player.set(mainPos);
				player.phaseArea.set(mainPhase);
			}
			else if (i==1 && players.size()==2) { //with two players, second player is at the top middle
				player.set(topPos);
				player.phaseArea.set(topPhase);
			}
			else if (i==1) { //if not top middle seat, then left side
				player.set(leftPos);
				player.phaseArea.set(leftPhase);
			}
			else if (i==2 && players.size()==3) { //if three players then third player is on right side
				player.set(rightPos);
				player.phaseArea.set(rightPhase);
			}
			else if (i==2) { //if not on right, then at the mid top
				player.set(topPos);
				player.phaseArea.set(topPhase);
			}
			else if (i==3) { //only reached if there are four players, so fourth player is on right side
				player.set(rightPos);
				player.phaseArea.set(rightPhase);
			}
			goToNextPlayer();
		}
	}
	
	
	@Override
	public void rotateSeats(ObjMover mover) { //when a player goes, names and pile cards rotate!
		if (players.get(getNextPlayer()).isSkipped && players.get(getPlayerAfter(getNextPlayer())).isSkipped && players.get(getPlayerAfter(getPlayerAfter(getNextPlayer()))).isSkipped) {
			return;
		}
		
		// sum is how many skipped seats to jump. Each name moves sum+1 seats. With 4 players and
		// sum 0, seat 1's name slides into seat 0's place.
		int sum=0;
		if (players.get(getNextPlayer()).isSkipped && players.get(getPlayerAfter(getNextPlayer())).isSkipped) { //if skipping next two players
			if (players.size()==3)
				return;
			sum = 2;
		}
		else if (players.get(getNextPlayer()).isSkipped) { //if the next player is skipped, just fake it by skipping ahead two players at each stage
			if (players.size()==2) //special case for when: skipped, you, skipped
				return;
			sum = 1; //go to person after next
		}
		

		// sum+i+1 never reaches twice the player count here, so the single wrap in getPlayerAfter
		// is enough.
		for (int i = 0; i < players.size(); i++) { //go around the whole circle and rotate
			int nextDist = getPlayerAfter(sum + i); //find the next seat that will be moving into player i's position
			Player nextP = players.get(nextDist);
			Player player = players.get(i);
			
			//animate the moving names
			float dist = nextP.bounds.center.dist(player.bounds.center) / 0.45F;
			mover.add(nextP.bounds.center, player.bounds.center, dist);
			
			//animate the moving pile cards
			float distPile = nextP.phaseArea.center.dist(player.phaseArea.center)/ 0.45F;
			mover.add(nextP.phaseArea.center, player.phaseArea.center, distPile);
		}
		Assets.playSound(Assets.whoosh, 0.3f);
	}
	
	@Override
	public void moveSeats(ObjMover mover) {
		//go around and move any left or top players to off screen
		for (int i = 0; i < players.size(); i++) {
			if (i!=curPlayer) {
				Player player = players.get(i);
				
				// Left, top and right seats are told apart by position. Each moves 20 units off
				// screen.
				if (player.getX() < 10) {
					mover.add(player.bounds.center, player.bounds.center.x-20, player.bounds.center.y, 80);
				}
				else if (player.getY() > 42) {
					mover.add(player.bounds.center, player.bounds.center.x, player.bounds.center.y+20, 80);
				}
				else if (player.getX() > 70) {
					mover.add(player.bounds.center, player.bounds.center.x+20, player.bounds.center.y, 80);
				}
			}
		}
		
		Assets.playSound(Assets.whoosh, 0.3f);
	}
	
	@Override
	public void moveSeatsBack(ObjMover mover) {
		//and then after everything is set, move the players back
		for (int i = 0; i < players.size(); i++) {
			if (i!=curPlayer) {
				Player player = players.get(i);
				// The same tests still match after moveSeats. A left name at x=6 is at -14, still
				// below 10, so it comes back to 6.
				if (player.getX() < 10) {
					mover.add(player.bounds.center, player.bounds.center.x+20, player.bounds.center.y, 80);
				}
				else if (player.getY() > 42) {
					mover.add(player.bounds.center, player.bounds.center.x, player.bounds.center.y-20, 80);
				}
				else if (player.getX() > 70) {
					mover.add(player.bounds.center, player.bounds.center.x-20, player.bounds.center.y, 80);
				}
			}
		}
		Assets.playSound(Assets.whoosh, 0.3f);
	}
	
	@Override
	public void updateOver(float deltaTime) {
	}
	
	public void prepare() { //pre phase/hit
		// Backs out of laying a phase (4) or hitting (5), takes the cards back and returns to
		// state 3.
		Player player = players.get(curPlayer);
		if (player.state == 4) {
			player.clearPhase(new ObjMover());
			player.changeState(3);
		}
		else if (player.state == 5) {
			player.clearHits(hitPhase, new ObjMover());
			player.changeState(3);
		}
	}


}

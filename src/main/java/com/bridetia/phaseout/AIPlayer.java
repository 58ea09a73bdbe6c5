/*
 * Plays a computer player's turns in a card game where each player must lay down contracts (sets
 * of one value, groups of one color, or runs) and may then hit cards onto completed phases.
 * update() drives a per-turn state machine: state 1 recounts unseen cards and rates every color
 * and value, then the player draws (2), plays (3), lays down its phase (4), hits or trades for a
 * wild (5), picks a player to skip (6) and discards (7). Most methods share three tables:
 * cardCount for unseen cards, handCount for the hand by color and value, and cardRank for how much
 * each card is wanted. Many methods clear and relist handCount before reading it. Card moves are
 * queued on rHand.mover, and states wait for those animations before advancing; startHand must run
 * first to bind the round.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.math.Rectangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AIPlayer extends Player {
	
	/**
	 * Shared by every AI player: update() returns early while stateTime is below this, except when
	 * moving is set or the state is 7.
	 */
	public static float waitTime;
	/**
	 * Speed passed to rHand.mover for every card animation this class starts; shared by all AI
	 * players.
	 */
	public static int cardSpeed;
	
	/**
	 * Turns on the easier behaviour: random discard draws, delayed melds, limited hitting and a
	 * looser discard choice.
	 */
	public boolean isEasy;
	public Hand rHand;
	public Contract contract1;
	public Contract contract2;
	/**
	 * Set by hit() so that updateHitting plays the snap sound once, when the mover has emptied.
	 */
	public boolean release;
	/**
	 * Set while laid or hit cards are animating. update() then skips the waitTime gate, and
	 * updateHitting waits for the mover to empty before returning to state 3.
	 */
	public boolean moving;
	/**
	 * Indexes into cardCount: skip is also the row index, and row 0 holds the unseen skips at
	 * column 0 and the unseen wilds at column 1.
	 */
	final int skip = 0;
	final int wild = 1;
	
	/** The number of cards not yet seen. Row 0 holds skips and wilds, the other rows are colors with the color total at index 0. */
	int[][] cardCount = {
			{0, 0},
			{24, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
			{24, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
			{24, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
			{24, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
		};
		/** The number of cards by color and value in the hand. */
		int[][] handCount = new int[5][14];
		/** The priority of drawing by color and value.
		 * With the exception of actual cards in the contracts this is speculative. */
		float[][] cardRank = new float[5][13];
		/**
		 * Expected rank of a card drawn from the deck, set by rateDeck and compared with the
		 * discard's top card in updateDrawing.
		 */
		float deckRating;
	
	public GameOptions options;
	public List<Card> cont1Cards;
	public List<Card> cont2Cards;
	/**
	 * Meld candidates for each contract, each exactly one contract's length. getCandidates appends
	 * to them, and updatePlaying clears them after a meld search.
	 */
	List<List<Card>> candidates1;
	List<List<Card>> candidates2;
	
	/**
	 * Hand card chosen by checkTradePhase to replace a laid wild; trade() uses it and sets it back
	 * to null.
	 */
	public Card tradeCard;
	/**
	 * While non-null, update() does nothing but wait for this card's move to the pile to finish,
	 * so code that only tests a discard, as willDiscard does, must clear it.
	 */
	public Card disCard;
	/**
	 * Easy-mode hit limiter: set after an easy player melds or hits, so checkHitting refuses
	 * further hits this turn; state 1 clears it.
	 */
	boolean hasHit;
	/**
	 * Set together with hasHit but not cleared by state 1, so on the next turn updatePlaying sees
	 * it with hasHit false and discards without hitting.
	 */
	boolean skipHit;
	/**
	 * Hand card that checkHitPhase found to fit an open end; when null, updateHitting plays a wild
	 * instead.
	 */
	Card hitCard;
	/**
	 * Rank of the lowest-rated safe card, set by getLowestRank.
	 */
	float lowestRank;
	/**
	 * Set when an easy player has found a meld but holds it back; checkMelding lays it down on a
	 * later turn if the cards are still in the hand.
	 */
	boolean delay;
	
	/**
	 * Starts the unseen-card counts with the configured wilds and skips; the color rows of
	 * cardCount start full from the initializer.
	 */
	public AIPlayer(int index, GameOptions options) {
		super(index);
		isAI = true;
		this.options = options;
		cardCount[skip][wild] = options.numWilds;
		cardCount[skip][skip] = options.numSkips;
		this.cont1Cards = new ArrayList<Card>();
		this.cont2Cards = new ArrayList<Card>();
		this.candidates1 = new ArrayList<List<Card>>();
		this.candidates2 = new ArrayList<List<Card>>();
	}
	
	/**
	 * Copies the player without setting options or the meld and candidate lists.
	 */
	protected AIPlayer(Player player) {
		super(player);
		isAI = true;
	}
	
	/**
	 * Same setup as the index constructor, starting from an existing player's data.
	 */
	public AIPlayer(Player player, GameOptions options) {
		super(player);
		isAI = true;
		this.options = options;
		cardCount[skip][wild] = options.numWilds;
		cardCount[skip][skip] = options.numSkips;
		this.cont1Cards = new ArrayList<Card>();
		this.cont2Cards = new ArrayList<Card>();
		this.candidates1 = new ArrayList<List<Card>>();
		this.candidates2 = new ArrayList<List<Card>>();
	}
	
	/**
	 * Must run before update(), which reads rHand and the contracts. It rates the hand, sorts it
	 * highest rank first, and clears the easy-mode flags and any meld chosen in an earlier hand.
	 */
	public void startHand(Hand rHand) {
		this.rHand = rHand;
		contract1 = phaseStack.get(curPhase).contract1;
		contract2 = phaseStack.get(curPhase).contract2;
		reRateHand();
		Collections.sort(hand, new CompareRank());
		skipHit = false;
		delay = false;
		
		cont1Cards.clear();
		cont2Cards.clear();
	}
	
	/**
	 * Runs one frame of the turn. A pending discard takes over until its animation ends; otherwise
	 * the current state's handler runs once waitTime has passed.
	 */
	public void update(float delta) {
		stateTime += delta;
		if (this.disCard != null) {
			// The card's center stays registered with the mover until its animation ends, so the
			// card is only put on the pile and removed from the hand once it arrives.
			if (!rHand.mover.getObjects().contains(this.disCard.bounds.center)) {
				rHand.discard.add(this.disCard);
				hand.remove(this.disCard);
				this.disCard.angle = 0;
				this.disCard = null;
				// Emptying the hand sets the hand state to HAND_OVER. State 6 is kept so the skip target
				// can still be chosen.
				if (hand.size() == 0)
					rHand.state = Hand.HAND_OVER;
				else if (state != 6) {
					state = 0;
				}
			}
			return;
		}
		// The wait is skipped for state 7, so the discard follows play at once. It is also skipped
		// while moving is set, so animation checks run every frame.
		if (stateTime < waitTime && !moving && state != 7) {
			return;
		}
		switch (state) {
		// There is no break: after the recount, the hand relist and the rating, the code falls
		// through to drawing in the same frame. resetCount must come before countAll, and listHand
		// before rankCards, which reads handCount. rankCards must come before rateDeck, which
		// reads cardRank.
		case 1:
			hasHit = false;
			getLowestRank();
			resetCount();
			countAll();
			resetHand();
			listHand();
			rankCards();
			rateDeck();
			changeState(2);
		case 2:
			updateDrawing();
			break;
		case 3:
			updatePlaying();
			break;
		case 4:
			updateMelding();
			break;
		case 5:
			updateHitting();
			break;
		case 6:
			updateSkipping();
			break;
		case 7:
			pickDiscard();
			discard();
			break;
		}
		
	}
	
	/**
	 * Chooses between the discard pile and the deck, then moves to state 3.
	 */
	public void updateDrawing() {
		Card topCard = rHand.discard.getTopCard();
		if (isEasy && phaseStack.get(curPhase).isComplete) {
			// Math.random()*2 is at most .66 about one time in three, so an easy player with its
			// phase down takes the discard about a third of the time, and only if willDiscard says
			// the card would not go straight back.
			if (Math.random() * 2 <= .66f && !willDiscard(topCard)) {
				drawCard(rHand.discard);
			}
			else {
				drawCard(rHand.deck);
			}
		}
		else if (topCard.type != -1 && (cardRank[topCard.color][topCard.value] != 10 || isEasy)) {
			// A wild on the discard always reaches the final else and is taken, as is a card rated
			// 10 for a hard player. Otherwise a hard player takes the discard when its rank is at
			// least deckRating and an easy one when its rank is above 4, but neither takes a skip
			// (type -2) or a card it would discard again. Example: a rank of 5.8 against a
			// deckRating of 3.1 takes the discard.
			if (((cardRank[topCard.color][topCard.value] >= deckRating && !isEasy)
							|| (cardRank[topCard.color][topCard.value] > 4 && isEasy))
					&& topCard.type != -2 && !willDiscard(topCard))
				drawCard(rHand.discard);
			else
				drawCard(rHand.deck);
		}
		else
			drawCard(rHand.discard);
		Assets.playSound(Assets.flip);
		changeState(3);
	}
	
	/**
	 * Decides what to do after drawing. With one card left it discards. With the phase down it
	 * hits (state 5) or discards. Otherwise it tries a wild trade, then a meld, and else discards.
	 */
	public void updatePlaying() {
		resetHand();
		listHand();
		if (this.hand.size() == 1) {
			changeState(7);
			return;
		}
		if (phaseStack.get(curPhase).isComplete) {
			// Easy-mode pause: skipHit, left over from the last turn's meld or hit, sends this
			// turn straight to the discard.
			if (skipHit && !hasHit) {
				skipHit = false;
				changeState(7);
				return;
			}
			if (!checkHitting()) {
				changeState(7);
			}
			else {
				changeState(5);
				rHand.moveSeats(rHand.mover);
			}
			return;
		}
		else {
			// checkTrading changes to state 5 itself when it finds a trade, so nothing else is
			// done here.
			if (options.reuseWild && checkTrading()) {
				return;
			}
			// For a hard player, checkMelding has already changed to state 4. An easy player that
			// melds also gets hasHit and skipHit set, so it does not hit this turn or the next.
			if (!checkMelding())
				changeState(7);
			else {
				rHand.moveSeats(rHand.mover);
				if (isEasy) {
					hasHit = true;
					skipHit = true;
				}
			}
		}
		// Only reached on the meld path; getCandidates appends, so the lists are emptied for the
		// next search.
		candidates1.clear();
		candidates2.clear();
	}
	
	/**
	 * Players are shuffled before the sort by CompareHands, and Collections.sort keeps the order
	 * of ties, so equally placed players come out in random order. The first one that is neither
	 * already skipped nor this player is marked.
	 */
	public void updateSkipping() {
		List<Player> temp = new ArrayList<Player>();
		temp.addAll(rHand.players);
		Collections.shuffle(temp);
		Collections.sort(temp, new CompareHands(options));
		for (int i = 0; i < temp.size(); i++) {
			Player player = temp.get(i);
			if (player.isSkipped == false && player != this) {
				player.isSkipped = true;
				changeState(0);
				return;
			}
		}
	}
	
	/**
	 * Runs in two passes. With cont1Cards filled, it sends the chosen cards to the phase markers,
	 * clears the picks and sets moving. On later frames the empty picks lead to the wait branch,
	 * which, after the animations, consolidates the phase, re-rates every card for hitting and
	 * returns to state 3.
	 */
	public void updateMelding() {
		if (rHand.hitPhase == null) {
			rHand.hitPhase = phaseStack.get(curPhase);
		}
		if (cont1Cards.size() == 0 || cont1Cards == null) {
			if (!(rHand.mover.getObjects().size() == 0)) {
				// Holding stateTime at 0.3 while cards move means the check below passes only once
				// waitTime more has elapsed after the mover empties. Example: with waitTime 0.5,
				// the phase is consolidated about half a second after the last card lands.
				stateTime = 0.3f;
			}
			else if (stateTime > waitTime + 0.3f) {
				phaseStack.get(curPhase).consolidate();
				resetRank();
				rankCards();
				changeState(3);
				rHand.moveSeatsBack(rHand.mover);
				moving = false;
			}
			return;
		}
		Phase phase = phaseStack.get(curPhase);
		
		// Pads the pick with wilds up to the contract length. A wild goes on the end while
		// getSuffix still has a value there, and on the front otherwise, since a run ending at 12
		// cannot grow upward.
		while (cont1Cards.size() < contract1.length) {
			if (getSuffix(contract1, cont1Cards) != null)
				cont1Cards.add(removeWild());
			else
				cont1Cards.add(0, removeWild());
		}
		
		// Each marker gets the card at the same index, so the pick must hold one card per marker;
		// phase.contCards1 is filled by position.
		for (int i = 0; i < phase.markers1.size(); i++) {
			Rectangle marker = phase.markers1.get(i);
			Card card = cont1Cards.get(i);
			rHand.mover.add(card.bounds.center, marker.center, cardSpeed);
			phase.contCards1.set(i, card);
			hand.remove(card);
			card.angle = 0;
			Assets.playSound(Assets.flip);
		}
		cont1Cards.clear();
		
		if (phase.contract2 != null) {
			while (cont2Cards.size() < contract2.length) {
				if (getSuffix(contract2, cont2Cards) != null)
					cont2Cards.add(removeWild());
				else
					cont2Cards.add(0, removeWild());
			}
			for (int i = 0; i < phase.markers2.size(); i++) {
				Rectangle marker = phase.markers2.get(i);
				Card card = cont2Cards.get(i);
				rHand.mover.add(card.bounds.center, marker.center, cardSpeed);
				phase.contCards2.set(i, card);
				hand.remove(card);
				card.angle = 0;
				Assets.playSound(Assets.flip);
			}
			cont2Cards.clear();
		}
		// The laid cards have left the hand, so handCount is rebuilt before anything reads it.
		resetHand();
		listHand();
		moving = true;
	}
	
	/**
	 * Lays one card per call and waits for it. While moving, it waits for the mover to empty plus
	 * waitTime, then consolidates the target phase and returns to state 3 to look for another
	 * play. Otherwise it trades for a wild when its own phase is not down, or hits with the found
	 * card or a wild.
	 */
	public void updateHitting() {
		if (moving) {
			if (rHand.mover.getObjects().size() == 0) {
				if (stateTime > waitTime + 0.3f) {
					rHand.hitPhase.consolidate();
					if (isEasy) {
						hasHit = true;
						skipHit = true;
					}
					changeState(3);
					rHand.moveSeatsBack(rHand.mover);
					moving = false;
					return;
				}
				// release makes the snap sound play once, on the first frame the mover is empty.
				if (release) {
					Assets.playSound(Assets.snap);
					release = false;
				}
			}
			else {
				stateTime = 0.3f;
			}
			return;
		}
		if (!phaseStack.get(curPhase).isComplete) {
			// No trade card was picked, so it returns to play, and the seats moved for hitting are
			// moved back.
			if (tradeCard == null) {
				changeState(3);
				rHand.moveSeatsBack(rHand.mover);
				return;
			}
			for (int i = 0; i < rHand.hitPhase.contCards1.size(); i++) {
				Card card = rHand.hitPhase.contCards1.get(i);
				if (card.type == -1 && compareCards(tradeCard, getWildCard(card, rHand.hitPhase.contract1, rHand.hitPhase.contCards1))) {
					trade(card, rHand.hitPhase.contCards1);
					return;
				}
			}
			if (rHand.hitPhase.contract2 != null) {
				for (int i = 0; i < rHand.hitPhase.contCards2.size(); i++) {
					Card card = rHand.hitPhase.contCards2.get(i);
					if (card.type == -1 && compareCards(tradeCard, getWildCard(card, rHand.hitPhase.contract2, rHand.hitPhase.contCards2))) {
						trade(card, rHand.hitPhase.contCards2);
						return;
					}
				}
			}
			
			return;
		}
		if (hitCard != null) {
			// Tries the ends of the target phase in order: contract1's suffix, its prefix if it is
			// a run, then contract2's suffix and prefix.
			if (compareCards(hitCard, getSuffix(rHand.hitPhase.contract1, rHand.hitPhase.contCards1))) {
				hit(rHand.hitPhase.suffix1, rHand.hitPhase.suffixBounds1);
				return;
			}
			else if (rHand.hitPhase.contract1.type == 1
						&& compareCards(hitCard, getPrefix(rHand.hitPhase.contract1, rHand.hitPhase.contCards1))) {
				hit(rHand.hitPhase.prefix1, rHand.hitPhase.prefixBounds1);
				return;
			}
			else if (rHand.hitPhase.contract2 != null) {
				if (compareCards(hitCard, getSuffix(rHand.hitPhase.contract2, rHand.hitPhase.contCards2))){
					hit(rHand.hitPhase.suffix2, rHand.hitPhase.suffixBounds2);
					return;
				}
				else if (rHand.hitPhase.contract2.type == 1
								&& compareCards(hitCard, getPrefix(rHand.hitPhase.contract2, rHand.hitPhase.contCards2))) {
					hit(rHand.hitPhase.prefix2, rHand.hitPhase.prefixBounds2);
					return;
				}
			}
		}
		else {
			// No hitCard means checkHitting chose this phase for a wild; with no wild left, it
			// gives up and returns to play.
			if (handCount[1][13] <= 0) {
				changeState(3);
				rHand.moveSeatsBack(rHand.mover);
				return;
			}
			// For an open run, the wild goes on the high end unless the hand holds the card just
			// below the low end; then it goes on the low end so that card can follow. Example:
			// with a run of 4 to 7 and a 2 in hand, the wild becomes the 3 and the 2 can be hit
			// next.
			if (rHand.hitPhase.contract1.type == 1
					&& (getSuffix(rHand.hitPhase.contract1, rHand.hitPhase.contCards1) != null
							|| getPrefix(rHand.hitPhase.contract1, rHand.hitPhase.contCards1) != null)) {
				if (getSuffix(rHand.hitPhase.contract1, rHand.hitPhase.contCards1) != null) {
					if (!hasPreviousCard(getPrefix(rHand.hitPhase.contract1, rHand.hitPhase.contCards1)))
						hit(rHand.hitPhase.suffix1, rHand.hitPhase.suffixBounds1);
					else
						hit(rHand.hitPhase.prefix1, rHand.hitPhase.prefixBounds1);
					return;
				}
				else if (getPrefix(rHand.hitPhase.contract1, rHand.hitPhase.contCards1) != null) {
					hit(rHand.hitPhase.prefix1, rHand.hitPhase.prefixBounds1);
					return;
				}
			}
			else if (rHand.hitPhase.contract2 != null && rHand.hitPhase.contract2.type == 1
					&& (getSuffix(rHand.hitPhase.contract2, rHand.hitPhase.contCards2) != null
							|| getPrefix(rHand.hitPhase.contract2, rHand.hitPhase.contCards2) != null)) {
				if (getSuffix(rHand.hitPhase.contract2, rHand.hitPhase.contCards2) != null) {
					if (!hasPreviousCard(getPrefix(rHand.hitPhase.contract2, rHand.hitPhase.contCards2)))
						hit(rHand.hitPhase.suffix2, rHand.hitPhase.suffixBounds2);
					else
						hit(rHand.hitPhase.prefix2, rHand.hitPhase.prefixBounds2);
					return;
				}
				else if (getPrefix(rHand.hitPhase.contract2, rHand.hitPhase.contCards2) != null) {
					hit(rHand.hitPhase.prefix2, rHand.hitPhase.prefixBounds2);
					return;
				}
			}
			else if (rHand.hitPhase.contract1.type == 1) {
				// Here contract1 is a run with no open end, so the wild goes on contract2's high
				// end. A phase whose first contract is not a run gets it on contract1's end below.
				hit(rHand.hitPhase.suffix2, rHand.hitPhase.suffixBounds2);
				return;
			}
			else {
				hit(rHand.hitPhase.suffix1, rHand.hitPhase.suffixBounds1);
				return;
			}
		}
		
	}
	
	/**
	 * Tests whether topCard would be the discard if taken. It adds the card to the hand, runs
	 * pickDiscard, then restores cardRank, the hand and handCount; the copies undo the re-rating
	 * and re-sorting that pickDiscard does.
	 */
	public boolean willDiscard(Card topCard) {
		float[][] tempRank = new float[5][13];
		for (int i = 0; i < 5; i++) {
			System.arraycopy(this.cardRank[i], 0, tempRank[i], 0, 13);
		}
		List<Card> tempHand = new ArrayList<Card>();
		tempHand.addAll(this.hand);
		this.hand.add(topCard);
		
		pickDiscard();
		
		this.cardRank = tempRank;
		this.hand = tempHand;
		resetHand();
		listHand();
		
		// disCard is cleared in both branches because update() treats a non-null disCard as a
		// discard in progress.
		if (disCard == topCard) {
			disCard = null;
			return true;
		}
		else {
			disCard = null;
			return false;
		}
	}
	
	/**
	 * True when the hand holds the card one below prefix, of prefix's color under colorRuns; a
	 * prefix of 1 has nothing below it.
	 */
	public boolean hasPreviousCard(Card prefix) {
		if (prefix == null || prefix.value == 1) return false;
		for (int i = 0; i < hand.size(); i++) {
			Card temp = hand.get(i);
			if (options.colorRuns) {
				if (temp.color == prefix.color && temp.value == prefix.value - 1) {
					return true;
				}
			}
			else {
				if (temp.value == prefix.value - 1) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sends hitCard, or a wild when it is null, to the marker and adds it to cont: at the front
	 * for a prefix list, at the end otherwise. The wild search ends on the last wild in the hand.
	 * The method then clears hitCard and starts the wait in updateHitting.
	 */
	public void hit(List<Card> cont, Rectangle marker) {
		Card card = hitCard;
		if (hitCard == null) {
			for (int i = 0; i < hand.size(); i++) {
				Card temp = hand.get(i);
				if (temp.type == -1) {
					handCount[1][13]--;
					card = temp;
				}
			}
		}
		rHand.mover.add(card.bounds.center, marker.center, cardSpeed);
		if (cont == rHand.hitPhase.prefix1 || cont == rHand.hitPhase.prefix2)
			cont.add(0, card);
		else
			cont.add(card);
		
		Assets.playSound(Assets.flip);
		hand.remove(card);
		card.angle = 0;
		hitCard = null;
		release = true;
		moving = true;
	}
	
	/**
	 * Swaps tradeCard into the wild's place. List.set returns the replaced wild, which is added to
	 * the hand before tradeCard is removed from it. Two moves are queued: the trade card to the
	 * wild's spot and the wild to the last hand position.
	 */
	public void trade(Card wild, List<Card> wildCont) {
		int index = wildCont.indexOf(wild);
		rHand.mover.add(tradeCard.bounds.center, wild.bounds.center, cardSpeed);
		rHand.mover.add(wild.bounds.center, hand.get(hand.size() - 1).bounds.center, cardSpeed);
		hand.add(wildCont.set(index, tradeCard));
		hand.remove(tradeCard);
		tradeCard.angle = 0;
		Assets.playSound(Assets.flip);
		tradeCard = null;
		moving = true;
	}
	
	/**
	 * Picks a phase to hit on. Completed phases of all players, this one included, are sorted by
	 * Phase.CompareDifficulty, and the first with a natural fit wins; checkHitPhase also sets
	 * hitCard. Failing that, a held wild goes to the first phase with room. A run of 12 cards
	 * covers every value, so it cannot take one.
	 */
	public boolean checkHitting() {
		if (hasHit)
			return false;
		List<Phase> phases = new ArrayList<Phase>();
		for (int i = 0; i < rHand.players.size(); i++) {
			Player player = rHand.players.get(i);
			Phase phase = player.phaseStack.get(player.curPhase);
			if (phase.isComplete)
				phases.add(phase);
		}
		
		Collections.sort(phases, new Phase.CompareDifficulty());
		
		for (int i = 0; i < phases.size(); i++) {
			Phase phase = phases.get(i);
			if (checkHitPhase(phase)) {
				rHand.hitPhase = phase;
				return true;
			}
		}
		if (handCount[1][13] > 0 && phases.size() > 0) {
			for (int i = 0; i < phases.size(); i++) {
				Phase phase = phases.get(i);
				if (phase.contCards1.size() < 12 || phase.contract1.type != 1) {
					rHand.hitPhase = phase;
					return true;
				}
				else if (phase.contract2 != null) {
					if (phase.contCards2.size() < 12 || phase.contract2.type != 1) {
						rHand.hitPhase = phase;
						return true;
					}
				}
			}
		}
		return false;		
	}
	
	/**
	 * Computes each contract's open ends, with prefixes only for runs, and stores in hitCard the
	 * first hand card, in hand order, that fits any of them. A missing contract leaves its ends
	 * null, and compareCards never matches null.
	 */
	public boolean checkHitPhase(Phase phase) {
		Contract cont1;
		Contract cont2;
		ArrayList<Card> cont1Cards;
		ArrayList<Card> cont2Cards;
		if (phase.contract1.type == 1) {
			cont1 = phase.contract1;
			cont2 = phase.contract2;
			cont1Cards = phase.contCards1;
			cont2Cards = phase.contCards2;
		}
		else {
			cont1 = phase.contract2;
			cont2 = phase.contract1;
			cont1Cards = phase.contCards2;
			cont2Cards = phase.contCards1;
		}
		Card suffix1 = null;
		Card prefix1 = null;
		Card suffix2 = null;
		Card prefix2 = null;
		if (cont1 != null) {
			suffix1 = getSuffix(cont1, cont1Cards);
			if (cont1.type == 1) {
				prefix1 = getPrefix(cont1, cont1Cards);
			}
		}
		if (cont2 != null) {
			suffix2 = getSuffix(cont2, cont2Cards);
			if (cont2.type == 1) {
				prefix2 = getPrefix(cont2, cont2Cards);
			}
		}
		for (int i = 0; i < hand.size(); i++) {
			Card card = hand.get(i);
			if (compareCards(card, suffix1) || compareCards(card, prefix1)
					|| compareCards(card, suffix2) || compareCards(card, prefix2)) {
				hitCard = card;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only called while this player's own phase is not down. On the first completed phase that
	 * offers a trade, it starts hitting with that phase in state 5.
	 */
	public boolean checkTrading() {
		List<Phase> phases = new ArrayList<Phase>();
		for (int i = 0; i < rHand.players.size(); i++) {
			Player player = rHand.players.get(i);
			Phase phase = player.phaseStack.get(player.curPhase);
			if (phase.isComplete)
				phases.add(phase);
		}
		
		for (int i = 0; i < phases.size(); i++) {
			Phase phase = phases.get(i);
			if (checkTradePhase(phase)) {
				rHand.hitPhase = phase;
				changeState(5);
				rHand.moveSeats(rHand.mover);
				return true;
			}
		}
		return false;		
	}
	
	/**
	 * For each laid wild, works out the card it stands for and looks for a matching hand card. The
	 * hand is re-rated and sorted highest rank first, and the search runs from the end, so the
	 * least-wanted matching card is offered.
	 */
	public boolean checkTradePhase(Phase phase) {
		for (int i = 0; i < phase.contCards1.size(); i++) {
			Card card = phase.contCards1.get(i);
			if (card.type == -1) {
				Card temp = getWildCard(card, phase.contract1, phase.contCards1);
				
				reRateHand();
				Collections.sort(hand, new CompareRank());
				for (int j = hand.size() - 1; j >= 0; j--) {
					Card card2 = hand.get(j);
					if (compareCards(card2, temp)) {
						tradeCard = card2;
						return true;
					}
				}
			}
		}
		
		if (phase.contract2 != null) {
			for (int i = 0; i < phase.contCards2.size(); i++) {
				Card card = phase.contCards2.get(i);
				if (card.type == -1) {
					Card temp = getWildCard(card, phase.contract2, phase.contCards2);
					reRateHand();
					Collections.sort(hand, new CompareRank());
					for (int j = hand.size() - 1; j >= 0; j--) {
						Card card2 = hand.get(j);
						if (compareCards(card2, temp)) {
							tradeCard = card2;
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns true only when the meld starts (state 4). An easy player that finds a meld records
	 * it, sets delay and returns false, and lays it down later through the first branch.
	 */
	public boolean checkMelding() {
		if (delay && hand.containsAll(cont1Cards) && hand.containsAll(cont2Cards)) {
			// An easy player holds a found meld, while it still holds its cards, until rHand.turn
			// reaches 3, then lays it down.
			if (rHand.turn < 3)
				return false;
			delay = false;
			rHand.hitPhase = phaseStack.get(curPhase);
			changeState(4);
			return true;
		}
		// With a run as contract2, candidates for it are found first. Each is taken out of the
		// hand in turn, contract1 is searched in what remains, and the hand and handCount are
		// restored. Candidates are tried in CompareCandidates order. Otherwise contract1 is
		// searched first in the same way.
		if (contract2 != null && contract2.type == 1) {
			getCandidates(contract2, candidates2);
			if (candidates2.size() == 0)
				return false;
			Collections.sort(candidates2, new CompareCandidates(contract2));
			
			for (int i = 0; i < candidates2.size(); i++) {
				List<Card> temp = candidates2.get(i);
				hand.removeAll(temp);
				getCandidates(contract1, candidates1);
				if (candidates1.size() > 0) {
					Collections.sort(candidates1, new CompareCandidates(contract1));
					cont2Cards = temp;
					cont1Cards = candidates1.get(0);
					if (isEasy) {
						delay = true;
					}
					else {
						changeState(4);
					}
				}
				// The removed cards go back before the state test, so the hand is whole whether or
				// not a pair was found.
				hand.addAll(temp);
				this.resetHand();
				this.listHand();
				if (state == 4) {
					rHand.hitPhase = phaseStack.get(curPhase);
					return true;
				}
				// An easy player stops at the first pair found, leaving delay set.
				if (delay)
					return false;
			}
		}
		else {
			getCandidates(contract1, candidates1);
			if (candidates1.size() == 0)
				return false;
			Collections.sort(candidates1, new CompareCandidates(contract1));
			
			for (int i = 0; i < candidates1.size(); i++) {
				List<Card> temp = candidates1.get(i);
				// With a single contract, the best-ordered candidate is enough.
				if (contract2 == null) {
					cont1Cards = temp;
					if (isEasy) {
						delay = true;
						return false;
					}
					changeState(4);
					return true;
				}
				hand.removeAll(temp);
				getCandidates(contract2, candidates2);
				if (candidates2.size() > 0) {
					Collections.sort(candidates2, new CompareCandidates(contract2));
					cont1Cards = temp;
					cont2Cards = candidates2.get(0);
					if (isEasy) {
						delay = true;
					}
					else {
						changeState(4);
					}
				}
				hand.addAll(temp);
				this.resetHand();
				this.listHand();
				if (state == 4) {
					rHand.hitPhase = phaseStack.get(curPhase);
					return true;
				}
				if (delay)
					return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Appends every way the hand can fill the contract: type 3 takes cards of one color, type 2
	 * cards of one value, and anything else is a run. Wilds fill gaps. They are borrowed with
	 * removeWild, then returned to the front of the hand with handCount restored, so the hand
	 * keeps its cards but not its order.
	 */
	public void getCandidates(Contract contract, List<List<Card>> candidates) {
		resetHand();
		listHand();
		if (contract.type == 3) {
			for (int i = 1; i < 5; i++) {
				if (handCount[i][0] == 0)
					continue;
				List<Card> candidate = new ArrayList<Card>();
				for (int j = 0; j < hand.size(); j++) {
					Card card = hand.get(j);
					if (card.color == i)
						candidate.add(card);
					if (candidate.size() == contract.length)
						break;
				}
				// Example: a group of 7 with five cards of one color needs 2 wilds, and the
				// candidate is kept only if the hand holds at least 2.
				int wildsNeeded = contract.length - candidate.size();
				if (wildsNeeded > 0 && handCount[1][13] >= wildsNeeded) {
					List<Card> wilds = new ArrayList<Card>();
					for (int j = 0; j < wildsNeeded; j++) {
						Card card = removeWild();
						candidate.add(card);
						wilds.add(card);
					}
					hand.addAll(0, wilds);
					handCount[1][13] += wilds.size();
				}
				if (contract.length == candidate.size()) {
					candidates.add(candidate);
				}
			}
		}
		else if (contract.type == 2) {
			// Values run from 1 to 12; handCount[0] counts each value over all colors.
			for (int i = 1; i < 13; i++) {
				if (handCount[0][i] == 0)
					continue;
				List<Card> candidate = new ArrayList<Card>();
				for (int j = 0; j < hand.size(); j++) {
					Card card = hand.get(j);
					if (card.value == i)
						candidate.add(card);
					if (candidate.size() == contract.length)
						break;
				}
				int wildsNeeded = contract.length - candidate.size();
				if (wildsNeeded > 0 && handCount[1][13] >= wildsNeeded) {
					List<Card> wilds = new ArrayList<Card>();
					for (int j = 0; j < wildsNeeded; j++) {
						Card card = removeWild();
						candidate.add(card);
						wilds.add(card);
					}
					hand.addAll(0, wilds);
					handCount[1][13] += wilds.size();
				}
				if (contract.length == candidate.size()) {
					candidates.add(candidate);
				}
			}
		}
		else { //rows
			// For runs, a run is grown from each start position in the value-sorted hand. Cards of
			// type below 0 are skipped, as are cards of other colors under colorRuns and repeats
			// of the last value.
			Collections.sort(hand, new Card.ValueComparator());
			if (options.colorRuns) {
				for (int i = 1; i < 5; i++) {
					for (int j = 0; j < hand.size(); j++) {
						List<Card> candidate = new ArrayList<Card>();
						List<Card> wilds = new ArrayList<Card>();
						for (int k = j; k < hand.size(); k++) {
							Card card = hand.get(k);
							if (card.type < 0 || card.color != i)
								continue;
							// The next card must have the first card's value plus the run length.
							// Example: a run starting at 3 with two cards wants a 5.
							if (candidate.size() == 0 || card.value == candidate.get(0).value + candidate.size()) {
								candidate.add(card);
							}
							else if (card.value != candidate.get(candidate.size() - 1).value) {
								// At a gap, a wild takes the missing place if one is held, and k
								// steps back so the scan reaches the unfitting card again against
								// the longer run. With no wild, the run ends.
								if (handCount[1][13] > 0) {
									Card wild = removeWild();
									candidate.add(wild);
									wilds.add(wild);
									k -= 2;
								}
								else break;
							}
							if (candidate.size() == contract.length) break;
							if (candidate.size() > 0) {
								// The first value plus the length is the value the next card would
								// need, and above 12 nothing can follow. Example: a run starting
								// at 10 with three cards would need 13, so it stops.
								if (candidate.get(0).value + candidate.size() > 12) {
									break;
								}
							}
						}
						// Borrowed wilds are returned whether or not the run reached full length.
						hand.addAll(0, wilds);
						handCount[1][13] += wilds.size();
						if (candidate.size() == contract.length) {
							candidates.add(candidate);
						}
					}
				}
			}
			else {
				for (int j = 0; j < hand.size(); j++) {
					List<Card> candidate = new ArrayList<Card>();
					List<Card> wilds = new ArrayList<Card>();
					for (int k = j; k < hand.size(); k++) {
						Card card = hand.get(k);
						if (card.type < 0)
							continue;
						if (candidate.size() == 0 || card.value == candidate.get(0).value + candidate.size()) {
							candidate.add(card);
						}
						else if (card.value != candidate.get(candidate.size() - 1).value) {
							if (handCount[1][13] > 0) {
								Card wild = removeWild();
								candidate.add(wild);
								wilds.add(wild);
								k -= 2;
							}
							else break;
						}
						if (candidate.size() == contract.length) break;
						if (candidate.size() > 0) {
							if (candidate.get(0).value + candidate.size() > 12) {
								break;
							}
						}
					}
					hand.addAll(0, wilds);
					handCount[1][13] += wilds.size();
					if (candidate.size() == contract.length) {
						candidates.add(candidate);
					}
				}
			}
		}
	}
	
	/**
	 * Scans from the end of the hand, where the rank sort puts the least-wanted cards, for the
	 * first safe card (one that no completed phase can take). Its rank is kept unless it is the
	 * very last card.
	 */
	public void getLowestRank() {
		for (int i = hand.size() - 1; i >= 0; i--) {
			Card card = hand.get(i);
			if (isSafe(card)) {
				if (i < hand.size() - 1)
					lowestRank = cardRank[card.color][card.value];
				break;
			}
		}
	}
	
	@Override
	public void drawCard(Deck deck) {
		// The top card is placed at the pile before its move to the last hand card's position is
		// queued. handCount is then updated for the one new card rather than rebuilt, with wilds
		// at [1][13] and skips at [0][13].
		deck.getTopCard().setPosition(deck.getX(), deck.getY());
		rHand.mover.add(deck.getTopCard().bounds.center, hand.get(hand.size() - 1).bounds.center, cardSpeed);
		Card card = deck.drawTopCard();
		hand.add(card);
		if (card.type < 0)
			handCount[card.type + 2][13]++;
		else {
			handCount[card.color][card.value]++;
			handCount[0][card.value]++;
			handCount[card.color][0]++;
		}
		changeState(3);
	}
	
	/**
	 * A discarded skip (type -2) hits the next player directly, unless options.chooseSkip is set
	 * and there are more than two players; then state 6 lets updateSkipping choose. The move to
	 * the pile is only queued, and update() finishes the discard when the card lands.
	 */
	public void discard() {
		if (disCard.type == -2) {
			if (options.chooseSkip && rHand.players.size() > 2) {
				changeState(6);
			}
			else {
				rHand.players.get(rHand.getNextPlayer()).isSkipped = true;
			}
		}
		rHand.mover.add(disCard.bounds.center, rHand.discard.getX(), rHand.discard.getY(), cardSpeed);
		Assets.playSound(Assets.flip);
	}
	
	/**
	 * Sets disCard. A single card left or any held skip decides it outright, and the skip wins.
	 * Otherwise the hand is ordered by rank while the phase is not down and by value once it is,
	 * and a card is taken from the end by one of four rules.
	 */
	public void pickDiscard() {
		resetHand();
		listHand();
		disCard = null;
		if (hand.size() == 1)
			disCard = hand.get(0);
		for(int i = 0; i < hand.size(); i++) {
			Card card = hand.get(i);
			if (card.type == -2) {
				disCard = card;
				break;
			}
		}
		
		if (!phaseStack.get(curPhase).isComplete) {
			reRateHand();
			// For a phase of one run, the first and last cards in value order that rate above .8
			// are set to .8 plus a color bonus, leaving out a 1 at the start and a 12 at the end.
			// Example: with colorRuns off, a card rated 3 drops to .8.
			if (contract1.type == 1 && contract2 == null) {
				Collections.sort(hand, new Card.ValueComparator());
				for (int i = 0; i < hand.size(); i++) {
					Card card = hand.get(i);
					if (card.type >= 0 && card.value != 1 && cardRank[card.color][card.value] > .8f) {
						float colorVal = options.colorRuns ? handCount[card.color][0] : 0;
						cardRank[card.color][card.value] = .8f + colorVal / 20;
						break;
					}
				}
				
				for (int i = hand.size() - 1; i >= 0; i--) {
					Card card = hand.get(i);
					if (card.type >= 0 && card.value != 12 && cardRank[card.color][card.value] > .8f) {
						float colorVal = options.colorRuns ? handCount[card.color][0] : 0;
						cardRank[card.color][card.value] = .8f + colorVal / 20;
						break;
					}
				}
			}
			Collections.sort(hand, new CompareRank());
		}
		else {
			Collections.sort(hand, new Card.ValueComparator());
		}
		if (disCard == null) {
			Player rpPlayer = rHand.players.get(rHand.getNextPlayer());
			// Easy: starts from the last card but moves one up past the card checkHitting would
			// hit, and passes over wilds and cards saved for a delayed meld.
			if (isEasy) {
				for (int i = hand.size() - 1; i >= 0; i--) { //keeps cards that could be used to hit
					disCard = hand.get(i);
					if (phaseStack.get(curPhase).isComplete) {
						checkHitting();
						if (hitCard == disCard && i > 0) {
							disCard = hand.get(i - 1);
							break;
						}
					}
					if (disCard.type == -1 && hand.size() > 1) {
						if (i == 0) disCard = hand.get(i + 1);
						continue;
					}
					if (cont1Cards.indexOf(disCard) != -1 || cont2Cards.indexOf(disCard) != -1) {
						continue;
					}
					break;
				}
				hitCard = null;
			}
			else if (rpPlayer.phaseStack.get(rpPlayer.curPhase).isComplete) {
				// Hard, when the next player's phase is down: walks up from the last card looking
				// for a safe one. If a card rated above 3 within the first eight positions, or a
				// wild, comes first, it takes the previously examined card instead, even though
				// that card is not safe.
				for (int i = hand.size() - 1; i >= 0; i--) {
					disCard = hand.get(i);
					if ((i < hand.size() - 1 && ((cardRank[disCard.color][disCard.value] > 3 && i < 8) || disCard.type == -1))) {
						disCard = hand.get(i + 1);
						break;
					}
					else if (isSafe(disCard)){
						break;
					}
				}
			}
			else if (phaseStack.get(curPhase).isComplete) {
				// With its own phase down, it discards the lowest card that is not a trade target
				// for a laid wild.
				for (int i = hand.size() - 1; i >= 0; i--) {
					disCard = hand.get(i);
					if (!isTrade(disCard))
						break;
				}
			}
			else {
				// Otherwise it discards the lowest-ranked card.
				disCard = hand.get(hand.size() - 1);
			}
		}
	}
	
	/**
	 * True when card matches what a wild in any completed phase stands for.
	 */
	public boolean isTrade(Card card) {
		for (int i = 0; i < rHand.players.size(); i++) {
			Player player = rHand.players.get(i);
			Phase phase = player.phaseStack.get(player.curPhase);
			if (phase.isComplete) {
				for (int j = 0; j < phase.contCards1.size(); j++) {
					Card tempCard = phase.contCards1.get(j);
					if (tempCard.type == -1 && compareCards(card, getWildCard(tempCard, phase.contract1, phase.contCards1)))
						return true;
				}
				if (phase.contract2 != null) {
					for (int j = 0; j < phase.contCards2.size(); j++) {
						Card tempCard = phase.contCards2.get(j);
						if (tempCard.type == -1 && compareCards(card, getWildCard(tempCard, phase.contract2, phase.contCards2)))
							return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * False when card fits an open end of any completed phase, this player's included; true
	 * otherwise.
	 */
	public boolean isSafe(Card card) {
		for (int i = 0; i < rHand.players.size(); i++) {
			Player player = rHand.players.get(i);
			Phase phase = player.phaseStack.get(player.curPhase);
			if (phase.isComplete) {
				if (compareCards(card, getSuffix(phase.contract1, phase.contCards1)))
					return false;
				else if (phase.contract1.type == 1 && compareCards(card, getPrefix(phase.contract1, phase.contCards1)))
					return false;
				if (phase.contract2 != null) {
					if (compareCards(card, getSuffix(phase.contract2, phase.contCards2)))
						return false;
					else if (phase.contract2.type == 1 && compareCards(card, getPrefix(phase.contract2, phase.contCards2)))
						return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Rates each natural card with itself taken out of the hand, so its own copy does not count
	 * toward its rank. Ranks of 10, which mark hit and trade targets, are kept, and wilds and
	 * skips are left as they are.
	 */
	public void reRateHand() {
		for (int i = 0; i < hand.size(); i++) {
			Card card = hand.remove(i);
			if (card.type < 0) {
				hand.add(i, card);
				continue;
			}
			resetHand();
			listHand();
			if (cardRank[card.color][card.value] != 10f)
				cardRank[card.color][card.value] = prioritize(card.value, card.color);
			hand.add(i, card);
		}
	}
	
	/**
	 * Example for the wild term: with 100 unseen cards, of which 8 are wilds, it adds 8/100*10 + 1
	 * = 1.8.
	 */
	public void rateDeck() {
		float unseen = countUnseen();
		float rank = 0;
		for (int i = 1; i < 5; i++) {
			for (int j = 1; j < 13; j++) {
				float count = cardCount[i][j];
				float prob = count / unseen;
				rank += cardRank[i][j] * prob;
			}
		}
		// The expected rank of an unseen card: each color card's rank is weighted by its unseen
		// count over countUnseen(), then ten times the unseen wild share and a flat 1 are added.
		// updateDrawing takes the discard only when its rank reaches this.
		rank += cardCount[0][1] / unseen * 10 + 1;
		this.deckRating = rank;
	}
	
	public void resetRank() {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 13; j++) {
				cardRank[i][j] = 0;
			}
		}
	}
	
	/**
	 * With the phase down, only cards that fit open ends of completed phases are wanted, at 10,
	 * and every other card is 0. Otherwise each color and value gets prioritize's score, and with
	 * reuseWild, cards that could replace laid wilds are raised to 10.
	 */
	public void rankCards() {
		if (phaseStack.get(curPhase).isComplete) {
			resetRank();
			prioritizeCompl();
			return;
		}
		for (int i = 1; i < 5; i++) {
			for (int j = 1; j < 13; j++) {
				cardRank[i][j] = prioritize(j, i);
			}
		}
		if (options.reuseWild) {
			prioritizeWilds();
		}
	}
	
	/**
	 * Scores how much a card of value and color helps the unfinished contracts, from handCount, so
	 * the hand must be listed first. Set and color contracts score the share of the needed length
	 * already held, times 10; runs score by the held cards next to this value.
	 */
	public float prioritize(int value, int color) {
		float rank = 0.0f;
		int t1 = contract1.type;
		int t2 = 0;
		if (contract2 != null)
			t2 = contract2.type;
		
		if (t1 == 2 || t2 == 2) {
			float bookCount = (float)handCount[0][value];
			float divide = bookCount;
			// With two sets, holding enough of a value for both rates it 10/3, about 3.3;
			// otherwise the longer length is the target. Example: with one set of 3 and handCount
			// showing two 5s, a 5 rates 2/3*10, about 6.7.
			if (t2 == t1 && t1 == 2) {
				if (bookCount >= contract1.length && bookCount >= contract2.length) {
					divide = bookCount * 3;
				}
				else {
					divide = Math.max(contract1.length, contract2.length);
				}
			}
			else if (t1 == 2)
				divide = contract1.length;
			else if (t2 == 2)
				divide = contract2.length;
			rank = bookCount / divide * 10;
		}
		// Same rule for color groups; the higher of the two scores is kept.
		if (t1 == 3 || t2 == 3) {
			float cColorCount = (float) handCount[color][0];
			float divide = cColorCount;
			if (t2 == t1 && t1 == 3) {
				if (cColorCount >= contract1.length && cColorCount >= contract2.length) {
					divide = cColorCount * 3;
				}
				else {
					divide = Math.max(contract1.length, contract2.length);
				}
			}
			else if (t1 == 3)
				divide = contract1.length;
			else if (t2 == 3)
				divide = contract2.length;
			rank = Math.max(rank, cColorCount / divide * 10);
		}
		// For runs without colorRuns, all colors share row 0; with colorRuns, cc adds the color's
		// count over 20. For a phase of one run, a value already held rates .01, an unheld 1 or 12
		// rates .7 plus cc, and other unheld values start from .5 plus cc.
		if (t1 == 1 || t2 == 1) {
			float cc = 0;
			if (options.colorRuns) {
				cc = handCount[color][0] / 20f;
			}
			else
				color = 0;
			int valColor = handCount[color][value];
			
			if (contract2 == null) {
				if (valColor > 0) {
					rank = .01f;
					return rank;
				}
				else if (value == 1 || value == 12) {
					rank = .7f + cc;
					return rank;
				}
				else rank = .5f + cc;
			}
			
			// d and u count the values directly below and above that are held more times than this
			// one; cover counts the unbroken held values on both sides.
			float d = 0;
			for (int i = value - 1; i > 0; i--) {
				if (handCount[color][i] < valColor + 1)
					break;
				d++;
			}
			float cover = 0;
			for (int i = value - 1; i > 0; i--) {
				if (handCount[color][i] > 0)
					cover++;
				else
					break;
			}
			float u = 0;
			for (int i = value + 1; i < 13; i++) {
				if (handCount[color][i] < valColor + 1)
					break;
				u++;
			}
			for (int i = value + 1; i < 13; i++) {
				if (handCount[color][i] > 0)
					cover++;
				else
					break;
			}
			// Example: for a single run of 7 without colorRuns, holding 4, 5, 7 and 8 but no 6, a
			// 6 starts at .5 with d = u = 2 and cover = 4, so it rates .5/5 + 4/7*10, about 5.8.
			float divide = d + u;
			float maxCover = 0;
			if (t2 == t1 && t1 == 1) {
				if (divide >= contract1.length && divide >= contract2.length) {
					maxCover = contract1.length;
				}
				else {
					maxCover = Math.max(contract1.length, contract2.length);
				}
			}
			else if (t1 == 1)
				maxCover = contract1.length;
			else if (t2 == 1)
				maxCover = contract2.length;

			// When the covered values fall short of the contract, the value scores its counted
			// neighbours over the length, but drops that share when they are fewer than cover, it
			// has under 3 copies and not both contracts are runs. When the neighbours already span
			// the contract, an end value rates .999, one lacking counted neighbours on a side
			// rates 1.2, and others rate 3.
			if (cover > 1 && cover < maxCover) {
				if (divide < cover && valColor < 3 && !(t1 == 1 && t2 == 1))
					divide = 0;
				rank = rank / 5 + divide / maxCover * 10 + cc;
			}
			else if (cover >= maxCover){
				rank = Math.max(rank, value == 1 || value == 12 ? .999f : (d == 0 || u == 0 ? 1.2f : 3));
			}
			else rank = Math.max(rank, divide / maxCover * 10 + rank / 20 + cc);
		}
		
		return rank;
	}
	
	/**
	 * Marks as 10 every card that fits an open end of any completed phase, this player's included.
	 * An end of color 0 accepts all colors of its value, and one of value 0 accepts all values of
	 * its color.
	 */
	public void prioritizeCompl() {
		for (int k = 0; k < rHand.players.size(); k++) {
			Player player = rHand.players.get(k);
			Phase phase = player.phaseStack.get(player.curPhase);
			if (phase.isComplete) {
				Card suffix1 = getSuffix(phase.contract1, phase.contCards1);
				if (suffix1 != null) {
					if (suffix1.color > 0 && suffix1.value > 0) {
						cardRank[suffix1.color][suffix1.value] = 10;
					}
					else if (suffix1.color == 0) {
						for (int i = 1; i < 5; i++)
							cardRank[i][suffix1.value] = 10;
					}
					else if (suffix1.value == 0) {
						for (int i = 1; i < 13; i++)
							cardRank[suffix1.color][i] = 10;
					}
				}
				if (phase.contract1.type == 1) {
					Card prefix1 = getPrefix(phase.contract1, phase.contCards1);
					if (prefix1 != null) {
						if (prefix1.color > 0 && prefix1.value > 0) {
							cardRank[prefix1.color][prefix1.value] = 10;
						}
						else if (prefix1.color == 0) {
							for (int i = 1; i < 5; i++)
								cardRank[i][prefix1.value] = 10;
						}
					}
				}
				if (phase.contract2 != null) {
					Card suffix2 = getSuffix(phase.contract2, phase.contCards2);
					if (suffix2 != null) {
						if (suffix2.color > 0 && suffix2.value > 0) {
							cardRank[suffix2.color][suffix2.value] = 10;
						}
						else if (suffix2.color == 0) {
							for (int i = 1; i < 5; i++)
								cardRank[i][suffix2.value] = 10;
						}
						else if (suffix2.value == 0) {
							for (int i = 1; i < 13; i++)
								cardRank[suffix2.color][i] = 10;
						}
					}
					if (phase.contract2.type == 1) {
						Card prefix2 = getPrefix(phase.contract2, phase.contCards2);
						if (prefix2 != null) {
							if (prefix2.color > 0 && prefix2.value > 0) {
								cardRank[prefix2.color][prefix2.value] = 10;
							}
							else if (prefix2.color == 0) {
								for (int i = 1; i < 5; i++)
									cardRank[i][prefix2.value] = 10;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Marks as 10 the cards that could replace a laid wild in other players' completed phases,
	 * with the same widening for an unset color or value.
	 */
	public void prioritizeWilds() {
		for (int k = 0; k < rHand.players.size(); k++) {
			Player player = rHand.players.get(k);
			Phase phase = player.phaseStack.get(player.curPhase);
			if (player == this || !phase.isComplete)
				continue;
			for (int l = 0; l < phase.contCards1.size(); l++) {
				Card card = phase.contCards1.get(l);
				if (card.type == -1) {
					Card wildCard = getWildCard(card, phase.contract1, phase.contCards1);
					if (wildCard.value > 0 && wildCard.color > 0) {
						cardRank[wildCard.color][wildCard.value] = 10;
					}
					else if (wildCard.color > 0) {
						for (int j = 1; j < 13; j++) {
							cardRank[wildCard.color][j] = 10;
						}
					}
					else {
						for (int j = 1; j < 5; j++) {
							cardRank[j][wildCard.value] = 10;
						}
					}
				}
			}
			
			if (phase.contract2 != null) {
				for (int l = 0; l < phase.contCards2.size(); l++) {
					Card card = phase.contCards2.get(l);
					if (card.type == -1) {
						Card wildCard = getWildCard(card, phase.contract2, phase.contCards2);
						if (wildCard.value > 0 && wildCard.color > 0) {
							cardRank[wildCard.color][wildCard.value] = 10;
						}
						else if (wildCard.color > 0) {
							for (int j = 1; j < 13; j++) {
								cardRank[wildCard.color][j] = 10;
							}
						}
						else {
							for (int j = 1; j < 5; j++) {
								cardRank[j][wildCard.value] = 10;
							}
						}
					}
				}
			}
		}
	}
	
	//UTIL
	
	public Card getSuffix(Contract contract, List<Card> cards) {
		// Returns the card that would extend cards at the high end: the value for sets, the color
		// for color groups, and for runs the value after the last card, which is the first natural
		// card's value plus the length minus its index. Example: wild, 5, 6 gives 5 + 2 = 7.
		// Returns null past 12, and a list of only wilds gives value 0 and color 0.
		int v = 0;
		int c = 0;
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			if (card.type == -1)
				continue;
			if (contract.type == 2) {
				v = card.value;
			}
			else if (contract.type == 3) {
				c = card.color;
			}
			else {
				v = card.value + (cards.size() - i);
				if (v > 12)
					return null;
				if (options.colorRuns) c = card.color;
			}
			break;
		}
		return new Card(v, c);
	}
	
	/**
	 * Returns the card below a run's low end: the first natural card's value minus its index plus
	 * one. Example: wild, 5, 6 gives 5 - 2 = 3. Returns null below 1.
	 */
	public Card getPrefix(Contract contract, List<Card> cards) {
		int v = 0;
		int c = 0;
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			if (card.type == -1)
				continue;
			v = card.value - (i + 1);
			if (v < 1)
				return null;
			if (options.colorRuns)
				c = card.color;
			break;
		}
		return new Card(v, c);
	}
	
	/**
	 * Returns what wild stands for: the first natural card's value for sets, its color for color
	 * groups, and for runs its value shifted by the index gap. Example: 4, wild, 6 gives 4 + 1 =
	 * 5. cards must hold at least one natural card.
	 */
	public Card getWildCard(Card wild, Contract contract, List<Card> cards) {
		Card card = null;
		for (int i = 0; i < cards.size(); i++) {
			card = cards.get(i);
			if (card.type != -1)
				break;
			card = null;
		}
		Card wildCard;
		if (contract.type == 2) {
			wildCard = new Card(card.value, 0);
		}
		else if (contract.type == 3) {
			wildCard = new Card(0, card.color);
		}
		else {
			int value = card.value + (cards.indexOf(wild) - cards.indexOf(card));
			int color = options.colorRuns ? card.color : 0;
			wildCard = new Card(value, color);
		}
		return wildCard;
	}
	
	/**
	 * Takes the first wild out of the hand and lowers the wild count; returns null when none is
	 * held.
	 */
	public Card removeWild() {
		for (int i = 0; i < hand.size(); i++) {
			Card card = hand.get(i);
			if (card.type == -1) {
				hand.remove(card);
				handCount[1][13]--;
				return card;
			}
		}
		return null;
	}
	
	/**
	 * Adds the hand to handCount without clearing it, so resetHand must come first. Wilds are
	 * counted at [1][13] and skips at [0][13]. Each natural card is counted at its color and
	 * value, at its value in row 0, and in its color's total at index 0.
	 */
	public void listHand() {
		for (int i = 0; i < hand.size(); i++) {
			Card card = hand.get(i);
			if (card.type < 0)
				handCount[card.type + 2][13]++;
			else {
				handCount[card.color][card.value]++;
				handCount[0][card.value]++;
				handCount[card.color][0]++;
			}
		}
	}
	
	public void resetHand(){
		for(int i = 0; i < 5; i++)
		{
			for(int j = 0; j < 14; j++)
			{
				handCount[i][j] = 0;
			}
		}
	}
	
	/**
	 * Each seen card lowers cardCount, and counts only go down, so resetCount must run first.
	 */
	public void countAll() {
		countDiscard();
		countHand();
		countPhases();
	}
	
	public void countDiscard() {
		Deck discard = rHand.discard;
		for (int i = 0; i < discard.getSize(); i++) {
			countCard(discard.getCard(i));
		}
	}
	
	public void countHand() {
		for (int i = 0; i < hand.size(); i++) {
			Card card = hand.get(i);
			countCard(card);
		}
	}
	
	public void countPhases() {
		for (int i = 0; i < rHand.players.size(); i++) {
			Player player = rHand.players.get(i);
			Phase phase = player.phaseStack.get(player.curPhase);
			if (phase.isComplete) {
				for (int j = 0; j < phase.contCards1.size(); j++) {
					Card card = phase.contCards1.get(j);
					countCard(card);
				}
				if (phase.contract2 != null) {
					for (int j = 0; j < phase.contCards2.size(); j++) {
						Card card = phase.contCards2.get(j);
						countCard(card);
					}
				}
			}
		}
	}
	
	/**
	 * Negative counts are clamped to 0. Special cards index row 0 at type + 2: skips at 0 and
	 * wilds at 1.
	 */
	public void countCard(Card card) {
		if (card.type < 0) {
			cardCount[skip][card.type+2]--;
			if (cardCount[skip][card.type + 2] < 0)
				cardCount[skip][card.type + 2] = 0;
		}
		else {
			cardCount[card.color][card.value]--;
			cardCount[card.color][0]--;
			if (cardCount[card.color][card.value] < 0)
				cardCount[card.color][card.value] = 0;
			if (cardCount[card.color][0] < 0)
				cardCount[card.color][0] = 0;
		}
	}
	
	/**
	 * Unseen copies of a value over the four colors.
	 */
	public int getTotal(int value) {
		return cardCount[1][value] + cardCount[2][value] + cardCount[3][value] + cardCount[4][value];
	}
	
	/**
	 * Includes unseen wilds and skips; rateDeck divides by this.
	 */
	public int countUnseen() {
		int count = 0;
		count += cardCount[skip][wild];
		count += cardCount[skip][skip];
		for (int i = 1; i < 5; i++) {
			for (int j = 1; j < 13; j++) {
				count += cardCount[i][j];
			}
		}
		return count;
	}
	
	/**
	 * Full deck counts: two of each value from 1 to 12 per color, 24 per color, plus the
	 * configured wilds and skips.
	 */
	public void resetCount() {
		cardCount[skip][wild] = options.numWilds;
		cardCount[skip][skip] = options.numSkips;
		for (int i = 1; i < 5; i++) {
			cardCount[i][0] = 24;
			for (int j = 1; j < 13; j++) {
				cardCount[i][j] = 2;
			}
		}
	}
	
	public boolean compareCards(Card card1, Card card2) {
		if (card1 == null || card2 == null)
			return false;
		else if (card1.type < 0 || card2.type < 0)
			return false;
		else
			return card1.value == card2.value && card1.color == card2.color
						|| card1.value == card2.value && (card2.color == 0 || card1.color == 0)
						|| card1.color == card2.color && (card2.value == 0 || card1.value == 0);
	}
	
	/**
	 * Entering state 4 points hitPhase at this player's own phase, which updateMelding lays onto.
	 */
	@Override
	public void changeState(int state) {
		if (state == 4)
			rHand.hitPhase = phaseStack.get(curPhase);
		super.changeState(state);
	}
	
	/**
	 * Orders cards highest rank first. Skips count as 0 and wilds as 11, so wilds lead and skips
	 * trail.
	 */
	public class CompareRank implements Comparator<Card> {

		@Override
		public int compare(Card arg0, Card arg1) {
			float rank1;
			float rank2;
			if (arg0.type == -2)
				rank1 = 0;
			else if (arg0.type == -1)
				rank1 = 11;
			else
				rank1 = cardRank[arg0.color][arg0.value];
			if (arg1.type == -2)
				rank2 = 0;
			else if (arg1.type == -1)
				rank2 = 11;
			else
				rank2 = cardRank[arg1.color][arg1.value];
			// The difference is scaled by 1000 and truncated, so ranks less than .001 apart
			// compare equal.
			return (int)((rank2 - rank1) * 1000);
		}
		
	}
	
	/**
	 * Ranks meld candidates for one contract by effective wild use, fewest first: the wilds in the
	 * candidate minus the hand cards that fit either open end.
	 */
	public class CompareCandidates implements Comparator<List<Card>> {
		
		Contract contract;
		
		public CompareCandidates(Contract contract) {
			this.contract = contract;
		}

		@Override
		public int compare(List<Card> candidate1, List<Card> candidate2) {
			int wildNum1 = 0;
			for (int j = 0; j < candidate1.size(); j++) {
				if (candidate1.get(j).type == -1)
					wildNum1++;
			}
			int wildNum2 = 0;
			for (int j = 0; j < candidate2.size(); j++) {
				if (candidate2.get(j).type == -1)
					wildNum2++;
			}
			Card suffix1 = getSuffix(contract, candidate1);
			Card prefix1 = null;
			Card suffix2 = getSuffix(contract, candidate2);
			Card prefix2 = null;
			if (contract.type == 1) {
				prefix1 = getPrefix(contract, candidate1);
				prefix2 = getPrefix(contract, candidate2);
			}
			// Each hand card that matches an end lowers the score by one, so a candidate that the
			// hand can extend can rank ahead of one with fewer wilds.
			for (int j = 0; j < hand.size(); j++) {
				Card card = hand.get(j);
				if (compareCards(card, prefix1) || compareCards(card, suffix1))
					wildNum1--;
				if (compareCards(card, prefix2) || compareCards(card, suffix2))
					wildNum2--;
			}
			return wildNum1 - wildNum2;
		}
		
	}
}

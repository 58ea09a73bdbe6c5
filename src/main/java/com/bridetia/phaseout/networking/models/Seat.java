package com.bridetia.phaseout.networking.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One player's cards in a hand. points and phaseIndex are as at the start of the hand; phaseIndex
 * indexes the player's phaseStack.
 */
public class Seat {
	private List<Card> hand = new ArrayList<>();
	private List<Card> meld1 = new ArrayList<>();
	private List<Card> meld2 = new ArrayList<>();
	private int points;
	private int phaseIndex;
	private boolean skipped;

	public List<Card> getHand() {
		return hand;
	}

	public void setHand(List<Card> hand) {
		this.hand = hand;
	}

	/**
	 * True when every card is in the hand, each hand card matching at most one of them.
	 */
	public boolean handContains(List<Card> cards) {
		List<Card> rest = new ArrayList<>(hand);
		for (Card card : cards) {
			if (!rest.remove(card))
				return false;
		}

		return true;
	}

	public List<Card> getMeld1() {
		return meld1;
	}

	public List<Card> getMeld2() {
		return meld2;
	}

	/**
	 * 0 gives meld1, anything else meld2.
	 */
	public List<Card> getMeld(int index) {
		return index == 0 ? meld1 : meld2;
	}

	/**
	 * meld2 is null when the phase has one contract; the seat's meld2 then stays empty.
	 */
	public void applyMelds(List<Card> meld1, List<Card> meld2) {
		this.meld1 = meld1;
		removeFromHand(meld1);
		if (meld2 != null) {
			this.meld2 = meld2;
			removeFromHand(meld2);
		}
	}

	public void removeFromHand(List<Card> cards) {
		for (Card card : cards)
			hand.remove(card);
	}

	public void removeFromHand(Card card) {
		hand.remove(card);
	}

	public void addToHand(Card card) {
		hand.add(card);
	}

	public int getPoints() {
		return points;
	}

	public int getPhaseIndex() {
		return phaseIndex;
	}

	public boolean isSkipped() {
		return skipped;
	}

	public void setSkipped(boolean skipped) {
		this.skipped = skipped;
	}

	@Override
	public Seat clone() {
		Seat seat = new Seat();
		seat.hand = new ArrayList<>(hand);
		seat.meld1 = new ArrayList<>(meld1);
		seat.meld2 = new ArrayList<>(meld2);
		seat.points = points;
		seat.phaseIndex = phaseIndex;
		seat.skipped = skipped;
		return seat;
	}
}

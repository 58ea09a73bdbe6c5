/*
 * Records one action within a hand, identified by a TYPE_ code and the index of the acting player.
 * The other fields are filled according to the kind of action: draw source, laid-down melds, a
 * target player and meld, a single card, or a skipped player. Index fields start at -1 to mean
 * unset.
 */
package com.bridetia.phaseout.networking.models;

import java.util.List;

public class Move {
	public final static int TYPE_DRAW = 1;
	public final static int TYPE_LAY_DOWN = 2;
	public final static int TYPE_HIT = 3;
	public final static int TYPE_TRADE = 4;
	public final static int TYPE_DISCARD = 5;
	public final static int SOURCE_DECK = 1;
	public final static int SOURCE_DISCARD = 2;

	private int type;
	private int playerIndex = -1;
	private List<Card> beforeCards;
	private List<Card> afterCards;
	/**
	 * Left at 0, this matches neither SOURCE_DECK nor SOURCE_DISCARD.
	 */
	private int drawSource;
	private List<Card> meld1;
	private List<Card> meld2;
	private int targetPlayerIndex = -1;
	private int targetMeld = -1;
	private Card card;
	private int skippedPlayerIndex = -1;

	public Move() {}

	/**
	 * Sets only the type and the acting player; every other field keeps its default.
	 */
	public Move(int type, int playerIndex) {
		this();

		this.type = type;
		this.playerIndex = playerIndex;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPlayerIndex() {
		return playerIndex;
	}

	public void setPlayerIndex(int playerIndex) {
		this.playerIndex = playerIndex;
	}

	public int getDrawSource() {
		return drawSource;
	}

	public void setDrawSource(int drawSource) {
		this.drawSource = drawSource;
	}

	public List<Card> getMeld1() {
		return meld1;
	}

	public void setMeld1(List<Card> meld1) {
		this.meld1 = meld1;
	}

	public List<Card> getMeld2() {
		return meld2;
	}

	public void setMeld2(List<Card> meld2) {
		this.meld2 = meld2;
	}

	public List<Card> getBeforeCards() {
		return beforeCards;
	}

	/**
	 * Setters store the caller's list itself, so later changes to that list show through this
	 * move.
	 */
	public void setBeforeCards(List<Card> beforeCards) {
		this.beforeCards = beforeCards;
	}

	public List<Card> getAfterCards() {
		return afterCards;
	}

	public void setAfterCards(List<Card> afterCards) {
		this.afterCards = afterCards;
	}

	public int getTargetPlayerIndex() {
		return targetPlayerIndex;
	}

	public void setTargetPlayerIndex(int targetPlayerIndex) {
		this.targetPlayerIndex = targetPlayerIndex;
	}

	public int getTargetMeld() {
		return targetMeld;
	}

	public void setTargetMeld(int targetMeld) {
		this.targetMeld = targetMeld;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public int getSkippedPlayerIndex() {
		return skippedPlayerIndex;
	}

	public void setSkippedPlayerIndex(int skippedPlayerIndex) {
		this.skippedPlayerIndex = skippedPlayerIndex;
	}
}

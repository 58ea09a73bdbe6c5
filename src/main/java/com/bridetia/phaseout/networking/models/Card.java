/*
 * Network form of a card, holding a value and a zero-based color, with wild and skip stored as
 * values 13 and 14 and no color. It converts to and from the legacy card, which marks wild and
 * skip by type -1 and -2 and uses one-based colors; equality and hashing use value and color.
 */
package com.bridetia.phaseout.networking.models;

public class Card {
	public static final int COLOR_BLUE = 1;
	public static final int COLOR_GREEN = 2;
	public static final int COlOR_RED = 0;
	public static final int COLOR_YELLOW = 3;
	public static final int TYPE_SKIP = 14;
	public static final int TYPE_WILD = 13;
	/**
	 * -1 means unset; wild and skip cards keep color -1.
	 */
	private int value = -1;
	private int color = -1;

	@SuppressWarnings("UnusedDeclaration")
	private Card(){
	}

	public Card(int value) {
		this();
		this.value = value;
	}

	public Card(int value, int color) {
		this();
		this.value = value;
		this.color = color;
	}

	/**
	 * Example: a legacy card of value 7 and color 1 becomes value 7, color 0.
	 */
	public Card(com.bridetia.phaseout.Card c) {
		this();
		// legacy types: -1 wild, -2 skip
		if(c.type == -1)
			this.value = TYPE_WILD;
		else if(c.type == -2)
			this.value = TYPE_SKIP;
		else{
			this.value = c.value;
			this.color = c.color - 1;
		}
	}

	public boolean isWild() {
		return value == TYPE_WILD;
	}

	public boolean isSkip() {
		return value == TYPE_SKIP;
	}

	public int getValue() {
		return value;
	}

	@SuppressWarnings("UnusedDeclaration")
	public void setValue(int value) {
		this.value = value;
	}

	public int getColor() {
		return color;
	}

	@SuppressWarnings("UnusedDeclaration")
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Reverses the color shift, so color 0 becomes legacy color 1.
	 */
	public com.bridetia.phaseout.Card toLegacyCard() {
		if(isWild())
			return new com.bridetia.phaseout.Card(-1);
		else if (isSkip())
			return new com.bridetia.phaseout.Card(-2);
		else
			return new com.bridetia.phaseout.Card(value, color + 1);
	}

	@Override
	public boolean equals(Object o){
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		Card c = (Card) o;
		if(value != c.value) return false;
		return color == c.color;
	}

	@Override
	public int hashCode(){
		// Example: value 5, color 2 gives 5 * 31 + 2 = 157.
		return value * 31 + color;
	}
}

/*
 * A Deck that holds an empty card list, with bounds at the origin sized by Deck's width and
 * height.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.math.Rectangle;

import java.util.ArrayList;

public class EmptyDeck extends Deck {

	public EmptyDeck() {
		deck = new ArrayList<Card>();
		bounds = new Rectangle(0,0,width,height);
	}
}

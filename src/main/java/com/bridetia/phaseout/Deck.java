package com.bridetia.phaseout;

import com.bridetia.badlogic.math.Rectangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** 
 * Class for multiple integrated setups of cards
 */
public class Deck {
	
	/**
	 * The top of the deck is the last element of the list.
	 */
	public List<Card> deck;
	public Rectangle bounds;
	public boolean isPressed;
	public float width, height;
	
	/**
	 * Constructs a deck with the given numbers of wilds and skips, followed by
	 * two of each rank in each suit.
	 */
	public Deck(int wilds, int skips) {
		width = Card.width;
        height = Card.height;
        isPressed = false;
		deck = new ArrayList<Card>();
		bounds = new Rectangle(0, 0, width, height);
		addWilds(wilds);
		addSkips(skips);
        populateDeck();
	}
	
	/** Constructs a standard deck with 8 wilds and 4 skips. */
	public Deck() {
		this(8, 4);
	}
	
	public void populateDeck() {
        // 4 suits x 12 ranks x 2 copies = 96 cards.
        for(int i = 1; i < 5; i++) { // for each suit
            for(int j = 1; j < 13; j++) { // for each rank, populates deck
                Card card = new Card(j, i);
                Card card2 = new Card(j, i);
                deck.add(card);
                deck.add(card2);
            }
        }
    }
	
	public void addWilds(int amount) {
        for(int i = 0; i < amount; i++) {
            // -1 and -2 are the markers for wild and skip cards.
            Card card = new Card(-1);
            deck.add(card);
        }
    }
    
    public void addSkips(int amount) {
        for(int i = 0; i < amount; i++) {
            Card card = new Card(-2);
            deck.add(card);
        }
    }
	
	public void add(List<Card> list) {
		deck.addAll(list);
	}
	public void add(Card card) {
		deck.add(card);
	}
	public void add(int position, Card card) {
		deck.add(position, card);
	}
	/**
	 * Shares the other deck's Card objects and leaves that deck unchanged.
	 */
	public void add(Deck deck) {
		this.deck.addAll(deck.deck);
	}
	public void shuffle() {
		Collections.shuffle(deck);
	}
	public void shuffle(Random r) {
		// The same seeded Random gives the same order for the same starting list.
		Collections.shuffle(deck, r);
	}
	
	/** Returns top card or null if empty stack. */
	public Card getTopCard() {
		if(deck.size() == 0) return null;
		return deck.get(deck.size() - 1);
	}
	
	/** 
	 * Returns top card and removes it from the list, 
	 * or null if empty stack.
	 */
	public Card drawTopCard() {
		if(deck.size() == 0) return null;
		Card top = deck.get(deck.size() - 1);
		deck.remove(deck.size() - 1);
		return top;
	}
	
	public void clear() {
		deck.clear();
	}
	
	public int getSize() {
		return deck.size();
	}
	
	public void setPosition(float x, float y) {
		bounds.set(x, y);
	}
	
	public void setPosition(float x, float y, float width, float height) {
		setPosition(x, y);
		setDimensions(width, height);
	}
	
	public void setDimensions(float width, float height) {
		bounds.setDimensions(width, height);
	}
	
	public float getX() {
		return bounds.center.x;
	}
	
	public float getY() {
		return bounds.center.y;
	}
	
	public Card getCard(int number) {
		// Index 0 is the bottom card. Out-of-range indices throw IndexOutOfBoundsException.
		return deck.get(number);
	}
	
	public List<Card> getDeck() {
		return getDeck(false);
	}
	/**
	 * Returns the live list, not a copy, so changes affect this deck. true shuffles it in place
	 * first.
	 */
	public List<Card> getDeck(boolean shuffled) {
		if(shuffled) shuffle();
		return deck;
	} 
	
}

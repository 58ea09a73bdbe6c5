package com.bridetia.phaseout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class DeckTest {

	@Test
	public void standardDeckHoldsTwoOfEachColorAndValuePlusWildsAndSkips() {
		Deck deck = new Deck();
		assertEquals(108, new HashSet<Card>(deck.deck).size());
		int[][] count = new int[5][13];
		int wilds = 0, skips = 0;
		for (Card card : deck.deck) {
			if (card.type == Card.TYPE_WILD) wilds++;
			else if (card.type == Card.TYPE_SKIP) skips++;
			else count[card.color][card.value]++;
		}
		assertEquals(8, wilds);
		assertEquals(4, skips);
		for (int color = 1; color <= 4; color++)
			for (int value = 1; value <= 12; value++)
				assertEquals(2, count[color][value]);
		assertEquals(96 + 3 + 1, new Deck(3, 1).getSize());
	}

	@Test
	public void drawingTakesTheTopUntilEmpty() {
		Deck deck = new Deck(0, 0);
		Card top = deck.getCard(95);
		assertSame(top, deck.getTopCard());
		assertSame(top, deck.drawTopCard());
		assertEquals(95, deck.getSize());
		assertNotEquals(top, deck.getTopCard());
		deck.clear();
		assertNull(deck.drawTopCard());
		assertNull(deck.getTopCard());
	}

	@Test
	public void seededShuffleRepeatsAndKeepsTheCards() {
		Deck a = new Deck(), b = new Deck(0, 0);
		List<Card> before = new ArrayList<Card>(a.deck);
		b.clear();
		b.add(before);
		a.shuffle(new Random(7));
		b.shuffle(new Random(7));
		assertEquals(a.deck, b.deck);
		assertNotEquals(before, a.deck);
		assertEquals(new HashSet<Card>(before), new HashSet<Card>(a.deck));
	}

	@Test
	public void cardsSortBySpecialsFirstThenValueOrColor() {
		Card skip = new Card(Card.TYPE_SKIP), wild = new Card(Card.TYPE_WILD);
		Card r5 = new Card(5, Card.COLOR_RED), b2 = new Card(2, Card.COLOR_BLUE), y1 = new Card(1, Card.COLOR_YELLOW);
		List<Card> cards = new ArrayList<Card>(Arrays.asList(r5, wild, y1, skip, b2));
		Collections.sort(cards, new Card.ValueComparator());
		assertEquals(Arrays.asList(skip, wild, y1, b2, r5), cards);
		Collections.sort(cards, new Card.ColorComparator());
		assertEquals(Arrays.asList(skip, wild, r5, b2, y1), cards);
	}

	@Test
	public void spreadCardsSitACardApartOrSqueezeIntoTheWidth() {
		List<Card> cards = new ArrayList<Card>();
		for (int i = 0; i < 4; i++) cards.add(new Card(i + 1, Card.COLOR_RED));
		float w = cards.get(0).getWidth();
		assertEquals(4 * w, Sorting.spreadCards(cards, 0, 0, 100), 1e-4);
		assertEquals(-1.5f * w, cards.get(0).getX(), 1e-4);
		assertEquals(1.5f * w, cards.get(3).getX(), 1e-4);
		assertEquals(16, Sorting.spreadCards(cards, 0, 0, 16), 1e-4);
		assertEquals(-(16 - w) / 2, cards.get(0).getX(), 1e-4);
		assertEquals((16 - w) / 2, cards.get(3).getX(), 1e-4);
		for (float width : new float[] { 16, 100 }) {
			float span = Sorting.spreadCardsLeft(cards, 50, 0, width) - w;
			assertEquals(50, cards.get(3).getX(), 1e-4);
			assertEquals(50 - span, cards.get(0).getX(), 1e-4);
			Sorting.spreadCardsRight(cards, 50, 0, width);
			assertEquals(50, cards.get(0).getX(), 1e-4);
			assertEquals(50 + span, cards.get(3).getX(), 1e-4);
		}
	}
}

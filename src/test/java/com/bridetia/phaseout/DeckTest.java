/*
 * Tests the card comparators and the Sorting layout helpers. The sort test shuffles two special
 * cards among three numbered ones and checks both orders. The layout test measures four equal
 * cards against a wide and a narrow width, centred and anchored at either end.
 */
package com.bridetia.phaseout;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DeckTest {

	@Test
	public void cardsSortBySpecialsFirstThenValueOrColor() {
		Card skip = new Card(Card.TYPE_SKIP), wild = new Card(Card.TYPE_WILD);
		Card r5 = new Card(5, Card.COLOR_RED), b2 = new Card(2, Card.COLOR_BLUE), y1 = new Card(1, Card.COLOR_YELLOW);
		List<Card> cards = new ArrayList<Card>(Arrays.asList(r5, wild, y1, skip, b2));
		Collections.sort(cards, new Card.ValueComparator());
		// Value order puts skip before wild, then numbered cards by ascending value, whatever
		// their colours: 1, 2, 5.
		assertEquals(Arrays.asList(skip, wild, y1, b2, r5), cards);
		Collections.sort(cards, new Card.ColorComparator());
		// Colour order keeps the specials first and then follows the colour constants, giving red,
		// blue, yellow here regardless of value.
		assertEquals(Arrays.asList(skip, wild, r5, b2, y1), cards);
	}

	@Test
	public void spreadCardsSitACardApartOrSqueezeIntoTheWidth() {
		List<Card> cards = new ArrayList<Card>();
		for (int i = 0; i < 4; i++) cards.add(new Card(i + 1, Card.COLOR_RED));
		float w = cards.get(0).getWidth();
		// At width 100 four cards sit one card width apart: they span 4w and are centred on 0, so
		// their centres run from -1.5w to 1.5w.
		assertEquals(4 * w, Sorting.spreadCards(cards, 0, 0, 100), 1e-4);
		assertEquals(-1.5f * w, cards.get(0).getX(), 1e-4);
		assertEquals(1.5f * w, cards.get(3).getX(), 1e-4);
		// At width 16 the cards squeeze so the whole row spans exactly 16. The outer centres then
		// sit half a card in from each edge: ±(16 - w) / 2.
		assertEquals(16, Sorting.spreadCards(cards, 0, 0, 16), 1e-4);
		assertEquals(-(16 - w) / 2, cards.get(0).getX(), 1e-4);
		assertEquals((16 - w) / 2, cards.get(3).getX(), 1e-4);
		for (float width : new float[] { 16, 100 }) {
			// The returned span minus one card is the distance between the first and last centres,
			// in both the squeezed and the spread case. Left anchors the last card at x, and right
			// anchors the first.
			float span = Sorting.spreadCardsLeft(cards, 50, 0, width) - w;
			assertEquals(50, cards.get(3).getX(), 1e-4);
			assertEquals(50 - span, cards.get(0).getX(), 1e-4);
			Sorting.spreadCardsRight(cards, 50, 0, width);
			assertEquals(50, cards.get(0).getX(), 1e-4);
			assertEquals(50 + span, cards.get(3).getX(), 1e-4);
		}
	}
}

/*
 * Lays out a list of cards in a horizontal row and returns the width the row occupies. Every card
 * is spaced by the width of the first card. If all cards fit within `width`, they sit edge to edge
 * at one card width apart. If not, they overlap with a step of (width - w) / (num - 1), so the row
 * spans exactly `width`. The variants differ only in where the row is anchored to `x`. They also
 * differ in whether cards are set flat or fanned along a curve.
 */
package com.bridetia.phaseout;

import java.util.List;

public class Sorting {
	/**
	 * Centres the row on `x`. For example, with 3 cards of width 10 and width 50, total is 30,
	 * which fits; the cards land at x-10, x and x+10, and the method returns 30.
	 */
	public static float spreadCards(List<Card> cards, float x, float y, float width) {
		float sp, s;
		if(cards.size() == 0)
			return 0;
		s = x;
		float w = cards.get(0).getWidth();
		int num = cards.size();
		float total = w * num;
		if(total <= width) {
			total -= w;
			s -= total / 2;
			for(int i = 0; i < num; i++) {
				Card now = cards.get(i);
				now.setPosition(s, y);
				now.angle = 0;
				s += w;
			}
		} else {
			// For example, 6 cards of width 10 with width 30 give total 20, a start of x-10 and a
			// step of 4, so the cards land at x-10 through x+10 and the method returns 30.
			total = width - w;
			s -= total / 2;
			sp = total / (num - 1);
			for(int i = 0; i < num; i++) {
				Card now = cards.get(i);
				now.setPosition(s, y);
				now.angle = 0;
				s += sp;
			}
		}
		// The return value is the distance between the first and last positions plus one card
		// width.
		return total + w;
	}
	/**
	 * Shifts the start by the whole span rather than half of it, so the last card lands on `x` and
	 * the row grows leftward.
	 */
	public static float spreadCardsLeft(List<Card> cards, float x, float y, float width) {
		if(cards.size() == 0)
			return 0;
		float sp, s;
		s = x;
		float w = cards.get(0).getWidth();
		int num = cards.size();
		float total = w * num;
		if(total <= width) {
			total -= w;
			s -= total;
			for(int i = 0; i < num; i++) {
				Card now = cards.get(i);
				now.setPosition(s, y);
				now.angle = 0;
				s += w;
			}
		} else {
			total = width - w;
			s -= total;
			sp = total / (num - 1);
			for(int i = 0; i < num; i++) {
				Card now = cards.get(i);
				now.setPosition(s, y);
				now.angle = 0;
				s += sp;
			}
		}
		return total + w;
	}
	/**
	 * Leaves the start at `x`, so the first card lands there and the row grows rightward.
	 */
	public static float spreadCardsRight(List<Card> cards, float x, float y, float width) {
		if(cards.size() == 0)
			return 0;
		float sp, s;
		s = x;
		float w = cards.get(0).getWidth();
		int num = cards.size();
		float total = w * num;
		if(total <= width) {
			total -= w;
			for(int i = 0; i < num; i++) {
				Card now = cards.get(i);
				now.setPosition(s, y);
				now.angle = 0;
				s += w;
			}
		} else {
			total = width - w;
			sp = total / (num - 1);
			for(int i = 0; i < num; i++) {
				Card now = cards.get(i);
				now.setPosition(s, y);
				now.angle = 0;
				s += sp;
			}
		}
		return total + w;
	}
	public static float arcCards(List<Card> cards, float x, float y, float width) {
		float sp, s;
		if(cards.size() == 0)
			return 0;
		s = x;
		float w = cards.get(0).getWidth();
		int num = cards.size();
		float total = w * num;
		if(total <= width) {
			total -= w;
			s -= total / 2;
			for(int i = 0; i < num; i++) {
				Card now = cards.get(i);
				// The distance is positive left of centre and negative right of it. For d = 2 the
				// card drops by 0.3 * 4 = 1.2 and tilts 20 degrees. The drop is the same on both
				// sides, but the tilt changes sign.
				float distToMid = x - s;
				now.setPosition(s, y - (distToMid * distToMid * 0.3f));
				now.angle = distToMid * 10;
				s += w;
			}
		} else {
			total = width - w;
			s -= total / 2;
			sp = total / (num - 1);
			for(int i = 0; i < num; i++) {
				Card now = cards.get(i);
				float distToMid = x - s;
				now.setPosition(s, y - (distToMid * distToMid * 0.3f));
				now.angle = distToMid * 10;
				s += sp;
			}
		}
		return total + w;
	}
}

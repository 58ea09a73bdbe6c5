/*
 * Tests the meld checks of Run, Set and ColorGroup, whole-stage readiness with hits, and how
 * GameOptions adds, drops and renumbers stages. The helpers build cards and lists, and fill writes
 * cards into a stage's existing slots. Stage tests fill contCards1 and contCards2, call
 * checkContracts with the same-colour-run flag, and read isReady. The hit test adds cards to
 * prefix1 and suffix1, then merges them with consolidate.
 */
package com.bridetia.phaseout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MeldRulesTest {

	/**
	 * Short colour aliases so the card lists below stay readable.
	 */
	static final int R = Card.COLOR_RED, B = Card.COLOR_BLUE;

	static Card c(int value, int color) { return new Card(value, color); }
	static Card w() { return new Card(Card.TYPE_WILD); }
	static Card s() { return new Card(Card.TYPE_SKIP); }
	/**
	 * Returns a mutable list, since the stage tests set slots and remove hits in place.
	 */
	static List<Card> of(Card... cards) { return new ArrayList<Card>(Arrays.asList(cards)); }

	@Test
	public void runNeedsAscendingConsecutiveValuesAndTheLength() {
		Run run = new Run(4);
		assertTrue(run.checkMeld(of(c(3, R), c(4, B), c(5, R), c(6, B), c(7, R))));
		assertFalse(run.checkMeld(of(c(3, R), c(4, B), c(5, R))));
		// Order counts: 3, 5, 4, 6 holds the right values but not in sequence. The next line fails
		// on a repeated 4.
		assertFalse(run.checkMeld(of(c(3, R), c(5, B), c(4, R), c(6, B))));
		assertFalse(run.checkMeld(of(c(3, R), c(4, B), c(4, R), c(5, B))));
	}

	@Test
	public void runWildsFillGapsAndEndsWithinOneToTwelve() {
		Run run = new Run(4);
		assertTrue(run.checkMeld(of(w(), c(3, R), w(), c(5, B))));
		assertTrue(run.checkMeld(of(c(9, R), w(), w(), c(12, B))));
		// The wild after 12 would have to be 13, and the next line's leading wild would have to be
		// 0. Both fall outside 1 to 12.
		assertFalse(run.checkMeld(of(c(10, R), c(11, B), c(12, R), w())));
		assertFalse(run.checkMeld(of(w(), c(1, R), c(2, B), c(3, R))));
	}

	@Test
	public void sameColorRunsOnlyWhenTheOptionIsOn() {
		Run run = new Run(4);
		List<Card> mixed = of(c(3, R), c(4, B), c(5, R), c(6, R));
		assertTrue(run.checkMeld(mixed, false));
		assertFalse(run.checkMeld(mixed, true));
		// With same-colour runs on, wilds may still fill the gaps between red cards.
		assertTrue(run.checkMeld(of(w(), c(4, R), w(), c(6, R)), true));
	}

	@Test
	public void setNeedsEqualValuesAnyColorWildsFilling() {
		Set set = new Set(3);
		assertTrue(set.checkMeld(of(w(), c(7, R), c(7, B), w())));
		assertFalse(set.checkMeld(of(c(7, R), c(7, B), c(8, R))));
		assertFalse(set.checkMeld(of(c(7, R), c(7, B))));
		// A meld of only wilds fails for sets here and for colour groups below, since there is no
		// real card to fix a value or colour.
		assertFalse(set.checkMeld(of(w(), w(), w())));
	}

	@Test
	public void colorGroupNeedsOneColorAnyValues() {
		ColorGroup group = new ColorGroup(3);
		assertTrue(group.checkMeld(of(w(), c(2, R), c(9, R), w())));
		assertFalse(group.checkMeld(of(c(2, R), c(9, R), c(4, B))));
		assertFalse(group.checkMeld(of(c(2, R), c(9, R))));
		assertFalse(group.checkMeld(of(w(), w(), w())));
	}

	@Test
	public void skipsAndEmptySlotsNeverMakeAMeld() {
		Contract[] contracts = { new Run(3), new Set(3), new ColorGroup(3) };
		for (Contract k : contracts) {
			assertFalse(k.checkMeld(of(w(), s(), w())));
			assertFalse(k.checkMeld(of(c(5, R), w(), s())));
			// A null slot, an unfilled position, also fails every contract type.
			assertFalse(k.checkMeld(of(c(5, R), null, c(5, R))));
		}
	}

	@Test
	public void stageIsReadyOnlyWhenEveryContractHolds() {
		// Phase2 here has a three-slot set and a four-slot run. Leaving the run's last slot null
		// keeps the stage from being ready.
		Phase p = new Phase2();
		fill(p.contCards1, c(8, R), c(8, B), w());
		fill(p.contCards2, c(3, R), c(4, R), c(5, R), null);
		p.checkContracts(false);
		assertFalse(p.isReady);
		p.contCards2.set(3, c(6, B));
		p.checkContracts(false);
		assertTrue(p.isReady);
		// The same cards fail with same-colour runs on, because the run ends in blue. Replacing
		// the 8 with a 9 below breaks the set instead.
		p.checkContracts(true);
		assertFalse(p.isReady);
		p.contCards1.set(0, c(9, R));
		p.checkContracts(false);
		assertFalse(p.isReady);

		Phase one = new Phase4();
		// Phase4 is a single seven-card run. Its 3 is blue, so it only passes with colour runs
		// off.
		fill(one.contCards1, w(), c(2, R), c(3, B), c(4, R), c(5, R), c(6, R), c(7, R));
		one.checkContracts(false);
		assertTrue(one.isReady);
		one.checkContracts(true);
		assertFalse(one.isReady);
	}

	@Test
	public void hitsCountInPlaceAndConsolidateIntoTheMeld() {
		Phase p = new Phase4();
		fill(p.contCards1, c(3, R), c(4, R), c(5, R), c(6, R), c(7, R), c(8, R), c(9, R));
		Card low = c(2, B), high = c(10, B);
		p.prefix1.add(low);
		p.suffix1.add(high);
		// The hits 2 and 10 extend the run 3..9 to 2..10. Two more wilds stand for 11 and 12, and
		// a third would be 13, so the stage is no longer ready.
		p.checkContracts(false);
		assertTrue(p.isReady);
		p.suffix1.add(w());
		p.suffix1.add(w());
		p.checkContracts(false);
		assertTrue(p.isReady);
		p.suffix1.add(w());
		p.checkContracts(false);
		assertFalse(p.isReady);
		// Index 3 of suffix1 (10, wild, wild, wild) is the third wild, which takes the suffix back
		// to the valid 2..12 run.
		p.suffix1.remove(3);
		p.consolidate();
		assertTrue(p.isComplete);
		assertEquals(11, p.contCards1.size());
		assertEquals(low, p.contCards1.get(0));
		// After consolidate the meld holds all eleven cards in order: 2 at index 0 and 10 at index
		// 8, with the hit lists emptied.
		assertEquals(high, p.contCards1.get(8));
		assertTrue(p.prefix1.isEmpty() && p.suffix1.isEmpty());
	}

	@Test
	public void stageCountGrowsWithBlankStagesShrinksFromTheEndAndRenumbers() {
		GameOptions o = new GameOptions();
		// Growing to 12 appends a blank stage named by its number with no contract. Setting 7
		// keeps the first seven standard stages.
		o.setPhases(12);
		assertEquals(12, o.numPhases);
		assertEquals("STAGE 12", o.getPhase(11).name);
		assertEquals(null, o.getPhase(11).contract1);
		o = new GameOptions();
		o.setPhases(7);
		assertEquals(7, o.numPhases);
		assertTrue(o.getPhase(6) instanceof Phase7);
		o.phases.remove(0);
		// Removing a stage leaves numbers and names stale until renamePhases renumbers from 1 and
		// updates numPhases.
		o.renamePhases();
		assertEquals(6, o.numPhases);
		assertEquals(1, o.getPhase(0).number);
		assertEquals("STAGE 6", o.getPhase(5).name);
	}

	static void fill(List<Card> slots, Card... cards) {
		// Sets existing slots rather than adding, so the list must already hold at least as many
		// slots as cards. Later slots keep whatever they held.
		for (int i = 0; i < cards.length; i++) slots.set(i, cards[i]);
	}
}

/*
 * Tests custom modes and the rating prompt. The first three tests save and load modes through
 * GameState and check the slot flags, and a corrupted slot is loaded through the menu. The prompt
 * tests share one launched app, set its usage counters, call checkPrompt and answer any dialog
 * that appears. The last test checks updateUsage's launch count and day arithmetic.
 */
package com.bridetia.phaseout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bridetia.phaseout.start.Start;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the custom modes and the rating prompt: saving and loading a mode, its check, the counters. */
@RunWith(RobolectricTestRunner.class)
public class ModeRulesTest {

	/**
	 * A StandardOptions marked custom and resized to the given stage count, renumbered so names
	 * and numbers match.
	 */
	private static GameOptions mode(int stages) {
		GameOptions mode = new StandardOptions();
		mode.type = GameOptions.CUSTOM;
		mode.setPhases(stages);
		mode.renamePhases();
		return mode;
	}

	@Test
	public void aSavedModeLoadsBackWithItsRulesDeckAndStages() {
		GameState state = new GameState();
		GameOptions mode = mode(11);
		// Stage 11 is a blank stage added by setPhases, so these calls give it its only two
		// contracts.
		mode.phases.get(10).addContract(new Run(4), 1);
		mode.phases.get(10).addContract(new ColorGroup(3), 2);
		mode.setSkipping(false);
		mode.setWildTrading(true);
		mode.setColorRuns(true);
		mode.setScoring(true);
		mode.setPhaseShuffle(true);
		mode.setWilds(3);
		mode.setSkips(0);
		state.saveOptions(mode, 2);

		GameOptions loaded = state.loadOptions(2);
		assertTrue(state.oSaved[2]);
		assertEquals(GameOptions.CUSTOM, loaded.type);
		assertFalse(loaded.chooseSkip);
		assertTrue(loaded.reuseWild && loaded.colorRuns && loaded.scoreToWin && loaded.shufflePhases);
		assertEquals(3, loaded.numWilds);
		assertEquals(0, loaded.numSkips);
		// The deal count is never set here, so 10 comes through the save unchanged from
		// StandardOptions.
		assertEquals(10, loaded.dealCount);
		assertEquals(11, loaded.phases.size());
		Phase last = loaded.phases.get(10);
		assertEquals(11, last.number);
		assertEquals(Contract.RUN, last.contract1.type);
		assertEquals(4, last.contract1.length);
		assertEquals(Contract.COLORGROUP, last.contract2.type);
		assertEquals(3, last.contract2.length);
		// Stage 4 keeps its single standard contract, and the missing second one loads back as
		// null.
		assertNull(loaded.phases.get(3).contract2);
	}

	@Test
	public void savingOverASlotDropsTheStagesOfTheModeItReplaces() {
		GameState state = new GameState();
		state.saveOptions(mode(10), 0);
		// The second save into the same slot must replace the ten stages, not leave six behind it.
		// A cleared slot then loads with no stages.
		state.saveOptions(mode(4), 0);
		assertEquals(4, state.loadOptions(0).phases.size());
		state.clearOptions(0);
		assertFalse(state.oSaved[0]);
		assertEquals(0, state.loadOptions(0).phases.size());
	}

	@Test
	public void aModeWithAStageWithoutMeldsShowsTheErrorAndClearsItsSlot() throws Exception {
		Start start = new Start();
		start.launch();
		start.command("wait 3");
		GameState state = start.game.getState();
		state.saveOptions(mode(10), 2);
		state.names[2] = "BROKEN";
		// The index skips two slots of phaseSize stages and then four stages, each contSize
		// entries wide. It lands on the first entry of the fifth stage of slot 2, which zeroes
		// that stage's first contract.
		state.contracts[(2 * state.phaseSize + 4) * state.contSize] = 0;
		for (String line : new String[] {"tap 53.6 41.1", "tap 56 20.6", "tap 59 30", "tap 50 23"})
			start.command(line);
		assertEquals("screen: CustomLoadScreen", start.seen().get(0));
		assertTrue(start.text().contains("SORRY, THIS GAME MODE"));
		assertTrue(start.text().contains("3. (EMPTY)"));
		// Loading the broken mode keeps the load screen and shows the error. The slot, shown
		// one-based as 3, is emptied in both the list and oSaved.
		assertFalse(state.oSaved[2]);
	}

	/**
	 * Launched once on first use and reused for every call within a test, so the answers given to
	 * earlier prompts carry over to later calls.
	 */
	private Start promptStart;

	private boolean prompts(boolean old, int launches, int days) throws Exception {
		return prompts(old, launches, days, "Remind Me Later");
	}

	/**
	 * A game whose counters are set as given, asked whether to prompt; true if the rating dialog came up, which is
	 * then answered with the button labelled answer.
	 */
	private boolean prompts(boolean old, int launches, int days, String answer) throws Exception {
		if (promptStart == null) {
			promptStart = new Start();
			promptStart.launch();
			promptStart.command("wait 3");
		}
		GameState state = promptStart.game.getState();
		state.isOld = old;
		state.numLaunches = launches;
		state.daysPassed = days;
		state.lastDate = 100;
		promptStart.game.checkPrompt();
		// Gives the dialog time to appear before the log is read.
		promptStart.command("wait 0.1");
		boolean shown = promptStart.seen().contains("dialog: Enjoying Phase Out?");
		if (shown) promptStart.command("press " + answer);
		return shown;
	}

	@Test
	public void laterPromptsNeedMoreThanAWeekAndFifteenLaunches() throws Exception {
		// A prompt needs both more than seven days and more than fifteen launches: 16 and 7 fail,
		// 15 and 8 fail, 16 and 8 pass.
		assertFalse(prompts(true, 16, 7));
		assertFalse(prompts(true, 15, 8));
		assertTrue(prompts(true, 16, 8));
	}

	@Test
	public void remindMeLaterAsksAgainAndAlreadyRatedStopsThePrompts() throws Exception {
		assertTrue(prompts(true, 16, 8, "Remind Me Later"));
		assertTrue(prompts(true, 16, 8, "Already Rated"));
		// Already Rated starts no activity and suppresses every later prompt, while Remind Me
		// Later allows another.
		assertFalse(promptStart.seen().toString().contains("started:"));
		assertFalse(prompts(true, 16, 8));
	}

	@Test
	public void rateNowWithoutAnAppStoreSaysSoAndStopsThePrompts() throws Exception {
		assertFalse(prompts(true, 0, 0));
		// Zero launches and zero days first confirm there is no prompt. Then checkActivities(true)
		// makes starting an unresolvable intent fail, so Rate Now finds no app store, shows the
		// toast, and still stops later prompts.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(prompts(true, 16, 8, "Rate Now"));
		assertTrue(promptStart.seen().contains("toast: There is no app store installed."));
		assertFalse(prompts(true, 16, 8));
	}

	@Test
	public void eachLaunchCountsAndTheDaysRunOverTheYearEnd() throws Exception {
		Start start = new Start();
		start.launch();
		GameState state = start.game.getState();
		int today = new GregorianCalendar().get(Calendar.DAY_OF_YEAR);
		state.lastDate = today + 5;
		state.numLaunches = 4;
		start.game.updateUsage();
		// A last date five days after today counts as last year's, so the days wrap: with 365 days
		// that gives 365 - 5 = 360. The launch counter goes from 4 to 5.
		assertEquals(360, state.daysPassed);
		assertEquals(5, state.numLaunches);
		state.lastDate = 0;
		start.game.updateUsage();
		assertEquals(today, state.lastDate);
		// With lastDate 0 the day is set to today and the days passed read 0.
		assertEquals(0, state.daysPassed);
	}
}

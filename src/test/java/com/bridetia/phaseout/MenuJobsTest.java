/*
 * Drives the app through Start with text commands (tap, drag, type, press, back, wait, open) and
 * checks what it shows. text() gives the strings on screen. seen() gives a log whose first entry
 * names the current screen, and which also records dialogs, toasts and started intents. Each test
 * launches afresh and waits before its first command. Some tests also set up state directly, such
 * as a saved mode or a preference, and then check the screens or the state the commands lead to.
 */
package com.bridetia.phaseout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.phaseout.screens.SettingsScreen;
import com.bridetia.phaseout.start.Start;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The menu jobs through the start, as a user does them from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
	/**
	 * Replaced by launch() in every test, so no app state carries over between tests except static
	 * fields such as GameState.soundEnabled.
	 */
	private Start start;

	private void launch() throws Exception {
		start = new Start();
		start.launch();
		// Three seconds of time pass before the first command, so the launch has finished before
		// the first tap arrives.
		run("wait 3");
	}

	private void run(String... lines) {
		for (String line : lines)
			start.command(line);
	}

	private void assertShows(String... texts) {
		// Only containment is checked, and the failure message lists everything shown, which helps
		// when a tap misses its target.
		List<String> seen = start.text();
		for (String text : texts)
			assertTrue(text + " in " + seen, seen.contains(text));
	}

	private String screen() {
		// The first entry has the form "screen: Name", and the tests compare it whole.
		return start.seen().get(0);
	}

	@Test
	public void createSaveLoadAndEditACustomMode() throws Exception {
		launch();
		run("tap 53.6 41.1", "tap 56 20.6", "tap 57 18", "tap 58 37", "tap 13 37");
		// The rules editor shows a toggle and its explanation. The later steps type 3 and 0 into
		// two deck fields, then set a run of 4 on stage 11.
		assertShows("EDIT RULES", "ON", "WHEN ON, A SKIP ALWAYS SKIPS");
		run("back", "tap 74 2.5", "tap 58 35", "wait 0.1", "type 3", "press Ok", "tap 58 25", "wait 0.1", "type 0",
				"press Ok");
		assertShows("EDIT DECK", "3", "0");
		run("tap 74 2.5", "tap 74 2.5", "tap 18 38", "tap 14 38", "tap 40 38", "tap 57 38", "wait 0.1", "type 4",
				"press Ok");
		assertShows("STAGE 11", "RUN OF", "4");
		run("tap 6 2.5", "tap 18 31", "tap 25 31");
		// A new stage 12 brings up a confirmation, and the next tap removes it again.
		assertShows("STAGE 12", "ARE YOU SURE YOU");
		run("tap 32 15.5");
		assertFalse(start.text().contains("STAGE 12"));
		run("tap 74 2.5", "tap 28 15", "tap 50 37", "wait 0.1", "type Mine", "press Ok");
		// The mode saves into the first slot, and its typed name shows in capitals as "1. MINE".
		assertShows("1. MINE", "GAME MODE", "SAVED");
		run("tap 40 16");
		assertShows("HOW MANY PLAYERS?");
		// Five backs leave the editor. The taps that follow load the saved mode again, reaching
		// the same player-count question, and then edit it to prove the stages survived.
		run("back", "back", "back", "back", "back", "tap 59 30", "tap 50 37");
		assertShows("HOW MANY PLAYERS?");
		run("tap 6 2.5", "tap 65 37", "tap 74 2.5", "tap 74 2.5", "tap 74 2.5");
		assertShows("STAGE 11");
		run("tap 74 2.5", "tap 28 15");
		assertShows("GAME MODE", "SAVED");
		run("tap 40 16", "tap 20 23", "tap 74 2.5");
		// Saving again and continuing ends in a running game.
		assertEquals("screen: GameScreen", screen());
	}

	@Test
	public void saveTheModeOfTheGameInPlay() throws Exception {
		launch();
		// A game is started, then paused, and the current options are opened from the pause
		// screen, where the mode in play can be saved.
		run("tap 53.6 41.1", "tap 52.2 39.4", "tap 20 23", "tap 74 2.5", "wait 3", "tap 40 24", "wait 0.5",
				"tap 40 9.7", "wait 0.5", "tap 4.3 4.3", "wait 0.5", "tap 40 2.5", "wait 0.5");
		assertShows("CURRENT OPTIONS", "SAVE THIS MODE");
		run("tap 31 7.7", "tap 50 30", "wait 0.1", "type Classic copy", "press Ok");
		assertShows("2. CLASSIC COPY", "GAME MODE", "SAVED", "OK");
		run("tap 40 16", "tap 6 2.5");
		assertEquals("screen: GameScreen", screen());
		// The slot shown as "2." is index 1 in loadOptions, and the test checks the type stored
		// there.
		assertEquals(1, start.game.getState().loadOptions(1).type);
	}

	@Test
	public void theSpecialModeExplanation() throws Exception {
		launch();
		run("tap 53.6 41.1", "wait 0.5", "tap 75 30");
		assertShows("SPECIAL MODE PLAYS LIKE CLASSIC", "OK");
		run("tap 40 7.7");
		// Closing the explanation removes its OK button.
		assertFalse(start.text().contains("OK"));
	}

	@Test
	public void helpShowsTheRulesTextWhichScrolls() throws Exception {
		launch();
		run("tap 59.8 25.3", "wait 0.5");
		assertShows("RULES", "BE THE FIRST TO WORK THROUGH ALL OF");
		assertFalse(start.text().contains("EVERYONE IS DEALT 10 CARDS, AND THE"));
		// Dragging upward through the text scrolls it, so a later line appears and the first one
		// leaves the screen.
		run("drag 50 10 50 40", "wait 2");
		assertShows("EVERYONE IS DEALT 10 CARDS, AND THE");
		assertFalse(start.text().contains("BE THE FIRST TO WORK THROUGH ALL OF"));
	}

	@Test
	public void settingsAreKeptAcrossARestart() throws Exception {
		launch();
		// Marks the app as rated in the preferences before the relaunch below, so the rating
		// dialog from the launch-count test cannot cover the screens being checked.
		start.game.getSharedPreferences(start.game.getString(R.string.preferences), 0).edit().putBoolean("hasRated", true).commit();
		run("tap 75 4", "tap 61 32.5", "tap 61 25", "tap 61 18.5");
		assertShows("FAST", "OFF", "MAIN MENU");
		// The sound flag is static, so the toggle shows directly on GameState.
		assertFalse(GameState.soundEnabled);
		run("tap 61 11.5");
		assertShows("GAME LIST");
		// Quitting finishes the activity and "open" starts it again. The settings then still show
		// FAST and OFF, so they were stored, not just held in memory.
		run("back", "wait 0.5", "tap 53.6 9.9", "open", "wait 3");
		assertEquals("screen: LoginScreen", screen());
		run("back", "wait 0.5", "tap 75 4");
		assertShows("FAST", "OFF", "GAME LIST");
	}

	@Test
	public void anAchievementUnlocksInPlayAndIsListed() throws Exception {
		launch();
		// Builds a one-stage mode of a two-card colour group with no wilds or skips, and saves it
		// to slot 0. Any two cards of one colour then complete the stage.
		GameOptions mode = new StandardOptions();
		mode.phases.clear();
		Phase stage = new Phase();
		stage.addContract(new ColorGroup(2), 1);
		mode.phases.add(stage);
		mode.renamePhases();
		mode.setWilds(0);
		mode.setSkips(0);
		start.game.getState().saveOptions(mode, 0);
		run("tap 53.6 41.1", "tap 56 20.6", "tap 59 30", "tap 50 37", "tap 20 23", "tap 74 2.5", "wait 3",
				"tap 40 24", "wait 0.5", "tap 40 9.7", "wait 0.5", "tap 40 24", "tap 47 23", "wait 1", "tap 70 4",
				"wait 1");
		GameScreen game = (GameScreen) start.game.getCurrentScreen();
		Card first = null, second = null;
		for (Card a : game.player.hand)
			for (Card b : game.player.hand)
				if (a != b && a.color == b.color && second == null) {
					first = a;
					second = b;
				}
		List<com.bridetia.badlogic.math.Rectangle> markers = game.player.phaseStack.get(0).markers1;
		drag(first, markers.get(0).center);
		drag(second, markers.get(1).center);
		run("tap 70 5", "wait 0.5");
		assertShows("ACHIEVEMENT UNLOCKED!", "HIT THE GROUND RUNNING");
		run("wait 4", "tap 4.3 4.3", "tap 6 2.5", "tap 6 2.5", "tap 76 44.5");
		assertShows("ACHIEVEMENTS", "1/33");
	}

	/** Drags a card of the hand by its left edge, which the next card does not cover. */
	private void drag(Card card, Vector2 to) {
		// The command carries the start point and then the end point, each as x and y.
		run("drag " + (card.bounds.lowerLeft.x + 1) + " " + card.bounds.center.y + " " + to.x + " " + to.y);
	}

	@Test
	public void theRatingPromptAfterThreeLaunches() throws Exception {
		launch();
		// The first launch and two reopenings make three launches, and the third brings the
		// dialog. Once Rate Now is answered, four more launches show no prompt.
		run("tap 53.6 9.9", "open", "wait 3", "tap 53.6 9.9", "open", "wait 3");
		assertTrue(start.seen().contains("dialog: Enjoying Phase Out?"));
		run("press Rate Now");
		// Rate Now starts a view intent whose data the log records.
		assertTrue(start.seen().toString().contains("dat=market://details"));
		for (int i = 0; i < 4; i++)
			run("tap 53.6 9.9", "open", "wait 3");
		assertFalse(start.seen().toString().contains("Enjoying"));
	}

	@Test
	public void theMoreGamesFacebookAndTwitterPages() throws Exception {
		launch();
		run("tap 57.6 17.7");
		// Each button starts a view intent, and the test checks only that its data appears in the
		// log.
		assertTrue(start.seen().toString().contains("dat=market://search"));
		run("tap 58 3");
		assertTrue(start.seen().toString().contains("dat=http://www.facebook.com/"));
		run("tap 66 3");
		assertTrue(start.seen().toString().contains("dat=https://twitter.com/"));
	}

	@Test
	public void quitFinishesTheActivity() throws Exception {
		launch();
		run("tap 53.6 9.9");
		assertTrue(start.game.isFinishing());
	}

	@Test
	@Config(shadows = VerifyFailingSettingsScreen.class, instrumentedPackages = "com.bridetia.phaseout.screens.SettingsScreen")
	public void aVerifyErrorInTheSettingsOffersTheEmailReport() throws Exception {
		launch();
		run("tap 75 4");
		assertEquals("screen: MainMenuScreen", screen());
		// The failed screen build leaves the main menu current and shows an error dialog. Report
		// then starts a send intent carrying an email message.
		assertTrue(start.seen().contains("dialog: Uh Oh"));
		run("press Report");
		assertTrue(start.seen().toString().contains("action.SEND typ=message/rfc822"));
	}

	/** Makes building the settings screen fail as a class that does not verify would, from the test side. */
	@Implements(value = SettingsScreen.class, isInAndroidSdk = false)
	public static class VerifyFailingSettingsScreen {
		@Implementation
		protected void __constructor__(Game game) {
			// Thrown from the constructor so the failure surfaces while the settings screen is
			// being built.
			throw new VerifyError("test");
		}
	}
}

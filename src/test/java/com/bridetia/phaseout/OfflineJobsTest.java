package com.bridetia.phaseout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridetia.phaseout.start.Start;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offline jobs through the start, as a user plays them. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {
	Start start;

	@Before
	public void launch() throws Exception {
		start = new Start();
		start.launch();
		start.command("wait 3");
		start.command("tap 53.6 41.1"); // PLAY
	}

	void cmd(String... lines) {
		for (String line : lines)
			start.command(line);
	}

	String screen() {
		return start.game.getCurrentScreen().getClass().getSimpleName();
	}

	Round round() {
		return ((GameScreen) start.game.getCurrentScreen()).round;
	}

	boolean shows(String text) {
		return start.text().contains(text);
	}

	boolean reads(String words) {
		return String.join(" ", start.text()).contains(words);
	}

	/** CLASSIC, 2 players (the second one a CPU), START, and on to player 0 drawing. */
	void newGame() {
		cmd("tap 52.2 39.4", "tap 20 23", "tap 63 29.5", "tap 74 2.5", "wait 4", "tap 40 24", "wait 0.5", "tap 40 9.7");
		waitFor("GameScreen", true);
	}

	/** Waits up to 120 s of game time for the screen, or on GameScreen for player 0 to be drawing. */
	void waitFor(String screen, boolean humanDraws) {
		for (int i = 0; i < 240; i++) {
			if (screen().equals(screen) && (!humanDraws || round().hand.state == 1
					&& round().hand.curPlayer == 0 && round().players.get(0).state == 2)) return;
			start.command("wait 0.5");
		}
		throw new AssertionError("still on " + screen() + ": " + start.text());
	}

	static String cards(List<Card> cards) {
		String s = "";
		for (Card card : cards)
			s += card.type + "/" + card.value + "/" + card.color + " ";
		return s;
	}

	static Card c(int value, int color) {
		return new Card(value, color);
	}

	/** Player 0, drawing, gets the given hand, takes the top of the deck and lays the stage down from the hand's first cards. */
	Card drawAndLayDown(Card... cards) {
		Player me = round().players.get(0);
		me.hand.clear();
		for (Card card : cards)
			me.hand.add(card);
		cmd("wait 0.2", "tap 47.2 23", "wait 0.5");
		Card drawn = me.hand.get(me.hand.size() - 1);
		cmd("tap 70 4", "wait 0.5"); // the stage button
		Phase phase = me.phaseStack.get(me.curPhase);
		for (int i = 0; i < phase.markers1.size(); i++)
			drag(cards[i], phase.markers1.get(i).center.x, 37);
		for (int i = 0; i < phase.markers2.size(); i++)
			drag(cards[phase.markers1.size() + i], phase.markers2.get(i).center.x, 20);
		cmd("tap 70 5", "wait 0.5"); // SUBMIT
		assertTrue(phase.isComplete);
		return drawn;
	}

	void drag(Card card, float x, float y) {
		cmd("drag " + (card.getX() - Card.width / 2 + .5f) + " 3 " + x + " " + y, "wait 0.3");
	}

	static void complete(Phase phase, int value1, int value2) {
		for (int i = 0; i < phase.contCards1.size(); i++)
			phase.contCards1.set(i, c(value1, 1 + i % 4));
		for (int i = 0; i < phase.contCards2.size(); i++)
			phase.contCards2.set(i, c(value2, 1 + i % 4));
		phase.consolidate();
	}

	@Test
	public void playAGameAgainstTheCpuToTheFinalRankings() {
		cmd("tap 52.2 39.4", "tap 20 23", "tap 47 38.5", "wait 0.1"); // CLASSIC, 2 players, EDIT player 1
		cmd("type Ann", "press OK", "tap 63 29.5", "tap 63 29.5"); // player 2: CPU:EASY, then CPU:NORMAL
		assertTrue(shows("ANN") && shows("CPU:NORMAL"));
		cmd("tap 74 2.5", "wait 4", "tap 40 24", "wait 0.5", "tap 40 9.7"); // START, stage overview, TIPS: OK
		Player me = round().players.get(0);
		assertFalse(((AIPlayer) round().players.get(1)).isEasy);
		waitFor("GameScreen", true);
		// stage 1: two sets of three, then a hit on it and out
		Card drawn = drawAndLayDown(c(7, 1), c(7, 2), c(7, 3), c(9, 1), c(9, 2), c(9, 3), c(7, 4));
		cmd("tap 70 4", "wait 0.5"); // the stage button again: hitting
		drag(me.hand.get(0), me.phaseStack.get(0).suffixBounds1.center.x, 37);
		cmd("tap 70 5", "wait 0.5");
		assertEquals(4, me.phaseStack.get(0).contCards1.size());
		drag(drawn, 33.2f, 23); // discarding the last card goes out
		cmd("tap 40 24", "wait 1");
		assertEquals("RoundScreen", screen());
		assertTrue(shows("HAND OVER") && shows("STAGE 2"));
		cmd("tap 71.5 2.5", "wait 4", "tap 40 24"); // CONTINUE: the CPU plays first
		waitFor("GameScreen", true);
		assertTrue(round().hand.turn > 1);
		assertEquals(1, me.curPhase);
		me.curPhase = 9; // on to the last stage
		drag(drawAndLayDown(c(5, 1), c(5, 2), c(5, 3), c(5, 4), c(5, 1), c(8, 1), c(8, 2), c(8, 3)), 33.2f, 23);
		cmd("tap 40 24", "wait 3");
		assertEquals("GameOverScreen", screen());
		assertTrue(shows("ANN") && shows("WINS!"));
		cmd("tap 74 2.5", "wait 0.5"); // NEXT
		assertTrue(shows("FINAL RANKINGS"));
		assertEquals("ANN", start.text().get(1));
		cmd("tap 73 2.5", "wait 0.5"); // OK
		assertEquals("MainMenuScreen", screen());
	}

	@Test
	public void tiedGameOffersATieBreakerOfStageTen() {
		// A saved game in which the two CPU players finished the last stage with equal points.
		Round tied = new Round(new StandardOptions(3));
		tied.hand.state = Hand.HAND_OVER;
		tied.players.get(0).points = 120;
		for (int i = 1; i < 3; i++) {
			Player cpu = new AIPlayer(tied.players.get(i), tied.options);
			cpu.curPhase = 9;
			complete(cpu.phaseStack.get(9), 4, 9);
			cpu.points = 50;
			tied.players.set(i, cpu);
		}
		GameState state = start.game.getState();
		state.saveGame(tied);
		start.game.save(state);
		cmd("tap 52.2 11.2", "wait 3"); // SAVED GAME
		assertEquals("GameOverScreen", screen());
		assertTrue(start.text().toString(), shows("TIE!"));
		cmd("tap 74 2.5", "wait 0.5"); // NEXT
		assertTrue(shows("TIE-BREAKER"));
		cmd("tap 6 2.5", "tap 52.2 11.2"); // QUIT, and the saved game comes back to the tie
		assertTrue(shows("TIE-BREAKER"));
		cmd("tap 69.5 2.5", "wait 4", "tap 40 24", "wait 0.5", "tap 40 9.7"); // TIE-BREAKER, TIPS: OK
		assertEquals(2, round().players.size());
		assertEquals(10, round().players.get(0).phaseStack.get(0).number);
		for (int i = 0; i < 240 && round().hand.state != Hand.HAND_OVER; i++)
			cmd("wait 0.5");
		cmd("tap 40 24", "wait 3");
		assertEquals("GameOverScreen", screen());
		assertTrue(start.text().toString(), shows("WINS!"));
	}

	@Test
	public void pauseResumeRulesSettingsAndQuit() {
		newGame();
		cmd("tap 4.3 4.3", "tap 40 2.5"); // the pause circle, VIEW RULES
		assertTrue(shows("PAUSED") && shows("CURRENT OPTIONS") && shows("SAVE THIS MODE"));
		cmd("tap 52 7.7", "tap 76.5 44.5"); // OK, the settings circle
		assertTrue(shows("SETTINGS") && shows("NORMAL"));
		boolean sound = GameState.soundEnabled;
		cmd("tap 47 29", "tap 49 20"); // the speaker, GAME SPEED
		assertEquals(!sound, GameState.soundEnabled);
		assertTrue(shows("FAST"));
		cmd("tap 40 11", "tap 72.5 2.5"); // OK, RESUME
		assertFalse(shows("PAUSED"));
		// an autosaved game quits to the mode menu; one started over a saved game asks
		cmd("tap 4.3 4.3", "tap 6 2.5");
		assertEquals("PlayScreen", screen());
		newGame();
		cmd("tap 4.3 4.3", "tap 6 2.5");
		assertTrue(reads("DO YOU WANT TO SAVE YOUR GAME BEFORE YOU QUIT?") && shows("DON'T SAVE"));
		cmd("tap 58 12"); // CANCEL
		assertTrue(shows("PAUSED") && !shows("DON'T SAVE"));
		Round played = round();
		cmd("tap 6 2.5", "tap 22 12"); // QUIT, SAVE
		assertTrue(shows("GAME SAVED"));
		assertEquals(played.hand.deck.deck.size(), start.game.getState().loadGame().hand.deck.deck.size());
		cmd("tap 40 16"); // OK
		assertEquals("MainMenuScreen", screen());
	}

	@Test
	public void resumeASavedGameAlsoAfterTheAppWasClosed() {
		cmd("tap 52.2 11.2"); // SAVED GAME
		assertTrue(reads("THERE IS NO SAVED GAME TO LOAD"));
		cmd("tap 40 16");
		newGame();
		cmd("tap 47.2 23", "wait 0.5"); // draw
		Round played = round();
		String hand = cards(played.players.get(0).hand);
		cmd("tap 4.3 4.3", "tap 6 2.5", "tap 6 2.5", "tap 53.6 9.9"); // pause, QUIT, BACK, QUIT the app
		assertEquals("screen: (activity finished)", start.seen().get(0));
		cmd("open", "wait 3", "tap 53.6 41.1", "tap 52.2 11.2"); // PLAY, SAVED GAME
		assertTrue(shows("PAUSED"));
		assertEquals(hand, cards(round().players.get(0).hand));
		assertEquals(Player.PLAYING, round().players.get(0).state);
		// a save that cannot be resumed: a winner while the round is over
		cmd("tap 6 2.5"); // QUIT
		played.winner = played.players.get(1);
		played.state = Round.ROUND_OVER;
		GameState state = start.game.getState();
		state.saveGame(played);
		start.game.save(state);
		cmd("tap 52.2 11.2");
		assertTrue(reads("COULD NOT BE RESUMED"));
		assertFalse(start.game.getState().saved);
	}
}

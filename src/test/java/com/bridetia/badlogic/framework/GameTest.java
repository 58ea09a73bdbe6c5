/*
 * Robolectric tests of the Game activity's frame loop and back-key handling, checked through a
 * static log of call names. TestGame makes a LogScreen its start screen and logs its own per-frame
 * hooks. Each LogScreen logs every lifecycle call it gets, and it can switch to another screen
 * during its update or refuse the back key. start() clears the log, builds the activity and
 * creates the surface. Each test then drives frames with onDrawFrame and compares the log or the
 * activity state.
 */
package com.bridetia.badlogic.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameTest {
	/**
	 * Static and shared by every TestGame and LogScreen, so start() must clear it before each test
	 * or the expected strings would include calls from earlier tests.
	 */
	static List<String> log = new ArrayList<String>();

	public static class TestGame extends Game {
		@Override
		public Screen getStartScreen() {
			return new LogScreen(this, "start");
		}

		@Override
		public void addUpdate(float deltaTime) {
			log.add("addUpdate");
		}

		@Override
		public void addPresent(float deltaTime) {
			log.add("addPresent");
		}
	}

	static class LogScreen extends Screen {
		final String name;
		Screen next;
		boolean backResult;

		LogScreen(Game game, String name) {
			super(game);
			this.name = name;
		}

		public void update(float deltaTime) {
			log.add(name + ".update");
			// Switching from inside update tests that the change takes effect within the same
			// frame: the expected log has the old screen paused and disposed, then the new one
			// resumed and presented, before addPresent.
			if (next != null) game.setScreen(next);
		}

		public void present(float deltaTime) {
			log.add(name + ".present");
		}

		public void pause() {
			log.add(name + ".pause");
		}

		public void resume() {
			log.add(name + ".resume");
		}

		public void dispose() {
			log.add(name + ".dispose");
		}

		public boolean back() {
			log.add(name + ".back");
			return backResult;
		}
	}

	static TestGame start() {
		log.clear();
		TestGame game = Robolectric.buildActivity(TestGame.class).setup().get();
		// The expected log holds exactly one start.resume ahead of the first frame's hooks, which
		// is what this setup must leave behind.
		game.onSurfaceCreated(null, null);
		return game;
	}

	@Test
	public void frameRunsHooksAroundTheScreenAndSetScreenPausesDisposesThenResumes() {
		TestGame game = start();
		LogScreen start = (LogScreen) game.getCurrentScreen();
		LogScreen next = new LogScreen(game, "next");
		start.next = next;
		game.onDrawFrame(null);
		// The frame wraps the screen in the game's hooks: addUpdate comes before the screen update
		// and addPresent after the present. The present goes to the screen that is current after
		// the switch.
		assertEquals("[start.resume, addUpdate, start.update, start.pause, start.dispose, next.resume,"
				+ " next.present, addPresent]", log.toString());
		assertSame(next, game.getCurrentScreen());
	}

	@Test
	public void aBackKeyThatTheScreenDoesNotTakeFinishes() {
		TestGame game = start();
		LogScreen start = (LogScreen) game.getCurrentScreen();
		start.backResult = true;
		// A frame is drawn after each press before the check, so whatever the game does with the
		// back key has had a frame to run.
		game.onBackPressed();
		game.onDrawFrame(null);
		// The screen returned true, so it took the key and the activity stays open. With false,
		// the next press finishes it.
		assertFalse(game.isFinishing());
		start.backResult = false;
		game.onBackPressed();
		game.onDrawFrame(null);
		assertTrue(game.isFinishing());
	}
}

package com.bridetia.badlogic.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.phaseout.AIPlayer;
import com.bridetia.phaseout.GameState;
import com.bridetia.phaseout.Hand;
import com.bridetia.phaseout.R;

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
		assertEquals("[start.resume, addUpdate, start.update, start.pause, start.dispose, next.resume,"
				+ " next.present, addPresent]", log.toString());
		assertSame(next, game.getCurrentScreen());
	}

	@Test
	public void postedScreenFromAnotherThreadIsSetOnTheNextFrame() throws Exception {
		final TestGame game = start();
		final LogScreen posted = new LogScreen(game, "posted");
		Thread thread = new Thread(new Runnable() {
			public void run() {
				game.postScreen(posted);
			}
		});
		thread.start();
		thread.join();
		assertEquals("start", ((LogScreen) game.getCurrentScreen()).name);
		log.clear();
		game.onDrawFrame(null);
		assertSame(posted, game.getCurrentScreen());
		assertEquals("[start.pause, start.dispose, posted.resume, addUpdate, posted.update, posted.present,"
				+ " addPresent]", log.toString());
	}

	@Test
	public void backKeyGoesToTheScreenOnTheNextFrameAndFalseFinishes() {
		TestGame game = start();
		LogScreen start = (LogScreen) game.getCurrentScreen();
		start.backResult = true;
		pressBack(game);
		assertFalse(log.contains("start.back"));
		game.onDrawFrame(null);
		assertTrue(log.contains("start.back"));
		assertFalse(game.isFinishing());
		log.clear();
		game.onDrawFrame(null);
		assertFalse(log.contains("start.back"));

		start.backResult = false;
		pressBack(game);
		game.onDrawFrame(null);
		assertTrue(game.isFinishing());
	}

	static void pressBack(Game game) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void touchesOfTheViewAreDrainedAndConvertToTheWorld() {
		TestGame game = start();
		ViewGroup frame = (ViewGroup) game.findViewById(R.id.frameLayout);
		int width = game.getGraphics().getWidth(), height = game.getGraphics().getHeight();
		assertTrue(width > 0 && height > 0);
		long now = SystemClock.uptimeMillis();
		frame.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width / 4f, height / 4f, 0));
		frame.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, width / 2f, height / 4f, 0));
		assertEquals(width / 2, game.getInput().getTouchX(0));
		frame.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width / 2f, height / 4f, 0));
		assertEquals(-1, game.getInput().getTouchX(0));

		List<TouchEvent> events = game.getInput().getTouchEvents();
		assertEquals(3, events.size());
		assertEquals(TouchEvent.TOUCH_DOWN, events.get(0).type);
		assertEquals(TouchEvent.TOUCH_DRAGGED, events.get(1).type);
		assertEquals(TouchEvent.TOUCH_UP, events.get(2).type);
		Vector2 touch = new Vector2(events.get(0).x, events.get(0).y);
		new Camera2D(game.getGraphics(), 80, 48).touchToWorld(touch);
		assertEquals(20, touch.x, 0.5f);
		assertEquals(36, touch.y, 0.5f);
		assertTrue(game.getInput().getTouchEvents().isEmpty());
	}

	@Test
	public void savedStateLoadsInANewActivityWithItsStaticsAndAchievements() {
		TestGame game = start();
		GameState state = game.getState();
		state.toggleMute();
		state.setSpeed(GameState.SPEED_FAST);
		state.numLaunches = 7;
		game.save(state);
		new GameState(); // puts the statics back to their defaults

		TestGame next = start();
		GameState loaded = next.getState();
		assertEquals(7, loaded.numLaunches);
		assertFalse(GameState.soundEnabled);
		assertEquals(170, AIPlayer.cardSpeed, 0);
		assertEquals(.37f, Hand.scalar, 0);
		assertSame(next, loaded.achievements.game);
		assertNotNull(loaded.achievements.queuer);
	}
}

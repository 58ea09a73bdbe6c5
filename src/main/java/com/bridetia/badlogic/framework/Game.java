/*
 * Runs the game as one activity whose GLSurfaceView renders through this class. onCreate builds
 * graphics, input and audio and loads the saved GameState. Each GL frame measures elapsed time,
 * applies any posted screen and pending back press, then updates and presents the current screen
 * and the achievement queuer. The frame, surface creation and onPause all lock glView, so a pause
 * and save cannot run in the middle of a frame. save writes GameState to a private file, and load
 * reads it back or falls back to a fresh state.
 */
package com.bridetia.badlogic.framework;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.bridetia.phaseout.AchievementQueuer;
import com.bridetia.phaseout.GameState;
import com.bridetia.phaseout.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The activity and renderer that runs the screens. Screens are updated and drawn on the GL thread;
 * postScreen and the back key reach it through the next frame.
 */
public abstract class Game extends Activity implements Renderer {
	static final String SAVE_FILE = "gamestate";

	GLSurfaceView glView;
	Graphics graphics;
	InputEvents input;
	Audio audio;
	volatile Screen screen;
	/**
	 * Holds at most one pending screen; a second post before the next frame replaces the first.
	 */
	final AtomicReference<Screen> postedScreen = new AtomicReference<Screen>();
	/**
	 * Set on the UI thread and read on the GL thread, hence volatile.
	 */
	volatile boolean backPressed;
	long startTime;
	protected GameState gamestate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		glView = new GLSurfaceView(this);
		glView.setRenderer(this);
		// below the chat bar and the ads
		((FrameLayout) findViewById(R.id.frameLayout)).addView(glView, 0);
		graphics = new Graphics(glView);
		input = new InputEvents(glView);
		audio = new Audio(this);
		// Must come after new Graphics, because load hands graphics to the AchievementQueuer.
		gamestate = load();
	}

	GameState load() {
		GameState state;
		FileInputStream file = null;
		try {
			file = openFileInput(SAVE_FILE);
			ObjectInputStream in = new ObjectInputStream(file);
			state = (GameState) in.readObject();
			in.close();
			// deserializing skips the constructor, which sets these statics
			GameState.soundEnabled = state.soundState;
			state.setSpeed(state.speed);
		} catch (Exception e) {
			// Any failure, such as a first run with no file or a class that no longer matches the
			// stored data, yields a fresh state.
			state = new GameState();
		} finally {
			if (file != null) try { file.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		state.achievements.game = this;
		state.achievements.queuer = new AchievementQueuer(graphics);
		return state;
	}

	public synchronized void save(GameState state) {
		FileOutputStream file = null;
		try {
			// Serializing into memory first means the file is opened, and so truncated, only after
			// writeObject has succeeded.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(state);
			out.close();
			file = openFileOutput(SAVE_FILE, MODE_PRIVATE);
			file.write(bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (file != null) try { file.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}

	public GameState getState() {
		return gamestate;
	}

	@Override
	public void onResume() {
		super.onResume();
		glView.onResume();
	}

	@Override
	public void onPause() {
		synchronized (glView) {
			if (screen != null) screen.pause();
			save(gamestate); // the settings screens change the state without saving it
		}
		glView.onPause();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		backPressed = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		synchronized (glView) {
			graphics.gl = gl;
			// screen survives surface recreation, so a lost context resumes the same screen
			// instead of going back to the start screen.
			if (screen == null) screen = getStartScreen();
			screen.resume();
			// Restarting the clock here keeps the first frame's deltaTime from including the time
			// spent paused or loading.
			startTime = SystemClock.uptimeMillis();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (glView) {
			// Example: frames 16 ms apart give deltaTime 0.016 seconds.
			float deltaTime = (SystemClock.uptimeMillis() - startTime) / 1000.0f;
			startTime = SystemClock.uptimeMillis();
			// getAndSet takes and clears the posted screen in one step, so a post racing with this
			// frame is kept for the next one.
			Screen posted = postedScreen.getAndSet(null);
			if (posted != null) setScreen(posted);
			if (backPressed) {
				backPressed = false;
				// The activity finishes when the screen does not handle back.
				if (!screen.back()) finish();
			}
			addUpdate(deltaTime);
			screen.update(deltaTime);
			screen.present(deltaTime);
			addPresent(deltaTime);
			gamestate.achievements.queuer.update(deltaTime);
			gamestate.achievements.queuer.present();
		}
	}

	//GL thread only
	public void setScreen(Screen screen) {
		// The old screen is paused and disposed before the new one resumes; this.screen must
		// already be non-null, which onSurfaceCreated ensures.
		this.screen.pause();
		this.screen.dispose();
		screen.resume();
		this.screen = screen;
	}

	//any thread: the screen is set at the start of the next frame
	public void postScreen(Screen screen) {
		postedScreen.set(screen);
	}

	public Screen getCurrentScreen() {
		return screen;
	}

	public abstract Screen getStartScreen();

	public void addUpdate(float deltaTime) {
	}

	public void addPresent(float deltaTime) {
	}

	public Graphics getGraphics() {
		return graphics;
	}

	public InputEvents getInput() {
		return input;
	}

	public Audio getAudio() {
		return audio;
	}
}

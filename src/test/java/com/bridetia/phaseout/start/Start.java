package com.bridetia.phaseout.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.InstallationManager;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.phaseout.services.PhaseOutFcmIdService;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import standin.gl.NullGL;
import standin.server.GameServer;

/**
 * The start: plays the host's part for PhaseOutGame under Robolectric. It launches the activity as the
 * launcher would, drives its renderer with a GL10 stand-in at 60 frames a (simulated) second, feeds touches,
 * the back key, text and pushes, and after each command prints what a person would see.
 * <p>
 * Run by main (see README) it reads commands from standard input; tests create one and call command().
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	static final float FRAME = 1 / 60f;

	private final GL10 gl = NullGL.create();
	private final PrintStream out = System.out;
	private ActivityController<PhaseOutGame> controller;
	private GLSurfaceView view;
	private boolean background;
	private Dialog typedDialog;
	private int typedField;
	private Dialog touchedDialog;
	private int interstitialsSeen;
	private int toastsSeen;
	private final Set<Notification> notificationsSeen = new HashSet<Notification>();
	public PhaseOutGame game;
	private final Set<Thread> threadsAtLaunch = new HashSet<Thread>();
	private final Set<Dispatcher> dispatchers = Collections.newSetFromMap(new IdentityHashMap<Dispatcher, Boolean>());

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void readCommands() throws Exception {
		launch();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			out.println("> " + line);
			if (!command(line)) break;
			print();
		}
	}

	/** Starts the stand-in server if it is not up yet, and the activity as the launcher does. */
	public void launch() throws IOException {
		try {
			GameServer.start();
		} catch (BindException e) {
			// Already started by another class loader of this process.
		}
		// As in a new process: no singleton of the app still holds an application of an earlier run in this JVM.
		for (Class<?> type : new Class<?>[] {GameCache.class, InstallationManager.class}) {
			try {
				Field instance = type.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		dispatchers.clear();
		threadsAtLaunch.clear();
		threadsAtLaunch.addAll(Thread.getAllStackTraces().keySet());
		callsRunning(); // the client of the app's first calls, replaced once the server's config has come
		newActivity();
		// The push service makes the device's token and starts the app's token service with it.
		Robolectric.buildService(PhaseOutFcmIdService.class).create().startCommand(0, 1).destroy();
		surface();
	}

	/** A new activity, as the launcher starts it. */
	private void newActivity() {
		controller = Robolectric.buildActivity(PhaseOutGame.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		game = controller.get();
		interstitialsSeen = 0;
		view = find(game.getWindow().getDecorView(), GLSurfaceView.class);
	}

	private void surface() {
		game.onSurfaceCreated(gl, null);
		game.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		frames(1);
	}

	/** Runs one command line; false on quit. */
	public boolean command(String line) {
		String[] w = line.split("\\s+");
		String rest = line.substring(w[0].length()).trim();
		if (dialog() != typedDialog) typedDialog = null; // a dialog shown anew is typed into from its start
		switch (w[0]) {
		case "tap":
			touch(MotionEvent.ACTION_DOWN, f(w[1]), f(w[2]));
			touch(MotionEvent.ACTION_UP, f(w[1]), f(w[2]));
			break;
		case "drag":
			touch(MotionEvent.ACTION_DOWN, f(w[1]), f(w[2]));
			for (int i = 1; i <= 10; i++)
				touch(MotionEvent.ACTION_MOVE, f(w[1]) + (f(w[3]) - f(w[1])) * i / 10,
						f(w[2]) + (f(w[4]) - f(w[2])) * i / 10);
			touch(MotionEvent.ACTION_UP, f(w[3]), f(w[4]));
			break;
		case "back":
			Dialog dialog = dialog();
			if (dialog != null) dialog.onBackPressed();
			else {
				game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			frames(2);
			break;
		case "wait":
			frames(Math.round(f(w[1]) / FRAME));
			break;
		case "type":
			type(rest);
			frames(1);
			break;
		case "press":
			press(rest);
			frames(2);
			break;
		case "push":
			push(w);
			frames(2);
			break;
		case "home":
			if (!background) controller.pause().stop();
			background = true;
			frames(1);
			break;
		case "open":
			open();
			break;
		case "quit":
			return false;
		default:
			out.println("unknown command: " + w[0]);
		}
		return true;
	}

	/** Runs the command lines, then answers what a person would see. */
	public List<String> run(String... lines) {
		for (String line : lines)
			command(line);
		return seen();
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}

	/** A touch at x, y in the game's 80x48 world units (origin bottom left), then a frame. */
	private void touch(int action, float x, float y) {
		// A dialog open at the touch down takes the whole touch: outside it, the touch cancels it only if so set.
		if (action == MotionEvent.ACTION_DOWN) touchedDialog = dialog();
		if (touchedDialog == null) {
			long now = SystemClock.uptimeMillis();
			MotionEvent event = MotionEvent.obtain(now, now, action, x / 80 * view.getWidth(),
					(1 - y / 48) * view.getHeight(), 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		} else if (action == MotionEvent.ACTION_UP && shadowOf(touchedDialog).isCancelable()
				&& shadowOf(touchedDialog).isCancelableOnTouchOutside()) {
			touchedDialog.cancel();
		}
		frames(1);
	}

	/** Draws n frames, each 1/60 s of the main looper's clock, once the network answers have arrived. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			awaitNetwork();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.round(FRAME * 1000)));
			if (background || game.isFinishing()) continue;
			ShadowFont.drawn.clear();
			game.onDrawFrame(gl);
		}
		// what the last frame posted to the main thread (dialogs through the handler) shows before the next command
		shadowOf(Looper.getMainLooper()).idle();
		if (game.isFinishing() && !game.isDestroyed()) {
			controller.pause().stop().destroy();
			ShadowDialog.reset(); // the windows of a destroyed activity are gone
			background = true;
		}
	}

	/** Waits (up to 10 s) while an HTTP call of the app is on its way, so that its answer comes in this frame. */
	private void awaitNetwork() {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && (GameServer.busy() || callsRunning() || threadsRunning())) {
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Threads the app started itself that are running (a screen's own requests, e.g. the Twitter followers). */
	private boolean threadsRunning() {
		Thread[] threads = new Thread[Thread.activeCount() + 10];
		for (int i = Thread.currentThread().getThreadGroup().enumerate(threads) - 1; i >= 0; i--)
			if (!threadsAtLaunch.contains(threads[i]) && threads[i].getName().matches("Thread-\\d+")
					&& threads[i].getState() == Thread.State.RUNNABLE) return true;
		return false;
	}

	/** Calls of the app's OkHttp clients that are queued or running (from enqueue until their callback is posted). */
	private boolean callsRunning() {
		dispatchers.add(((OkHttpClient) ((PhaseApplication) RuntimeEnvironment.getApplication()).getRetrofit()
				.callFactory()).dispatcher());
		for (Dispatcher dispatcher : dispatchers)
			if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) return true;
		return false;
	}

	private void type(String text) {
		Dialog dialog = dialog();
		if (dialog == null) {
			EditText chat = (EditText) game.findViewById(R.id.edittext_chat);
			if (chat.isShown()) chat.setText(text);
			else out.println("no text field is open");
			return;
		}
		List<EditText> fields = all(dialog.getWindow().getDecorView(), EditText.class);
		if (dialog != typedDialog) { // at its first empty field (else its first)
			typedDialog = dialog;
			typedField = 0;
			for (int i = fields.size() - 1; i >= 0; i--)
				if (fields.get(i).length() == 0) typedField = i;
		}
		if (typedField < fields.size()) fields.get(typedField++).setText(text);
		else out.println("the dialog has no more text fields");
	}

	private void press(String label) {
		Dialog dialog = dialog();
		if (dialog == null) {
			Button send = (Button) game.findViewById(R.id.button_chat_send);
			if (send.isShown() && send.getText().toString().equalsIgnoreCase(label)) click(send);
			else out.println("no dialog is open");
			return;
		}
		for (Button button : all(dialog.getWindow().getDecorView(), Button.class)) {
			if (button.isShown() && button.getText().toString().equalsIgnoreCase(label)) {
				click(button);
				return;
			}
		}
		for (ListView list : all(dialog.getWindow().getDecorView(), ListView.class)) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (String.valueOf(list.getAdapter().getItem(i)).equalsIgnoreCase(label)) {
					list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
					return;
				}
			}
		}
		out.println("no button labelled " + label);
	}

	private void click(Button button) {
		if (button.isEnabled()) button.performClick();
		else out.println("button " + button.getText() + " is not enabled");
	}

	/** Delivers the push broadcast as the push service would: ordered, numbers as long extras. */
	private void push(String[] w) {
		Intent intent = new Intent(game.getString(R.string.push_action)).setPackage(game.getPackageName());
		for (int i = 1; i < w.length; i++) {
			String[] kv = w[i].split("=", 2);
			if (kv[1].matches("-?\\d+")) intent.putExtra(kv[0], Long.parseLong(kv[1]));
			else intent.putExtra(kv[0], kv[1].replace('_', ' '));
		}
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
	}

	/** Back from the launcher: the same activity if it lives, else a new one. */
	private void open() {
		if (game.isDestroyed()) {
			newActivity();
		} else if (background) {
			controller.restart().start().resume();
		}
		background = false;
		surface();
	}

	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing()) return shown.get(i);
		return null;
	}

	/** Prints what a person would see now. */
	public void print() {
		for (String line : seen())
			out.println(line);
		out.flush();
	}

	/** What a person would see now: screen, text of the last frame, dialog, and what came up since last asked. */
	public List<String> seen() {
		List<String> lines = new ArrayList<String>();
		lines.add("screen: " + (game.isFinishing() ? "(activity finished)"
				: background ? "(in the background)" : game.getCurrentScreen().getClass().getSimpleName()));
		for (String text : ShadowFont.drawn)
			lines.add("text: " + text);
		for (AdView ad : all(game.getWindow().getDecorView(), AdView.class))
			if (ad.isShown() && !background) lines.add("ad: " + (ad == game.smartView ? "smart banner" : "banner"));
		Dialog dialog = dialog();
		if (dialog != null) describe(dialog, lines);
		for (; game.interstitial != null && interstitialsSeen < game.interstitial.shown; interstitialsSeen++)
			lines.add("ad: interstitial");
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			lines.add("toast: " + ShadowToast.getTextOfLatestToast());
		}
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification posted : shadowOf(manager).getAllNotifications()) {
			if (!notificationsSeen.add(posted)) continue;
			lines.add("notification: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
					+ posted.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); intent != null;
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
			lines.add("started: " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
		return lines;
	}

	private void describe(Dialog dialog, List<String> lines) {
		View root = dialog.getWindow().getDecorView();
		if (dialog instanceof AlertDialog) {
			CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
			lines.add("dialog: " + title);
		} else {
			lines.add("dialog:");
		}
		for (TextView text : all(root, TextView.class)) {
			if (!text.isShown() || text.getText().length() == 0 && !(text instanceof EditText)) continue;
			if (text instanceof EditText)
				lines.add("  field: \"" + text.getText() + "\"" + (text.getHint() == null ? "" : " (" + text.getHint() + ")"));
			else if (text instanceof Button) lines.add("  button: " + text.getText());
			else lines.add("  text: " + text.getText());
		}
	}

	private static <T extends View> T find(View root, Class<T> type) {
		List<T> found = all(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	private static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
	}

	/** The lines of text the last frame drew, upper-cased as the font draws them. */
	public List<String> text() {
		List<String> texts = new ArrayList<String>();
		for (String line : ShadowFont.drawn)
			texts.add(line.substring(0, line.lastIndexOf(" @ ")).toUpperCase(Locale.US));
		return texts;
	}
}

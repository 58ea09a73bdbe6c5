/*
 * Tests the game cache's reload rules and how pushed broadcasts become notifications, under
 * Robolectric against the local game server. setUp starts the server and clears the cache's static
 * singleton, so each test gets a cache bound to this run's application. awaitCache polls until no
 * cache load is in flight. push sends an ordered broadcast shaped like a real push and runs its
 * receivers before the test asserts.
 */
package com.bridetia.phaseout.online;

import static com.bridetia.phaseout.online.GameJobsTest.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.services.AccountService;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.GameJobsTest.Player;
import com.bridetia.phaseout.online.notifications.SystemNotificationReceiver;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.net.BindException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.GameServer;

/** The rules the online jobs rest on: the game cache, and whom a skip's push is for. */
@RunWith(RobolectricTestRunner.class)
public class OnlineRulesTest {
	private PhaseApplication app;

	@Before
	public void setUp() throws IOException, ReflectiveOperationException {
		// A BindException means a server started earlier in this JVM already holds the port, so
		// that server is reused.
		try {
			GameServer.start();
		} catch (BindException e) {
			// Up already.
		}
		app = (PhaseApplication) RuntimeEnvironment.getApplication();
		// Clearing the singleton makes GameCache.getInstance build a new cache for this test's
		// application instead of returning one from an earlier test.
		Field instance = GameCache.class.getDeclaredField("instance"); // as in a new process
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private void awaitCache(GameCache cache) throws InterruptedException {
		// The sleep lets the network threads progress, and idling the main looper delivers their
		// results; this returns only once both loading flags are false.
		while (cache.isLoadingActive() || cache.isLoadingFinished()) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theGameCacheRefetchesAfterResignAndRematch() throws Exception {
		Player alice = new Player("alice"), bob = new Player("bob");
		long game = game(alice, GameJobsTest.CLASSIC, 0, bob);
		app.getRetrofit().create(AccountService.class).logIn(new AccountService.SignInRequest(alice.name, "pw")).execute();
		GameCache cache = GameCache.getInstance(app);
		final List<List<Game>> loaded = new ArrayList<List<Game>>();
		// Every delivered list is recorded; errors are dropped, so a failed load shows up only as
		// a missing entry in loaded.
		GameCache.LoadGamesCallback ignore = new GameCache.LoadGamesCallback() {
			@Override
			public void onLoaded(List<Game> games) {
				loaded.add(games);
			}

			@Override
			public void onError(Throwable error) {
			}
		};
		cache.getActiveGames(ignore);
		cache.getFinishedGames(ignore);
		awaitCache(cache);
		// Once the finished games are loaded, asking for them again is answered without a new
		// load.
		cache.getFinishedGames(ignore);
		assertFalse(cache.isLoadingFinished());

		GameService games = app.getRetrofit().create(GameService.class);
		Game resigned = games.resign(game).execute().body();
		// After the resign, the finished list is stale, so this request starts a fresh load.
		cache.getFinishedGames(ignore);
		assertTrue(cache.isLoadingFinished());
		awaitCache(cache);
		// Applying the resign locally lets the next active-games request come from the cache with
		// no load, and it delivers an empty list.
		cache.resignedGame(resigned);
		cache.getActiveGames(ignore);
		assertFalse(cache.isLoadingActive());
		assertTrue(loaded.get(loaded.size() - 1).isEmpty());

		Game rematch = games.rematch(game).execute().body();
		// A rematch with no open seats makes the active list stale, so the next request loads
		// again.
		assertEquals(0, rematch.getOpenSeats());
		cache.getActiveGames(ignore);
		assertTrue(cache.isLoadingActive());
	}

	/**
	 * The message doubles as a source of extras: each word with '=' becomes a long extra, e.g.
	 * "skippedPlayerId=6" adds skippedPlayerId=6L; a "gameId=8" word overrides the fixed gameId of
	 * 7 because it is put later.
	 */
	private void push(long recipient, String extras) {
		Intent intent = new Intent(app.getString(R.string.push_action)).setPackage(app.getPackageName())
				.putExtra("recipientId", recipient).putExtra("gameId", 7L).putExtra("title", "Phase Out").putExtra("message", extras);
		for (String extra : extras.split(" "))
			if (extra.contains("=")) intent.putExtra(extra.split("=")[0], Long.parseLong(extra.split("=")[1]));
		// Ordered delivery matches a real push, and idling runs the receivers before any
		// assertion.
		app.sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aSkipNotifiesOnlyTheSkippedUserAndTurnsAreGrouped() {
		app.getSharedPreferences(app.getString(R.string.preferences), Context.MODE_PRIVATE).edit()
				.putLong("currentUserId", 5).apply();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A skip of user 6 posts nothing for user 5, but it still flags game 7 for a refresh.
		push(5, "another is skipped skippedPlayerId=6");
		assertEquals(0, shadowOf(manager).size());
		assertTrue(GameCache.getInstance(app).popPendingUpdate(7));

		push(5, "your turn nextPlayerId=5");
		push(5, "you are skipped skippedPlayerId=5");
		// Both the turn and the own skip belong to game 7, so they fold into one notification
		// whose number counts both.
		assertEquals(1, shadowOf(manager).size());
		assertEquals(2, shadowOf(manager).getAllNotifications().get(0).number);
	}

	@Test
	public void dismissingAGamesNotificationClearsOnlyItsLog() throws Exception {
		app.getSharedPreferences(app.getString(R.string.preferences), Context.MODE_PRIVATE).edit()
				.putLong("currentUserId", 5).apply();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push(5, "your turn gameId=7");
		push(5, "your turn gameId=8");
		// Each game's notification is tagged with its game id under id 1; sending game 7's delete
		// intent simulates a dismissal.
		shadowOf(manager).getNotification("7", 1).deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences log = app.getSharedPreferences(SystemNotificationReceiver.PREFERENCES_NAME, Context.MODE_PRIVATE);
		assertFalse(log.contains("7"));
		assertTrue(log.contains("8"));
	}
}

package com.bridetia.phaseout.online;

import static com.bridetia.phaseout.online.GameJobsTest.card;
import static com.bridetia.phaseout.online.GameJobsTest.game;
import static com.bridetia.phaseout.online.GameJobsTest.get;
import static com.bridetia.phaseout.online.GameJobsTest.hand;
import static com.bridetia.phaseout.online.GameJobsTest.turn;
import static com.bridetia.phaseout.online.NetworkTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.services.AccountService;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.GameJobsTest.Player;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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

/** The rules the online jobs rest on: replay of moves, turn and skip order, the game cache, and whom a push is for. */
@RunWith(RobolectricTestRunner.class)
public class OnlineRulesTest {
	private PhaseApplication app;

	@Before
	public void setUp() throws IOException, ReflectiveOperationException {
		try {
			GameServer.start();
		} catch (BindException e) {
			// Up already.
		}
		app = (PhaseApplication) RuntimeEnvironment.getApplication();
		Field instance = GameCache.class.getDeclaredField("instance"); // as in a new process
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** The game as the player last saw it: after the turn given, with the moves since. */
	private static JsonObject seen(Player player, long game, int turn) throws IOException {
		return get("games/" + game + "?hand=0&turn=" + turn, player).getAsJsonObject();
	}

	@Test
	public void aHandIsGivenAsLastSeenWithTheOtherPlayersMovesSince() throws IOException {
		Player alice = new Player("alice"), bob = new Player("bob");
		long game = game(alice, GameJobsTest.CLASSIC, 0, bob);
		String dealt = hand(alice, game).toString();
		turn(alice, game, 0, card(hand(alice, game), 0, false));
		JsonObject afterAlice = hand(alice, game);
		turn(bob, game, 1, card(afterAlice, 1, false));
		JsonObject afterBob = hand(alice, game);

		JsonObject before = seen(alice, game, 0);
		assertEquals(afterAlice.getAsJsonArray("seats"), before.getAsJsonObject("handSnapshot").getAsJsonArray("seats"));
		assertEquals(afterAlice.getAsJsonArray("deck"), before.getAsJsonObject("handSnapshot").getAsJsonArray("deck"));
		assertEquals(afterBob.getAsJsonArray("moves"), before.getAsJsonObject("handSnapshot").getAsJsonArray("moves"));
		JsonArray playback = before.getAsJsonArray("playbackMoves");
		assertEquals(2, playback.size());
		assertEquals(1, playback.get(1).getAsJsonObject().get("playerIndex").getAsInt());
		assertEquals(afterBob.getAsJsonArray("discardPile").get(0), playback.get(1).getAsJsonObject().get("card"));

		// Alice's own first turn is applied, not played back; Bob, who has seen nothing, gets the hand as dealt.
		assertEquals(afterAlice.getAsJsonArray("seats"), seen(alice, game, -1).getAsJsonObject("handSnapshot").getAsJsonArray("seats"));
		assertEquals(4, seen(bob, game, -1).getAsJsonArray("playbackMoves").size());
		assertTrue(dealt.contains(seen(bob, game, -1).getAsJsonObject("handSnapshot").getAsJsonArray("seats").toString()));
		assertEquals(afterBob, seen(alice, game, 1).getAsJsonObject("handSnapshot"));
		assertEquals(0, seen(alice, game, 1).getAsJsonArray("playbackMoves").size());
	}

	@Test
	public void turnsSkipTheChosenPlayerOnceAndPassOverTheResigned() throws IOException {
		Player alice = new Player("alice"), bob = new Player("bob"), carl = new Player("carl"), dan = new Player("dan");
		String skips = "\"config\":{\"type\":2,\"wildCardCount\":0,\"skipCardCount\":150,\"phases\":[{\"meld1Type\":2,\"meld1Length\":3}]}";
		long game = game(alice, skips, 0, bob, carl, dan);
		JsonObject hand = hand(alice, game);
		while (card(hand, 0, true) == null || card(hand, 1, false) == null) {
			post("games/resign/" + game, "", alice.token);
			game = game(alice, skips, 0, bob, carl, dan);
			hand = hand(alice, game);
		}
		post("games/moves", "{\"gameId\":" + game + ",\"turn\":0,\"hand\":[],\"moves\":[{\"type\":1,\"drawSource\":1},"
				+ "{\"type\":5,\"card\":" + card(hand, 0, true) + ",\"skippedPlayerIndex\":2}]}", alice.token);
		assertEquals(1, hand(alice, game).get("currentPlayerIndex").getAsInt());
		assertTrue(hand(alice, game).getAsJsonArray("seats").get(2).getAsJsonObject().get("skipped").getAsBoolean());
		post("games/resign/" + game, "", dan.token);
		turn(bob, game, 1, card(hand, 1, false));
		assertEquals(0, hand(alice, game).get("currentPlayerIndex").getAsInt());
		assertFalse(hand(alice, game).getAsJsonArray("seats").get(2).getAsJsonObject().get("skipped").getAsBoolean());
	}

	private void awaitCache(GameCache cache) throws InterruptedException {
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
		cache.getFinishedGames(ignore);
		assertFalse(cache.isLoadingFinished());

		GameService games = app.getRetrofit().create(GameService.class);
		Game resigned = games.resign(game).execute().body();
		cache.getFinishedGames(ignore);
		assertTrue(cache.isLoadingFinished());
		awaitCache(cache);
		cache.resignedGame(resigned);
		cache.getActiveGames(ignore);
		assertFalse(cache.isLoadingActive());
		assertTrue(loaded.get(loaded.size() - 1).isEmpty());

		Game rematch = games.rematch(game).execute().body();
		assertEquals(0, rematch.getOpenSeats());
		cache.getActiveGames(ignore);
		assertTrue(cache.isLoadingActive());
	}

	private void push(long recipient, String extras) {
		Intent intent = new Intent(app.getString(R.string.push_action)).setPackage(app.getPackageName())
				.putExtra("recipientId", recipient).putExtra("gameId", 7L).putExtra("title", "Phase Out").putExtra("message", extras);
		for (String extra : extras.split(" "))
			if (extra.contains("=")) intent.putExtra(extra.split("=")[0], Long.parseLong(extra.split("=")[1]));
		app.sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPushNotifiesOnlyTheUserItIsForAndOnlyWithPushesOn() {
		app.getSharedPreferences(app.getString(R.string.preferences), Context.MODE_PRIVATE).edit()
				.putLong("currentUserId", 5).apply();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push(6, "for another user");
		push(5, "another's turn nextPlayerId=6");
		push(5, "another is skipped skippedPlayerId=6");
		assertEquals(0, shadowOf(manager).size());
		assertTrue(GameCache.getInstance(app).popPendingUpdate(7));

		push(5, "your turn nextPlayerId=5");
		push(5, "you are skipped skippedPlayerId=5");
		assertEquals(1, shadowOf(manager).size());
		assertEquals(2, shadowOf(manager).getAllNotifications().get(0).number);

		app.getSharedPreferences(app.getString(R.string.preferences), Context.MODE_PRIVATE).edit()
				.putBoolean("push", false).apply();
		manager.cancelAll();
		push(5, "your turn nextPlayerId=5");
		assertEquals(0, shadowOf(manager).size());
		assertTrue(GameCache.getInstance(app).popPendingUpdate(7));
	}
}

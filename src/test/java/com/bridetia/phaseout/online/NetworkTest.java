package com.bridetia.phaseout.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.Card;
import com.bridetia.phaseout.networking.models.Move;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.AccountService;
import com.bridetia.phaseout.networking.services.ConfigService;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.networking.services.UserService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import standin.server.GameServer;

/** The service calls the online jobs rest on, through PhaseApplication.getRetrofit against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private static int names;
	private PhaseApplication app;

	/** A user name no other test of this JVM uses. */
	static String fresh(String prefix) {
		return prefix + (++names) + "x" + System.nanoTime() % 100000;
	}

	/** A plain POST to the stand-in server, outside the app: the answer's status and body. */
	static String post(String path, String json, String token) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8642/api/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (token != null) c.setRequestProperty("Authorization", token);
		OutputStream out = c.getOutputStream();
		out.write(json.getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		return c.getResponseCode() + " " + body;
	}

	static String token(Context context) {
		return context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE)
				.getString("accessToken", null);
	}

	@Before
	public void setUp() throws IOException {
		try {
			GameServer.start();
		} catch (BindException e) {
			// Up already.
		}
		app = (PhaseApplication) RuntimeEnvironment.getApplication();
	}

	private <T> T service(Class<T> type) {
		return app.getRetrofit().create(type);
	}

	private User signUp(String name) throws IOException {
		return service(AccountService.class).signUp(new AccountService.SignInRequest(name, "pw", "")).execute()
				.body().getUser();
	}

	@Test
	public void theConfigGivesTheApiRoot() throws IOException {
		assertEquals(app.getString(R.string.base_url), service(ConfigService.class).getConfig().execute().body().getApiUrl());
	}

	@Test
	public void loginStoresTheTokenAndUserAndAWrongPasswordKeepsThem() throws IOException {
		String name = fresh("login");
		post("account/signup", "{\"userName\":\"" + name + "\",\"password\":\"pw\"}", null);
		AccountService account = service(AccountService.class);
		User user = account.logIn(new AccountService.SignInRequest(name, "pw")).execute().body().getUser();
		assertNotNull(token(app));
		assertEquals(user.getId(), User.getCurrentUserId(app));
		assertEquals(name, User.getCachedCurrentUser(app).getUserName());
		assertEquals(name, service(UserService.class).me().execute().body().getUserName());

		assertEquals(401, account.logIn(new AccountService.SignInRequest(name, "bad")).execute().code());
		assertEquals(user.getId(), User.getCurrentUserId(app));
	}

	@Test
	public void anInvalidTokenLogsOutAndTellsTheGame() throws IOException {
		final boolean[] told = new boolean[1];
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told[0] = true;
			}
		}, new IntentFilter(PhaseOutGame.ACTION_LOGOUT));
		signUp(fresh("expired"));
		post("account/logout", "", token(app));

		assertEquals(401, service(UserService.class).meNoCache().execute().code());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, User.getCurrentUserId(app));
		assertNull(User.getCachedCurrentUser(app));
		assertTrue(told[0]);
	}

	@Test
	public void conflictsAnswer409AndLeaveTheCachedUser() throws IOException {
		String taken = fresh("taken");
		String fb = fresh("fbtaken");
		post("account/signup", "{\"userName\":\"" + taken + "\",\"password\":\"pw\",\"email\":\"" + taken + "@x.org\"}", null);
		post("account/loginFacebook", "{\"accessToken\":\"fb:" + Math.abs(fb.hashCode()) + ":" + fb + "\"}", null);
		String name = fresh("conflict");
		AccountService account = service(AccountService.class);
		Response<AccountService.LoginResponse> signUp = account.signUp(new AccountService.SignInRequest(taken, "pw", "")).execute();
		assertEquals(409, signUp.code());
		assertTrue(signUp.errorBody().string().contains("already taken"));
		signUp(name);

		assertEquals(409, account.setUserName(taken).execute().code());
		assertEquals(409, account.updateEmail(taken + "@x.org").execute().code());
		assertEquals(409, account.linkFacebook("fb:" + Math.abs(fb.hashCode()) + ":" + fb).execute().code());
		assertEquals(name, User.getCachedCurrentUser(app).getUserName());
		assertNull(User.getCachedCurrentUser(app).getEmail());
	}

	@Test
	public void accountChangesRefreshTheCachedUser() throws IOException {
		String fb = fresh("social");
		AccountService account = service(AccountService.class);
		account.logInFacebook("fb:" + Math.abs(fb.hashCode()) + ":" + fb).execute();
		assertFalse(User.getCachedCurrentUser(app).hasPassword());

		account.changePassword(new AccountService.PasswordRequest(null, "pw")).execute();
		assertTrue(User.getCachedCurrentUser(app).hasPassword());
		assertEquals(401, account.changePassword(new AccountService.PasswordRequest("bad", "new")).execute().code());
		assertNotNull(token(app));
		account.updateEmail(fb + "@x.org").execute();
		assertEquals(fb + "@x.org", User.getCachedCurrentUser(app).getEmail());
		account.linkTwitter(new AccountService.TwitterRequest("tw:" + Math.abs(fb.hashCode()) + ":" + fb, "s")).execute();
		assertEquals(fb, User.getCachedCurrentUser(app).getTwitterName());
		account.unlinkFacebook().execute();
		assertNull(User.getCachedCurrentUser(app).getFacebookId());
	}

	@Test
	public void aGameIsDealtAndAMoveApplied() throws IOException {
		User guest = signUp(fresh("guest"));
		User host = signUp(fresh("host"));
		GameService games = service(GameService.class);
		long id = games.newGame(new GameService.NewGameRequest("classicConfig", 0, Arrays.asList(guest)))
				.execute().body().getId();
		GameService.GameResponse game = games.get(id, -1, -1).execute().body();
		int me = game.getPlayerIndex(host.getId());
		assertEquals(10, game.getHandSnapshot().getSeat(me).getHand().size());
		if (game.getHandSnapshot().getCurrentPlayerIndex() != me) {
			service(AccountService.class).logIn(new AccountService.SignInRequest(guest.getUserName(), "pw")).execute();
			me = 1 - me;
		}

		Card discard = game.getHandSnapshot().getSeat(me).getHand().get(0);
		Move draw = new Move(Move.TYPE_DRAW, me);
		draw.setDrawSource(Move.SOURCE_DECK);
		Move end = new Move(Move.TYPE_DISCARD, me);
		end.setCard(discard);
		assertTrue(games.sendMoves(new GameService.MovesRequest(id, 0,
				new ArrayList<com.bridetia.phaseout.Card>(), new Move[] {draw, end})).execute().isSuccessful());
		GameService.GameResponse after = games.get(id, -1, -1).execute().body();
		assertEquals(1, after.getHandSnapshot().getTurn());
		assertEquals(1 - me, after.getHandSnapshot().getCurrentPlayerIndex());
		assertEquals(discard.getValue(), after.getHandSnapshot().getDiscardPile().get(0).getValue());
		assertEquals(10, after.getHandSnapshot().getSeat(me).getHand().size());
	}
}

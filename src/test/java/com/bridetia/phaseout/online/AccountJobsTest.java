/*
 * Runs the account screens end to end under Robolectric: each test launches the app through Start,
 * feeds it scripted taps, typing, presses and waits, and reads back the screen name, visible
 * texts, dialogs and stored preferences. Accounts are made beforehand with plain POSTs through
 * GameJobsTest.post, and names from fresh keep one test's accounts apart from another's. System
 * properties set within a test pick the Facebook and Twitter identities and the minimum version
 * code the test expects, and tearDown clears them after every test.
 */
package com.bridetia.phaseout.online;

import static com.bridetia.phaseout.online.GameJobsTest.fresh;
import static com.bridetia.phaseout.online.GameJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.start.Start;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs through the start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Set by playOnline, which each test calls first; every helper below acts on it.
	 */
	private Start start;

	/** The start on the login screen. */
	private void playOnline() throws IOException {
		// Each call makes and launches a new Start, waits three seconds, then taps to the login
		// screen.
		start = new Start();
		start.launch();
		start.run("wait 3", "tap 57.6 33.3");
	}

	private String screen() {
		// start.seen() lists what is shown with the screen line first, in the form "screen: Name",
		// which the assertions compare.
		return start.seen().get(0);
	}

	private static void account(String name) throws IOException {
		post("account/signup", "{\"userName\":\"" + name + "\",\"password\":\"pw\",\"email\":\"" + name + "@x.org\"}", null);
	}

	private void logIn(String name, String password) {
		// Taps the form, types the name and then the password, and presses Sign In without
		// waiting, so callers check or wait afterwards.
		start.run("tap 40 42", "type " + name, "type " + password, "press Sign In");
	}

	/** Settings, ACCOUNT tab. */
	private void accountTab() {
		// Opens settings from a logged-in screen; the final wait gives the tab time to load.
		start.run("tap 75 3.8", "tap 10.3 34.1", "wait 1");
	}

	@After
	public void tearDown() {
		// System properties live for the whole JVM, so each one a test may set is cleared here,
		// which JUnit does even when the test failed.
		System.clearProperty("standin.minimumVersionCode");
		System.clearProperty("standin.facebook");
		System.clearProperty("standin.twitter");
	}

	@Test
	public void signingUpLogsTheNewUserIn() throws IOException {
		// The taken name exists on the server before the app tries to register it.
		String taken = fresh("taken");
		playOnline();
		account(taken);
		// Register with empty fields asks for a username; the taken name then gets the duplicate
		// error.
		assertTrue(start.run("tap 40 10", "press Register").contains("  text: Please select a username"));
		assertTrue(start.run("type " + taken, "type pw", "type pw", "press Register").contains("  text: That username is already taken"));
		// Dismiss the error, go back and register a fresh name, which ends logged in with the
		// welcome text.
		start.run("press Ok", "back", "tap 40 10", "type " + fresh("new"), "type pw", "type pw", "press Register");
		assertEquals("screen: LoggedInScreen", screen());
		assertTrue(start.text().contains("WELCOME TO PHASE OUT ONLINE!"));
	}

	@Test
	public void logInWithAPasswordFacebookOrTwitter() throws IOException {
		String name = fresh("user");
		playOnline();
		account(name);
		// A wrong password shows the check message and stays on the login form until back is
		// pressed.
		logIn(name, "bad");
		assertTrue(start.seen().contains("  text: Please double check that your username and password are correct."));
		start.run("back");
		logIn(name, "pw");
		assertEquals("screen: LoggedInScreen", screen());

		// Facebook login: the property names the identity, and the set-username screen offers that
		// name prefilled.
		String fb = fresh("fb");
		System.setProperty("standin.facebook", fb);
		start.run("tap 40 7.7");
		accountTab();
		start.run("tap 70 5", "tap 40 32", "wait 1");
		assertTrue(start.seen().contains("  field: \"" + fb + "\" (username)"));
		start.run("press Set Username");
		assertEquals("screen: LoggedInScreen", screen());

		// A Twitter login with no existing account asks for a username, and the name typed becomes
		// the cached user's name.
		System.setProperty("standin.twitter", fresh("tw"));
		accountTab();
		start.run("tap 70 5", "tap 40 22", "wait 1");
		String chosen = fresh("chosen");
		List<String> seen = start.run("type " + chosen);
		assertTrue(seen.contains("  text: Your account has been created with Twitter. Now choose the username other players will know you by."));
		start.run("press Set Username");
		assertEquals("screen: LoggedInScreen", screen());
		assertEquals(chosen, User.getCachedCurrentUser(start.game).getUserName());
	}

	@Test
	public void aPasswordResetSendsAnEmail() throws IOException {
		String name = fresh("forgot");
		playOnline();
		account(name);
		// The reset form takes the e-mail the account was made with.
		start.run("tap 40 42", "press Forgot username/password?", "type " + name + "@x.org", "press Send email");
		assertTrue(start.seen().contains("dialog: Email Sent!"));
	}

	@Test
	public void theAccountSettingsChangeTheAccount() throws IOException {
		// The account comes from a Facebook login, so it starts without a password: the tab offers
		// SET PASSWORD, and once one is set, CHANGE PASSWORD.
		String fb = fresh("fb");
		System.setProperty("standin.facebook", fb);
		playOnline();
		start.run("tap 40 32", "wait 1", "press Set Username", "tap 40 7.7");
		accountTab();
		assertTrue(start.text().contains("SET PASSWORD"));
		assertTrue(start.run("tap 36 5", "type pw", "type pw", "press Set").contains("dialog: Password Changed!"));
		start.run("press Ok");
		assertTrue(start.text().contains("CHANGE PASSWORD"));
		// A change with the wrong current password is refused.
		start.run("tap 36 5", "type bad", "type new", "type new", "press Change");
		assertTrue(start.seen().contains("  text: The password you've entered is incorrect"));

		// Back out of the error and add the account's e-mail, shown upper-cased; removing it
		// brings back ADD EMAIL.
		start.run("back", "tap 50 28", "type " + fb + "@x.org", "press Ok", "press Ok");
		assertTrue(start.text().contains((fb + "@x.org").toUpperCase()));
		start.run("tap 68 28", "wait 1");
		assertTrue(start.text().contains("ADD EMAIL"));
		// Unlinking Facebook shows LINK TO FACEBOOK, and linking again removes that label.
		start.run("tap 68 20.5", "wait 1");
		assertTrue(start.text().contains("LINK TO FACEBOOK"));
		start.run("tap 50 20.5", "wait 1");
		assertFalse(start.text().contains("LINK TO FACEBOOK"));

		// Another account already owns this Twitter identity, signed up with the same token form,
		// so linking it fails with Link Error.
		String taken = fresh("twtaken");
		post("account/loginTwitter", "{\"token\":\"tw:" + Math.abs(taken.hashCode()) + ":" + taken + "\",\"secret\":\"s\"}", null);
		System.setProperty("standin.twitter", taken);
		assertTrue(start.run("tap 50 13", "wait 1").contains("dialog: Link Error"));
		// A fresh Twitter name links and shows as @NAME; unlinking it brings back LINK TO TWITTER.
		String tw = fresh("tw");
		System.setProperty("standin.twitter", tw);
		start.run("press Ok", "tap 50 13", "wait 1");
		assertTrue(start.text().contains("@" + tw.toUpperCase()));
		start.run("tap 68 13", "wait 1");
		assertTrue(start.text().contains("LINK TO TWITTER"));
	}

	@Test
	public void loggingOutReturnsToTheLogin() throws IOException {
		String name = fresh("leaver");
		playOnline();
		account(name);
		logIn(name, "pw");
		start.run("tap 40 7.7");
		accountTab();
		// Logging out from the account tab returns to login and leaves the stored user id at -1.
		start.run("tap 70 5", "wait 1");
		assertEquals("screen: LoginScreen", screen());
		assertEquals(-1, User.getCurrentUserId(start.game));

		// Log in again, then end the session on the server with the access token the app saved;
		// the next taps, the same that start a random game in GameJobsTest, land back on login
		// with no user id.
		logIn(name, "pw");
		post("account/logout", "", start.game.getSharedPreferences(start.game.getString(R.string.preferences),
				Context.MODE_PRIVATE).getString("accessToken", null));
		start.run("tap 66.65 40.95", "tap 40 38", "wait 1");
		assertEquals("screen: LoginScreen", screen());
		assertEquals(-1, User.getCurrentUserId(start.game));
	}

	@Test
	public void theInstallationFollowsLogInAndLogOut() throws IOException {
		String name = fresh("device");
		playOnline();
		account(name);
		// The installation record is in place before any login: a positive id and the Firebase
		// push token.
		SharedPreferences installation = start.game.getSharedPreferences("installation", Context.MODE_PRIVATE);
		assertTrue(installation.getLong("id", -1) > 0);
		assertEquals(FirebaseInstanceId.getInstance().getToken(), installation.getString("pushToken", null));
		logIn(name, "pw");
		start.run("wait 1");
		// After login the installation carries the user's id and is not dirty; after logout userId
		// falls back to 0, again not dirty.
		assertEquals(User.getCurrentUserId(start.game), installation.getLong("userId", 0));
		assertFalse(installation.getBoolean("dirty", true));
		start.run("tap 40 7.7");
		accountTab();
		start.run("tap 70 5", "wait 1");
		assertEquals(0, installation.getLong("userId", 0));
		assertFalse(installation.getBoolean("dirty", true));
	}

	@Test
	public void anOldVersionMustUpdate() throws IOException {
		// A minimum of 47 lets this build in without a dialog; raising it to 48 and reloading the
		// server config makes the next attempt show Update Required.
		System.setProperty("standin.minimumVersionCode", "47");
		playOnline();
		assertEquals("screen: LoginScreen", screen());
		assertFalse(start.seen().toString().contains("dialog:"));

		System.setProperty("standin.minimumVersionCode", "48");
		start.run("back");
		start.game.loadServerConfig();
		assertTrue(start.run("wait 1", "tap 57.6 33.3").contains("dialog: Update Required"));
		start.run("press Not Now");
		assertEquals("screen: MainMenuScreen", screen());
		assertTrue(start.run("tap 57.6 33.3", "press Update").toString().contains("market://details"));
	}
}

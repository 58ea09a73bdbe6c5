/*
 * Plays online games end to end: the app under Robolectric acts for one user through Start
 * scripts, while the other accounts act on the server through direct HTTP calls made by the static
 * helpers. Player signs up a fresh account and keeps its token and id; game, hand, turn and
 * layDown build JSON requests from the live hand snapshot, and goingOut and tie make new games
 * until the deal allows the outcome they need. Pushes injected through Start make the app react to
 * what the server changed, and each test then checks screen names, texts, game model fields or the
 * server's own view of the game.
 */
package com.bridetia.phaseout.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bridetia.phaseout.Card;
import com.bridetia.phaseout.StandardOptions;
import com.bridetia.phaseout.online.screens.OnlineGameScreen;
import com.bridetia.phaseout.start.Start;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The online game jobs through the start, with the other players acting on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	/**
	 * Config fragment spliced into a games/new body for the classic rules.
	 */
	static final String CLASSIC = "\"configId\":\"classicConfig\"";
	/**
	 * Shared by every test in the JVM, including AccountJobsTest through fresh, so names never
	 * repeat within a run.
	 */
	private static int names;
	/**
	 * A new Start launched before each test by setUp.
	 */
	private Start start;

	private String screen() {
		return start.seen().get(0);
	}

	private boolean shows(String text) {
		return start.text().contains(text);
	}

	/** An account made on the server (password pw, e-mail name@x.org). */
	static class Player {
		/**
		 * The token goes in the Authorization header of later calls; the id is what invitations,
		 * moves and pushes refer to.
		 */
		final String name, token;
		final long id;

		Player(String prefix) throws IOException {
			name = fresh(prefix);
			// Signup answers with the new session; accessToken and user.id are read once json()
			// has dropped the status.
			JsonObject login = json(post("account/signup", "{\"userName\":\"" + name + "\",\"password\":\"pw\",\"email\":\""
					+ name + "@x.org\"}", null));
			token = login.get("accessToken").getAsString();
			id = login.getAsJsonObject("user").get("id").getAsLong();
		}
	}

	/** A user name no other test of this JVM uses. */
	static String fresh(String prefix) {
		// The counter plus the nanosecond clock mod 100000: the third call with "bob" gives
		// "bob3x" followed by up to five digits. The counter keeps names apart within a run, and
		// the clock part varies from one run to the next.
		return prefix + (++names) + "x" + System.nanoTime() % 100000;
	}

	/** A plain POST to the stand-in server, outside the app: the answer's status and body. */
	static String post(String path, String json, String token) throws IOException {
		// Opens a POST to the server's api path; the token, when given, goes as it is into the
		// Authorization header.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8642/api/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (token != null) c.setRequestProperty("Authorization", token);
		OutputStream out = c.getOutputStream();
		out.write(json.getBytes(StandardCharsets.UTF_8));
		out.close();
		// For a status of 400 or more the body is on the error stream, which can be null and then
		// reads as an empty body.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		// The answer is the status, a space and the body, as in "200 {...}"; callers split it with
		// json().
		return c.getResponseCode() + " " + body;
	}

	static JsonObject json(String answer) {
		// Skips the three status digits and the space post puts before the body, then parses the
		// rest as an object.
		return new JsonParser().parse(answer.substring(4)).getAsJsonObject();
	}

	/**
	 * Unlike post, a failing status makes getInputStream throw instead of returning a body.
	 */
	static JsonElement get(String path, Player player) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8642/api/" + path).openConnection();
		c.setRequestProperty("Authorization", player.token);
		InputStream in = c.getInputStream();
		return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	/** A game made by the player, with the config given and the players invited: its id. */
	static long game(Player maker, String config, int random, Player... invited) throws IOException {
		// Invited ids joined with commas, so ids 7 and 9 give "7,9"; no invites give an empty
		// array.
		StringBuilder ids = new StringBuilder();
		for (Player player : invited)
			ids.append(ids.length() > 0 ? "," : "").append(player.id);
		// random goes in as randomPlayers beside the invited ids; the id of the answer names the
		// game in later calls.
		return json(post("games/new", "{" + config + ",\"randomPlayers\":" + random + ",\"playerIds\":[" + ids + "]}",
				maker.token)).get("id").getAsLong();
	}

	/** The live hand of a game. */
	static JsonObject hand(Player player, long game) throws IOException {
		// hand=-1 and turn=-1 ask for the latest snapshot; its seats hold every player's hand, so
		// the helpers read any seat from one player's view.
		return get("games/" + game + "?hand=-1&turn=-1", player).getAsJsonObject().getAsJsonObject("handSnapshot");
	}

	/** A turn of the player: draws from the deck and discards the card given (null: the first of the hand). */
	static String turn(Player player, long game, int seat, String discard) throws IOException {
		JsonObject hand = hand(player, game);
		// With no discard given, the first card of the seat's hand, as JSON.
		if (discard == null)
			discard = hand.getAsJsonArray("seats").get(seat).getAsJsonObject().getAsJsonArray("hand").get(0).toString();
		// The move repeats the snapshot's turn number; its two moves draw from the deck and
		// discard the chosen card.
		return post("games/moves", "{\"gameId\":" + game + ",\"turn\":" + hand.get("turn") + ",\"hand\":[],\"moves\":["
				+ "{\"type\":1,\"drawSource\":1},{\"type\":5,\"card\":" + discard + "}]}", player.token);
	}

	/** Seats fillers in every open game of the server, so that the next random game is a new one. */
	static void fillOpenGames() throws IOException {
		// Each filler asks for a random game: while open games remain it is seated in one of them.
		// An answer listing only the filler means none was left, so that new game is resigned and
		// the loop ends.
		while (true) {
			Player filler = new Player("filler");
			JsonObject game = json(post("games/random", "", filler.token));
			if (game.getAsJsonArray("players").size() == 1) {
				post("games/resign/" + game.get("id"), "", filler.token);
				return;
			}
		}
	}

	@Before
	public void setUp() throws IOException {
		// Every test starts from the login screen of a freshly launched app.
		start = new Start();
		start.launch();
		start.run("wait 3", "tap 57.6 33.3");
	}

	/** From the login screen to the game list of the user, the welcome dismissed. */
	private void logIn(String name) {
		start.run("tap 40 42", "type " + name, "type pw", "press Sign In", "wait 1");
		// A first login shows the welcome, and back dismisses it so the game list is on screen.
		if (shows("WELCOME TO PHASE OUT ONLINE!")) start.run("back", "wait 1");
	}

	/** From the game list to the login screen. */
	private void logOut() {
		start.run("tap 75 3.8", "tap 10.3 34.1", "wait 1", "tap 70 5", "wait 1");
	}

	/** Passes the overlay that starts a hand, and the tips the first time, in the game on screen. */
	private void pass() {
		start.run("wait 3", "tap 40 24", "wait 0.5", "tap 40 9.7", "wait 0.5");
	}

	/** Draws from the deck and drags the first card of the hand that is not a skip onto the discard pile. */
	private void play() {
		// After the draw, the card is taken from the round model of the main player, so that the
		// drag can start on its on-screen bounds.
		start.run("tap 40 24", "tap 47 23", "wait 1");
		OnlineGameScreen screen = (OnlineGameScreen) start.game.getCurrentScreen();
		Card card = null;
		for (Card mine : screen.round.players.get(screen.round.mainPlayer).hand)
			if (card == null && mine.type != -2) card = mine;
		// Dragged from one unit inside its left edge, at its vertical centre, onto the discard
		// pile, then two seconds for the move to go through.
		start.run("drag " + (card.bounds.lowerLeft.x + 1) + " " + card.bounds.center.y + " 33 23", "wait 2");
	}

	private List<String> push(Player to, long game, String extras) {
		// Injects a push for the given user and game; extras are more key=value pairs split on
		// spaces, with underscores standing for spaces in texts. Three seconds give the app time
		// to react.
		return start.run("push recipientId=" + to.id + " gameId=" + game + " message=Your_turn " + extras, "wait 3");
	}

	@Test
	public void theGameListShowsEachGamesState() throws IOException {
		// Games in the states the list shows: bob's game without me, one bob resigns so me wins by
		// forfeit, one me resigns, me's random game waiting for others, one where me has played
		// and bob is to move, and one where me is to move.
		Player me = new Player("lister"), bob = new Player("bob");
		game(bob, CLASSIC, 1);
		post("games/resign/" + game(bob, CLASSIC, 0, me), "", bob.token);
		post("games/resign/" + game(me, CLASSIC, 0, bob), "", me.token);
		game(me, CLASSIC, 1);
		long waiting = game(me, CLASSIC, 0, bob);
		turn(me, waiting, 0, card(hand(me, waiting), 0, false));
		game(me, CLASSIC, 0, bob);
		logIn(me.name);
		assertTrue(shows("YOUR TURN!"));
		assertTrue(shows("WAITING FOR") && shows(bob.name.toUpperCase()) && shows("WAITING FOR OTHER"));
		// The finished game shows YOU WON! and FORFEITED, and tapping it opens its stats.
		start.run("tap 41.15 40.55", "wait 1");
		assertTrue(shows("YOU WON!") && shows("FORFEITED"));
		start.run("tap 16 24", "wait 1");
		assertEquals("screen: OnlineStatsScreen", screen());
	}

	@Test
	public void aRandomGameIsCreatedOrJoinedUpToTheLimit() throws IOException {
		Player first = new Player("first"), second = new Player("second");
		// Without this, first's random request could join a leftover open game instead of making
		// one.
		fillOpenGames();
		logIn(first.name);
		start.run("tap 66.65 40.95", "tap 40 38", "wait 1");
		assertTrue(shows("GAME CREATED!"));
		start.run("tap 40 12.2");
		logOut();
		logIn(second.name);
		start.run("tap 66.65 40.95", "tap 40 38", "wait 1");
		assertEquals("screen: OnlineGameScreen", screen());
		// second joined first's game, where first holds seat 0.
		assertEquals(first.name, ((OnlineGameScreen) start.game.getCurrentScreen()).getGameModel().getPlayers().get(0).getUserName());

		// Together with the joined game, nine more made by second put the next random request from
		// the app over the Game Limit.
		for (int i = 0; i < 9; i++)
			game(second, CLASSIC, 1);
		pass();
		start.run("tap 4.3 4.3", "tap 6 2.5", "wait 1", "tap 66.65 40.95", "tap 40 38", "wait 1");
		assertTrue(start.seen().contains("dialog: Game Limit"));
	}

	/** A Twitter account the stand-in knows, signed up through Twitter unless unlinked: its name. */
	static String follower(String prefix, boolean unlinked) throws IOException {
		String name = fresh(prefix);
		// The Twitter login makes the account; with unlinked, the identity no longer leads to it,
		// which the challenge screen answers with an invite offer.
		String token = json(post("account/loginTwitter", "{\"token\":\"tw:" + Math.abs(name.hashCode()) + ":" + name
				+ "\",\"secret\":\"s\"}", null)).get("accessToken").getAsString();
		if (unlinked) post("account/unlinkTwitter", "", token);
		return name;
	}

	/** In the followers list: finds the follower by name and taps it. */
	private void challenge(String follower) {
		// Waits for the list, searches for the name and picks the result.
		start.run("wait 0.5", "tap 65 45.5", "type " + follower, "press Search", "tap 40 32", "tap 30 13.7", "wait 1");
	}

	@Test
	public void aGameIsMadeWithInvitesAndRules() throws IOException {
		Player me = new Player("maker"), carol = new Player("carol");
		// follower can be added as a player, while ghost is unlinked and can only be sent an
		// invite.
		String follower = follower("flw", false), ghost = follower("ghost", true);
		// The maker's own Twitter identity, used by the followers screen; cleared at the end.
		System.setProperty("standin.twitter", fresh("tw"));
		logIn(me.name);
		// Creating a game with nobody added is refused with NOT ENOUGH PLAYERS.
		start.run("tap 66.65 40.95", "tap 40 26", "wait 1", "tap 74 2.5");
		assertTrue(shows("NOT ENOUGH PLAYERS"));
		start.run("tap 40 12.2", "tap 30 29.5", "tap 40 36", "type " + carol.name, "press Invite", "wait 1");
		// Inviting carol a second time is refused as DUPLICATE PLAYER.
		start.run("tap 30 21", "tap 40 36", "type " + carol.name, "press Invite", "wait 1");
		assertTrue(shows("DUPLICATE PLAYER"));
		// An unknown e-mail has no account, and Send Invite then hands off an Android SEND intent.
		start.run("tap 40 12.2", "tap 30 21", "tap 40 26", "type nobody@x.org", "press Invite", "wait 1");
		assertTrue(start.seen().contains("dialog: Email Not Found"));
		assertTrue(start.run("press Send Invite").toString().contains("android.intent.action.SEND"));

		start.run("tap 30 21", "tap 30 16", "tap 30 12.2", "wait 1"); // the label of CHALLENGE FOLLOWER
		assertEquals("screen: TwitterSelectScreen", screen());
		challenge(follower);
		assertTrue(shows(follower.toUpperCase()) && shows("ADD PLAYER"));
		start.run("tap 30 12.5", "tap 50 16", "wait 1");
		challenge(ghost);
		assertTrue(shows("IT LOOKS LIKE THEY"));
		start.run("tap 30 12.7", "wait 1");
		assertTrue(shows("INIVITE SENT!"));
		start.run("tap 40 13.2", "back", "tap 30 12.5", "tap 40 6", "wait 1");

		// Slot index 1 gets saved options while slot 0 stays empty, and its name is set to SECOND,
		// which the rules picker must then show.
		start.game.getState().saveOptions(new StandardOptions(), 1); // slot 2 saved, slot 1 empty
		start.game.getState().names[1] = "SECOND";
		start.run("tap 25 2.5", "tap 25 2.5", "wait 0.5", "tap 60 29.8");
		assertTrue(shows("SECOND"));
		start.run("tap 25 2.5", "tap 25 2.5", "tap 25 2.5", "wait 0.5", "tap 31 6", "wait 0.5");
		for (int i = 0; i < 4; i++)
			start.run("tap 74 2.5", "wait 0.5");
		assertTrue(shows("CUSTOM RULES") && shows("EDIT"));
		start.run("tap 74 2.5", "tap 30 13.2", "wait 1");
		assertTrue(shows("GAME CREATED!"));
		// The server's record of the new game: config type 2, the type this file's custom configs
		// use, one seat left for a random player, and three players, namely the maker, carol and
		// the follower.
		JsonObject game = get("games/mine?finished=false", me).getAsJsonArray().get(0).getAsJsonObject();
		assertEquals(2, game.getAsJsonObject("config").get("type").getAsInt());
		assertEquals(1, game.get("openSeats").getAsInt());
		assertEquals(3, game.getAsJsonArray("players").size());
		assertTrue(game.toString().contains(carol.name) && game.toString().contains(follower));
		System.clearProperty("standin.twitter");
	}

	@Test
	public void anOpenGameIsJoined() throws IOException {
		Player gina = new Player("gina"), hank = new Player("hank"), ivy = new Player("ivy"), jack = new Player("jack");
		// Two open seats: hank joins one, then ivy takes the last, which starts the game.
		game(gina, CLASSIC, 2);
		logIn(hank.name);
		start.run("tap 66.65 40.95", "tap 40 14", "wait 1", "tap 40 38", "wait 0.5");
		assertTrue(shows(gina.name.toUpperCase()) && shows("(EMPTY)"));
		start.run("tap 40 2.5", "wait 0.5");
		assertTrue(shows("RULES") && shows("AUTO SKIPPING:"));
		start.run("tap 40 7.7", "tap 65 29", "tap 30 12.2", "wait 1");
		assertTrue(shows("JOINED!"));
		start.run("tap 40 12.2", "wait 1");
		logOut();
		logIn(ivy.name);
		start.run("tap 66.65 40.95", "tap 40 14", "wait 1", "tap 40 38", "wait 0.5", "tap 65 20", "tap 30 12.2", "wait 1");
		assertEquals("screen: OnlineGameScreen", screen());

		// Fills any other open games so the join list offers only gina's new one.
		fillOpenGames();
		long taken = game(gina, CLASSIC, 1);
		pass();
		start.run("tap 4.3 4.3", "tap 6 2.5", "wait 1", "tap 66.65 40.95", "tap 40 14", "wait 1", "tap 40 38", "wait 0.5");
		// jack takes the last seat on the server while the app's list still shows the game; the
		// app's join then fails with OH NO! and the reloaded list is empty.
		post("games/join/" + taken, "", jack.token);
		start.run("tap 65 29", "tap 30 12.2", "wait 1");
		assertTrue(shows("OH NO!"));
		start.run("tap 40 12.2", "wait 0.5", "tap 40 38", "wait 0.5");
		assertEquals("screen: JoinGameScreen", screen());
		assertTrue(shows("NO GAMES FOUND"));
	}

	@Test
	public void aWaitingGameIsCancelledOrLeft() throws IOException {
		Player kim = new Player("kim"), lee = new Player("lee");
		// kim's own random game, and lee's game that invites kim; kim leaves lee's and cancels her
		// own.
		game(kim, CLASSIC, 1);
		long left = game(lee, CLASSIC, 1, kim);
		logIn(kim.name);
		start.run("tap 16 24", "wait 1");
		assertTrue(shows("WAITING FOR PLAYERS") && shows("WAITING FOR OPPONENT"));
		start.run("tap 10 2.5");
		assertTrue(shows("LEAVE GAME?"));
		start.run("tap 30 12.2", "wait 1", "tap 16 24", "wait 1", "tap 10 2.5");
		assertTrue(shows("CANCEL?"));
		start.run("tap 30 12.2", "wait 1");
		assertEquals("screen: LoggedInScreen", screen());
		assertFalse(shows("WAITING"));
		// Leaving removed kim from lee's game, leaving lee alone, and cancelling left kim with no
		// unfinished game.
		assertEquals(1, get("games/" + left, lee).getAsJsonObject().getAsJsonArray("players").size());
		assertEquals(0, get("games/mine?finished=false", kim).getAsJsonArray().size());
	}

	/** The first card of the seat's hand that is (or is not) a skip, as JSON; null if none. */
	static String card(JsonObject hand, int seat, boolean skip) {
		// A value of 14 counts as a skip here; the first card whose skip flag matches is returned,
		// so skip false gives the first non-skip.
		for (JsonElement card : hand.getAsJsonArray("seats").get(seat).getAsJsonObject().getAsJsonArray("hand"))
			if ((card.getAsJsonObject().get("value").getAsInt() == 14) == skip) return card.toString();
		return null;
	}

	@Test
	public void turnsArePlayedAndReplayed() throws IOException {
		Player alice = new Player("alice"), bob = new Player("bob"), carl = new Player("carl");
		// Custom rules with 8 wilds, 100 skips and a single stage, so skips turn up in most deals.
		String skips = "\"config\":{\"type\":2,\"wildCardCount\":8,\"skipCardCount\":100,\"phases\":[{\"meld1Type\":2,\"meld1Length\":3}]}";
		long game = game(alice, skips, 0, bob, carl);
		JsonObject hand = hand(alice, game);
		// Deals again until seat 1 (bob) holds a skip and seat 0 (alice) a card to discard,
		// resigning each rejected game.
		while (card(hand, 1, true) == null || card(hand, 0, false) == null) {
			post("games/resign/" + game, "", alice.token);
			game = game(alice, skips, 0, bob, carl);
			hand = hand(alice, game);
		}
		logIn(alice.name);
		start.run("tap 16 24");
		pass();
		play();
		// alice's turn, played in the app, passes the move to seat 1.
		assertEquals(1, hand(alice, game).get("currentPlayerIndex").getAsInt());

		// bob discards his skip on seat 0 as turn 1.
		post("games/moves", "{\"gameId\":" + game + ",\"turn\":1,\"hand\":[],\"moves\":[{\"type\":1,\"drawSource\":1},"
				+ "{\"type\":5,\"card\":" + card(hand, 1, true) + ",\"skippedPlayerIndex\":0}]}", bob.token);
		// The push names alice as skipped; just after it the model still shows seat 1, and three
		// seconds later seat 2 is to move with the skip on the discard pile.
		start.run("push recipientId=" + alice.id + " gameId=" + game + " type=move skippedPlayerId=" + alice.id, "wait 0.2");
		assertEquals(1, ((OnlineGameScreen) start.game.getCurrentScreen()).round.hand.curPlayer);
		start.run("wait 3");
		OnlineGameScreen screen = (OnlineGameScreen) start.game.getCurrentScreen();
		assertEquals(2, screen.round.hand.curPlayer);
		assertEquals(-2, screen.round.hand.discard.getTopCard().type);
		assertTrue(shows("SKIPPED"));

		// carl resigning in the middle of the game shows as forfeited on the next move push.
		post("games/resign/" + game, "", carl.token);
		push(alice, game, "type=move");
		assertTrue(shows(carl.name.toUpperCase()) && shows("FORFEITED!"));
	}

	@Test
	public void resigningShowsTheFinalStats() throws IOException {
		Player quitter = new Player("quitter"), bob = new Player("bob");
		long game = game(quitter, CLASSIC, 0, bob);
		logIn(quitter.name);
		start.run("tap 16 24");
		pass();
		start.run("tap 4.3 4.3", "tap 52 2.5");
		assertTrue(shows("RESIGN?"));
		// Resigning passes through an ad screen before the final stats.
		start.run("tap 30 12.2", "wait 0.1");
		assertEquals("screen: AdScreen", screen());
		start.run("wait 2");
		assertEquals("screen: OnlineStatsScreen", screen());
		assertTrue(shows("FINAL RANKINGS") && shows("YOU LOST"));
		JsonObject over = get("games/" + game, bob).getAsJsonObject();
		assertTrue(over.get("isFinished").getAsBoolean());
		assertTrue(over.getAsJsonArray("winners").toString().contains(bob.name));
	}

	/** Rules whose stages are each two of a colour, with a deck of mostly wilds, so that a player can go out in a turn. */
	static String colours(int stages, boolean highScoreWins) {
		// One meld of type 3 and length 2; with 500 wilds and no skips, hands are mostly wilds.
		String stage = "{\"meld1Type\":3,\"meld1Length\":2}";
		// Any stage count above 1 still gives exactly two stages.
		return "\"config\":{\"type\":2,\"wildCardCount\":500,\"skipCardCount\":0,\"highScoreWins\":" + highScoreWins
				+ ",\"phases\":[" + stage + (stages > 1 ? "," + stage : "") + "]}";
	}

	/**
	 * The moves of a turn of the seat in the game's live hand that draws from the deck and lays down the cards of one
	 * colour with the wilds, then discards: going out if all the rest is one card, else laying down two and keeping the
	 * rest. Null if the cards do not allow it.
	 */
	static String layDown(JsonObject hand, long game, int seat, boolean out) {
		List<JsonElement> cards = new ArrayList<JsonElement>();
		for (JsonElement card : hand.getAsJsonArray("seats").get(seat).getAsJsonObject().getAsJsonArray("hand"))
			cards.add(card);
		// The first card of the deck is the one the draw takes, so it counts as part of the hand.
		cards.add(hand.getAsJsonArray("deck").get(0));
		int[] count = new int[4];
		int colour = 0;
		// Counts coloured cards per colour; values of 13 and up (wilds at 13, skips at 14) are
		// left out. The colour with the largest count wins, ties going to the lower colour.
		for (JsonElement card : cards)
			if (card.getAsJsonObject().get("value").getAsInt() < 13) count[card.getAsJsonObject().get("color").getAsInt()]++;
		for (int c = 1; c < 4; c++)
			if (count[c] > count[colour]) colour = c;
		JsonArray meld = new JsonArray();
		List<JsonElement> rest = new ArrayList<JsonElement>();
		// Two passes put the coloured cards first and the wilds after them, so trimming from index
		// 2 or taking the last card keeps the coloured ones in front.
		for (boolean wilds : new boolean[] {false, true})
			for (JsonElement card : cards) {
				boolean wild = card.getAsJsonObject().get("value").getAsInt() == 13;
				if (wild != wilds) continue;
				if (wild || card.getAsJsonObject().get("color").getAsInt() == colour) meld.add(card);
				else rest.add(card);
			}
		// Refused when no card of the colour is held, when the meld has fewer than three cards, or
		// when going out would leave more than one card beside the meld.
		if (count[colour] == 0 || meld.size() < 3 || out && rest.size() > 1) return null;
		// When not going out, only the first two meld cards go down and the others join the rest:
		// a meld of five leaves two laid and three more kept.
		while (!out && meld.size() > 2)
			rest.add(meld.remove(2));
		// The discard is the first card of the rest or, with nothing left over, the last meld
		// card, a wild whenever any was held. Three reds, one wild and a blue with out give a meld
		// of four and a blue discard.
		JsonElement discard = rest.isEmpty() ? meld.remove(meld.size() - 1) : rest.get(0);
		return "{\"gameId\":" + game + ",\"turn\":" + hand.get("turn") + ",\"hand\":[],\"moves\":[{\"type\":1,"
				+ "\"drawSource\":1},{\"type\":2,\"meld1\":" + meld + "},{\"type\":5,\"card\":" + discard + "}]}";
	}

	/** A game of the maker (seat 0, who plays first) and the other player, dealt so that the maker can go out at once. */
	static long goingOut(Player maker, Player other, String config) throws IOException {
		// Makes games until seat 0's dealt hand plus the top deck card allow going out, resigning
		// each unusable one.
		while (true) {
			long game = game(maker, config, 0, other);
			if (layDown(hand(maker, game), game, 0, true) != null) return game;
			post("games/resign/" + game, "", maker.token);
		}
	}

	/** A game of the maker and the other player, played on the server to a tie: its id. */
	static long tie(Player maker, Player other) throws IOException {
		while (true) {
			long game = game(maker, colours(2, true), 0, other);
			// Four turns: maker then other in the first hand, then other opens the second hand and
			// maker closes it. Turns 1 and 3 go out, while turns 0 and 2 lay down two cards and
			// keep the rest.
			Player[] turns = {maker, other, other, maker};
			int turn = 0;
			for (String moves; turn < 4; turn++) {
				int seat = turns[turn] == maker ? 0 : 1;
				// Every layDown reads the maker's snapshot, which holds both seats' hands; a null
				// at any turn abandons the game.
				if ((moves = layDown(hand(maker, game), game, seat, turn % 2 == 1)) == null) break;
				post("games/moves", moves, turns[turn].token);
			}
			// All four turns went through; otherwise the game is resigned and a new one tried.
			if (turn == 4) return game;
			post("games/resign/" + game, "", maker.token);
		}
	}

	@Test
	public void handsAndGamesEndThroughRankingsRematchAndTieBreaker() throws IOException {
		Player alice = new Player("alice"), bob = new Player("bob");
		// bob sits at seat 0 and can go out at once in a two-stage game.
		long game = goingOut(bob, alice, colours(2, false));
		logIn(alice.name);
		start.run("tap 16 24");
		pass();
		// bob goes out on the server, and the move push makes alice's app show the end of the
		// hand.
		post("games/moves", layDown(hand(bob, game), game, 0, true), bob.token);
		push(alice, game, "type=move");
		assertTrue(shows("HAND OVER") && shows("TAP TO CONTINUE"));
		start.run("tap 40 24", "wait 0.1");
		assertEquals("screen: AdScreen", screen());
		start.run("wait 2");
		assertEquals("screen: OnlineRoundScreen", screen());
		start.run("tap 71.5 2.5", "wait 1");
		OnlineGameScreen next = (OnlineGameScreen) start.game.getCurrentScreen();
		// The next hand starts with seat 1 and deals alice ten cards.
		assertEquals(1, next.round.hand.curPlayer);
		assertEquals(10, next.round.players.get(1).hand.size());

		// A one-stage game, so bob going out also ends the game.
		game = goingOut(bob, alice, colours(1, false));
		pass();
		push(alice, game, "type=move");
		// Leave the current game and open the new one from the list.
		start.run("tap 4.3 4.3", "tap 6 2.5", "wait 1", "tap 42 24");
		pass();
		post("games/moves", layDown(hand(bob, game), game, 0, true), bob.token);
		push(alice, game, "type=move");
		start.run("tap 40 24", "wait 3");
		assertTrue(screen().equals("screen: OnlineGameOverScreen") && shows("WINS!"));
		start.run("tap 74 2.5", "wait 1");
		assertTrue(shows("FINAL RANKINGS") && shows("WOULD YOU LIKE TO REMATCH"));
		// Accepting the rematch opens a new game, the first unfinished game the server lists for
		// alice.
		start.run("tap 30 12.2", "wait 1");
		assertEquals("screen: OnlineGameScreen", screen());
		assertEquals(get("games/mine?finished=false", alice).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsLong(),
				((OnlineGameScreen) start.game.getCurrentScreen()).getGameModel().getId());

		// Both players finish level; alice opens the finished game and accepts the tie-breaker,
		// whose tieSource points at the tied game.
		game = tie(bob, alice);
		pass();
		start.run("tap 4.3 4.3", "tap 6 2.5", "wait 1");
		push(alice, game, "type=move");
		start.run("tap 41.15 40.55", "wait 1", "tap 16 24", "wait 1");
		assertTrue(shows("TIE!") && shows("TIE-BREAKER ROUND?"));
		start.run("tap 30 12.2", "wait 1");
		assertEquals(game, ((OnlineGameScreen) start.game.getCurrentScreen()).getGameModel().getTieSource());
	}

	@Test
	public void messagesAreSentAndReadInTheChat() throws IOException {
		Player alice = new Player("alice"), bob = new Player("bob");
		long game = game(alice, CLASSIC, 0, bob);
		logIn(alice.name);
		post("chat", "{\"gameId\":" + game + ",\"text\":\"hi alice\"}", bob.token);
		push(alice, game, "type=chat senderName=" + bob.name + " message=hi_alice");
		// The unread badge "!" at its position in the list, then again on the game screen.
		assertTrue(start.seen().contains("text: ! @ 26.1,37.5"));
		start.run("tap 16 24");
		pass();
		assertTrue(start.seen().contains("text: ! @ 78.2,46.5"));
		start.run("tap 76 45", "wait 1");
		assertEquals("screen: ChatScreen", screen());
		String first = "text: " + bob.name.toUpperCase() + ": HI ALICE @ 4.0,-5.5";
		assertTrue(start.seen().contains(first));
		// Send with an empty field posts nothing, so bob still sees a single message.
		start.run("press Send", "wait 1"); // greyed out while the field is empty
		assertEquals(1, get("chat/" + game, bob).getAsJsonObject().getAsJsonArray("messages").size());
		start.run("type hello bob", "press Send", "wait 1");
		assertTrue(shows(alice.name.toUpperCase() + ": HELLO BOB"));
		// After sending, the first bubble is back at its starting position.
		assertTrue(start.seen().contains(first)); // a reload lays the bubbles out from the top again
		assertTrue(get("chat/" + game, bob).toString().contains("hello bob"));
		start.run("back", "wait 0.5");
		// Leaving the chat clears the unread badge on the game screen.
		assertFalse(start.seen().contains("text: ! @ 78.2,46.5"));
	}

	@Test
	public void pushesShowAsBannersResyncsOrSystemNotifications() throws IOException {
		Player alice = new Player("alice"), bob = new Player("bob");
		long game = game(bob, CLASSIC, 0, alice);
		logIn(alice.name);
		start.run("tap 66.65 40.95");
		// A push for bob raises no banner in alice's app; one naming alice as the next player
		// shows YOUR TURN, and tapping it leads to the game list.
		push(bob, game, "type=move");
		assertFalse(shows("YOUR TURN"));
		push(alice, game, "type=move nextPlayerId=" + alice.id);
		assertTrue(shows("YOUR TURN"));
		start.run("tap 8 45.2", "wait 0.5");
		assertEquals("screen: LoggedInScreen", screen());

		start.run("tap 16 24");
		pass();
		start.run("tap 76 45", "wait 1");
		// With the chat screen open, a chat push shows the new message there.
		post("chat", "{\"gameId\":" + game + ",\"text\":\"your move\"}", bob.token);
		push(alice, game, "type=chat senderName=" + bob.name + " message=your_move");
		assertTrue(shows(bob.name.toUpperCase() + ": YOUR MOVE"));

		// With the app in the background, pushes become system notifications, only for alice's own
		// turn or for a chat.
		start.run("home");
		assertTrue(push(alice, game, "type=move title=Phase_Out nextPlayerId=" + alice.id)
				.contains("notification: Phase Out | Your turn"));
		assertFalse(push(alice, game, "type=move title=Phase_Out nextPlayerId=" + bob.id).toString().contains("notification:"));
		assertTrue(push(alice, game, "type=chat title=Chat senderName=" + bob.name + " message=hurry")
				.contains("notification: Phase Out | " + bob.name + ": hurry"));
		// Reopen from the notification, leave the game and tap in settings; afterwards the same
		// turn push posts no notification.
		start.run("open", "back");
		pass();
		start.run("tap 4.3 4.3", "tap 6 2.5", "wait 1", "tap 75 3.8", "tap 61 18.5", "home");
		assertFalse(push(alice, game, "type=move title=Phase_Out nextPlayerId=" + alice.id).toString().contains("notification:"));
	}

	@Test
	public void adsShowOnTheirScreensAndBetweenTurns() throws IOException {
		Player alice = new Player("alice"), bob = new Player("bob");
		long game = game(alice, "\"config\":{\"type\":2,\"wildCardCount\":8,\"skipCardCount\":0,\"phases\":["
				+ "{\"meld1Type\":2,\"meld1Length\":3}]}", 0, bob);
		// smartView shows before login; after it, adView shows on the list and hides once a game
		// is open.
		assertEquals(View.VISIBLE, start.game.smartView.getVisibility());
		logIn(alice.name);
		assertEquals(View.INVISIBLE, start.game.smartView.getVisibility());
		assertEquals(View.VISIBLE, start.game.adView.getVisibility());
		start.run("tap 16 24");
		pass();
		assertEquals(View.INVISIBLE, start.game.adView.getVisibility());
		boolean ad = false;
		// Four turns of alice and bob. After each push the ad flag is polled every 0.1 s for three
		// seconds and must turn active at least once over all turns, yet never be active when a
		// turn starts.
		for (int turn = 1; turn < 5; turn++) {
			assertFalse(((OnlineGameScreen) start.game.getCurrentScreen()).getAd().isActive);
			play();
			turn(bob, game, 1, null);
			start.run("push recipientId=" + alice.id + " gameId=" + game + " message=Your_turn type=move");
			for (int i = 0; i < 30; i++) {
				start.run("wait 0.1");
				ad |= ((OnlineGameScreen) start.game.getCurrentScreen()).getAd().isActive;
			}
		}
		assertTrue(ad);
	}
}

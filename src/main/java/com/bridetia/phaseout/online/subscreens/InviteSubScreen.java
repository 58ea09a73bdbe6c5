/*
 * Shows a dimmed overlay over a CreateGameScreen with four ways to challenge a player: by
 * username, by email, by Twitter follower, or a random player. Each frame, touches are mapped into
 * an 80x48 world space and hit-tested against the buttons; most choices hand off to the game UI or
 * the CreateGameScreen and clear its inviting flag. Inviting a Twitter follower needs a linked
 * account, so when the user has no Twitter id the linkScreen dialog is shown instead. Confirming
 * that dialog runs the SDK login, sends the token to the link endpoint, and opens the select
 * screen on success. While unLinked is true, update and present hand control to the dialog.
 */
package com.bridetia.phaseout.online.subscreens;

import android.text.TextUtils;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.AccountService;
import com.bridetia.phaseout.networking.services.UserService;
import com.bridetia.phaseout.online.screens.CreateGameScreen;
import com.bridetia.phaseout.online.screens.FacebookSelectScreen;
import com.bridetia.phaseout.online.screens.TwitterSelectScreen;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteSubScreen extends SubScreen {

	/**
	 * While true, the link dialog takes all input and is drawn on top of the menu; the Twitter tap
	 * sets it when no account is linked, and either dialog button clears it.
	 */
	public boolean unLinked;
	/**
	 * Every button position and size below is in this 80-by-48 world space, which touches are
	 * converted into before hit-testing.
	 */
	Camera2D converter = new Camera2D(game.getGraphics(), 80, 48);
	Vector2 touchpoint = new Vector2();
	/**
	 * The rows sit at y 36, 26, 16 and 6 with height 7, so their vertical spans (for example
	 * 32.5–39.5 and 22.5–29.5) never overlap; only twitter and facebook share a row.
	 */
	Button2 username = new RectButton(40, 36, 40, 7, Assets.bar, Assets.bar);
	Button2 email = new RectButton(40, 26, 40, 7, Assets.bar, Assets.bar);
	/**
	 * This button is hit-tested after twitter at the same height. Its span (x 3.5–38.5) overlaps
	 * twitter's (x 20–60), so a touch in the overlap goes to twitter.
	 */
	Button2 facebook = new RectButton(21, 16, 35, 7, Assets.bar, Assets.bar);
	Button2 twitter = new RectButton(40, 16, 40, 7, Assets.bar, Assets.bar);
	Button2 random = new RectButton(40, 6, 40, 7, Assets.bar, Assets.bar);

	/**
	 * Stays null until the async fetch succeeds, and stays null for good if it fails; a Twitter
	 * tap treats null the same as an unlinked account, and a successful link replaces it with the
	 * server's updated user.
	 */
	private User user;
	ConfirmScreen linkScreen;
	/**
	 * Chooses which login flow confirm runs; the Twitter tap sets it to false before the dialog
	 * opens.
	 */
	boolean facebookLink;

	private AccountService accountService;

	public InviteSubScreen(Screen screen, SpriteBatcher batcher) {
		super(screen, batcher);

		accountService = ((PhaseOutGame) game).getRetrofit().create(AccountService.class);
		UserService userService = ((PhaseOutGame) game).getRetrofit().create(UserService.class);

		//use the cached user, if there is none, fetch it
		user = User.getCachedCurrentUser(game);

		if (user == null)
		{
			userService.me().enqueue(new Callback<User>() {
				@Override
				public void onResponse(Call<User> call, Response<User> response) {
					// A non-2xx response is ignored, so user is left null and the Twitter option
					// behaves as unlinked.
					if (response.isSuccessful()) {
						user = response.body();
					}
				}

				@Override
				public void onFailure(Call<User> call, Throwable t) {
					t.printStackTrace();
				}
			});
		}

		// Built once with the Facebook text as its body; the Twitter tap swaps the body before
		// showing it, so the text always matches the flow facebookLink selects.
		linkScreen = new ConfirmScreen(this, batcher) {
			@Override
			public void confirm() {
				Assets.playSound(Assets.click);
				unLinked = false;
				// The one-shot callback is registered before login starts, so it is already in
				// place when the result comes back; every outcome, including cancel, calls
				// forceLoadFinish to release the touch lock that forceLoad took.
				if (facebookLink) {
					((PhaseOutGame) game).ui.forceLoad(); // disable all touch
					((PhaseOutGame) game).registerOneShotFbCallback(new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							AccessToken accessToken = loginResult.getAccessToken();

							((PhaseOutGame) game).getRetrofit().create(AccountService.class).linkFacebook(accessToken.getToken()).enqueue(new Callback<User>() {
								@Override
								public void onResponse(Call<User> call, Response<User> response) {
									((PhaseOutGame) game).ui.forceLoadFinish();

									if (response.isSuccessful()) {
										user = response.body();
										inviteFacebook();
									} else {
										// HTTP 409 Conflict gets the specific linkError; any other
										// non-2xx status gets the generic networkError.
										if (response.code() == 409) {
											((PhaseOutGame) game).ui.linkError();
										} else {
											((PhaseOutGame) game).ui.networkError();
										}
									}
								}

								@Override
								public void onFailure(Call<User> call, Throwable t) {
									t.printStackTrace();
									((PhaseOutGame) game).ui.forceLoadFinish();
									((PhaseOutGame) game).ui.networkError();
								}
							});
						}

						@Override
						public void onCancel() {
							((PhaseOutGame) game).ui.forceLoadFinish();
						}

						@Override
						public void onError(FacebookException error) {
							error.printStackTrace();
							((PhaseOutGame) game).ui.forceLoadFinish();
							((PhaseOutGame) game).ui.networkError();
						}
					});

					// The read permissions requested come from the facebook_permissions
					// string-array resource.
					List<String> permissionNeeds = Arrays.asList(game.getResources().getStringArray(R.array.facebook_permissions));
					LoginManager.getInstance().logInWithReadPermissions(game, permissionNeeds);
				} else {
					((PhaseOutGame) game).ui.forceLoad(); // disable all touch

					((PhaseOutGame) game).getTwitterAuthClient().authorize(game, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
						@Override
						public void success(Result<TwitterSession> result) {
							// The session's token and secret go to linkTwitter; on success the
							// returned user replaces the cached one, so later taps find a Twitter
							// id and go straight to inviteTwitter.
							TwitterSession session = result.data;
							TwitterAuthToken authToken = session.getAuthToken();

							((PhaseOutGame) game).getRetrofit().create(AccountService.class).linkTwitter(new AccountService.TwitterRequest(authToken.token, authToken.secret)).enqueue(new Callback<User>() {
								@Override
								public void onResponse(Call<User> call, Response<User> response) {
									((PhaseOutGame) game).ui.forceLoadFinish();

									if (response.isSuccessful()) {
										user = response.body();
										inviteTwitter();
									} else {
										if (response.code() == 409) {
											((PhaseOutGame) game).ui.linkError();
										} else {
											((PhaseOutGame) game).ui.networkError();
										}
									}
								}

								@Override
								public void onFailure(Call<User> call, Throwable t) {
									t.printStackTrace();
									((PhaseOutGame) game).ui.forceLoadFinish();
									((PhaseOutGame) game).ui.networkError();
								}
							});
						}

						@Override
						public void failure(TwitterException exception) {
							// A failure whose message contains "canceled" counts as the user
							// backing out, so it only releases the lock and shows no error.
							exception.printStackTrace();
							((PhaseOutGame) game).ui.forceLoadFinish();
							// if something bad actually happened, show an error.
							if (!exception.getMessage().contains("canceled"))
								((PhaseOutGame) game).ui.networkError();
						}
					});
				}
			}

			@Override
			public void cancel() {
				Assets.playSound(Assets.click);
				// Cancel only closes the dialog; no login is started and user is unchanged.
				unLinked = false;
			}
		}.setTitle("LINK ACCOUNT").setBody(game.getString(R.string.link_fb)).setOkLabel("LINK").dropShadow(true).setBodyPos(32).setHeight(30).setWidth(49).setBodySize(2.2f);
	}

	@Override
	public void update(float deltaTime) {
		// While the dialog is up it consumes this frame's touches, so the menu buttons cannot fire
		// under it.
		if (unLinked) {
			linkScreen.update(deltaTime);
			return;
		}
		
		List<InputEvents.TouchEvent> touchevents = game.getInput().getTouchEvents();
		// The else-if chain gives each event to at most one button, tested in the order username,
		// email, twitter, facebook, random.
		for (int i = 0; i < touchevents.size(); i++) {
			InputEvents.TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			if (username.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				((PhaseOutGame) game).ui.inviteUsername(((CreateGameScreen) screen));
				((CreateGameScreen) screen).inviting = false;
			} else if (email.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				((PhaseOutGame) game).ui.inviteEmail(((CreateGameScreen) screen));
				((CreateGameScreen) screen).inviting = false;
			} else if (twitter.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// TextUtils.isEmpty is true for both null and "", so a missing Twitter id and an
				// empty one both lead to the link dialog.
				if (user != null && !TextUtils.isEmpty(user.getTwitterId())) {
					inviteTwitter();
				} else {
					facebookLink = false;
					// The body is set before unLinked turns on, so the first frame the dialog is
					// drawn already shows the Twitter text.
					linkScreen.setBody(game.getString(R.string.link_twitter));
					unLinked = true;
				}
			} else if (facebook.isClicked(event, touchpoint)) {
				// the facebook button does nothing
			} else if (random.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				((CreateGameScreen) screen).addRandomPlayer();
				((CreateGameScreen) screen).inviting = false;
			}
		}
	}

	/**
	 * Reached only from a successful Facebook link; like the other handlers, it casts screen to
	 * CreateGameScreen, which throws ClassCastException if the parent is some other screen.
	 */
	public void inviteFacebook() {
		((CreateGameScreen) screen).inviting = false;
		game.postScreen(new FacebookSelectScreen(game, ((CreateGameScreen) screen)));
	}

	public void inviteTwitter() {
		((CreateGameScreen) screen).inviting = false;
		game.postScreen(new TwitterSelectScreen(game, ((CreateGameScreen) screen)));

	}

	@Override
	public void present(float deltaTime) {
		batcher.beginBatch(Assets.buttonAtlas);
		// A 100x60 sprite centred at (40, 24) covers more than the whole 80x48 view, so the black
		// 0.8-alpha tint dims everything behind the menu.
		batcher.drawSprite(40, 24, 100, 60, Assets.bar, new float[] { 0f, 0f, 0f, .8f });
		Assets.font.drawText(batcher, "CHALLENGE PLAYER", 40, 45, 3.5f, 3);

		batcher.drawSprite(username.getX(), username.getY(), username.getWidth(), username.getHeight(), username.region);
		Assets.font.drawText(batcher, "CHALLENGE BY USERNAME", username.getX(), username.getY(), 2f, .3f, .3f, .3f, 1, 3);
		// The pressed state redraws the same sprite with a dark 0.3-alpha tint on top, rather than
		// switching to another region.
		if (username.isPressed)
			batcher.drawSprite(username.getX(), username.getY(), username.getWidth(), username.getHeight(), username.region,new float[] { 0.1f, 0.1f, 0.1f, 0.3f });

		batcher.drawSprite(email.getX(), email.getY(), email.getWidth(), email.getHeight(), email.region);
		Assets.font.drawText(batcher, "CHALLENGE BY EMAIL", email.getX(), email.getY(), 2f, .3f, .3f, .3f, 1, 3);
		if (email.isPressed)
			batcher.drawSprite(email.getX(), email.getY(), email.getWidth(), email.getHeight(), email.region,new float[] { 0.1f, 0.1f, 0.1f, 0.3f });

		batcher.drawSprite(twitter.getX(), twitter.getY(), twitter.getWidth(), twitter.getHeight(), twitter.region);
		// The row's left edge is x − width/2 = 40 − 20 = 20, so the label starts at 28.5 and the
		// icon square is centred at 23.5, leaving room for the icon before the text.
		Assets.font.drawText(batcher, "CHALLENGE FOLLOWER", twitter.getX() - twitter.getWidth()/2f + 8.5f, twitter.getY(), 2, .3f, .3f, .3f, 1, 1);
		batcher.drawSprite(twitter.getX() - twitter.getWidth()/2f + 3.5f, twitter.getY(), 4, 4, Assets.smallBar, new float[] { Colors.TWITTER[0], Colors.TWITTER[1], Colors.TWITTER[2], 1 });
		batcher.drawSprite(twitter.getX() - twitter.getWidth()/2f + 3.5f, twitter.getY(), 2.4f, 3, 90, Assets.twitter);
		if (twitter.isPressed)
			batcher.drawSprite(twitter.getX(), twitter.getY(), twitter.getWidth(), twitter.getHeight(), twitter.region, new float[] { 0.1f, 0.1f, 0.1f, 0.3f });

		batcher.drawSprite(random.getX(), random.getY(), random.getWidth(), random.getHeight(), random.region);
		Assets.font.drawText(batcher, "CHALLENGE RANDOM PLAYER", random.getX(), random.getY(), 2, .3f, .3f, .3f, 1, 3);
		if (random.isPressed)
			batcher.drawSprite(random.getX(), random.getY(), random.getWidth(), random.getHeight(), random.region, new float[] { 0.1f, 0.1f, 0.1f, 0.3f });

		batcher.endBatch();

		// The dialog is drawn after the menu batch has ended, so it appears over the finished
		// menu.
		if (this.unLinked)
			linkScreen.present(deltaTime);
	}
}

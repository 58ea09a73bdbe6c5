/*
 * Runs a three-tab settings screen (general, account, help) inside the game's update/present loop.
 * update reads the frame's touch events once, handles the back button and tab switches, then hands
 * the same event list to the active tab's handler; while the info popup is open, only the popup is
 * updated. The general tab writes its toggles to shared preferences and game state. The account
 * tab loads the current user on its first visit, then adds or removes email, Facebook and Twitter
 * links through Retrofit calls whose callbacks replace the user field and move the matching
 * button. present draws the tab bar and back button, then the active tab's content, and the popup
 * last.
 */
package com.bridetia.phaseout.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.engine.ui.RectToggle;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.GameState;
import com.bridetia.phaseout.HelpScroller;
import com.bridetia.phaseout.MainMenuScreen;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.UIUtils;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.AccountService;
import com.bridetia.phaseout.networking.services.UserService;
import com.bridetia.phaseout.online.ParseHelper;
import com.bridetia.phaseout.online.screens.LoggedInScreen;
import com.bridetia.phaseout.online.screens.LoginScreen;
import com.bridetia.phaseout.online.subscreens.MessageSubScreen;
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

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields here are shared between the frame methods and asynchronous network callbacks, which write
 * user and move the email, facebook and twitter buttons.
 */
public class SettingsScreen extends Screen {
	Graphics graphics;
	Vector2 touchpoint;
	Camera2D converter;
	SpriteBatcher batcher;
	/**
	 * online picks where back() goes. The construction sets onGeneral, and each tab switch in
	 * update sets one of the three tab flags and clears the other two.
	 */
	public boolean online, onGeneral, onAccount, onHelp;
	SharedPreferences prefs;
	ParseHelper helper;
	List<TouchEvent> touchevents;
	HelpScroller scroller;
	/**
	 * Text drawn on the speed toggle, refreshed by setLabel whenever the game speed changes.
	 */
	String label;
	private AccountService accountService;
	Button2 menu, general, account, help, sound;
	RectToggle push, speed, home;
	CircleButton info;
	RectButton email, facebook, twitter;
	Button2 password, logout, login;
	/**
	 * Null until loadUser finds a stored or fetched user, and reset to null on a 401 reply. While
	 * null, the account tab shows only the login prompt.
	 */
	User user;
	/**
	 * While true, update and back() route everything to infoScreen, and present draws it over the
	 * tab.
	 */
	boolean informing;
	/**
	 * Latch that stops loadUser from fetching twice. It is set only once a current user id is
	 * found, so without one, loadUser checks again on every account-tab frame.
	 */
	private boolean userLoadProcessed = false;
	MessageSubScreen infoScreen;
	
	public SettingsScreen(Game game) {
		super(game);

		graphics = game.getGraphics();
		touchpoint = new Vector2();
		// Touches are converted into an 80 by 48 world space, the same space resume sets up with
		// glOrthof, so button bounds and drawing coordinates agree.
		converter = new Camera2D(graphics, 80, 48);
		batcher = new SpriteBatcher(graphics, 600, true);
		prefs = game.getSharedPreferences(
				game.getString(R.string.preferences), Context.MODE_PRIVATE);
		helper = ((PhaseOutGame) game).parseHelper;
		scroller = new HelpScroller(game, 80, 48, false, true, 50f, 21.6f,
				59f, 35.3f);
		scroller.setColor(new float[]{.4f, .4f, .4f, 1});
		// Created once and reused by clickEmail and the two unlink methods. The link methods
		// create their own service from the same Retrofit instance.
		accountService = ((PhaseOutGame) game).getRetrofit().create(AccountService.class);
		
		// The three tabs share x and size and are 4.8 units apart vertically (38.9, 34.1, 29.3).
		// present draws the selected-tab highlight at these same centers, so they must change
		// together.
		menu = new RectButton(6, 45.5f, 10, 4.2f, Assets.blueButton, Assets.bluePushed);
		general = new RectButton(10.3f, 38.9f, 20.2f, 6, Assets.longTab,
				Assets.longTab);
		account = new RectButton(10.3f, 34.1f, 20.2f, 6, Assets.longTab,
				Assets.longTab);
		help = new RectButton(10.3f, 29.3f, 20.2f, 6, Assets.longTab,
				Assets.longTab);
		sound = new CircleButton(61, 32.5f, 3, Assets.circle, Assets.circle);
		push = new RectToggle(61, 18.5f, 11, 4.5f, Assets.smallBar,
				Assets.smallBar);
		// Three states map to game speeds 1 to 3 by subtracting one. For example, speed 2 gives
		// state 1, which presentGeneral draws blue with the label NORMAL.
		speed = new RectToggle(61, 25f, 12.5f, 4.5f, 3, Assets.smallBar,
				Assets.smallBar, Assets.smallBar, Assets.smallBar);
		speed.setRegions(3, Assets.smallBar, Assets.smallBar);
		speed.setState(game.getState().speed - 1);
		setLabel();
		// A missing key counts as enabled, so push notifications show ON until the user turns them
		// off.
		push.setState(prefs.getBoolean("push", true));
		// home and info are created only when offline play is enabled. Otherwise they stay null,
		// and updateGeneral and presentGeneral skip them.
		if (game.getResources().getBoolean(R.bool.offline_enabled)) {
			home = new RectToggle(61, 11.5f, 15, 4.5f, Assets.smallBar,
					Assets.smallBar);
			home.setState(prefs.getBoolean("home", true));
			info = new CircleButton(72, 11.5f, 1.6f, Assets.circle, Assets.circle);
		}
		// Email, Facebook and Twitter buttons start in the unlinked layout, centered at x 50 and
		// wide. Every place that sees a linked account moves the button to x 68 and narrows it to
		// 11.5, and unlinking restores these sizes.
		email = new RectButton(50, 28, 16, 4.5f, Assets.smallBar,
				Assets.smallBar);
		facebook = new RectButton(50, 20.5f, 25, 4.5f, Assets.bar, Assets.bar);
		twitter = new RectButton(50, 13, 25, 4.5f, Assets.bar, Assets.bar);
		password = new RectButton(36f, 5f, 22, 4.5f, Assets.bar, Assets.bar);
		logout = new RectButton(70, 5, 14, 4.5f, Assets.smallBar, Assets.smallBar);
		login = new RectButton(50, 22.5f, 14, 5, Assets.smallBar, Assets.smallBar);
		// The screen always opens on the general tab.
		onGeneral = true;
		// dismiss clears informing, so the next update resumes normal touch handling. Both the
		// popup itself and back() call it.
		infoScreen = new MessageSubScreen(this, batcher) {
			@Override
			public void dismiss() {
				Assets.playSound(Assets.click);
				informing = false;
			}
		}.dropShadow(true).setTitle("").setBody(game.getString(R.string.home_info)).setHeight(36).setWidth(54).setBodyPos(37.3f);
	}
	
	/**
	 * Loads the user at most once per screen and only while no user is held. A negative stored id
	 * means there is no signed-in user, and nothing happens. Otherwise the cached user is applied
	 * first so the buttons lay out at once, then a fresh copy is requested whose reply overwrites
	 * it.
	 */
	private void loadUser(){
		if(!userLoadProcessed && user == null){
			long id = User.getCurrentUserId(game);
			if(id >= 0){
				((PhaseOutGame) game).ui.loadStart();
				userLoadProcessed = true;
				// The cache may return null. The buttons then keep their unlinked layout until the
				// network reply arrives.
				user = User.getCachedCurrentUser(game);
				if(user != null){
					if(!TextUtils.isEmpty(user.getEmail())){
						email.set(68, email.getY());
						email.setDimensions(11.5f, email.getHeight());
					}
					if(!TextUtils.isEmpty(user.getFacebookId())){
						facebook.set(68, facebook.bounds.center.y);
						facebook.setDimensions(11.5f, 4f);
						facebook.setRegions(Assets.smallBar, Assets.smallBar);
					}
					if(!TextUtils.isEmpty(user.getTwitterId())){
						twitter.set(68, twitter.bounds.center.y);
						twitter.setDimensions(11.5f, 4f);
						twitter.setRegions(Assets.smallBar, Assets.smallBar);
					}
				}
				((PhaseOutGame) game).getRetrofit().create(UserService.class).meNoCache().enqueue(new Callback<User>() {
					@Override
					public void onResponse(Call<User> call, Response<User> response) {
						((PhaseOutGame) game).ui.loadFinish();
						// The reply may disagree with the cached user, so each button is set
						// explicitly to its linked or unlinked layout rather than only the linked
						// one.
						if(response.isSuccessful()){
							user = response.body();
							if(!TextUtils.isEmpty(user.getEmail())){
								email.set(68, email.getY());
								email.setDimensions(11.5f, email.getHeight());
							}	else{
								email.set(50, email.getY());
								email.setDimensions(16f, email.getHeight());
							}
							if(!TextUtils.isEmpty(user.getFacebookId())){
								facebook.set(68, facebook.bounds.center.y);
								facebook.setDimensions(11.5f, 4f);
								facebook.setRegions(Assets.smallBar, Assets.smallBar);
							} else{
								facebook.set(50, facebook.bounds.center.y);
								facebook.setDimensions(25f, 4.5f);
								facebook.setRegions(Assets.bar, Assets.bar);
							}
							if(!TextUtils.isEmpty(user.getTwitterId())){
								twitter.set(68, twitter.bounds.center.y);
								twitter.setDimensions(11.5f, 4f);
								twitter.setRegions(Assets.smallBar, Assets.smallBar);
							} else{
								twitter.set(50, twitter.bounds.center.y);
								twitter.setDimensions(25f, 4.5f);
								twitter.setRegions(Assets.bar, Assets.bar);
							}
						} else if(response.code() == 401){
							user = null;
						}
					}
					@Override
					public void onFailure(Call<User> call, Throwable t) {
						// On a transport failure, the cached user, if any, stays on screen.
						t.printStackTrace();
						((PhaseOutGame) game).ui.loadFinish();
					}
				});
			}
		}
	}
	
	/**
	 * Each frame, in this order: the popup short-circuit, a global pass over touches for back and
	 * tab switching, then the active tab's handler.
	 */
	@Override
	public void update(float deltaTime) {
		// Returning here leaves touchevents holding the previous frame's list, and no tab handler
		// runs while the popup is open.
		if (informing) {
			infoScreen.update(deltaTime);
			return;
		}
		// Stored in a field because the tab handlers iterate over the same list rather than
		// fetching it again.
		touchevents = game.getInput().getTouchEvents();
		for (int i = 0; i < touchevents.size(); i++) {
			TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			if (menu.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			} else if (!onGeneral && general.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				onGeneral = true;
				onHelp = false;
				onAccount = false;
			} else if (!onAccount && account.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				onAccount = true;
				onHelp = false;
				onGeneral = false;
			} else if (!onHelp && help.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				onHelp = true;
				onAccount = false;
				onGeneral = false;
			}
		}
		// Runs after the switch loop, so a tab chosen this frame receives the same events in the
		// same frame as its handler.
		if (onGeneral)
			updateGeneral(deltaTime);
		else if(onAccount)
			updateAccount(deltaTime);
		else if (onHelp)
			updateHelp(deltaTime);
	}
	
	/**
	 * Maps game speed 1, 2 and 3 to SLOW, NORMAL and FAST. Any other value leaves the previous
	 * label in place.
	 */
	public void setLabel(){
		switch (game.getState().speed) {
		case 1:
			label = "SLOW";
			break;
		case 2:
				label = "NORMAL";
				break;
		case 3:
				label = "FAST";
				break;
		default:
			break;
		}
	}
	
	/**
	 * One action per event through the else-if chain. Each toggle's state is read after isClicked
	 * and then persisted; apply() writes to disk asynchronously.
	 */
	public void updateGeneral(float deltaTime){
		for (int i = 0; i < touchevents.size(); i++) {
			TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			if (sound.isClicked(event, touchpoint)) {
				// Muting goes through game state. presentGeneral reads GameState.soundEnabled to
				// choose the icon.
				game.getState().toggleMute();
				Assets.playSound(Assets.click);
			} else if (push.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("push", push.getStateBool());
				editor.apply();
			}
			else if(home != null && home.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("home", home.getStateBool());
				editor.apply();
			}
			else if (speed.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// Converts the toggle's 0 to 2 state back to speed 1 to 3. For example, state 2
				// gives speed 3, and setLabel then shows FAST.
				game.getState().setSpeed(speed.getState() + 1);
				setLabel();
			}
			else if(info != null && info.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				// From the next frame, update routes to the popup and present draws it.
				informing = true;
			}
		}
	}
	
	/**
	 * The first account-tab frame triggers the user load. Touches are checked against the
	 * logged-out or logged-in button set depending on user at the time each event is handled.
	 */
	public void updateAccount(float deltaTime){
		if(!userLoadProcessed){
			loadUser();
		}
		for (int i = 0; i < touchevents.size(); i++) {
			TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			if(user == null){
				if(login.isClicked(event, touchpoint)){
					Assets.playSound(Assets.click);
					game.setScreen(new LoginScreen(game));
				}
			} else{
				if(password.isClicked(event, touchpoint)){
					Assets.playSound(Assets.click);
					clickPassword();
				}
				else if(email.isClicked(event, touchpoint)){
					Assets.playSound(Assets.click);
					clickEmail();
				}
				else if(logout.isClicked(event, touchpoint)){
					Assets.playSound(Assets.click);
					((PhaseOutGame) game).parseHelper.logOut();
					game.setScreen(new LoginScreen(game));
				}
				else if(facebook.isClicked(event, touchpoint)){
					Assets.playSound(Assets.click);
					// A non-empty Facebook id means the account is linked, so the same button
					// unlinks. Otherwise it starts linking. Twitter below follows the same rule.
					if(!TextUtils.isEmpty(user.getFacebookId())){
						unlinkFacebook();
					}
					else{
						linkFacebook();
					}
				}
				else if(twitter.isClicked(event, touchpoint)){
					Assets.playSound(Assets.click);
					if(!TextUtils.isEmpty(user.getTwitterId())){
						unlinkTwitter();
					}
					else{
						linkTwitter();
					}
				}
			}
		}
	}
	
	/**
	 * Chooses change or set depending on whether the user already has a password. When setting, a
	 * successful reply replaces user, so presentAccount switches the label from SET PASSWORD to
	 * CHANGE PASSWORD. Failures are ignored here.
	 */
	public void clickPassword(){
		if(user.hasPassword()){
			((PhaseOutGame) game).ui.changePassword();
		} else{
			((PhaseOutGame) game).ui.setPassword(new Callback<User>() {
				@Override
				public void onResponse(Call<User> call, Response<User> response) {
					if(response.isSuccessful()){
						user = response.body();
					}
				}
				@Override
				public void onFailure(Call<User> call, Throwable t) {
					
				}
			});
		}
	}
	
	/**
	 * With an email present, this removes it; forceLoad and forceLoadFinish bracket the request on
	 * every outcome. Without one, it asks for an address, and the callback moves the button to the
	 * linked layout.
	 */
	public void clickEmail(){
		if(!TextUtils.isEmpty(user.getEmail())){
			((PhaseOutGame) game).ui.forceLoad();
			accountService.removeEmail().enqueue(new Callback<User>() {
				@Override
				public void onResponse(Call<User> call, Response<User> response) {
					((PhaseOutGame) game).ui.forceLoadFinish();
					if(response.isSuccessful()){
						user = response.body();
						// The button moves back only when the returned user really has no email.
						if(TextUtils.isEmpty(user.getEmail())){
							email.set(50, email.getY());
							email.setDimensions(16f, email.getHeight());
						}
					} else{
						((PhaseOutGame) game).ui.networkError();
					}
				}
				@Override
				public void onFailure(Call<User> call, Throwable t) {
					t.printStackTrace();
					((PhaseOutGame) game).ui.forceLoadFinish();
					((PhaseOutGame) game).ui.networkError();
				}
			});
		} else{
			((PhaseOutGame) game).ui.setEmail(new Callback<User>() {
				@Override
				public void onResponse(Call<User> call, Response<User> response) {
					// The reply body replaces user, and the button takes the linked layout.
					user = response.body();
					email.set(68, email.getY());
					email.setDimensions(11.5f, email.getHeight());
				}
				@Override
				public void onFailure(Call<User> call, Throwable t) {
					
				}
			});
		}
	}
	
	/**
	 * Unlinks on the server. The button returns to the wide Facebook layout only if the returned
	 * user has no Facebook id. Non-success codes and transport failures both show a network error.
	 */
	public void unlinkFacebook(){
		((PhaseOutGame) game).ui.forceLoad();
		accountService.unlinkFacebook().enqueue(new Callback<User>() {
			@Override
			public void onResponse(Call<User> call, Response<User> response) {
				((PhaseOutGame) game).ui.forceLoadFinish();
				if(response.isSuccessful()){
					user = response.body();
					if(TextUtils.isEmpty(user.getFacebookId())){
						facebook.set(50, facebook.bounds.center.y);
						facebook.setDimensions(25f, 4.5f);
						facebook.setRegions(Assets.bar, Assets.bar);
					}
				} else{
					((PhaseOutGame) game).ui.networkError();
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
	
	/**
	 * The one-shot callback is registered before the login starts so the login result reaches it.
	 * The Facebook token is then sent to the server to link the account. forceLoadFinish runs on
	 * every end: success, HTTP error, transport failure, Facebook error or cancel.
	 */
	public void linkFacebook(){
		((PhaseOutGame) game).ui.forceLoad();
		((PhaseOutGame) game).registerOneShotFbCallback(new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				AccessToken token = result.getAccessToken();
				((PhaseOutGame) game).getRetrofit().create(AccountService.class).linkFacebook(token.getToken()).enqueue(
						new Callback<User>() {
					@Override
					public void onResponse(Call<User> call, Response<User> response) {
						((PhaseOutGame) game).ui.forceLoadFinish();
						if(response.isSuccessful()){
							user = response.body();
							if(!TextUtils.isEmpty(user.getFacebookId())){
								facebook.set(68, facebook.bounds.center.y);
								facebook.setDimensions(11.5f, 4f);
								facebook.setRegions(Assets.smallBar, Assets.smallBar);
							}
						} else {
							// 409 (Conflict) gets its own link error; other failures show the
							// generic network error.
							if(response.code() == 409){
								((PhaseOutGame) game).ui.linkError();
							}
							else{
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
			public void onError(FacebookException error) {
				error.printStackTrace();
				((PhaseOutGame) game).ui.forceLoadFinish();
				((PhaseOutGame) game).ui.networkError();
			}
			// A cancelled Facebook login ends the loading state without showing any error.
			@Override
			public void onCancel() {
				((PhaseOutGame) game).ui.forceLoadFinish();
			}
		});
		// The read permissions come from a string-array resource, so they can change without
		// touching this code.
		List<String> permissions = Arrays.asList(game.getResources().getStringArray(R.array.facebook_permissions));
		LoginManager.getInstance().logInWithReadPermissions(game, permissions);
	}
	
	public void unlinkTwitter(){
		((PhaseOutGame) game).ui.forceLoad();
		accountService.unlinkTwitter().enqueue(new Callback<User>() {
			@Override
			public void onResponse(Call<User> call, Response<User> response) {
				((PhaseOutGame) game).ui.forceLoadFinish();
				if(response.isSuccessful()){
					user = response.body();
					if(TextUtils.isEmpty(user.getTwitterId())){
						twitter.set(50, twitter.bounds.center.y);
						twitter.setDimensions(25f, 4.5f);
						twitter.setRegions(Assets.bar, Assets.bar);
					}
				} else{
					((PhaseOutGame) game).ui.networkError();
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
	
	/**
	 * Authorizes with Twitter, then sends the session's token and secret to the server to link the
	 * account. Server replies are handled as in linkFacebook, including the separate 409 case.
	 */
	public void linkTwitter(){
		((PhaseOutGame) game).ui.forceLoad();
		((PhaseOutGame) game).getTwitterAuthClient().authorize(game,
			new com.twitter.sdk.android.core.Callback<TwitterSession>() {
		    @Override
		    public void success(Result<TwitterSession> result) {
		    	TwitterAuthToken token = result.data.getAuthToken();
		    	((PhaseOutGame) game).getRetrofit().create(AccountService.class).linkTwitter(
		    			new AccountService.TwitterRequest(token.token, token.secret)).enqueue(
		    					new Callback<User>() {
			    			@Override
			    			public void onResponse(Call<User> call, Response<User> response) {
			    				((PhaseOutGame) game).ui.forceLoadFinish();
			    				if(response.isSuccessful()){
			    					user = response.body();
			    					if(!TextUtils.isEmpty(user.getTwitterId())){
			    						twitter.set(68, twitter.bounds.center.y);
			    						twitter.setDimensions(11.5f, 4f);
			    						twitter.setRegions(Assets.smallBar, Assets.smallBar);
			    					}
			    				}
			    				else{
			    					if(response.code() == 409){
			    						((PhaseOutGame) game).ui.linkError();
			    					}
			    					else{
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
		    	exception.printStackTrace();
		    	UIUtils.progress.dismiss();
		    	// A failure whose message contains "canceled" only dismisses the progress display.
		    	// Any other failure also shows a network error.
		    	if(!exception.getMessage().contains("canceled")){
		    		((PhaseOutGame) game).ui.networkError();
		    	}
		    }
		});
	}
	
	/**
	 * Every event is forwarded to the scroller in world coordinates, then the scroller advances
	 * once per frame.
	 */
	public void updateHelp(float deltaTime) {
		for (int i = 0; i < touchevents.size(); i++) {
			TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			scroller.dispatch(event, touchpoint, deltaTime);
		}
		scroller.update(deltaTime);
	}
	
	/**
	 * Draws in two batches. The settings atlas holds the background and the selected-tab
	 * highlight, and the button atlas holds the labels, back button and tab content. The general
	 * and account tabs end the second batch here. The help tab ends it inside presentHelp because
	 * the scroller draws between batches. The popup is drawn last, over everything.
	 */
	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		batcher.beginBatch(Assets.settings);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		// The highlight uses the tab centers from the constructor, drawn 6.2 units tall against
		// the button's 6.
		if(onGeneral)
			batcher.drawSprite(10.3f, 38.9f, 20.2f, 6.2f, Assets.longTab);
		else if(onAccount)
			batcher.drawSprite(10.3f, 34.1f, 20.2f, 6.2f, Assets.longTab);
		else if(onHelp)
			batcher.drawSprite(10.3f, 29.3f, 20.2f, 6.2f, Assets.longTab);
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "GENERAL", general.getX(),
				general.getY(), 2.2f, .4f, .4f, .4f, 1, 3);
		Assets.font.drawText(batcher, "ACCOUNT", account.getX(),
				account.getY(), 2.2f, .4f, .4f, .4f, 1, 3);
		Assets.font.drawText(batcher, "HELP", help
				.getX(), help.getY(), 2.2f, .4f, .4f, .4f, 1, 3);
		// The shadow is offset one unit down and left and scaled up slightly, so it shows around
		// the back button.
		batcher.drawSprite(menu.getX() - 1, menu.getY() - 1, menu.getWidth() * 1.07f,
				menu.getHeight() * 1.176f, Assets.shadow);
		batcher.drawSprite(menu.getX(), menu.getY(), menu.getWidth(),
				menu.getHeight(), menu.region);
		Assets.font.drawText(batcher, "BACK", menu.getX(), menu
				.getY(), menu.getHeight() * .5f, 3);
		
		if (onGeneral){
			presentGeneral();
			batcher.endBatch();
		}
		else if (onAccount){
			presentAccount();
			batcher.endBatch();
		}
		else if (onHelp){
			presentHelp();
		}
		if(informing){
			infoScreen.present(deltaTime);
		}
	}
	
	/**
	 * Runs inside the open button-atlas batch. Each control is drawn in its state color; while
	 * pressed, a dark sprite at alpha .2 is laid over it, as in presentAccount.
	 */
	public void presentGeneral(){
		batcher.drawSprite(50, 39.5f, 31, .3f, Assets.shadow, new float[]{1, 1, 1, .3f});
		Assets.font.drawText(batcher, "GENERAL SETTINGS", 50, 41,
				2.5f, .4f, .4f, .4f, 1, 3);
		Assets.font.drawText(batcher, "SOUND", 50, 32.5f,
				2, .4f, .4f, .4f, 1, 2);
		Assets.font.drawText(batcher, "GAME SPEED", 50, 25,
				2, .4f, .4f, .4f, 1, 2);
		Assets.font.drawText(batcher, "PUSH NOTIFICATIONS", 50, 18.5f,
				2, .4f, .4f, .4f, 1, 2);
		// Enabled sound draws a green circle with both the speaker and wave icons. Muted sound
		// draws a grey circle with only the speaker.
		if (GameState.soundEnabled) {
			batcher.drawSprite(sound.getX(), sound.getY(), sound.getWidth(),
					sound.getHeight(), sound.region, new float[]{
						Colors.GREEN2[0], Colors.GREEN2[1],
						Colors.GREEN2[2], 1});
			batcher.drawSprite(sound.getX() - .15f * sound.getWidth(),
					sound.getY(), 2.75f, 4.07f, Assets.speaker);
			batcher.drawSprite(sound.getX() + .2f * sound.getWidth(),
					sound.getY(), 1.8700001f, 3, Assets.sound);
		} else {
			batcher.drawSprite(sound.getX(), sound.getY(),
					sound.getWidth(), sound.getHeight(), sound.region,
					new float[] { .7f, .7f, .7f, 1f });
			batcher.drawSprite(sound.getX() - .15f * sound.getWidth(),
					sound.getY(), 2.75f, 4.07f, Assets.speaker);
		}
		if (sound.isPressed)
			batcher.drawSprite(sound.getX(), sound.getY(),
					sound.getWidth(), sound.getHeight(), sound.region,
					new float[] { .1f, .1f, .1f, .2f });
		if (!push.getStateBool()) {
			batcher.drawSprite(push.getX(), push.getY(),
					push.getWidth(), push.getHeight(), push.region, new float[] { .7f,
							.7f, .7f, 1f });
			Assets.font.drawText(batcher, "OFF",
					push.getX(), push.getY(), push.getHeight() * .5f, 3);
		} else {
			batcher.drawSprite(push.getX(), push.getY(),
					push.getWidth(), push.getHeight(), push.region, new float[] {
						Colors.GREEN2[0], Colors.GREEN2[1],
						Colors.GREEN2[2], 1 });
			Assets.font.drawText(batcher, "ON",
					push.getX(), push.getY(), push.getHeight() * .5f, 0.4f, 3);
		}
		if (push.isPressed)
			batcher.drawSprite(push.getX(), push.getY(),
					push.getWidth(), push.getHeight(), push.region, new float[] { .1f,
							.1f, .1f, .2f });
		// State false shows a green GAME LIST, and true shows a blue MAIN MENU. The preference
		// defaults to true.
		if(home != null){
			Assets.font.drawText(batcher, "HOME SCREEN", 50, 11.5f, 2, .4f, .4f, .4f, 1, 2);
			if (!home.getStateBool()) {
				batcher.drawSprite(home.getX(), home.getY(),
						home.getWidth(), home.getHeight(), home.region, new float[] {
							Colors.GREEN2[0], Colors.GREEN2[1],
							Colors.GREEN2[2], 1 });
				Assets.font.drawText(batcher, "GAME LIST", home.getX(),
						home.getY(), home.getHeight() * .45f, 3);
			} else {
				batcher.drawSprite(home.getX(), home.getY(),
						home.getWidth(), home.getHeight(), home.region, new float[] { Colors.BLUE2[0],
								Colors.BLUE2[1], Colors.BLUE2[2], 1 });
				Assets.font.drawText(batcher, "MAIN MENU",
						home.getX(), home.getY(), home.getHeight() * .45f, 3);
			}
			if (home.isPressed)
				batcher.drawSprite(home.getX(), home.getY(),
						home.getWidth(), home.getHeight(), home.region, new float[] { .1f,
								.1f, .1f, .2f });
		}
		// Speed state 0, 1 and 2 map to red, blue and green. For example, speed 1 gives state 0,
		// drawn red with SLOW.
		float[] color = null;
		if (speed.getState() == 0) {
			color = Colors.RED2;

		} else if (speed.getState() == 1) {
			color = Colors.BLUE2;
		}

		else if (speed.getState() == 2) {
			color = Colors.GREEN2;
		}
		batcher.drawSprite(speed.getX(), speed.getY(), speed.getWidth(),
				speed.getHeight(), speed.region, new float[] { color[0], color[1],
						color[2], 1 });
		Assets.font.drawText(batcher, label, speed.getX(),
				speed.getY(), speed.getHeight() * .45f, 3);
		if (speed.isPressed)
			batcher.drawSprite(speed.getX(), speed.getY(), speed.getWidth(),
					speed.getHeight(), speed.region, new float[] { .1f, .1f, .1f, .2f });
		if(info != null){
			batcher.drawSprite(info.getX(), info.getY(), info.getWidth(),
					info.getHeight(), info.region, new float[] { .7f, .7f, .7f, 1 });
			Assets.font.drawText(batcher, "?", info.getX(),
					info.getY() - .17f, info.getHeight() * .8f, 3);
			if (info.isPressed)
				batcher.drawSprite(info.getX(), info.getY(), info.getWidth(),
						info.getHeight(), info.region, new float[] { .1f, .1f, .1f, .2f });
		}
	}
	
	/**
	 * Without a user, only the not-logged-in message and the login button are drawn. With one, the
	 * username, password, email, Facebook, Twitter and logout rows are drawn. The button wording
	 * follows the user's fields, so it updates as soon as a callback replaces user.
	 */
	public void presentAccount(){
		batcher.drawSprite(50, 39.5f, 31, .3f, Assets.shadow, new float[]{1, 1, 1, .3f});
		Assets.font.drawText(batcher, "ACCOUNT SETTINGS", 50, 41,
				2.5f, .4f, .4f, .4f, 1, 3);
		if (user == null) {
			Assets.font.wrapText(batcher,
					"YOU ARE NOT CURRENTLY LOGGED INTO AN ACCOUNT",
					50, 32, 1.8f, 45, .4f, .4f, .4f, 1, 3);
			batcher.drawSprite(login.getX(), login.getY(), login.getWidth(),
					login.getHeight(), login.region, new float[] { .7f, .7f, .7f, 1f });
			Assets.font.drawText(batcher, "LOG IN", login.getX(),
					login.getY(), login.getHeight() * .5f, 0.4f, 3);
			if (login.isPressed)
				batcher.drawSprite(login.getX(), login.getY(), login.getWidth(),
						login.getHeight(), login.region, new float[] { .1f, .1f, .1f, .2f });
		} else{
			// Four divider lines, 7.5 units apart, at y 31.75, 24.25, 16.75 and 9.25, separate the
			// account rows.
			for(int i = 0; i < 4; i++)
				batcher.drawSprite(50, 31.75f - (i * 7.5f), 54, .3f, Assets.shadow,
						new float[]{1, 1, 1, .3f});
			Assets.font.drawText(batcher, "USERNAME:", 48.5f, 35,
					2, .4f, .4f, .4f, 1, 2);
			Assets.font.drawText(batcher, user.getUserName(), 51.5f, 35,
					2.35f, .4f, .4f, .4f, 1, 1);
			if(user.hasPassword()){
				batcher.drawSprite(password.getX(), password.getY(), password.getWidth(),
						password.getHeight(), password.region, new float[] { .7f, .7f, .7f, 1f });
				Assets.font.drawText(batcher, "CHANGE PASSWORD", password.getX(),
						password.getY(), password.getHeight() * .45f, 3);
			}
			else{
				batcher.drawSprite(password.getX(), password.getY(), password.getWidth(),
						password.getHeight(), password.region, new float[] { Colors.GREEN2[0],
								Colors.GREEN2[1], Colors.GREEN2[2], 1});
				Assets.font.drawText(batcher, "SET PASSWORD", password.getX(),
						password.getY(), password.getHeight() * .45f, 3);
			}
			if (password.isPressed)
				batcher.drawSprite(password.getX(), password.getY(), password.getWidth(),
						password.getHeight(), password.region, new float[] { .1f, .1f, .1f, .2f });
			batcher.drawSprite(logout.getX(), logout.getY(), logout.getWidth(),
					logout.getHeight(), logout.region, new float[] { .7f, .7f, .7f, 1f });
			Assets.font.drawText(batcher, "LOG OUT", logout.getX(),
					logout.getY(), logout.getHeight() * .5f, 3);
			if (logout.isPressed)
				batcher.drawSprite(logout.getX(), logout.getY(), logout.getWidth(),
						logout.getHeight(), logout.region, new float[] { .1f, .1f, .1f, .2f });
			// A linked email is shown upper-cased at x 30 next to a grey REMOVE button. Otherwise
			// a green ADD EMAIL button fills the row.
			if(!TextUtils.isEmpty(user.getEmail())){
				Assets.font.drawText(batcher, user.getEmail().toUpperCase(),
						30, 28, 1.8f, .4f, .4f, .4f, 1, 1);
				batcher.drawSprite(email.getX(), email.getY(), email.getWidth(),
						email.getHeight(), email.region, new float[] { .7f, .7f, .7f, 1f });
				Assets.font.drawText(batcher, "REMOVE", email.getX(),
						email.getY(), email.getHeight() * .45f, 3);
			} else{
				batcher.drawSprite(email.getX(), email.getY(), email.getWidth(),
						email.getHeight(), email.region, new float[] { Colors.GREEN2[0],
								Colors.GREEN2[1], Colors.GREEN2[2], 1});
				Assets.font.drawText(batcher, "ADD EMAIL", email.getX(),
						email.getY(), email.getHeight() * .45f, 3);
			}
			if (email.isPressed)
				batcher.drawSprite(email.getX(), email.getY(), email.getWidth(),
						email.getHeight(), email.region, new float[] { .1f, .1f, .1f, .2f });
			
			// The Facebook icon tile is drawn at x 25 whether or not the account is linked. Only
			// the name text and the button change.
			batcher.drawSprite(25, facebook.getY(), 5, 5,
					Assets.smallBar, new float[]{Colors.FACEBOOK[0],
						Colors.FACEBOOK[1], Colors.FACEBOOK[2], 1});
			batcher.drawSprite(25.7f, facebook.getY(), 1.63f, 3.5f, Assets.facebook);
			if(!TextUtils.isEmpty(user.getFacebookId())){
				Assets.font.drawText(batcher, user.getFacebookName(), 33, facebook.getY(),
						1.8f, .4f, .4f, .4f, 1, 1);
				batcher.drawSprite(facebook.getX(), facebook.getY(), facebook.getWidth(),
						facebook.getHeight(), facebook.region, new float[] { .7f, .7f, .7f, 1f });
				Assets.font.drawText(batcher, "UNLINK", facebook.getX(),
						facebook.getY(), facebook.getHeight() * .5f, 3);
			} else{
				batcher.drawSprite(facebook.getX(), facebook.getY(), facebook.getWidth(),
						facebook.getHeight(), facebook.region, new float[] { Colors.FACEBOOK[0],
								Colors.FACEBOOK[1], Colors.FACEBOOK[2], 1});
				Assets.font.drawText(batcher, "LINK TO FACEBOOK", facebook.getX(),
						facebook.getY(), facebook.getHeight() * .45f, 3);
			}
			if (facebook.isPressed)
				batcher.drawSprite(facebook.getX(), facebook.getY(), facebook.getWidth(),
						facebook.getHeight(), facebook.region, new float[] { .1f, .1f, .1f, .2f });
			
			batcher.drawSprite(25, twitter.getY(), 5, 5,
					Assets.smallBar, new float[]{Colors.TWITTER[0],
						Colors.TWITTER[1], Colors.TWITTER[2], 1});
			batcher.drawSprite(25, twitter.getY(), 3, 3.8f, 90, Assets.twitter);
			// A linked Twitter account shows its name with a leading @ next to a grey UNLINK
			// button.
			if(!TextUtils.isEmpty(user.getTwitterId())){
				Assets.font.drawText(batcher, "@" + user.getTwitterName(), 33, twitter.getY(),
						1.8f, .4f, .4f, .4f, 1, 1);
				batcher.drawSprite(twitter.getX(), twitter.getY(), twitter.getWidth(),
						twitter.getHeight(), twitter.region, new float[] { .7f, .7f, .7f, 1f });
				Assets.font.drawText(batcher, "UNLINK", twitter.getX(),
						twitter.getY(), twitter.getHeight() * .5f, 3);
			} else{
				batcher.drawSprite(twitter.getX(), twitter.getY(), twitter.getWidth(),
						twitter.getHeight(), twitter.region, new float[] { Colors.TWITTER[0],
								Colors.TWITTER[1], Colors.TWITTER[2], 1});
				Assets.font.drawText(batcher, "LINK TO TWITTER", twitter.getX(),
						twitter.getY(), twitter.getHeight() * .45f, 3);
			}
			if (twitter.isPressed)
				batcher.drawSprite(twitter.getX(), twitter.getY(), twitter.getWidth(),
						twitter.getHeight(), twitter.region, new float[] { .1f, .1f, .1f, .2f });
		}
	}
	
	/**
	 * Must be called with the button batch open, and it ends that batch itself so the scroller can
	 * draw. It then switches to additive blending for the fade strips from the glow atlas; the top
	 * strip is drawn at 180 degrees. Finally it restores the standard alpha blending set in
	 * resume, which later drawing relies on.
	 */
	public void presentHelp() {
		GL10 gl = graphics.getGL();
		batcher.drawSprite(50, 40.5f, 12, .3f, Assets.shadow, new float[]{1, 1, 1, .3f});
		Assets.font.drawText(batcher, "RULES", 50, 42,
				2.5f, .4f, .4f, .4f, 1, 3);
		batcher.endBatch();
		scroller.present();
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		batcher.beginBatch(Assets.glowAtlas);
		batcher.drawSprite(50, 5.8f, 58, 5, Assets.fade);
		batcher.drawSprite(50, 37.6f, 59, 5, 180f, Assets.fade);
		batcher.endBatch();
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	@Override
	public void pause() {

	}
	
	/**
	 * Rebuilds the GL state on each resume: the full-screen viewport, an 80 by 48 orthographic
	 * projection matching the camera, texturing, and standard alpha blending. It also reloads the
	 * settings assets if they are not loaded.
	 */
	@Override
	public void resume() {
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, 80, 0, 48, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		if(Assets.settings == null){
			Assets.loadSettings(game);
		}
	}

	@Override
	public void dispose() {

	}
	
	/**
	 * An open popup is dismissed and the screen stays. Otherwise it leaves for the logged-in
	 * screen when online is set, or the main menu. It always returns true.
	 */
	@Override
	public boolean back() {
		if (informing) {
			infoScreen.dismiss();
			return true;
		}
		if (online)
			game.setScreen(new LoggedInScreen(game));
		else
			game.setScreen(new MainMenuScreen(game));
		return true;
	}
}

/*
 * Lets the player pick a Facebook friend to challenge. Two background threads load friends and
 * invitable friends into one shared list, and update() hands that list to the FriendScroller once
 * both paging chains report done. Picking a row calls selectPlayer, which opens a confirm dialog.
 * Confirming looks the friend up on the game server and either adds them to the CreateGameScreen
 * and returns there, or, on a 404, offers a Facebook game request invite. Three dialog flags make
 * update(), present() and back() defer to whichever dialog is open, while a letter column jumps
 * the list and a search bar filters it.
 */
package com.bridetia.phaseout.online.screens;

import android.os.Bundle;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.UserService;
import com.bridetia.phaseout.online.subscreens.ConfirmScreen;
import com.bridetia.phaseout.online.subscreens.MessageSubScreen;
import com.bridetia.phaseout.online.ui.FriendScroller;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FacebookSelectScreen extends Screen {

	/**
	 * Modal flags: while one is set, update() feeds only that dialog and present() draws it over
	 * the list, and back() clears the first one set.
	 */
	boolean challenging, inviting, successful;
	/**
	 * Facebook id of the friend chosen in selectPlayer. It is kept through the server lookup so
	 * the invite dialog can reuse it, and cleared when a dialog is cancelled or the invite is
	 * sent.
	 */
	String selectID;

	Graphics graphics;
	Vector2 touchpoint;
	Camera2D converter;
	public SpriteBatcher batcher;
	float stateTime;
	CreateGameScreen screen;
	MessageSubScreen successScreen;
	ConfirmScreen challengeScreen, inviteScreen;
	String title;
	Button2 search, clear, inviteButton;
	FriendScroller scroller;
	List<JSONObject> friends;
	Rectangle letterBounds;
	/**
	 * Centre y of the top letter in the index column. Each further letter sits one letterBounds
	 * height (1.57) lower, so the 27th is at 41.8 - 26 * 1.57 = 0.98.
	 */
	float startY = 41.8f;

	public FacebookSelectScreen(Game game, CreateGameScreen screen) {
		super(game);
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, 80f, 48f);
		batcher = new SpriteBatcher(graphics, 500, true);
		this.screen = screen;

		scroller = new FriendScroller(game, 80f, 48f, false, true, 40f, 21.5f, 80f, 43f, this);

		friends = new ArrayList<>();

		// Reused as a moving hit box and as the draw position for the letter column; its centre y
		// is reset to startY before each walk down the column.
		letterBounds = new Rectangle(77.5f, startY, 2.5f, 1.57f);

		search = new RectButton(65f, 45.5f, 11f, 3.8f, Assets.smallBar, Assets.smallBar);
		// Sits on the divider row just under the header, where present() draws the search banner.
		clear = new RectButton(60f, 43f - scroller.divHeight / 2, 11f, 3.5f, Assets.smallBar, Assets.smallBar);
		inviteButton = new RectButton(40f, 24f, 25f, 5.5f, Assets.smallBar, Assets.smallBar);
		title = "FRIENDS";

		// Confirming leaves selectID set because getUser may open the invite dialog, which needs
		// the same id.
		challengeScreen = new ConfirmScreen(this, batcher) {

			public void confirm() {
				Assets.playSound(Assets.click);
				getUser(selectID);
				challenging = false;
			}

			public void cancel() {
				Assets.playSound(Assets.click);
				challenging = false;
				selectID = null;
			}
		}.setTitle("").setBody("DO YOU WANT TO CHALLENGE THIS PLAYER?").setOkLabel("YES").dropShadow(true)
		.setBodyPos(34f).setHeight(27f).setWidth(41f).setBodySize(2.7f).setTitleSize(3f);

		inviteScreen = new ConfirmScreen(this, batcher) {
			@Override
			public void confirm() {
				Assets.playSound(Assets.click);
				// The invite dialog is shown on the Android UI thread. selectID is cleared inside
				// the Runnable, after sendInvite has read it, because clearing it here could run
				// first and send an invite with no recipient.
				game.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendInvite(selectID);
						selectID = null;
					}
				});
				inviting = false;
			}

			@Override
			public void cancel() {
				Assets.playSound(Assets.click);
				inviting = false;
				selectID = null;
			}
		}.setTitle("")
		.setBody("IT LOOKS LIKE THEY DON'T HAVE A PHASE OUT ACCOUNT! WOULD YOU LIKE TO INVITE THEM TO REGISTER?")
		.dropShadow(true).setBodyPos(36f).setHeight(29f).setWidth(48f).setTitleSize(3f).setOkLabel("INVITE")
		.setCancelLabel("NO THANKS").sizeCancelButton(18.5f, 5f);

		successScreen = new MessageSubScreen(this, batcher) {
			@Override
			public void dismiss() {
				Assets.playSound(Assets.click);
				successful = false;
			}	
		}.setTitle("INIVITE SENT!").setBody("YOUR INVITATION HAS BEEN SENT SUCCESSFULLY!").dropShadow(true)
		.setBodyPos(31f).setHeight(28f).setWidth(44f).setTitleSize(3f);

		// Each request runs on its own thread and ends its chain by bumping completedRequests
		// once, on success or error.
		getFriends();
		getInvitableFriends();
	}

	List<InputEvents.TouchEvent> touchevents;
	@Override
	public void update(float deltaTime) {
		stateTime += deltaTime;

		// Two completions, one per request chain, mean the shared friends list is filled; the
		// initialized check keeps this from running again.
		if (!scroller.initialized && completedRequests >= 2)
			scroller.initialize(friends);

		// An open dialog takes all input, so the list below does not scroll or update until it
		// closes.
		if (challenging) {
			challengeScreen.update(deltaTime);
			return;
		} else if (inviting) {
			inviteScreen.update(deltaTime);
			return;
		} else if (successful) {
			successScreen.update(deltaTime);
			return;
		}
		touchevents = game.getInput().getTouchEvents();
		for (int eventNo = 0; eventNo < touchevents.size(); eventNo++) {
			InputEvents.TouchEvent event = touchevents.get(eventNo);

			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);

			// Search needs a loaded, non-empty list; the invite button is live only when the
			// loaded list is empty.
			if ((scroller.initialized && !scroller.empty) && search.isClicked(event, touchpoint)) {
				// LAUNCH SEARCH PROMPT
				Assets.playSound(Assets.click);
				((PhaseOutGame)game).ui.searchFriends(scroller);
			} else if (scroller.onSearch && clear.isClicked(event, touchpoint)) {
				// CLEAR SEARCH
				Assets.playSound(Assets.click);
				scroller.clearSearch();
			} else if (scroller.initialized && scroller.empty && inviteButton.isClicked(event, touchpoint)) {
				// SEND INVITATION
				Assets.playSound(Assets.click);
				game.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// No recipient is passed, so the request dialog opens without a
						// preselected friend.
						sendInvite(null);
					}
				});
			}

			// Hit-test the 27 letter rows from the top down; row i maps to goTo(i), matching the A
			// to Z then # order drawn in present().
			letterBounds.set(letterBounds.center.x, startY);
			for (int i = 0; i < 27; i++) {
				if (OverlapTester.pointInRectangle(letterBounds, touchpoint)) {
					scroller.goTo(i);
					break;
				}
				letterBounds.set(letterBounds.center.x, letterBounds.center.y - letterBounds.height);
			}

			// Touches left of the letter column go to the scroller. Only the x edge is compared,
			// so the y position the loop leaves in letterBounds does not matter.
			if (scroller.initialized && touchpoint.x < letterBounds.lowerLeft.x)
				scroller.dispatch(event, touchpoint, deltaTime);

		}
		if (scroller.initialized)
			scroller.update(deltaTime);
	}

	public void getFriends() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Asks for up to 500 friends per page. A next-page link continues the chain in
				// executeFriendPaging, and only the end of the chain or an error counts as
				// complete.
				GraphRequest request = GraphRequest.newMyFriendsRequest(
						AccessToken.getCurrentAccessToken(),
						new GraphRequest.GraphJSONArrayCallback() {
							@Override
							public void onCompleted(
									JSONArray allFriends,
									GraphResponse response) {
								if (response.getError() != null) {
									((PhaseOutGame)game).ui.communicationError();
									onRequestComplete();
								} else {
									addFriends(allFriends);
									GraphRequest nextRequest = response
										.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
									if (nextRequest != null) {
										executeFriendPaging(nextRequest);
									} else {
										onRequestComplete();
									}
								}
							}
						});
				Bundle params = new Bundle();
				params.putInt("limit", 500);
				request.setParameters(params);
				// executeAndWait blocks this worker thread, so the request and its whole paging
				// chain run off the game loop.
				request.executeAndWait();
			}
		});
		t.start();
	}

	public void getInvitableFriends() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				GraphRequest request = new GraphRequest(
						AccessToken.getCurrentAccessToken(),
						"me/invitable_friends",
						null,
						null,
						new GraphRequest.Callback() {
							@Override
							public void onCompleted(
									GraphResponse response) {
								// An error here still counts as complete, but without the
								// communication error the friends request shows, so the list can
								// still load with friends alone.
								if (response.getError() != null) {
									onRequestComplete();
								} else {
									JSONArray allFriends = null;
									JSONObject responseObject = response.getJSONObject();
									// A missing body or missing data field leaves null, which
									// addFriends skips.
									if (responseObject != null)
										allFriends = responseObject.optJSONArray("data");
									addFriends(allFriends);
									GraphRequest nextRequest = response
										.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
									if (nextRequest != null) {
										executeFriendPaging(nextRequest);
									} else {
										onRequestComplete();
									}
								}
							}
						});
				Bundle params = new Bundle();
				params.putInt("limit", 500);
				request.setParameters(params);
				request.executeAndWait();
			}
		});
		t.start();
	}

	/**
	 * Runs a next-page request synchronously and, from its callback, recurses into the following
	 * page, so n pages nest n calls on the calling thread. Completion is counted once, at the last
	 * page or the first error.
	 */
	private void executeFriendPaging(GraphRequest request) {
		request.setCallback(new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (response.getError() != null) {
					((PhaseOutGame)game).ui.communicationError();
					onRequestComplete();
				} else {
					JSONArray friends;
					// A page without a body or data array adds nothing but still follows its next
					// link.
					if (response.getJSONObject() != null && (friends = response.getJSONObject().optJSONArray("data")) != null) {
						addFriends(friends);
					}
					GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
					if (nextRequest != null) {
						executeFriendPaging(nextRequest);
					} else {
						onRequestComplete();
					}
				}
			}
		});
		Bundle params = new Bundle();
		params.putInt("limit", 500);
		request.setParameters(params);
		request.executeAndWait();	
	}
	
	/**
	 * Volatile because the request threads write it while update() reads it on the game loop; the
	 * increment itself is synchronized.
	 */
	private volatile int completedRequests;
	// update() fills the scroller once both the friends and the invitable friends requests are done
	private synchronized void onRequestComplete() {
		completedRequests++;
	}

	/**
	 * Synchronized because both request threads append to the same list. Entries that are not JSON
	 * objects are logged and skipped.
	 */
	public synchronized void addFriends(JSONArray list) {
		if (list != null){
			for (int i = 0; i < list.length(); i++) {
				try {
					friends.add(list.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called by the FriendScroller when a row is picked; only the first name goes into the dialog
	 * body, upper-cased.
	 */
	public void selectPlayer(String userId, String firstName, String lastName) {
		this.selectID = userId;
		challengeScreen.setBody("DO YOU WANT TO CHALLENGE " + firstName.toUpperCase() + "?");
		challenging = true;
	}

	/**
	 * Looks the Facebook id up on the game server. A found user joins the CreateGameScreen, which
	 * is then posted back. A 404 means no account and opens the invite dialog with selectID still
	 * set. Any other status, or a failure, shows a network error, and the loading indicator is
	 * cleared first in every case.
	 */
	public void getUser(String facebookId) {
		((PhaseOutGame)game).ui.loadStart();
		((PhaseOutGame)game).getRetrofit().create(UserService.class).getByFacebook(facebookId).enqueue(new Callback<User>() {
			@Override
			public void onResponse(Call<User> call, Response<User> response) {
				((PhaseOutGame) game).ui.loadFinish();
				if (response.isSuccessful()) {
					User user = response.body();
					screen.addPlayer(user);
					game.postScreen(screen);
				} else if (response.code() == 404) {
					inviting = true;
				} else {
					((PhaseOutGame)game).ui.networkError();
				}
			}
			@Override
			public void onFailure(Call<User> call, Throwable t) {
				t.printStackTrace();
				((PhaseOutGame)game).ui.loadFinish();
				((PhaseOutGame)game).ui.networkError();
			}
		});
	}

	/**
	 * With an id, the game request targets that one friend; with null it has no recipients. Both
	 * callers run it on the UI thread.
	 */
	public void sendInvite(String id) {
		GameRequestDialog requestDialog = new GameRequestDialog(game);
		GameRequestContent.Builder requestBuilder = new GameRequestContent.Builder()
			.setMessage("Come play Phase Out with me!");
		if (id != null) {
			List<String> recipient = new ArrayList<String>();
			recipient.add(id);
			requestBuilder.setRecipients(recipient);
		}
		GameRequestContent gameRequestContent = requestBuilder.build();
		requestDialog.show(gameRequestContent);
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// Draw order: background, then the list or a spinner, then the header and buttons, then
		// any open dialog on top.
		batcher.beginBatch(Assets.blackBg);
		batcher.drawSprite(40f, 24f, 80f, 48f, Assets.bgRegion);
		batcher.endBatch();

		if (scroller.initialized)
			scroller.present();
		else {
			// Additive blending for the glow spinner, restored to normal alpha blending
			// afterwards; drawing the sprite twice adds its brightness twice.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			batcher.beginBatch(Assets.glowAtlas);
			int rotation = (int)(stateTime * 350);
			// Snaps rotation to 30 degree steps so the spinner ticks: at stateTime 0.5, 175
			// becomes 150.
			rotation = (rotation / 30) * 30;
			batcher.drawSprite(40f, 22f, 5f, 5f, -rotation, Assets.load);
			batcher.drawSprite(40f, 22f, 5f, 5f, -rotation, Assets.load);
			batcher.endBatch();
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}

		batcher.beginBatch(Assets.buttonAtlas);
		if (scroller.initialized && scroller.empty) {
			batcher.drawSprite(inviteButton.getX(), inviteButton.getY(), inviteButton.getWidth(), inviteButton.getHeight(), inviteButton.region, new float[] {scroller.tileColor[0], scroller.tileColor[1], scroller.tileColor[2], scroller.tileColor[3]});
			Assets.font.drawText(batcher, "INVITE FRIENDS", inviteButton.getX(), inviteButton.getY(), inviteButton.getHeight() * 0.4f, .5f, .5f, .5f, 1f, 3);
			// A pressed button gets a translucent dark overlay.
			if (inviteButton.isPressed)
				batcher.drawSprite(inviteButton.getX(), inviteButton.getY(), inviteButton.getWidth(), inviteButton.getHeight(), inviteButton.region, new float[] {.1f, .1f, .1f, .3f});
		}
		batcher.drawSprite(40f, 45.5f, 90f, 5.5f, Assets.bar, new float[] {.38f, .38f, .38f, 1f});
		Assets.font.drawText(batcher, title, 40f, 45.5f, 3f, 3);
		batcher.drawSprite(search.getX(), search.getY(), search.getWidth(), search.getHeight(), search.region, new float[] {scroller.tileColor[0], scroller.tileColor[1], scroller.tileColor[2], scroller.tileColor[3]});
		Assets.font.drawText(batcher, "SEARCH", search.getX(), search.getY(), search.getHeight() * .5f, .5f, .5f, .5f, 1f, 3);
		if (search.isPressed)
			batcher.drawSprite(search.getX(), search.getY(), search.getWidth(), search.getHeight(), search.region, new float[] {.1f, .1f, .1f, .3f});

		// While a search is active, its banner and clear button replace the letter column.
		if (scroller.onSearch) {
			batcher.drawSprite(40f, clear.getY(), 90f, scroller.divHeight * 1.2f, Assets.bar, new float[] {scroller.divColor[0], scroller.divColor[1], scroller.divColor[2], scroller.divColor[3]});
			Assets.font.drawText(batcher, "SEARCH: \"" + scroller.search + "\"", 4, clear.getY(), scroller.divHeight * .5f, 1);
			batcher.drawSprite(clear.getX(), clear.getY(), clear.getWidth(), clear.getHeight(), clear.region, new float[] {.45f, .45f, .45f, 1f});
			Assets.font.drawText(batcher, "CLEAR", clear.getX(), clear.getY(), clear.getHeight() * .5f, 3);
			if (clear.isPressed)
				batcher.drawSprite(clear.getX(), clear.getY(), clear.getWidth(), clear.getHeight(), clear.region, new float[] {.1f, .1f, .1f, .3f});
		} else {
			batcher.drawSprite(letterBounds.center.x, 21.5f, 43f, 3.5f, 90f, Assets.bar, new float[] {.1f, .1f, .1f, .9f});
			letterBounds.set(letterBounds.center.x, startY);
			char c = 65;
			for (int i = 0; i < 27; i++) {
				Assets.font.drawText(batcher, "" + c, letterBounds.center.x, letterBounds.center.y, letterBounds.height * .85f, 3);

				c++;
				// After 'Z' the increment gives '[', which is replaced with '#', so the 27 rows
				// read A to Z then #.
				if (c == '[')
					c = '#';
				letterBounds.set(letterBounds.center.x, letterBounds.center.y - letterBounds.height);
			}	
		}
		batcher.endBatch();

		if (challenging)
			challengeScreen.present(deltaTime);
		if (inviting)
			inviteScreen.present(deltaTime);
		if (successful)
			successScreen.present(deltaTime);
	}

	@Override
	public void resume() {
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// World units of 80 by 48 match the Camera2D that converts touches.
		gl.glOrthof(0, 80f, 0, 48f, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		scroller.resume();
	}

	@Override
	public void pause() {

	}

	@Override
	public void dispose() {
		scroller.destroy();
	}

	@Override
	public boolean back() {
		// Back closes the open dialog as if cancelled; with none open, it returns to the
		// CreateGameScreen.
		if (challenging) {
			challengeScreen.cancel();
			return true;
		} else if (inviting) {
			inviteScreen.cancel();
			return true;
		} else if (successful) {
			successScreen.dismiss();
			return true;
		}
		game.setScreen(screen);
		return true;
	}

}

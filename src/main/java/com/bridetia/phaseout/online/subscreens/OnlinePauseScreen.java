/*
 * Extends the pause menu for online games with a RESIGN button and two modal layers: a resign
 * confirmation, and a message shown when the server refuses the resignation. The confirming and
 * error flags decide which layer owns update and present; confirming is checked first, and only
 * when both are false does the base pause menu handle input. Confirming sends the resign request;
 * a successful response caches the result and moves to the stats screen, going through the game's
 * ad screen when one exists.
 */
package com.bridetia.phaseout.online.subscreens;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.PauseScreen;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.phaseout.online.screens.AdScreen;
import com.bridetia.phaseout.online.screens.OnlineGameScreen;
import com.bridetia.phaseout.online.screens.OnlineStatsScreen;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlinePauseScreen extends PauseScreen {

	Button2 resign;
	ConfirmScreen confirm;
	/**
	 * When confirming is true the resign dialog is up; when error is true the refusal message is
	 * up. Only a non-2xx resign response turns error on.
	 */
	public boolean confirming, error;
	AdScreen ad;
	MessageSubScreen errorMessage;

	public OnlinePauseScreen(Screen screen, SpriteBatcher batcher) {
		super(screen, batcher);
		quitLabel = "MENU";
		resign = new RectButton(52, 2.5f, 15, 5, Assets.blueButton, Assets.bluePushed);
		// The inherited rules button moves to x 30 to make room for resign at x 52 on the same
		// bottom row.
		rules.set(30, 2.5f);
		// gameScreen is captured by the anonymous confirm class to read the game id at confirm
		// time; the cast requires the parent to be an OnlineGameScreen.
		OnlineGameScreen gameScreen = (OnlineGameScreen)screen;

		ad = gameScreen.getAd();

		confirm = new ConfirmScreen(this, batcher) {
			@Override
			public void confirm() {
				Assets.playSound(Assets.click);
				((PhaseOutGame) game).ui.loadStart(); //disables touches

				((PhaseOutGame) game).getRetrofit().create(GameService.class).resign(gameScreen.getGameModel().getId()).enqueue(new Callback<Game>() {
					@Override
					public void onResponse(Call<Game> call, Response<Game> response) {
						((PhaseOutGame) game).ui.loadFinish();
						if (response.isSuccessful()) {
							Game g = response.body();
							GameCache.getInstance((PhaseOutGame) game).resignedGame(g);

							// When an ad screen exists, the stats screen is handed to it and the
							// ad screen is posted instead, so stats come after the ad.
							if (ad != null) {
								ad.show(new OnlineStatsScreen(game, g));
								ad.isActive = false;
								game.postScreen(ad);
							} else {
								game.postScreen(new OnlineStatsScreen(game,g));
							}
						} else {
							// A non-2xx response swaps the dialog for the CAN'T RESIGN message.
							confirming = false;
							error = true;
						}
					}

					@Override
					public void onFailure(Call<Game> call, Throwable t) {
						// On a network failure the lock is released and an error is shown, but
						// confirming is not reset, so the confirmation dialog stays up.
						t.printStackTrace();
						((PhaseOutGame) game).ui.loadFinish();
						((PhaseOutGame) game).ui.networkError();
					}
				});
			}

			@Override
			public void cancel() {
				Assets.playSound(Assets.click);
				confirming = false;
			}
		}.dropShadow(true).setTitle("RESIGN?").setBody("ARE YOU SURE YOU WANT TO FORFEIT THIS MATCH?").setBodyPos(30).setHeight(30).setWidth(50);

		errorMessage = new MessageSubScreen(this, batcher) {
			@Override
			public void dismiss() {
				Assets.playSound(Assets.click);
				error = false;
			}
		}.setTitle("CAN'T RESIGN").setBody("IT LOOKS LIKE THE FINAL MOVE OF THE GAME HAS ALREADY BEEN PLAYED").dropShadow(true).setBodyPos(30.5f).setHeight(30).setWidth(48);
	}

	@Override
	public void update(float deltaTime) {
		if (confirming){
			confirm.update(deltaTime);
			return;
		}
		if (error){
			errorMessage.update(deltaTime);
			return;
		}
		super.update(deltaTime);
		// This reuses the touchevents list, touchpoint and converter inherited from PauseScreen,
		// so the resign button is hit-tested in the same space as the base buttons.
		for (InputEvents.TouchEvent event : touchevents) {
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			if (resign.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				confirming = true;
			}
		}
	}

	@Override
	public void present(float deltaTime) {
		// The pause menu is always drawn first, so an active dialog appears on top of it.
		super.present(deltaTime);
		if (confirming){
			confirm.present(deltaTime);
			return;
		}
		
		if (error){
			errorMessage.present(deltaTime);
			return;
		}
	}

	@Override
	public void drawButtons() {
		// The resign button is added to the base button batch, and its label size is half the
		// button height (5 × 0.5 = 2.5).
		super.drawButtons();
		batcher.drawSprite(resign.getX(), resign.getY(), resign.getWidth(), resign.getHeight(), resign.region);
		Assets.font.drawText(batcher, "RESIGN", resign.getX(), resign.getY(), resign.getHeight() * .5f, 3);
	}
}

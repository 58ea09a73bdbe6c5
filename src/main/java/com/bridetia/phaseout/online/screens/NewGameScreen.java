/*
 * Offers three ways to begin an online game: a random match, creating a game, or joining an
 * existing challenge, plus back and info buttons. A random match calls GameService.startRandom
 * through Retrofit and caches the result. If the returned game has no current hand, the waiting
 * flag raises a message overlay; otherwise play opens directly. The waiting and informing flags
 * make two MessageSubScreens modal: update, present and back defer to whichever is raised, and
 * each subscreen's dismiss clears its flag.
 */
package com.bridetia.phaseout.online.screens;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.UIUtils;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.phaseout.online.ParseHelper;
import com.bridetia.phaseout.online.subscreens.MessageSubScreen;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewGameScreen extends Screen {

	Graphics graphics;
	Camera2D converter;
	SpriteBatcher batcher;
    private GameService gameService;

    ParseHelper helper;
	
	Vector2 touchpoint;
	
	List<InputEvents.TouchEvent> touchevents;
    /**
     * While either flag is true, update hands the frame to that subscreen and reads no button
     * touches, and back dismisses the subscreen instead of leaving.
     */
    boolean waiting;
    boolean informing;
	
	Button2 random, create, existing, back;
    CircleButton info;
    MessageSubScreen waitScreen;
    MessageSubScreen infoScreen;
	
	
	public NewGameScreen(Game game) {
		super(game);
		
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, 80, 48);
		batcher = new SpriteBatcher(graphics, 500, true);

        PhaseOutGame phaseOutGame = (PhaseOutGame) game;
        helper = phaseOutGame.parseHelper;
        // The service is created once and reused for every random-game request.
        gameService = phaseOutGame.getRetrofit().create(GameService.class);

		//BUTTONS-----------------------------------------
		
		// RANDOM GAME
		random = new RectButton(40, 38, 42, 8.5f, Assets.bar, Assets.bar);
		
		//CREATE GAME BUTTON
		create = new RectButton(40, 26, 42, 8.5f, Assets.bar, Assets.bar);
		
		//EXISTING CHALLENGE
		existing = new RectButton(40, 14, 42, 8.5f, Assets.bar, Assets.bar);

		//BACK BUTTON
		back = new RectButton(6, 45.5f, 10, 4.2f, Assets.blueButton, Assets.bluePushed);

        //WHAT'S THIS
        info = new CircleButton(64, 38, 2, Assets.circle, Assets.circle);

        //WAIT SUBSCREEN
        waitScreen = new MessageSubScreen(this, batcher) {
            // Dismissing the "game created" message clears waiting and replaces this screen with
            // LoggedInScreen.
            @Override
            public void dismiss() {
                Assets.playSound(Assets.click);
                waiting = false;
                game.setScreen(new LoggedInScreen(game));
            }
        }
                .setTitle("GAME CREATED!")
                .setBody("WE'RE LOOKING FOR OTHER PLAYERS, BUT WE'LL LET YOU KNOW WHEN THE GAME STARTS!")
                .dropShadow(true)
                .setBodyPos(31.5f)
                .setHeight(30)
                .setWidth(47)
                .setBodySize(2.2f);

        //INFO SUBSCREEN
        infoScreen = new MessageSubScreen(this, batcher) {
            // Dismissing the info message only clears informing, so the user stays on this screen.
            @Override
            public void dismiss() {
                Assets.playSound(Assets.click);
                informing = false;
            }
        }
                .dropShadow(true)
                .setTitle("")
                .setBody(game.getString(R.string.random_info))
                .setHeight(30)
                .setWidth(47)
                .setBodyPos(32f);
	}
	

	@Override
	public void update(float deltaTime) {
        // Waiting is checked first, so if both flags were ever set only the wait overlay would
        // receive updates.
        if (waiting) {
            waitScreen.update(deltaTime);
            return;
        }

        if (informing) {
            infoScreen.update(deltaTime);
            return;
        }

        touchevents = game.getInput().getTouchEvents();
		int len = touchevents.size();

        for(int i=0; i<len; i++) {
		
			InputEvents.TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			// The else-if chain lets one touch event trigger at most one button.
			if(random.isClicked(event, touchpoint)){
                Assets.playSound(Assets.click);
                startRandomGame();
            }
			else if(create.isClicked(event, touchpoint)){
                Assets.playSound(Assets.click);
                game.setScreen(new CreateGameScreen(game));
            }
			else if(existing.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                game.postScreen(new JoinGameScreen(game));
            }

            else if(back.isClicked(event, touchpoint)){
                Assets.playSound(Assets.click);
                back();
            }

            else if (info.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                informing = true;
            }
				
		}
	}

    /**
     * Start random game. If the returned game has no current hand yet, the wait screen
     * is shown; otherwise the user goes straight to the game.
     */
    private void startRandomGame() {

        //load screen
        PhaseOutGame phaseOutGame = (PhaseOutGame) game;
        UIUtils ui = phaseOutGame.ui;
        // A loading indicator is started here and finished on every response or failure path
        // below.
        ui.loadStart();

        gameService.startRandom().enqueue(new Callback<com.bridetia.phaseout.networking.models.Game>() {
            @Override
            public void onResponse(Call<com.bridetia.phaseout.networking.models.Game> call, Response<com.bridetia.phaseout.networking.models.Game> response) {
                ((PhaseOutGame) game).ui.loadFinish();
                if (response.isSuccessful()) {
                    com.bridetia.phaseout.networking.models.Game responseGame = response.body();
                    // The game is written to GameCache before branching, so it is cached whether
                    // the user waits or goes straight into play.
                    GameCache.getInstance((PhaseOutGame) game).updateGame(responseGame);
                    // A game with no current hand has not started yet, so the wait overlay appears
                    // on the next frame instead of the game.
                    if (responseGame.getCurrentHand() == null) {
                        waiting = true;
                    } else {
                        ((PhaseOutGame) game).goToGame(responseGame);
                    }
                } else {

                    // HTTP 403 is the only status given its own message, gameLimit; every other
                    // unsuccessful status shows networkError.
                    if (response.code() == 403) {
                        ((PhaseOutGame) game).ui.gameLimit();
                    } else {
                        ((PhaseOutGame) game).ui.networkError();
                    }
                }
            }

            @Override
            public void onFailure(Call<com.bridetia.phaseout.networking.models.Game> call, Throwable t) {
                t.printStackTrace();
                ((PhaseOutGame) game).ui.loadFinish();
                ((PhaseOutGame) game).ui.networkError();
            }
        });
    }


    @Override
	public void present(float deltaTime) {
		
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        //GAME BACKGROUND
        batcher.beginBatch(Assets.blackBg);
        batcher.drawSprite(40, 24,
                80, 48, Assets.bgRegion);
        batcher.endBatch();

		// Each bar gets a shadow offset by −1 on both axes and scaled up. For the 42 by 8.5 bars
		// that gives about 44.9 by 10.0.
		batcher.beginBatch(Assets.buttonAtlas);

        //RANDOM GAME
        batcher.drawSprite(random.getX() - 1f, random.getY() - 1f,
                random.getWidth() * 1.07f, random.getHeight() * 1.176f, Assets.shadow);
        batcher.drawSprite(random.getX(), random.getY(), random.getWidth(), random.getHeight(), random.region);
        Assets.font.drawText(batcher, "START RANDOM GAME", random.getX(), random.getY(), 2.2f, .4f, .4f, .4f, 1f, 3);

        if(random.isPressed) {
            batcher.drawSprite(random.getX(), random.getY(), random.getWidth(), random.getHeight(), random.region, new float[] {.1f, .1f, .1f, .3f});
        }
		
		//CREATE
        batcher.drawSprite(create.getX() - 1f, create.getY() - 1f,
                create.getWidth() * 1.07f, create.getHeight() * 1.176f, Assets.shadow);
		batcher.drawSprite(create.getX(), create.getY(), create.getWidth(), create.getHeight(), create.region);
		Assets.font.drawText(batcher, "CREATE NEW GAME", create.getX(), create.getY(), 2.2f, .4f, .4f, .4f, 1f, 3);
		
		if(create.isPressed) {
			batcher.drawSprite(create.getX(), create.getY(), create.getWidth(), create.getHeight(), create.region, new float[] {.1f, .1f, .1f, .3f});
		}

		//EXISTING
        batcher.drawSprite(existing.getX() - 1f, existing.getY() - 1f,
                existing.getWidth() * 1.07f, existing.getHeight() * 1.176f, Assets.shadow);
		batcher.drawSprite(existing.getX(), existing.getY(), existing.getWidth(), existing.getHeight(), existing.region);
		Assets.font.drawText(batcher, "JOIN EXISTING CHALLENGE", existing.getX(), existing.getY(), 2.2f, .4f, .4f, .4f, 1f, 3);



		if(existing.isPressed) {
			batcher.drawSprite(existing.getX(), existing.getY(), existing.getWidth(), existing.getHeight(), existing.region, new float[] {.1f, .1f, .1f, .3f});
		}

		//BACK BUTTON
        batcher.drawSprite(back.getX() - 1f, back.getY() - 1f,
                back.getWidth() * 1.07f, back.getHeight() * 1.176f, Assets.shadow);
		batcher.drawSprite(back.getX(), back.getY(), back.getWidth(), back.getHeight(), back.region);
		// Label height follows the button: 4.2 × 0.5 = 2.1 units for the back button.
		Assets.font.drawText(batcher, "BACK", back.getX(), back.getY(), back.getHeight() * .5f, 3);

        //WHAT'S THIS
        batcher.drawSprite(info.getX(), info.getY(), info.getWidth(), info.getHeight(), info.region, new float[] {.8f, .8f, .8f, 1});
        // The "?" is nudged down 0.2 units and sized at 0.62 of the circle's height to centre it
        // visually.
        Assets.font.drawText(batcher, "?", info.getX(), info.getY() - .2f, info.getHeight() * .62f, .4f, .4f, .4f, 1, 3);
	
		batcher.endBatch();

        // Overlays are drawn after the button batch has ended, so they appear on top of everything
        // else.
        if (waiting) {
            waitScreen.present(deltaTime);
        }
        if (informing) {
            infoScreen.present(deltaTime);
        }
	}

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
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// Message 101 is sent on resume and 102 on dispose, as a pair.
		PhaseOutGame.handler.sendEmptyMessage(101);
		
	}


	@Override
	public void pause() {

	}


	@Override
	public void dispose() {
		PhaseOutGame.handler.sendEmptyMessage(102);
	}

	@Override
	public boolean back() {
        // Back closes an open overlay first, through the same dismiss the overlay's own button
        // uses.
        if (waiting) {
            waitScreen.dismiss();
            return true;
        }
        if (informing) {
            infoScreen.dismiss();
            return true;
        }
        // With no overlay showing, back always returns to LoggedInScreen and reports the press as
        // handled.
        game.setScreen(new LoggedInScreen(game));
		return true;
	}


}

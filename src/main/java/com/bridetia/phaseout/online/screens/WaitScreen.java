/*
 * Shows the seats of a match the user has joined while it waits for more players, and offers to
 * cancel or leave it. Tapping the red button raises the confirming flag, after which update feeds
 * only the confirmation sub-screen. Confirming sends a resign request whose success callback
 * updates GameCache and moves to the logged-in screen. The confirmation's wording depends on
 * whether the current user holds the match's first player index. Rendering follows the same row
 * layout: glow bars, colored seat badges, names or a waiting label, then the button and any open
 * confirmation.
 */
package com.bridetia.phaseout.online.screens;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.phaseout.online.subscreens.ConfirmScreen;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen shown when user is waiting for game to start
 */
public class WaitScreen extends Screen {
    Graphics graphics;
    SpriteBatcher batcher;
    Camera2D converter;
    Vector2 touchpoint;

    Game gameModel;
    Button2 quit;

    ConfirmScreen confirm;

    float[] color;
    float initX = 9, initY = 38, spacing = -9;
    boolean confirming;

    public WaitScreen(com.bridetia.badlogic.framework.Game game, Game gameModel) {
        super(game);
        graphics = game.getGraphics();
        batcher = new SpriteBatcher(graphics, 700, true);
        converter = new Camera2D(graphics, 80, 48);
        touchpoint = new Vector2();

        this.gameModel = gameModel;
        // Only button on the screen. Its label is always "CANCEL GAME", even when the dialog
        // speaks of leaving.
        quit = new RectButton(10, 2.5f, 18, 4.5f, Assets.redButton, Assets.redPushed);
        confirm = new ConfirmScreen(this, batcher) {

            @Override
            public void confirm() {
                Assets.playSound(Assets.click);
                ((PhaseOutGame)game).ui.loadStart();
                GameService gameService = ((PhaseOutGame)game).getRetrofit().create(GameService.class);
                // The dialog closes right after the request is queued, before any response, so
                // only the loading indicator remains while the call runs.
                gameService.resign(gameModel.getId()).enqueue(new Callback<Game>() {
                    @Override
                    public void onResponse(Call<Game> call, Response<Game> response) {
                        ((PhaseOutGame)game).ui.loadFinish();
                        // A failing status shows the network error and leaves the user here with
                        // the dialog already closed.
                        if (response.isSuccessful()) {
                            // On success the cache records the resigned match before the screen
                            // change, which goes through postScreen rather than setScreen.
                            GameCache.getInstance(((PhaseOutGame)game)).resignedGame(response.body());
                            game.postScreen(new LoggedInScreen(game));
                        } else {
                            ((PhaseOutGame)game).ui.networkError();
                        }
                    }

                    @Override
                    public void onFailure(Call<Game> call, Throwable e) {
                        e.printStackTrace();
                        ((PhaseOutGame)game).ui.loadFinish();
                        ((PhaseOutGame)game).ui.networkError();
                    }
                });
                confirming = false;
            }

            @Override
            public void cancel() {
                Assets.playSound(Assets.click);
                confirming = false;
            }

        };
        confirm.dropShadow(true).setBodyPos(30).setHeight(30).setWidth(50);
        // Player index 0 gets the cancel-match wording and any other index the leave-match
        // wording. The request sent is resign either way.
        if (gameModel.getPlayerIndex(User.getCurrentUserId(game)) == 0) {
            confirm.setTitle("CANCEL?").setBody("ARE YOU SURE YOU WANT TO CANCEL THIS MATCH?");
        } else {
            confirm.setTitle("LEAVE GAME?").setBody("ARE YOU SURE YOU WANT TO LEAVE THIS MATCH?");
        }
    }

    @Override
    public void update(float deltaTime) {
        // While confirming, the confirmation gets all input and the quit button is not checked.
        if (confirming) {
            confirm.update(deltaTime);
            return;
        }

        // handle input
        List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        for(int i = 0; i < touchEvents.size(); i++) {
            InputEvents.TouchEvent e = touchEvents.get(i);
            touchpoint.set(e.x, e.y);
            converter.touchToWorld(touchpoint);

            // UI Clicked events
            if (quit.isClicked(e, touchpoint)) {
                Assets.playSound(Assets.click);
                confirming = true;
            }
        }
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = graphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        // draw background
        batcher.beginBatch(Assets.blackBg);
        batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
        batcher.endBatch();

        float x = initX, y = initY;
        // Row count is filled seats plus open seats, drawn from the top row at y=38 down in steps
        // of 9.
        int totalPlayers = gameModel.getPlayers().size() + gameModel.getOpenSeats();
        batcher.beginBatch(Assets.glowAtlas);
        for (int i = 0; i < totalPlayers; i ++) {
            batcher.drawSprite(42, y - 0.5f, 10, 69, 270, Assets.menuBar);
            y += spacing;
        }
        batcher.endBatch();

        batcher.beginBatch(Assets.buttonAtlas);
        Assets.font.drawText(batcher, "WAITING FOR PLAYERS", 40, 45, 3.2f, 3);

        x = initX; y = initY;
        for (int i = 0; i < totalPlayers; i++) {
            // Seat colors go blue, red, green, yellow by position. Positions beyond four keep the
            // previous color, since the field is only reassigned by a matching case.
            switch(i+1) {
            case 1:
                color = Colors.BLUE;
                break;
            case 2:
                color = Colors.RED;
                break;
            case 3:
                color = Colors.GREEN;
                break;
            case 4:
                color = Colors.YELLOW;
                break;
            }
            batcher.drawSprite(x, y, 9.174001f, 8.965f, Assets.designStroke);
            batcher.drawSprite(x, y, 8.8f, 8.58f, Assets.design, new float[] {color[0], color[1], color[2], color[3]});
            // Open seats show "WAITING FOR OPPONENT" in place of a name.
            if (i < gameModel.getPlayers().size()) {
                Assets.font.drawText(batcher, gameModel.getPlayers().get(i).getDisplayName(), 16, y, 2.5f, 1);
            } else {
                Assets.font.drawText(batcher, "WAITING FOR OPPONENT", 16, y, 2.5f, 1);
            }
            y += spacing;
        }

        batcher.drawSprite(quit.getX(), quit.getY(), quit.getWidth(), quit.getHeight(), quit.region);
        Assets.font.drawText(batcher, "CANCEL GAME", quit.getX(), quit.getY(), quit.getHeight() * .5f, 3);
        batcher.endBatch();

        if (confirming)
            confirm.present(deltaTime);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        GL10 gl = graphics.getGL();
        gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Same 80 by 48 orthographic setup as the camera, so taps map onto drawn positions.
        gl.glOrthof(0, 80, 0, 48, -1f, 1f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean back() {
        // Back closes an open confirmation. Otherwise it leaves for the logged-in screen without
        // resigning, and it always reports the key as handled.
        if (confirming) {
            confirm.cancel();
            return true;
        }
        game.setScreen(new LoggedInScreen(game));
        return true;
    }

}

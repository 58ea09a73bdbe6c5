/*
 * Shows a waiting room for a match that still has open seats, with one coloured row per taken or
 * open seat and a button that opens a confirmation dialog. While confirming is true, input and an
 * extra draw pass go to the dialog, and this screen's own button is ignored. Confirming sends a
 * resign request through the game's Retrofit GameService. A successful response records the
 * resigned game in GameCache and posts LoggedInScreen, and any other result shows a network error.
 * Back closes the dialog if it is open, and otherwise returns to LoggedInScreen.
 */
package com.bridetia.phaseout.online;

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
import com.bridetia.phaseout.online.screens.LoggedInScreen;
import com.bridetia.phaseout.online.subscreens.ConfirmScreen;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WaitScreen extends Screen {
    Graphics g;
    SpriteBatcher batcher;
    Camera2D converter;
    Vector2 touchpoint;

    float[] color;

    float initX = 9f;
    float initY = 38f;
    /**
     * Rows run downward from initY, so with four seats they sit at y 38, 29, 20 and 11.
     */
    float spacing = -9f;

    boolean confirming;

    Game gameModel;
    Button2 quit;

    ConfirmScreen confirm;

    public WaitScreen(final com.bridetia.badlogic.framework.Game game, Game gameModel) {
        super(game);
        g = game.getGraphics();
        batcher = new SpriteBatcher(g, 700, true);
        converter = new Camera2D(g, 80f, 48f);
        touchpoint = new Vector2();

        this.gameModel = gameModel;

        quit = new RectButton(10f, 2.5f, 18f, 4.5f, Assets.redButton, Assets.redPushed);

        // This anonymous subclass ties the dialog's buttons to this screen's confirming flag and
        // to the resign request.
        confirm = new ConfirmScreen(this, batcher){
            @Override
            public void confirm() {
                // The loadStart below is matched by loadFinish in both callbacks, so the loading
                // state ends whether the request succeeds or fails.
                Assets.playSound(Assets.click);
                ((PhaseOutGame)game).ui.loadStart();
                GameService service = ((PhaseOutGame)game).getRetrofit().create(GameService.class);
                Call<Game> call = service.resign(gameModel.getId());
                call.enqueue(new Callback<Game>() {
                    @Override
                    public void onResponse(Call<Game> call, Response<Game> response) {
                        ((PhaseOutGame)game).ui.loadFinish();
                        if(response.isSuccessful()) {
                            GameCache.getInstance((PhaseOutGame)game).resignedGame(response.body());
                            game.postScreen(new LoggedInScreen(game));
                        }
                        else
                            ((PhaseOutGame)game).ui.networkError();
                    }

                    @Override
                    public void onFailure(Call<Game> call, Throwable t) {
                        t.printStackTrace();
                        ((PhaseOutGame)game).ui.loadFinish();
                        ((PhaseOutGame)game).ui.networkError();
                    }
                });
                // The dialog closes as soon as the request is queued, before any response arrives,
                // because enqueue runs the call asynchronously.
                confirming = false;
            }

            @Override
            public void cancel() {
                Assets.playSound(Assets.click);
                confirming = false;
            }
        }.dropShadow(true).setBodyPos(30f).setHeight(30f).setWidth(50f);

        // Seat 0 gets the cancel wording and every other seat the leave wording, but both send the
        // same resign request.
        if(gameModel.getPlayerIndex(User.getCurrentUserId(game)) == 0)
            confirm.setTitle("CANCEL?").setBody("ARE YOU SURE YOU WANT TO CANCEL THIS MATCH?");
        else
            confirm.setTitle("LEAVE GAME?").setBody("ARE YOU SURE YOU WANT TO LEAVE THIS MATCH?");
    }

    @Override
    public void update(float deltaTime) {
        // An open dialog takes all input, so the cancel button underneath it cannot be pressed
        // again.
        if(confirming)
            confirm.update(deltaTime);
        else {
            List<InputEvents.TouchEvent> events = game.getInput().getTouchEvents();
            for (int i = 0; i < events.size(); i++) {
                InputEvents.TouchEvent event = events.get(i);
                touchpoint.set(event.x, event.y);
                converter.touchToWorld(touchpoint);

                if(quit.isClicked(event, touchpoint)) {
                    Assets.playSound(Assets.click);
                    confirming = true;
                }
            }
        }
    }

    @Override
    public void present(float deltaTime) {
        g.getGL().glClear(GL10.GL_COLOR_BUFFER_BIT);

        //GAME BACKGROUND
        batcher.beginBatch(Assets.blackBg);
        batcher.drawSprite(40f, 24f, 80f, 48f, Assets.bgRegion);
        batcher.endBatch();

        // There is one row for each joined player plus one for each open seat.
        int total = gameModel.getPlayers().size() + gameModel.getOpenSeats();

        //User Info BG
        batcher.beginBatch(Assets.glowAtlas);
        float x = initX, y = initY;
        for(int i = 0; i < total; i++){
            // The bar is rotated 270 degrees, so its 10 by 69 size lies across the screen as a
            // strip behind each row, half a unit below it.
            batcher.drawSprite(42f, y - .5f, 10f, 69f, 270f, Assets.menuBar);
            y += spacing;
        }
        batcher.endBatch();

        batcher.beginBatch(Assets.buttonAtlas);

        //title
        Assets.font.drawText(batcher, "WAITING FOR PLAYERS", 40f, 45f, 3.2f, 3);

        // The position is reset so that the second loop lines its rows up with the bars drawn
        // above.
        x = initX;
        y = initY;

        for(int i = 0; i < total; i++) {
            // Seats one to four are coloured blue, red, green and yellow, in that order.
            switch(i+1){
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
            batcher.drawSprite(x, y, 8.8f, 8.58f, Assets.design, new float[]{color[0], color[1], color[2], color[3]});

            // Seats below the player count show a name, and the rest are open and show a
            // placeholder.
            if(i < gameModel.getPlayers().size())
                Assets.font.drawText(batcher, gameModel.getPlayers().get(i).getDisplayName(), 16f, y, 2.5f, 1);
            else
                Assets.font.drawText(batcher, "WAITING FOR OPPONENT", 16f, y, 2.5f, 1);

            y += spacing;
        }

        //render buttons
        batcher.drawSprite(quit.getX(), quit.getY(), quit.getWidth(), quit.getHeight(), quit.region);
        Assets.font.drawText(batcher, "CANCEL GAME", quit.getX(), quit.getY(), quit.getHeight() * .5f, 3);
        batcher.endBatch();

        // The dialog is drawn last so that it sits over everything else.
        if(confirming)
            confirm.present(deltaTime);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // This restores the viewport and an 80 by 48 orthographic projection matching the camera,
        // with texturing and alpha blending on for the sprites.
        GL10 gl = g.getGL();
        gl.glViewport(0, 0, g.getWidth(), g.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, 80f, 0, 48f, -1, 1);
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
        if(confirming)
            confirm.cancel();
        else
            game.setScreen(new LoggedInScreen(game));

        // Back is always reported as handled.
        return true;
    }
}

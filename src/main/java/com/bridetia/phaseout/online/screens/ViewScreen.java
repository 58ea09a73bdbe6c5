/*
 * Shows one open online match's seats and lets the user join it, with four modal sub-screens over
 * the seat list: join confirmation, rules, a "joined" notice and an "already joined" error.
 * Boolean flags and the rules screen's isActive decide which modal gets input in update and back.
 * They are checked in the order confirm, rules, waiting, error, while present draws every active
 * one on top of the list. A tap on any visible join button opens the confirmation, whose confirm
 * calls joinGame. joinGame posts a join request, and its callback raises waiting or error or
 * leaves the screen. Layout uses an 80 by 48 world set up in resume and mirrored by the camera.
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
import com.bridetia.phaseout.online.subscreens.MessageSubScreen;
import com.bridetia.phaseout.online.subscreens.RulesSubScreen;

import java.io.IOException;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Game details screen.
 */
public class ViewScreen extends Screen {
    Graphics graphics;
    SpriteBatcher batcher;
    Camera2D converter;
    Vector2 touchpoint;

    /**
     * Screen that opened this one. Back and the error dialog return to it, and a joined or stale
     * match is removed from its list.
     */
    JoinGameScreen parent;
    Game gameModel;
    RulesSubScreen rulesScreen;
    Button2 rules;

    Button2 join1;
    Button2 join2;
    Button2 join3;
    Button2 join4;

    ConfirmScreen confirm;
    MessageSubScreen waitScreen;
    MessageSubScreen errorScreen;

    float[] color;
    /**
     * Seat rows start at y=38 and step down by 9, giving rows at 38, 29, 20 and 11 for four seats.
     * initX is the x of each seat's color badge.
     */
    float initX = 9, initY = 38, spacing = -9;
    /**
     * Modal flags. update and back act only on the first true one in the order confirming, rules,
     * waiting, error.
     */
    boolean confirming;
    boolean waiting;
    boolean error;

    public ViewScreen(com.bridetia.badlogic.framework.Game game, JoinGameScreen screen, Game gameModel) {
        super(game);
        graphics = game.getGraphics();
        batcher = new SpriteBatcher(graphics, 700, true);
        converter = new Camera2D(graphics, 80, 48);
        touchpoint = new Vector2();

        this.parent = screen;
        this.gameModel = gameModel;

        rulesScreen = new RulesSubScreen(this, batcher);
        rulesScreen.setOptions(gameModel.getConfig());
        rules = new RectButton(40, 2.5f, 20, 5, Assets.blueButton, Assets.bluePushed);

        // All four join buttons start at x=-65, left of the 0..80 world, so they can't be seen or
        // tapped. The loop below moves only the open seats' buttons on-screen.
        join1 = new RectButton(-65, initY, 10, 4, Assets.greenButton, Assets.greenPushed);
        join2 = new RectButton(-65, initY+spacing, 10, 4, Assets.greenButton, Assets.greenPushed);
        join3 = new RectButton(-65, initY + spacing * 2, 10, 4, Assets.greenButton, Assets.greenPushed);
        join4 = new RectButton(-65, initY + spacing * 3, 10, 4, Assets.greenButton, Assets.greenPushed);

        // Seat indices from players.size() up to players plus open seats are open. For example,
        // with 2 players and 2 open seats, i runs 2 and 3, moving join3 and join4 to x=65. Indices
        // past 3 match no case and get no button.
        int totalPlayers = gameModel.getOpenSeats() + gameModel.getPlayers().size();
        for (int i = gameModel.getPlayers().size(); i < totalPlayers; i++) {
            switch (i) {
            case 0:
                join1.set(65, join1.getY());
                break;
            case 1:
                join2.set(65, join2.getY());
                break;
            case 2:
                join3.set(65, join3.getY());
                break;
            case 3:
                join4.set(65, join4.getY());
                break;
            }
        }

        confirm = new ConfirmScreen(this, batcher) {

            @Override
            public void confirm() {
                Assets.playSound(Assets.click);
                joinGame();
                confirming = false;
            }

            @Override
            public void cancel() {
                Assets.playSound(Assets.click);
                confirming = false;
            }

        };
        confirm.dropShadow(true).setTitle("JOIN?").setBody("DO YOU WANT TO JOIN THIS MATCH?").setBodyPos(30).setHeight(30).setWidth(50);

        waitScreen = new MessageSubScreen(this, batcher) {

            @Override
            public void dismiss() {
                Assets.playSound(Assets.click);
                waiting = false;
                // The match was already removed from the parent's list when the join succeeded, so
                // this leaves for the logged-in screen instead of the join list.
                game.setScreen(new LoggedInScreen(game));
            }

        };
        waitScreen.setTitle("JOINED!").setBody("WE'RE STILL LOOKING FOR OTHER PLAYERS, BUT WE'LL LET YOU KNOW WHEN THE GAME STARTS!").dropShadow(true).setBodyPos(31.5f).setHeight(30).setWidth(47).setBodySize(2.2f);

        errorScreen = new MessageSubScreen(this, batcher) {

            @Override
            public void dismiss() {
                Assets.playSound(Assets.click);
                ViewScreen.this.error = false;
                // Drops the stale match from the join list before returning to it, so it is not
                // offered again.
                ViewScreen.this.parent.removeGame(gameModel);
                game.setScreen(ViewScreen.this.parent);
            }

        };
        errorScreen.setTitle("OH NO!").setBody("LOOKS LIKE YOU WERE BEATEN TO THE PUNCH! SOMEBODY ALREADY JOINED THIS GAME!").dropShadow(true).setBodyPos(31.5f).setHeight(30).setWidth(47).setBodySize(2.2f);
    }

    @Override
    public void update(float deltaTime) {
        // Each active modal consumes the frame and returns, so touches never reach the rules or
        // join buttons underneath. The rules check reads the sub-screen's own isActive flag rather
        // than a local one.
        if (confirming) {
            confirm.update(deltaTime);
            return;
        } else if (rulesScreen.isActive) {
            rulesScreen.update(deltaTime);
            return;
        } else if (waiting) {
            waitScreen.update(deltaTime);
            return;
        } else if (error) {
            errorScreen.update(deltaTime);
            return;
        }

        // handle input
        List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        for(int i = 0; i < touchEvents.size(); i++) {
            InputEvents.TouchEvent e = touchEvents.get(i);
            touchpoint.set(e.x, e.y);
            converter.touchToWorld(touchpoint);

            // UI Clicked events
            if (rules.isClicked(e, touchpoint)) {
                Assets.playSound(Assets.click);
                rulesScreen.isActive = true;
            } else if (join1.isClicked(e, touchpoint) || join2.isClicked(e, touchpoint) || join3.isClicked(e, touchpoint) || join4.isClicked(e, touchpoint)) {
                Assets.playSound(Assets.click);
                confirming = true;
            }
        }
    }

    /**
     * Handles joining the game
     */
    public void joinGame() {
        // Checks only the locally held model: a model with no open seats shows the error dialog
        // and sends no request.
        if (gameModel.getOpenSeats() == 0) {
            error = true;
            return;
        }
        ((PhaseOutGame)game).ui.loadStart();
        GameService gameService = ((PhaseOutGame)game).getRetrofit().create(GameService.class);
        gameService.join(gameModel.getId()).enqueue(new Callback<Game>() {
            @Override
            public void onResponse(Call<Game> call, Response<Game> response) {
                ((PhaseOutGame)game).ui.loadFinish();
                if (response.isSuccessful()) {
                    parent.removeGame(gameModel);
                    // This local Game shadows the screen's game field inside this block, which is
                    // why the calls below reach the framework game through ViewScreen.this.
                    // Outside the block, game still means the field.
                    Game game = response.body();
                    GameCache.getInstance(((PhaseOutGame)ViewScreen.this.game)).updateGame(game);
                    // A returned match with a current hand goes straight to the game. Otherwise
                    // the joined dialog is raised and stays until dismissed.
                    if (game.getCurrentHand() != null) {
                        // We are the last player to join
                        ((PhaseOutGame)ViewScreen.this.game).goToGame(game);
                    } else {
                        waiting = true;
                    }
                } else {
                    // A 403 body is read as JSON. An "error" text containing "limit" shows the
                    // game-limit notice, and any other 403 shows this screen's error dialog. If
                    // the body can't be read or parsed, the trace is printed and nothing is shown.
                    // Every other failing status shows the network error.
                    if (response.code() == 403) {
                        try {
                            JSONObject err = new JSONObject(response.errorBody().string());
                            if (err.optString("error").contains("limit")) {
                                ((PhaseOutGame)game).ui.gameLimit();
                            } else {
                                error = true;
                            }
                        } catch (JSONException|IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                       ((PhaseOutGame)game).ui.networkError();
                    }
                }
            }

            @Override
            public void onFailure(Call<Game> call, Throwable e) {
                // A call that got no response also clears the loader and shows the network error,
                // leaving the user on this screen.
                e.printStackTrace();
                ((PhaseOutGame)game).ui.loadFinish();
                ((PhaseOutGame)game).ui.networkError();
            }
        });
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
        List<User> users = gameModel.getPlayers();
        int totalPlayers = users.size() + gameModel.getOpenSeats();
        // Glow bars get their own batch ahead of the button-atlas batch, so badges and text are
        // drawn over them.
        batcher.beginBatch(Assets.glowAtlas);
        for (int i = 0; i < totalPlayers; i++) {
            batcher.drawSprite(42, y - 0.5f, 10, 69, 270, Assets.menuBar);
            y += spacing;
        }
        batcher.endBatch();

        batcher.beginBatch(Assets.buttonAtlas);
        Assets.font.drawText(batcher, "CURRENT PLAYERS", 40, 45, 3.2f, 3);

        x = initX; y = initY;
        for (int i = 0; i < totalPlayers; i++) {
            // Seats 1 to 4 take blue, red, green and yellow. A fifth seat would keep yellow,
            // because color is a field reassigned only by a matching case.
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
            // Indices below players.size() are filled seats and show the display name. The rest
            // show "(EMPTY)", matching the join buttons moved on-screen in the constructor.
            if (i < users.size()) {
                Assets.font.drawText(batcher, users.get(i).getDisplayName(), 16, y, 2.5f, 1);
            } else {
                Assets.font.drawText(batcher, "(EMPTY)", 16, y, 2.5f, 1);
            }
            y += spacing;
        }

        batcher.drawSprite(rules.getX(), rules.getY(), rules.getWidth(), rules.getHeight(), rules.region);
        Assets.font.drawText(batcher, "VIEW RULES", rules.getX(), rules.getY(), rules.getHeight() * .5f, 3);

        // All four join buttons are drawn every frame, and those left at x=-65 fall outside the
        // projection. The shadow is offset half a unit down-left and scaled 7% wider and 17.6%
        // taller than the button.
        batcher.drawSprite(join1.getX()-.5f, join1.getY()-.5f, join1.getWidth()*1.07f, join1.getHeight() * 1.176f, Assets.shadow);
        batcher.drawSprite(join1.getX(), join1.getY(), join1.getWidth(), join1.getHeight(), join1.getRegion());
        Assets.font.drawText(batcher, "JOIN", join1.getX(), join1.getY(), join1.getHeight() * .5f, 3);

        batcher.drawSprite(join2.getX()-.5f, join2.getY()-.5f, join2.getWidth()*1.07f, join2.getHeight() * 1.176f, Assets.shadow);
        batcher.drawSprite(join2.getX(), join2.getY(), join2.getWidth(), join2.getHeight(), join2.getRegion());
        Assets.font.drawText(batcher, "JOIN", join2.getX(), join2.getY(), join2.getHeight() * .5f, 3);

        batcher.drawSprite(join3.getX()-.5f, join3.getY()-.5f, join3.getWidth()*1.07f, join3.getHeight() * 1.176f, Assets.shadow);
        batcher.drawSprite(join3.getX(), join3.getY(), join3.getWidth(), join3.getHeight(), join3.getRegion());
        Assets.font.drawText(batcher, "JOIN", join3.getX(), join3.getY(), join3.getHeight() * .5f, 3);

        batcher.drawSprite(join4.getX()-.5f, join4.getY()-.5f, join4.getWidth()*1.07f, join4.getHeight() * 1.176f, Assets.shadow);
        batcher.drawSprite(join4.getX(), join4.getY(), join4.getWidth(), join4.getHeight(), join4.getRegion());
        Assets.font.drawText(batcher, "JOIN", join4.getX(), join4.getY(), join4.getHeight() * .5f, 3);
        batcher.endBatch();

        // Modals are drawn after the main batch ends so they overlay the seat list. Unlike update,
        // present draws each active one.
        if (confirming)
            confirm.present(deltaTime);

        if (rulesScreen.isActive)
            rulesScreen.present(deltaTime);

        if (waiting)
            waitScreen.present(deltaTime);

        if (error)
            errorScreen.present(deltaTime);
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
        // Orthographic projection of 80 by 48 world units, the same size as the Camera2D used for
        // touch conversion, so drawn and tapped coordinates agree.
        gl.glOrthof(0, 80, 0, 48, -1f, 1f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // Alpha blending lets transparent sprite edges, such as the shadow and glow, mix with the
        // background.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean back() {
        // Back closes the top modal in the same priority as update. Waiting and error go through
        // their dismiss, which also changes screen. With no modal open it returns to the join
        // list, and it always reports the key as handled.
        if (confirming) {
            confirm.cancel();
            return true;
        } else if (rulesScreen.isActive) {
            rulesScreen.isActive = false;
            return true;
        } else if (waiting) {
            waitScreen.dismiss();
            return true;
        } else if (error) {
            errorScreen.dismiss();
            return true;
        }
        game.setScreen(parent);
        return true;
    }

}

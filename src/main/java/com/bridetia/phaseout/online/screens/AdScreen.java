/*
 * Overlay that slides a panel up into view, holds it while an interstitial is up, then slides it
 * back down. show() queues the upward move. When the mover finishes, update() sends message 105
 * through the game's handler and marks the panel stationary. From then on stateTime counts. The
 * panel closes when no interstitial is visible, or on the close button or back after min. Closing
 * reruns the mover downward, then switches to any screen given to show(Screen).
 */
package com.bridetia.phaseout.online.screens;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.PhaseOutGame;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class AdScreen extends SubScreen {
    /**
     * Time the panel must have been stationary before the close button or back may dismiss it.
     */
    float min = 1.5f;
    public boolean isActive;
    Screen nextScreen;

    Camera2D converter = new Camera2D(game.getGraphics(), 80, 48);
    Vector2 touchpoint = new Vector2();

    CircleButton close = new CircleButton(4, 44, 2.5f, Assets.circle, Assets.circle);
    /**
     * A y of -80 puts the panel below the 0 to 48 view; the mover animates it between -80 and 24.
     */
    Vector2 center = new Vector2(40, -80);
    ObjMover mover = new ObjMover();
    float stateTime;
    boolean closing, stationary;

    public AdScreen(Screen parent, SpriteBatcher batcher) {
        super(parent, batcher);
    }

    @Override
    public void update(float deltaTime) {
        if (stationary) {
            stateTime += deltaTime;
            if (!((PhaseOutGame) game).isInterstitialVisible) close();
        }
        if (closing) {
            // A false return from the mover ends the downward move. nextScreen is cleared so a
            // later plain show() does not switch screens again.
            if (!mover.update(deltaTime)) {
                if (nextScreen != null) {
                    game.setScreen(nextScreen);
                    nextScreen = null;

                }
                closing = false;
                isActive = false;
            }
            return;
        }
        List<InputEvents.TouchEvent> touchevents = game.getInput().getTouchEvents();

        for (int i = 0; i < touchevents.size(); i++) {
            InputEvents.TouchEvent event = touchevents.get(i);
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);
            // stateTime only grows once stationary, so taps count only after the panel has
            // finished rising and min has passed.
            if (stateTime > min && close.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);

                close();

            }
        }
        // Runs once per show(), since stationary is reset only there.
        if (!stationary && !mover.update(deltaTime)) {
            PhaseOutGame.handler.sendEmptyMessage(105);
            stationary = true;
        }
    }

    @Override
    public void present(float deltaTime) {
        batcher.beginBatch(Assets.buttonAtlas);

        batcher.drawSprite(center.x, center.y, 100, 80, Assets.shadow);


        batcher.drawSprite(4, 44, 5, 5, Assets.circle);
        batcher.endBatch();


    }

    public void close() {
        mover.clear();
        mover.add(center, 40, -80, 250);
        closing = true;
    }

    public void show() {
        stateTime = 0;
        stationary = false;
        isActive = true;
        mover.clear();
        mover.add(center, 40, 24, 250);
    }

    public void show(Screen screen) {
        nextScreen = screen;
        show();
    }


    @Override
    public void resume() {
        Graphics g = game.getGraphics();
        GL10 gl = g.getGL();
        gl.glViewport(0, 0, g.getWidth(), g.getHeight());

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, 80, 0, 48, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // Advances any pending move by a delta of 10 in one step.
        if(mover.getObjects().size()>0)
        mover.update(10);

    }

    @Override
    public boolean back() {
        // Before min has passed nothing happens, but true is still returned, so the press is
        // consumed.
        if (stateTime > min) {

            close();

        }
        return true;
    }
}

/*
 * Shows a modal tip about the two chat icons, drawn over whatever its parent screen has rendered.
 * Each update scans the frame's touch events and converts them into the camera space the OK button
 * is placed in. A click on OK plays the click sound and clears isActive. Nothing here ever sets
 * isActive back to true, so showing the tip again is up to the code that holds it.
 */
package com.bridetia.phaseout.online;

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

import java.util.List;

public class ChatTipScreen extends SubScreen {
    Camera2D converter;
    Vector2 touchpoint;

    public boolean isActive;

    Button2 ok;

    public ChatTipScreen(Screen parent, SpriteBatcher batcher){
        super(parent, batcher);
        // The world is 80 by 48 units, and the button and every coordinate used in present are in
        // this space.
        converter = new Camera2D(game.getGraphics(), 80f, 48f);
        touchpoint = new Vector2();

        ok = new RectButton(40, 9.7f, 11.5f, 5f, Assets.greenButton, Assets.greenPushed);
    }

    @Override
    public void update(float deltaTime) {
        List<InputEvents.TouchEvent> events = game.getInput().getTouchEvents();
        for (int i = 0; i < events.size(); i++) {
            InputEvents.TouchEvent event = events.get(i);
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);

            if(ok.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                confirm();
            }
        }
    }

    public void confirm() {
        isActive = false;
    }

    @Override
    public void present(float deltaTime) {
        batcher.beginBatch(Assets.blueBox);
        // This black sprite at 70 percent alpha is larger than the 80 by 48 view, so it dims
        // everything behind the tip box.
        batcher.drawSprite(40f, 24f, 100f, 60f, Assets.boxRegion, new float[]{0,0,0, 0.7f});
        batcher.drawSprite(39f, 24f, 55f, 35f, Assets.boxRegion);
        batcher.endBatch();

        batcher.beginBatch(Assets.chatAtlas);
        Assets.font.drawText(batcher, "GET CHATTY!", 41f, 38f, 3f, 3);

        batcher.drawSprite(59f, 31.8f, 4, 4, Assets.chat);
        batcher.drawSprite(56f, 20.8f, 4, 4, Assets.blueChat);

        // Its alpha comes from Colors.Flashing[3], so this icon follows whatever value that shared
        // array holds each frame.
        batcher.drawSprite(76f, 45f, 4.8f, 4.7f, Assets.chat, new float[]{1,1,1, Colors.Flashing[3]});

        // The trailing spaces leave a gap in the sentence where the chat icon drawn at 59, 31.8
        // sits.
        Assets.font.wrapText(batcher, "WHEN IT'S YOUR TURN, CLICK       ", 40f, 32.0f, 2.1f, 42f, 3);
        Assets.font.wrapText(batcher, "TO CREATE A MESSAGE TO SEND WITH YOUR TURN", 40f, 28.7f, 2.1f, 42f, 3);

        Assets.font.wrapText(batcher, "AT ANY OTHER TIME, CLICK       ", 40f, 21.0f, 2.1f, 42f, 3);
        Assets.font.wrapText(batcher, "TO VIEW PREVIOUSLY SENT MESSAGES", 40f, 17.7f, 2.1f, 42f, 3);

        //render buttons
        batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
        Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), ok.getHeight() * .5f, 3);
        batcher.endBatch();
    }
}

/*
 * Shows a modal message over a parent screen saying there is no saved game, with a single OK
 * button. It draws with the batcher passed in by the parent and uses its own 80 by 48 camera for
 * touches. Pressing OK sets the parent's state to 0, which needs the parent to be a PlayScreen or
 * the cast throws.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

public class NoSaveScreen extends SubScreen {
	Camera2D converter;
	Vector2 touchpoint;
	Button2 ok;
	
	public NoSaveScreen(Screen screen, SpriteBatcher batcher) {
		super(screen, batcher);
		converter = new Camera2D(game.getGraphics(), 80, 48);
		touchpoint = new Vector2();
		ok = new RectButton(40, 16, 11.5f, 5f, Assets.greenButton, Assets.greenPushed);
	}
	
	@Override
	public void update(float deltaTime) {
		List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        
        for(int i = 0; i < touchEvents.size(); i++) {
            InputEvents.TouchEvent event = touchEvents.get(i);
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);
            
            // Only the OK button is tested; other touches are ignored while this screen handles
            // input.
            if (ok.isClicked(event, touchpoint)) {
            	Assets.playSound(Assets.click);
            	((PlayScreen) screen).state = 0;
            }
        }
	}

	@Override
	public void present(float deltaTime) {
		batcher.beginBatch(Assets.blueBox);
    	// A black sprite at 0.7 alpha, 100 by 60 and so larger than the 80 by 48 world, dims
    	// everything behind before the 33 by 20 panel is drawn over it.
    	batcher.drawSprite(40f, 24f, 100f, 60f, Assets.boxRegion, new float[] {0f, 0f, 0f, 0.7f});
        batcher.drawSprite(39f, 24f, 33f, 20f, Assets.boxRegion);
        batcher.endBatch();
		
        batcher.beginBatch(Assets.buttonAtlas);
        	Assets.font.wrapText(batcher, "THERE IS NO SAVED GAME TO LOAD", 40f, 29f, 2.6f, 28f, 3);
        	batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
        	Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), ok.getHeight() * 0.5f, 3);
        batcher.endBatch();
	}
}

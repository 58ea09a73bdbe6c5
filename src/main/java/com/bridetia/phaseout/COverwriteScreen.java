/*
 * Shows a modal question over the parent screen asking whether to overwrite a game mode, with YES
 * and CANCEL buttons. update takes the frame's touch events and converts each into an 80 by 48
 * world. A YES click plays the click sound and calls confirm on the parent, and a CANCEL click
 * sets the parent back to Confirmable.ACTIVE. Both actions cast the parent to Confirmable, so it
 * must implement that type. present draws a dimming shade and a panel in one batch, then the text
 * and buttons in a second batch.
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

public class COverwriteScreen extends SubScreen {

	Button2 yes, cancel;
	/**
	 * This is the same 80 by 48 space the draw calls use, so touches land where the buttons
	 * appear.
	 */
	Camera2D converter = new Camera2D(game.getGraphics(), 80, 48);
	List<InputEvents.TouchEvent> touchevents;
	Vector2 touchpoint = new Vector2();
	
	public COverwriteScreen(Screen screen, SpriteBatcher batcher) {
		super(screen, batcher);
		// The buttons sit 8 units either side of the centre line x 40, so YES is centred at 32 and
		// CANCEL at 48.
		yes = new RectButton(40 - 8, 15.5f, 13, 5, Assets.greenButton, Assets.greenPushed);
		cancel = new RectButton(40 + 8, 15.5f, 13, 5, Assets.redButton, Assets.redPushed);
	}
	
	public void update(float deltaTime) {
		touchevents = game.getInput().getTouchEvents();
		
		for(int i = 0; i < touchevents.size(); i++) {
			InputEvents.TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			if(yes.isClicked(event, touchpoint)) {
				 Assets.playSound(Assets.click);
				((Confirmable)screen).confirm();
			} else if(cancel.isClicked(event, touchpoint)) {
				 Assets.playSound(Assets.click);
				((Confirmable)screen).setState(Confirmable.ACTIVE);
			}
		}
	}
	
	public void present(float deltaTime) {
		
		batcher.beginBatch(Assets.blueBox);
		// At 100 by 60 around 40,24, the shade is larger than the 80 by 48 world, so the black 0.7
		// tint covers the whole parent.
		batcher.drawSprite(40, 24, 100, 60, Assets.boxRegion, new float[] {0f, 0f, 0f, 0.7f});
		batcher.drawSprite(40, 24, 42, 22, Assets.boxRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.wrapText(batcher, "DO YOU WANT TO OVERWRITE THIS GAME MODE?", 40, 29, 2.5f, 32, 3);
		batcher.drawSprite(yes.getX(), yes.getY(), yes.getWidth(), yes.getHeight(), yes.region);
		Assets.font.drawText(batcher, "YES", yes.getX(),  yes.getY(), 0.5f * yes.getHeight(), 3);
		batcher.drawSprite(cancel.getX(), cancel.getY(), cancel.getWidth(), cancel.getHeight(), cancel.region);
		Assets.font.drawText(batcher, "CANCEL", cancel.getX(),  cancel.getY(), 0.5f * cancel.getHeight(), 3);
		batcher.endBatch();
	}

}

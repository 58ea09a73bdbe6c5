/*
 * Shows a "game mode saved" notice over the parent screen with a single button. The button's label
 * and action both depend on previous, which is kept from the constructor. update converts each
 * touch into the 80 by 48 world, and on a click plays the click sound and runs clickOk. clickOk
 * either returns the parent to ACTIVE through a Confirmable cast, or replaces the whole screen
 * with a PlayerNumberScreen built from options and previous. present draws the dimming shade only
 * while drawShade is true, then the panel, text and button.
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

public class CSuccessScreen extends SubScreen {

	String label;

	Button2 ok;
	Camera2D converter = new Camera2D(game.getGraphics(), 80, 48);
	List<InputEvents.TouchEvent> touchevents;
	Vector2 touchpoint = new Vector2();
	GameOptions options;
	int previous;
	/**
	 * Set to true in the constructor and not changed anywhere in this class. present checks it
	 * every frame.
	 */
	boolean drawShade;
	
	public CSuccessScreen(Screen screen, SpriteBatcher batcher, GameOptions options, int previous) {
		super(screen, batcher);
		this.options = options;
		
		// The button is centred horizontally at x 40, the middle of the 80-unit-wide world.
		ok = new RectButton(40, 16f, 11.5f, 5, Assets.greenButton, Assets.greenPushed);
		
		// previous == 4 shows OK and returns the parent to ACTIVE. Any other value shows PLAY and
		// passes previous on to PlayerNumberScreen.
		if(previous == 4) {
			label = "OK";
		} else {
			label = "PLAY";
		}
		
		this.previous = previous;
		drawShade = true;
	}
	
	public void update(float deltaTime) {
		touchevents = game.getInput().getTouchEvents();
		
		for(int i = 0; i < touchevents.size(); i++) {
			InputEvents.TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			if(ok.isClicked(event, touchpoint)) {
				 Assets.playSound(Assets.click);
				clickOk();
			}
		}
	}
	
	/**
	 * The previous == 4 path casts the parent, so in that case the parent must implement
	 * Confirmable.
	 */
	public void clickOk() {
		if(previous == 4) {
			((Confirmable)screen).setState(Confirmable.ACTIVE);
		} else {
			// setScreen leaves both this dialog and its parent behind. The same options object and
			// previous value go to the new screen.
			game.setScreen(new PlayerNumberScreen(game, options, previous));
		}
	}
	
	public void present(float deltaTime) {
		
		batcher.beginBatch(Assets.blueBox);
		if(drawShade) batcher.drawSprite(40, 24, 100, 60, Assets.boxRegion, new float[] {0f, 0f, 0f, 0.7f});
		// The panel is centred at x 39, one unit left of the shade and button, which are at 40.
		batcher.drawSprite(39, 24, 33, 20, Assets.boxRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.wrapText(batcher, "GAME MODE SAVED", 40, 27.5f, 3f, 27, 3);		
		batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
		Assets.font.drawText(batcher, label, ok.getX(),  ok.getY(), 0.5f * ok.getHeight(), 3);
		batcher.endBatch();
	}


}

/*
 * Asks the player to confirm leaving the practice game. Touches are mapped through its own 80 by
 * 48 camera. QUIT replaces the whole game with the help screen. CANCEL hands control back by
 * calling setState(Quittable.ACTIVE) on the screen that opened this dialog, which must therefore
 * implement Quittable.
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

public class TutQuitScreen extends SubScreen {
	Camera2D converter;
	Vector2 touchpoint;
	Button2 quit;
	Button2 cancel;

	public TutQuitScreen(Screen screen, SpriteBatcher batcher) {
		super(screen, batcher);
		// Its own camera instead of the parent's, so the button positions below are in an 80 by 48
		// world.
		converter = new Camera2D(game.getGraphics(), 80, 48);
		touchpoint = new Vector2();
		
		quit = new RectButton(31.3f, 14.5f, 16, 5, Assets.redButton, Assets.redPushed);
		cancel = new RectButton(48.7f, 14.5f, 16, 5, Assets.blueButton, Assets.bluePushed);
	}

	@Override
	public void update(float deltaTime) {
		List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		for (int i = 0; i < touchEvents.size(); i++) {
			InputEvents.TouchEvent event = touchEvents.get(i);
			
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			if (quit.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				game.setScreen(new HelpScreen(game)); //leave the tutorial for the help screen
			}
			else if (cancel.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				((Quittable)screen).setState(Quittable.ACTIVE);
			}
		}
	}

	@Override
	public void present(float deltaTime) {
		batcher.beginBatch(Assets.blueBox);
		
		// First a dimming layer larger than that world, centered on it, then the dialog box
		// itself, both from the blue box texture, before text and buttons are batched on top.
		batcher.drawSprite(40, 24, 100, 60, Assets.boxRegion, new float[]{0,0,0,0.7f});
		
		batcher.drawSprite(39, 24, 48, 24, Assets.boxRegion);
		
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		
		Assets.font.wrapText(batcher, "ARE YOU SURE YOU WANT TO QUIT THE PRACTICE GAME?", 40, 30, 2.6f, 40, 3);
		
		batcher.drawSprite(quit.getX(), quit.getY(), quit.getWidth(), quit.getHeight(), quit.region);
		Assets.font.drawText(batcher, "QUIT", quit.getX(), quit.getY(), quit.getHeight()*0.5f, 3);
		batcher.drawSprite(cancel.getX(), cancel.getY(), cancel.getWidth(), cancel.getHeight(), cancel.region);
		Assets.font.drawText(batcher, "CANCEL", cancel.getX(), cancel.getY(), cancel.getHeight()*0.5f, 3);
		
		batcher.endBatch();
	}
}

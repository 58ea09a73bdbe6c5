/*
 * A confirmation dialog drawn over another screen that asks whether to return to the main menu.
 * Touches are converted to 80 by 48 world units and tested against the yes and cancel buttons,
 * which share the delete dialog's layout. Yes replaces the current screen with a new
 * MainMenuScreen. Cancel sets the owning screen back to Quittable.ACTIVE, so that screen must
 * implement Quittable or the cast fails. present draws the box in one batch, then the message and
 * the buttons from the button atlas.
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

public class ExitScreen extends SubScreen {

	List<InputEvents.TouchEvent> touchevents;
	Camera2D converter = new Camera2D(game.getGraphics(),80,48);
	Vector2 touchpoint = new Vector2();
	Button2 yes = new RectButton(32,15.5f,13,5,Assets.greenButton,Assets.greenPushed);
	Button2 cancel = new RectButton(48,15.5f,13,5,Assets.redButton,Assets.redPushed);
	
	public ExitScreen(Screen screen, SpriteBatcher batcher) {
		super(screen, batcher);
	}
	
	public void update(float deltaTime) {
		touchevents = game.getInput().getTouchEvents();
		InputEvents.TouchEvent event;
		for (int i = 0; i < touchevents.size(); i++) {
			event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			// Only one button can act per event. After yes, the loop keeps testing the remaining
			// events in this batch against these same buttons.
			if (yes.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				game.setScreen(new MainMenuScreen(game));
			}
			else if (cancel.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				((Quittable) screen).setState(Quittable.ACTIVE);
			}
		}
	}

	public void present(float deltaTime) {
		batcher.beginBatch(Assets.blueBox);
		batcher.drawSprite(40,24,38,20,Assets.boxRegion);
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.wrapText(batcher, "RETURN TO THE MAIN MENU?", 40, 27.5f, 2.8f, 30, 3);
		batcher.drawSprite(yes.getX(),yes.getY(),yes.getWidth(),yes.getHeight(),yes.region);
		Assets.font.drawText(batcher, "YES", yes.getX(), yes.getY(), yes.getHeight()*0.5f, 3);
		batcher.drawSprite(cancel.getX(),cancel.getY(),cancel.getWidth(),cancel.getHeight(),cancel.region);
		Assets.font.drawText(batcher, "CANCEL", cancel.getX(), cancel.getY(), cancel.getHeight()*0.5f, 3);
		batcher.endBatch();
	}
}

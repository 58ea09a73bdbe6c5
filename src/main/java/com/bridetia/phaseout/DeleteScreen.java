/*
 * A confirmation dialog drawn over another screen that asks whether to delete a stage. Each update
 * converts touches to world units and checks the two buttons. Yes calls confirm() on the owning
 * screen and cancel sets that screen back to Confirmable.ACTIVE. The owning screen must implement
 * Confirmable, or either cast throws ClassCastException.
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

public class DeleteScreen extends SubScreen {

	List<InputEvents.TouchEvent> touchevents;
	/**
	 * Maps touch pixels into the same 80 by 48 world units in which the buttons are placed.
	 */
	Camera2D converter = new Camera2D(game.getGraphics(),80,48);
	Vector2 touchpoint = new Vector2();
	/**
	 * Buttons are placed by their centres, since present passes getX and getY straight to
	 * drawSprite: yes at x 32 and cancel at x 48, both at y 15.5.
	 */
	Button2 yes = new RectButton(32,15.5f,13,5,Assets.greenButton,Assets.greenPushed);
	Button2 cancel = new RectButton(48,15.5f,13,5,Assets.redButton,Assets.redPushed);
	
	public DeleteScreen(Screen screen, SpriteBatcher batcher) {
		super(screen, batcher);
	}
	
	public void update(float deltaTime) {
		touchevents = game.getInput().getTouchEvents();
		InputEvents.TouchEvent event;
		for (int i = 0; i < touchevents.size(); i++) {
			event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			// touchToWorld rewrites touchpoint in place, so isClicked compares world coordinates,
			// not pixels.
			converter.touchToWorld(touchpoint);
			// The else-if lets a single event trigger at most one of the two buttons.
			if (yes.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				((Confirmable) screen).confirm();
			}
			else if (cancel.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				((Confirmable) screen).setState(Confirmable.ACTIVE);
			}
		}
	}

	public void present(float deltaTime) {
		// The dialog box uses its own texture, so it gets a batch of its own before the button
		// atlas batch.
		batcher.beginBatch(Assets.blueBox);
		batcher.drawSprite(40,24,38,20,Assets.boxRegion);
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.wrapText(batcher, "ARE YOU SURE YOU WANT TO DELETE THIS STAGE?", 40, 28.5f, 2.3f, 30, 3);
		batcher.drawSprite(yes.getX(),yes.getY(),yes.getWidth(),yes.getHeight(),yes.region);
		Assets.font.drawText(batcher, "YES", yes.getX(), yes.getY(), yes.getHeight()*0.5f, 3);
		batcher.drawSprite(cancel.getX(),cancel.getY(),cancel.getWidth(),cancel.getHeight(),cancel.region);
		Assets.font.drawText(batcher, "CANCEL", cancel.getX(), cancel.getY(), cancel.getHeight()*0.5f, 3);
		batcher.endBatch();
	}
}

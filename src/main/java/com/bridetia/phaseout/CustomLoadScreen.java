/*
 * Shows five saved custom game-mode slots, each with a LOAD and an EDIT button, and sends a chosen
 * slot to the play screen or the rule-editing screen. update reads touch events, converts them
 * into the 80 by 48 world that resume also sets as the projection, and hit-tests the back button
 * and the per-slot button columns. present draws the same rows in the same order. Options read
 * from a slot must pass checkOptions before any screen change. Options that fail are erased from
 * the slot, and the error sub-screen takes over input and drawing until state returns to 0.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectArray;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class CustomLoadScreen extends Screen implements Confirmable {
	
	/**
	 * Touch events are fetched fresh on each update and are only used inside that call.
	 */
	List<InputEvents.TouchEvent> touchevents;
	Graphics graphics;
	/**
	 * Reused for every event: it is set from raw screen coordinates, then converted in place to
	 * world units by converter.
	 */
	Vector2 touchpoint;
	Camera2D converter;
	SpriteBatcher batcher;
	/**
	 * Source of the slot flags oSaved, the slot names, and the load and clear operations on saved
	 * options.
	 */
	GameState gameState;
	InfoSubScreen errorScreen;
	Button2 back;
	/**
	 * Five-row button columns for LOAD and EDIT; their getX and getY take no row index, so callers
	 * walk rows with updateBounds and rewind with resetBounds.
	 */
	RectArray load, edit;
	int state;

	public CustomLoadScreen(Game game) {
		super(game);
		
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, 80f, 48f);
		batcher = new SpriteBatcher(graphics, 400, true);
		
		gameState = game.getState();
		
		// Error dialog built around the mode_error string and drawn over the list while state is
		// 1.
		errorScreen = new InfoSubScreen(this, batcher, game.getString(R.string.mode_error));
		errorScreen.setDimensions(44f, 28f);
		

		back = new RectButton(6f, 2.5f, 10f, 5f, Assets.blueButton, Assets.bluePushed);
		
		load = new RectArray(50f, 37f, 9f, 4.5f, 0f, -7f, 5, Assets.greenButton, Assets.greenPushed);
		
		edit = new RectArray(65f, 37f, 9f, 4.5f, 0f, -7f, 5, Assets.blueButton, Assets.bluePushed);
		
		// 0: normal, 1: error dialog shown
		state = 0;
	}

	@Override
	public void update(float deltaTime) {
		
		// While the error dialog is up it alone consumes the frame, and the list ignores touches.
		if (state == 1) {
			errorScreen.update(deltaTime);
		} else {
            touchevents = game.getInput().getTouchEvents();

            for(int i = 0; i < touchevents.size(); i++) {
                    InputEvents.TouchEvent event = touchevents.get(i);

                    touchpoint.set(event.x, event.y);
                    converter.touchToWorld(touchpoint);

                    // back() leaves for CustomGameScreen when state is 0.
                    if (back.isClicked(event, touchpoint)) {
                    	Assets.playSound(Assets.click);
                    	back();
                    }

                    for(int k = 0; k < load.getSize(); k++) {
                    	// Empty slots skip hit-testing, so their greyed buttons do nothing, but
                    	// the row still advances below.
                    	if (gameState.oSaved[k]) {
                    		if (load.isClicked(event, touchpoint, k)) {
                    			Assets.playSound(Assets.click);
                    			GameOptions options = gameState.loadOptions(k);
                    			// A failed check erases the slot and opens the error dialog, so
                    			// the broken mode cannot be picked again.
                    			if (checkOptions(options)) {
                    				game.setScreen(new PlayerNumberScreen(game, options, 4));
                    			} else {
                    				state = 1;
                    				gameState.clearOptions(k);
                    			}
                    		} else if (edit.isClicked(event, touchpoint, k)) {
                    			Assets.playSound(Assets.click);
                    			GameOptions options = gameState.loadOptions(k);
                    			// slot is stored 1-based, so row k = 0 becomes slot 1.
                    			options.slot = (k + 1);
								if (checkOptions(options)) {
	                    			game.setScreen(new CustomRulesScreen(game, options));
								} else {
                    				state = 1;
                    				gameState.clearOptions(k);
								}
                    		}
                    	}
                    	// Both columns advance to the next row even for empty slots, which keeps
                    	// row k aligned with slot k; resetBounds after the loop returns them to
                    	// the first row for the next event.
                    	load.updateBounds();
                    	edit.updateBounds();
                    }
                    load.resetBounds();
                    edit.resetBounds();
            }
		}
		
	}
	
	/**
	 * Rejects the options as soon as any phase lacks contract1; for example, a second phase with
	 * contract1 null returns false without checking further, and an empty phase list passes.
	 */
	public boolean checkOptions(GameOptions options) {
		for(int k = 0; k < options.phases.size(); k++) {
			if (options.phases.get(k).contract1 == null) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		batcher.beginBatch(Assets.blackRect);
		batcher.drawSprite(40f, 24f, 80f, 48f, Assets.bgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		
		Assets.font.drawText(batcher, "SAVED GAME MODES", 40f, 43f, 3.5f, 3);
		
		/* BACK */
		batcher.drawSprite(back.getX()-1f, back.getY()-1f, back.getWidth()*1.07f, back.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(back.getX(), back.getY(), back.getWidth(), back.getHeight(), back.region);
		Assets.font.drawText(batcher, "BACK", back.getX(), back.getY(), back.getHeight()*0.5f, 3);
		
		
		for(int k = 0; k < load.getSize(); k++) {
			// Filled slots show the saved name and full-colour buttons; empty slots show (EMPTY),
			// with buttons tinted to 0.4 and grey labels.
			if (gameState.oSaved[k]) {
				/* SLOT INFO */
				Assets.font.drawText(batcher, (k+1)+". "+gameState.names[k], 10f, load.getY(), 2.5f, 1);
				
				/* LOAD */
				batcher.drawSprite(load.getX()-0.6f, load.getY()-0.6f, load.getWidth()*1.07f, load.getHeight()*1.176f, Assets.shadow);
				batcher.drawSprite(load.getX(), load.getY(), load.getWidth(), load.getHeight(), load.getRegion(k));
				Assets.font.drawText(batcher, "LOAD", load.getX(), load.getY(), load.getHeight()*0.5f, 3);

				/* EDIT */
				batcher.drawSprite(edit.getX()-0.6f, edit.getY()-0.6f, edit.getWidth()*1.07f, edit.getHeight()*1.176f, Assets.shadow);
				batcher.drawSprite(edit.getX(), edit.getY(), edit.getWidth(), edit.getHeight(), edit.getRegion(k));
				Assets.font.drawText(batcher, "EDIT", edit.getX(), edit.getY(), edit.getHeight()*0.5f, 3);
			}
			else {
				/* SLOT INFO */
				Assets.font.drawText(batcher, (k+1)+". (EMPTY)", 10f, load.getY(), 2.5f, 1);
				
				/* LOAD */
				batcher.drawSprite(load.getX()-0.6f, load.getY()-0.6f, load.getWidth()*1.07f, load.getHeight()*1.176f, Assets.shadow);
				batcher.drawSprite(load.getX(), load.getY(), load.getWidth(), load.getHeight(), load.getRegion(k), new float[] {0.4f, 0.4f, 0.4f, 1});
				Assets.font.drawText(batcher, "LOAD", load.getX(), load.getY(), load.getHeight()*0.5f, 0.5f, 0.5f, 0.5f, 1, 3);

				/* EDIT */
				batcher.drawSprite(edit.getX()-0.6f, edit.getY()-0.6f, edit.getWidth()*1.07f, edit.getHeight()*1.176f, Assets.shadow);
				batcher.drawSprite(edit.getX(), edit.getY(), edit.getWidth(), edit.getHeight(), edit.getRegion(k), new float[] {0.4f, 0.4f, 0.4f, 1});
				Assets.font.drawText(batcher, "EDIT", edit.getX(), edit.getY(), edit.getHeight()*0.5f, 0.5f, 0.5f, 0.5f, 1, 3);
			}
			// The rows step the same way as in update, so each drawn row matches the row
			// hit-tested there.
			load.updateBounds();
    		edit.updateBounds();
		}
		load.resetBounds();
		edit.resetBounds();
		
		batcher.endBatch();
		
		// The dialog is drawn after the list batch ends, so it lands on top of the list.
		if (state == 1) {
			errorScreen.present(deltaTime);
		}
		
	}

	@Override
	public void resume() {
		// Sets an orthographic view of 0..80 by 0..48, the same world size given to converter, so
		// drawn and touched coordinates agree. Blending uses source alpha for the shadows and
		// tinted sprites, and the shared background rectangle is reloaded if it is missing.
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, 80, 0, 48, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		if (Assets.blackRect == null) {
			Assets.loadRect(game);
		}
	}


	@Override
	public void pause() {
		
	}

	@Override
	public void dispose() {
		
	}
	
	/**
	 * Closes the error dialog if it is open; otherwise returns to CustomGameScreen. It always
	 * reports the back press as handled.
	 */
	public boolean back() {
		if (state != 0) {
			state = 0;
			return true;
		}
		game.setScreen(new CustomGameScreen(game));
		return true;
	}
	
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void confirm() {
		setState(Confirmable.ACTIVE);
	}
}

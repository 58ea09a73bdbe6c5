/*
 * Saves a GameOptions object into one of the save slots held by the shared GameState. state 0
 * shows the slot list, state 1 shows an overwrite prompt for an occupied slot, and SUCCESS shows a
 * success overlay; update and present hand control to whichever overlay is active. An empty slot,
 * or a confirmed overwrite, calls rename, which posts a handler message tied to the slot number.
 * saveMode writes options into slot number, marks it occupied, shows SUCCESS and persists the
 * state. previous decides where BACK leads.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectArray;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class CustomSaveScreen extends Screen implements Confirmable {

	/**
	 * The state value that shows the success overlay; 1 means the overwrite prompt.
	 */
	public static final int SUCCESS = 3;
	
	List<InputEvents.TouchEvent> touchevents;
	Graphics graphics;
	Vector2 touchpoint;
	Camera2D converter;
	SpriteBatcher batcher;
	
	SubScreen overwriteScreen, successScreen;
	
	GameState gameState;
	GameOptions options;
	
	Button2 back;
	RectArray save;
	
	/**
	 * number is the slot most recently clicked, read later by rename and saveMode; previous picks
	 * BACK's target.
	 */
	int previous, number, state;
	
	/**
	 * Set only by the GameScreen constructor and used when previous is 4.
	 */
	Screen gameScreen;
	
	public CustomSaveScreen(Game game, GameOptions options, int previous) {
		super(game);
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, 80, 48);
		
		batcher = new SpriteBatcher(graphics, 300, true);
		overwriteScreen = new COverwriteScreen(this, batcher);
		successScreen = new CSuccessScreen(this, batcher, options, previous);
		
		// Shared save data; oSaved and names are indexed by slot.
		gameState = game.getState();
		
		this.options = options;
		
		back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
		save = new RectArray(50, 37, 9, 4.5f, 0, -7, 5, 
				Assets.greenButton, Assets.greenPushed);
		
		this.previous = previous;
	}
	
	public CustomSaveScreen(Game game, GameScreen screen) {
		// Saves the running round's options, and previous 4 makes BACK return to that game screen.
		this(game, screen.round.options, 4);
		gameScreen = screen;
	}
	
	@Override
	public void update(float deltaTime) {
		if(state == 1) {
			overwriteScreen.update(deltaTime);
			return;
		} else if(state == SUCCESS) {
			successScreen.update(deltaTime);
			return;
		}
		
		touchevents = game.getInput().getTouchEvents();
		for(int i = 0; i < touchevents.size(); i++) {
			InputEvents.TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			// This is not part of an else chain, so the same event still goes through the slot
			// loop.
			if(back.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			}
			
			for(int j = 0; j < save.getSize(); j++) {
				if(save.isClicked(event, touchpoint, j)) {
					Assets.playSound(Assets.click);
					// An occupied slot asks for confirmation first, and an empty slot goes
					// straight to rename.
					if(gameState.oSaved[j]) {
						number = j;
						state = 1;
					} else {
						number = j;
						rename();
					}
				}
				save.updateBounds();
			}
			save.resetBounds();
		}
	}
	
	public void saveMode() {
		gameState.saveOptions(options, number);
		gameState.oSaved[number] = true;
		state = SUCCESS;
		// Persists only after the slot data and flag are updated in memory.
		game.save(gameState);
	}
	
	public void rename() {
		// The message code is 20 plus the slot, e.g. slot 2 sends 22.
		PhaseOutGame.handler.sendEmptyMessage(20 + number);
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		batcher.beginBatch(Assets.blackRect);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "SAVED GAME MODES", 40, 43, 3.5f, 3);
		
		batcher.drawSprite(back.getX() - 1, back.getY() - 1,
				back.getWidth() * 1.07f, back.getHeight() * 1.176f,
				Assets.shadow);
		batcher.drawSprite(back.getX(), back.getY(), back.getWidth(),
				back.getHeight(), back.region);
		Assets.font.drawText(batcher, "BACK", back.getX(),
				back.getY(), back.getHeight() * 0.5f, 3);
		
		for(int i = 0; i < save.getSize(); i++) {
			// Occupied slots show their stored name, and empty ones show "(EMPTY)".
			if(gameState.oSaved[i]) {
				Assets.font.drawText(batcher, (i + 1) + ". " + gameState.names[i], 
						10, save.getY(), 2.5f, 1);
			} else {
				Assets.font.drawText(batcher, (i + 1) + ". (EMPTY)", 
						10, save.getY(), 2.5f, 1);
			}
			batcher.drawSprite(save.getX() - 0.6f, 
					save.getY() - 0.6f,
					save.getWidth() * 1.07f, save.getHeight() * 1.176f,
					Assets.shadow);
			batcher.drawSprite(save.getX(), save.getY(), save.getWidth(),
					save.getHeight(), save.getRegion(i));
			Assets.font.drawText(batcher, "SAVE", save.getX(), save.getY(),
					save.getHeight() * 0.5f, 3);
			save.updateBounds();
		}
		save.resetBounds();
		batcher.endBatch();
		
		if(state == 1) {
			overwriteScreen.present(deltaTime);
		} else if(state == SUCCESS) {
			successScreen.present(deltaTime);
		}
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
		gl.glOrthof(0, 80, 0, 48, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		if(Assets.blackRect == null) Assets.loadRect(game);
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void confirm() {
		// The overwrite was confirmed, so rename proceeds with the slot kept in number.
		rename();
	}

	@Override
	public boolean back() {
		// BACK first closes the overwrite prompt, or finishes the success overlay via clickOk,
		// before leaving the screen.
		if(state == 1) {
			state = 0;
			return true;
		} else if(state == SUCCESS) {
			((CSuccessScreen) successScreen).clickOk();
			return true;
		}
		// A previous value outside 1-4 changes nothing, but the press still counts as handled.
		switch(previous) {
		case 1:
			game.setScreen(new CustomPhaseScreen1(game, options));
			break;
		case 2:
			game.setScreen(new CustomPhaseScreen2(game, options));
			break;
		case 3:
			game.setScreen(new CustomPhaseScreen3(game, options));
			break;
		case 4:
			game.setScreen(gameScreen);
			break;
		}
		return true;
	}

}

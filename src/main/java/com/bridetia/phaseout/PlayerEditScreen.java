/*
 * Player setup screen shown before a game. It builds a Round from the chosen options and shows one
 * row per player, each with an EDIT button and a HUMAN/CPU toggle, then starts a GameScreen with
 * that Round. Touches are converted into the 80 by 48 world that resume also sets as the
 * projection. Both update and present step the row arrays through their bounds one row at a time
 * and then reset them to row 0. Toggling a row swaps the Player object in round.players, so the
 * Round handed to GameScreen carries those choices.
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
import com.bridetia.engine.ui.ButtonArray;
import com.bridetia.engine.ui.RectArray;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.engine.ui.RectToggleArray;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class PlayerEditScreen extends Screen {
	String label;
	float[] color;
	
	Graphics graphics;
	Vector2 touchpoint;
	/**
	 * Maps raw touch coordinates into the 80 by 48 world used for drawing and for button bounds.
	 */
	Camera2D converter;
	SpriteBatcher batcher;
	
	Round round;
	Button2 back;
	Button2 start;
	/**
	 * One EDIT button per player, with rows 9 units apart going down from y 38.5.
	 */
	ButtonArray edit;
	/**
	 * Three-state toggle per row; present labels state 0 HUMAN, 1 CPU:EASY and 2 CPU:NORMAL.
	 */
	RectToggleArray ai;
	boolean[] normal;
	
	public PlayerEditScreen(Game game, GameOptions options) {
		super(game);
		graphics = game.getGraphics();
		
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, 80, 48);
		batcher = new SpriteBatcher(graphics, 300, true);
		round = new Round(options);
		
		back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
		start = new RectButton(74, 2.5f, 11, 5, Assets.greenButton, Assets.greenPushed);
		
		edit = new RectArray(47, 38.5f, 9, 4.8f, 0, -9, options.numPlayers, Assets.blueButton,
														Assets.bluePushed);
		ai = new RectToggleArray(63, 38.5f, 16, 4.8f, 0, -9, 3, 
													 options.numPlayers, Assets.greenButton,
													 Assets.greenPushed, Assets.redButton, Assets.redPushed);
		
		normal = new boolean[options.numPlayers];
		// Names are copied from the game state by index, so plyrNames needs at least as many
		// entries as round.players.
		for(int i = 0; i < round.players.size(); i++) {
			round.players.get(i).setName(game.getState().plyrNames[i]);
		}
	}

	@Override
	public void update(float deltaTime) {
		List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		int length = touchEvents.size();
		
		for (int i = 0; i < length; i++) {
			InputEvents.TouchEvent event = touchEvents.get(i);
			
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			// Check button touch events
			if (back.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			}
			else if (start.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				
				// A game that is not already saved is flagged to save itself automatically.
				if(!game.getState().saved) {
					round.autoSave = true;
				}
				
				game.setScreen(new GameScreen(game, round));
			}
			
			// Array multi touch detection
			for(int j = 0; j < edit.getSize(); j++) {
				if (edit.isClicked(event, touchpoint, j)) {
					Assets.playSound(Assets.click);
					// The row index is sent as the message code, so the handler learns which row
					// was touched.
					PhaseOutGame.handler.sendEmptyMessage(j);
				}
				else if(ai.isClicked(event, touchpoint, j) && j != 0) {
					Assets.playSound(Assets.click);
					toggleAi(j);
				}
				
				// Need to update bounds for changing names and toggles
				edit.updateBounds();
				ai.updateBounds();
			}
			
			// Resets bounds so isClicked calls work properly
			edit.resetBounds();
			ai.resetBounds();
		}
	}

	/**
	 * Applies the toggle state read after the click to the player at index. State 2 switches the
	 * existing AIPlayer from easy to normal. Otherwise a CPU player is replaced by a plain Player
	 * copy, and a human is wrapped in an easy AIPlayer. This produces the cycle human, easy,
	 * normal, human that the labels in present show.
	 */
	public void toggleAi(int index) {
		Player current;
		
		if(ai.getState(index) == 2) {
			((AIPlayer) round.players.get(index)).isEasy = false;
		}
		else {
			current = round.players.get(index);
			
			if(current.isAI) {
				round.players.set(index, new Player(current));
			}
			else {
				current = new AIPlayer(current, round.options);
				round.players.set(index, current);
				((AIPlayer) current).isEasy = true; // Sets to easy
			}
		}
	}
	
	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		// Draw background
		batcher.beginBatch(Assets.blackBg);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		
		// Draws banners behind "edit" buttons
		batcher.beginBatch(Assets.glowAtlas);
		// Bars are rotated 270 degrees so the 69-long strip runs across the screen; the centre y
		// steps down 9 per row: 38, 29, 20, 11.
		for(int i = 0; i < round.players.size(); i++) {
			batcher.drawSprite(42, 38-9*i, 10, 69, 270, Assets.menuBar);
		}
		batcher.endBatch();
		
		// Begin button texture
		batcher.beginBatch(Assets.buttonAtlas);
		
		// Draws labels
		Assets.font.drawText(batcher, "PLAYERS", 40, 45, 3.5f, 3);
		
		for(int i = 0; i < edit.getSize(); i++) {
			
			// Rows start at the hand's current player and continue from there, so the order shown
			// follows hand.getPlayer rather than list order.
			Player temp = round.players.get(round.hand.getPlayer(round.hand.curPlayer + i));
			
			switch(temp.number) {
			case 1:
				color = Colors.BLUE;
				break;
			case 2:
				color = Colors.RED;
				break;
			case 3:
				color = Colors.GREEN;
				break;
			case 4:
				color = Colors.YELLOW;
				break;
			}
			
			// Draws design stroke around edit buttons
			batcher.drawSprite(9, edit.getY(), 9.174001f, 8.965f, Assets.designStroke);
			// A fresh copy of the player's colour tints the design sprite drawn over its stroke.
			batcher.drawSprite(9, edit.getY(), 8.8f, 8.58f, Assets.design, new float[] {color[0], color[1], color[2], color[3]});
			
			batcher.drawSprite(edit.getX(), edit.getY(), edit.getWidth(), edit.getHeight(), edit.getRegion(i));
			Assets.font.drawText(batcher, "EDIT", edit.getX(), edit.getY(), 
												   edit.getHeight()*0.5f, 3);
			Assets.font.drawText(batcher, temp.name, 16, edit.getY(), 3, 1);
			
			// Row 0 draws a plain button, pressed or not, instead of a toggle region, since update
			// never toggles it.
			if(i == 0) {
				if(ai.isPressed[0]) {
					batcher.drawSprite(ai.getX(), ai.getY(), ai.getWidth(), ai.getHeight(), ai.buttonPushed);
				}
				else {
					batcher.drawSprite(ai.getX(), ai.getY(), ai.getWidth(), ai.getHeight(), ai.button);
				}
				
				Assets.font.drawText(batcher, "HUMAN", ai.getX(), ai.getY(), ai.getHeight()*0.5f, 3);
			}
			else {
				batcher.drawSprite(ai.getX(), ai.getY(), ai.getWidth(), ai.getHeight(), ai.getRegion(i));
				
				if(ai.getState(i) == 0) {
					label = "HUMAN";
				}
				else if(ai.getState(i) == 1) {
					label = "CPU:EASY";
				}
				else {
					label = "CPU:NORMAL";
				}
				
				// With the button height of 4.8, labels are 2.4 high, or about 2.06 high for
				// CPU:NORMAL.
				Assets.font.drawText(batcher, label, ai.getX(), ai.getY(), 
						ai.getHeight()*((ai.getState(i) == 2) ? 0.43f : 0.5f), 3); // CPU:NORMAL gets a smaller height to fit the button
			}
			
			// Need to update bounds for changing names and toggles
			edit.updateBounds();
			ai.updateBounds();
		}
		
		// Resets bounds so isClicked() used by input handler will work properly
		edit.resetBounds();
		ai.resetBounds();
		
		// Draw back button
		batcher.drawSprite(back.getX()-1, back.getY()-1,
											 back.getWidth()*1.07f, back.getHeight()*1.176f, Assets.shadow);
		// The shadow is drawn first, offset 1 unit down-left and enlarged by about 7 and 18
		// percent, so the button covers it.
		batcher.drawSprite(back.getX(), back.getY(), back.getWidth(), back.getHeight(), back.region);
		Assets.font.drawText(batcher, "BACK", back.getX(), back.getY(), back.getHeight()*0.5f, 3);
		
		// Draws start button
		batcher.drawSprite(start.getX()-1, start.getY()-1,
											 start.getWidth()*1.07f, start.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(start.getX(), start.getY(), start.getWidth(), start.getHeight(), start.region);
		Assets.font.drawText(batcher, "START", start.getX(), start.getY(), start.getHeight()*0.5f, 3);
		
		// All button-atlas sprites and text share one batch, so endBatch comes after the last
		// label.
		batcher.endBatch();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		// Sets an orthographic projection of 0..80 by 0..48, the same size given to Camera2D, so
		// drawn positions and converted touches agree; blending uses source alpha for translucent
		// sprites.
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
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean back() {
		// previous is not passed, so that screen's BACK leads on to PlayScreen.
		game.setScreen(new PlayerNumberScreen(game, round.options));
		return true;
	}
}

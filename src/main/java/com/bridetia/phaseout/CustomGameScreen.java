/*
 * Menu screen that leads to CustomLoadScreen to load a custom mode or to CustomRulesScreen to
 * create one, with a back button to PlayScreen. update maps each touch into the 80 by 48 world and
 * switches screens. present draws the background, the logo with a drop shadow and the three
 * buttons.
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
import com.bridetia.engine.ui.RectButton;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class CustomGameScreen extends Screen {
	
	Button2 back;
	Button2 load;
	Button2 create;
	Graphics graphics;
	Camera2D converter;
	SpriteBatcher batcher;
	Vector2 touchpoint;
	List<InputEvents.TouchEvent> touchevents;

	public CustomGameScreen(Game game) {
		super(game);
		
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		// World space is 80 by 48 units, the same area glOrthof sets in resume.
		converter = new Camera2D(graphics, 80, 48);
		batcher = new SpriteBatcher(graphics, 200, true);
		
		back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
		load = new RectButton(59, 30, 30, 5.5f, Assets.greenButton, Assets.greenPushed);
		create = new RectButton(57, 18, 30, 5.5f, Assets.blueButton, Assets.bluePushed);
	}

	@Override
	public void update(float deltaTime) {
		touchevents = game.getInput().getTouchEvents();
		
		// Each touch event is converted to world units and handled by the first button that
		// reports a click.
		for (int i=0; i<touchevents.size(); i++) {
			InputEvents.TouchEvent e = touchevents.get(i);
			touchpoint.set(e.x, e.y);
			converter.touchToWorld(touchpoint);
			
			if (back.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			}
			else if (load.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				game.setScreen(new CustomLoadScreen(game));
			}
			else if (create.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				game.setScreen(new CustomRulesScreen(game));
			}
		}
	}

	@Override
	public void present(float deltaTime) {
		graphics.getGL().glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		// Background, logo and buttons use three separate batches, one for each texture passed to
		// beginBatch.
		batcher.beginBatch(Assets.blackRound);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.glowAtlas);
		// A half-transparent black copy of the logo, offset down and left, serves as its shadow;
		// it is drawn first so the logo covers it.
		batcher.drawSprite(16.5f, 23.2f, 38, 37.4f, Assets.logoLarge, 
				new float[]{0, 0, 0, 0.5f});
		batcher.drawSprite(19, 25.7f, 38, 37.4f, Assets.logoLarge);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		// The shadow is drawn 1 unit down and left, 7 percent wider and about 18 percent taller
		// than the button sprite drawn over it, so it shows beneath the button.
		batcher.drawSprite(back.getX()-1, back.getY()-1, 
				back.getWidth()*1.07f, back.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(back.getX(), back.getY(), 
				back.getWidth(), back.getHeight(), back.region);
		Assets.font.drawText(batcher, "BACK", back.getX(), back.getY(), back.getHeight()*0.5f, 3);
		batcher.drawSprite(load.getX()-1, load.getY()-1, 
				load.getWidth()*1.07f, load.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(load.getX(), load.getY(), 
				load.getWidth(), load.getHeight(), load.region);
		Assets.font.drawText(batcher, "LOAD GAME MODE", load.getX(), load.getY(), load.getHeight()*0.45f, 3);
		batcher.drawSprite(create.getX()-1, create.getY()-1, 
				create.getWidth()*1.07f, create.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(create.getX(), create.getY(), 
				create.getWidth(), create.getHeight(), create.region);
		Assets.font.drawText(batcher, "CREATE MODE", create.getX(), create.getY(), create.getHeight()*0.45f, 3);
		
		batcher.endBatch();
	}

	@Override
	public void pause() { }

	@Override
	public void resume() {
		// Sets the orthographic 0 to 80 by 0 to 48 projection and enables 2D textures and standard
		// alpha blending.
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
	public void dispose() { }

	/**
	 * Returns to PlayScreen and returns true.
	 */
	@Override
	public boolean back() {
		game.setScreen(new PlayScreen(game));
		return true;
	}
}

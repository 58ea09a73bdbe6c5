/*
 * Shows the help menu, with a back button plus buttons for a tutorial game and the instructions
 * pages, and each frame routes touches to the screen the pressed button leads to. Touch points are
 * converted into an 80 by 48 world, so button bounds and drawing share one coordinate space.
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

public class HelpScreen extends Screen {
	
	List<InputEvents.TouchEvent> touchevents;
	Graphics graphics;
	Vector2 touchpoint;
	Camera2D converter;
	SpriteBatcher batcher;
	Button2 back, tutorial, instructions;

	public HelpScreen(Game game) {
		super(game);
		graphics = game.getGraphics();
		
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, 80, 48);
		batcher = new SpriteBatcher(graphics, 200, true);
		
		back = new RectButton(6, 2.5f, 10, 5, 
				Assets.blueButton, Assets.bluePushed);
		tutorial = new RectButton(59, 30, 28, 5.5f,
				Assets.greenButton, Assets.greenPushed);
		instructions = new RectButton(57, 18, 28, 5.5f, 
				Assets.blueButton, Assets.bluePushed);
	}

	@Override
	public void update(float deltaTime) {
		touchevents = game.getInput().getTouchEvents();
		// Each queued touch is tested against the buttons in order; because the tests are chained
		// with else-if, at most one button acts per event.
		for(int i = 0; i<touchevents.size(); i++) {
			InputEvents.TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			if(back.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			} else if (tutorial.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				// The tutorial is a fixed setup: three players, wild trading and skipping on, and
				// the phase list replaced by a single Phase2 with numPhases set to match.
				GameOptions options = new GameOptions();
				options.setPlayers(3);
				options.setWildTrading(true);
				options.setSkipping(true);
				options.phases.clear();
				options.phases.add(new Phase2());
				options.numPhases = 1;
				TutRound round = new TutRound(options);
				game.setScreen(new TutorialScreen(game, round));
			} else if (instructions.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				game.setScreen(new IObjectiveScreen(game));
			}
		}
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		batcher.beginBatch(Assets.blackRound);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.glowAtlas);
		// The logo is drawn twice: first shifted 2.5 units down and left as a black shadow at half
		// alpha, then in full colour on top.
		batcher.drawSprite(16.5f, 23.2f, 38, 37.4f, Assets.logoLarge, 
				new float[] {0,0,0, .5f});
		batcher.drawSprite(19, 25.7f, 38, 37.4f, Assets.logoLarge);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		// Each button gets a shadow one unit down and left and slightly larger, so the 10 by 5
		// back button has a 10.7 by 5.88 shadow, drawn before the button's region and label.
		batcher.drawSprite(back.getX()-1, back.getY()-1, 
				back.getWidth()*1.07f, back.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(back.getX(), back.getY(), 
				back.getWidth(), back.getHeight(), back.region);
		Assets.font.drawText(batcher, "BACK", back.getX(),back.getY(),
				back.getHeight()*.5f, 3);
		batcher.drawSprite(tutorial.getX()-1, tutorial.getY()-1, tutorial.getWidth()*1.07f, tutorial.getHeight()*1.176f,
				Assets.shadow);
		batcher.drawSprite(tutorial.getX(), tutorial.getY(), tutorial.getWidth(), tutorial.getHeight(),
				tutorial.region);
		Assets.font.drawText(batcher, "TUTORIAL GAME", tutorial.getX() , tutorial.getY(), tutorial.getHeight()*.45f, 
				3);
		batcher.drawSprite(instructions.getX()-1, instructions.getY()-1, instructions.getWidth()*1.07f, instructions.getHeight()*1.176f,
				Assets.shadow);
		batcher.drawSprite(instructions.getX(), instructions.getY(), instructions.getWidth(), instructions.getHeight(),
				instructions.region);
		Assets.font.drawText(batcher, "INSTRUCTIONS", instructions.getX() , instructions.getY(), instructions.getHeight()*.45f, 
				3);
		batcher.endBatch();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {
		// Resetting the viewport and an 80 by 48 orthographic projection matches the world size
		// used for touch conversion; alpha blending is enabled for the shadow and half-alpha
		// drawing.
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
	public boolean back() {
		// The system back action and the on-screen back button both lead here, returning to the
		// main menu and reporting the event as handled.
		game.setScreen(new MainMenuScreen(game));
		return true;
	}

	@Override
	public void dispose() {

	}

}

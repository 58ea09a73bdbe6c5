/*
 * Screen that asks how many players will play. Choosing 2, 3 or 4 writes the count into the shared
 * GameOptions and opens PlayerEditScreen with it. Each touch is mapped into the 80 by 48 world set
 * up in resume and tested against the four buttons in an else-if chain, so one event triggers at
 * most one of them. The previous code given at construction decides where BACK leads, which lets
 * custom phase and load screens return to themselves.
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

public class PlayerNumberScreen extends Screen {
	Graphics graphics;
	Vector2 touchpoint;
	Camera2D converter;
	SpriteBatcher batcher;
	
	GameOptions options;
	/**
	 * Which screen opened this one: 1 to 3 are the custom phase screens and 4 the custom load
	 * screen; anything else, including the default 0, leads to PlayScreen.
	 */
	int previous;
	
	Button2 back;
	Button2 two;
	Button2 three;
	Button2 four;
	
	public PlayerNumberScreen(Game game, GameOptions options) {
		super(game);
		graphics = game.getGraphics();
		
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, 80, 48);
		batcher = new SpriteBatcher(graphics, 200);
		
		this.options = options;
		
		back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
		// The three choices sit on one row at y 23, centred at x 20, 40 and 60.
		two = new RectButton(20, 23, 6.4f, 6.8f, Assets.redButton, Assets.redPushed);
		three = new RectButton(40, 23, 6.4f, 6.8f, Assets.blueButton, Assets.bluePushed);
		four = new RectButton(60, 23, 6.4f, 6.8f, Assets.greenButton, Assets.greenPushed);
	}
	
	/**
	 * For screens that want BACK to return to them; the two-argument constructor leaves previous
	 * at 0.
	 */
	public PlayerNumberScreen(Game game, GameOptions options, int previous) {
		this(game, options);
		this.previous = previous;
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
			else if (two.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// The count is set before the edit screen is built, because its constructor sizes
				// its rows and the boolean array from options.numPlayers.
				options.setPlayers(2);
				game.setScreen(new PlayerEditScreen(game, options));				
			} 
			else if (three.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				options.setPlayers(3);
				game.setScreen(new PlayerEditScreen(game, options));								
			}
			else if (four.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				options.setPlayers(4);
				game.setScreen(new PlayerEditScreen(game, options));								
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
		
		// Draws overlay rounded rectangle
		batcher.beginBatch(Assets.blueBox);
		// The box is centred slightly left of the screen centre, at x 38.6, and spans 70 by 30
		// behind the title and choices.
		batcher.drawSprite(38.6f, 26, 70, 30, Assets.boxRegion);
		batcher.endBatch();
		
		// Prepares for button drawing
		batcher.beginBatch(Assets.buttonAtlas);
		
		// Draws title
		Assets.font.drawText(batcher, "HOW MANY PLAYERS?", 40, 35, 3.5f, 3);
		
		// Draw back button
		batcher.drawSprite(back.getX()-1, back.getY()-1,
				 				 			 back.getWidth()*1.07f, back.getHeight()*1.176f, Assets.shadow);
		// The shadow drawn just before this, offset 1 unit down-left and slightly enlarged, sits
		// under the button.
		batcher.drawSprite(back.getX(), back.getY(), back.getWidth(), back.getHeight(), back.region);
		Assets.font.drawText(batcher, "BACK", back.getX(), back.getY(), back.getHeight()*0.5f, 3);
		
		// Draws player number options
		batcher.drawSprite(two.getX()-0.9f, two.getY()-0.9f,
				 				 			 two.getWidth()*1.07f, two.getHeight()*1.176f, Assets.shadow);
		// Shadows for the choice buttons shift by 0.9 instead of the back button's 1.
		batcher.drawSprite(two.getX(), two.getY(), two.getWidth(), two.getHeight(), two.region);
		Assets.font.drawText(batcher, "2", two.getX(), two.getY(), two.getHeight()*0.5f, 3);
		
		batcher.drawSprite(three.getX()-0.9f, three.getY()-0.9f,
				 				 			 three.getWidth()*1.07f, three.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(three.getX(), three.getY(), three.getWidth(), three.getHeight(), three.region);
		Assets.font.drawText(batcher, "3", three.getX(), three.getY(), three.getHeight()*0.5f, 3);
		
		batcher.drawSprite(four.getX()-0.9f, four.getY()-0.9f,
				 				 			 four.getWidth()*1.07f, four.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(four.getX(), four.getY(), four.getWidth(), four.getHeight(), four.region);
		Assets.font.drawText(batcher, "4", four.getX(), four.getY(), four.getHeight()*0.5f, 3);
		
		// Text and buttons share the button-atlas batch, which is closed once after the last draw.
		batcher.endBatch();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		GL10 gl = graphics.getGL();
		
		// Matches the 80 by 48 Camera2D world, so touch conversion and drawing use the same
		// coordinates; alpha blending is enabled for translucent sprites.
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
		// Unknown codes fall to the default, so a screen built without previous returns to
		// PlayScreen.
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
			game.setScreen(new CustomLoadScreen(game));
			break;
		default:
			game.setScreen(new PlayScreen(game));
		}
		return true;
	}
}

/*
 * Shows the achievement list: a fixed background, an AchievementScroller holding one panel per
 * achievement, a title with the unlocked/total trophy count, and a back button. Each frame, update
 * converts touch events into the 80 by 48 world of converter, checks the back button, passes each
 * event to the scroller and then updates the scroller once. present draws back to front in three
 * batches, so the title, counter and button sit over the scrolled panels. resume sets up the
 * matching orthographic projection and alpha blending.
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

public class AchievementScreen extends Screen {
	
	Graphics graphics;
	
	//Handles touch to vector conversion
	Vector2 touchpoint;
	Camera2D converter;
	
	//Used for all drawing on this screen
	SpriteBatcher batcher;
	
	//This handles scrolling of the screen
	AchievementScroller scroller;
	
	//Back button
	Button2 back;
	
	public AchievementScreen (Game game) {
		super(game);
		
		graphics = game.getGraphics();
		
		//Touch to world conversion setup
		touchpoint = new Vector2();
		// Same 80 by 48 extent as the glOrthof in resume, so converted touches line up with what
		// is drawn.
		converter = new Camera2D(graphics, 80, 48);
		
		batcher = new SpriteBatcher(graphics, 200, true);
		scroller = new AchievementScroller(game, 80, 48,
				false, true, 40, 24,
				80, 38f);
		
		back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
		
	}
	
	@Override
	public void update (float deltaTime) {
		
		List<InputEvents.TouchEvent> touches = game.getInput().getTouchEvents();
		
		InputEvents.TouchEvent event;
		int len = touches.size();
		
		for (int i = 0; i < len; i++) {
			
			event = touches.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			if (back.isClicked(event, touchpoint))
				back();
			
			//Scroller and the buttons on the scroller
			scroller.dispatch(event, touchpoint, deltaTime);

			
		}
		
		// Called once per frame, after all of this frame's events have been dispatched.
		scroller.update(deltaTime);
		
	}

	@Override
	public void present (float deltaTime) {
		
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		batcher.beginBatch(Assets.blackBg);
		
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		
		batcher.endBatch();
		
		scroller.present();
		
		//Title and trophy count
		batcher.beginBatch(Assets.buttonAtlas);
		
		Assets.font.drawText(batcher, "ACHIEVEMENTS", 40,
				45, 4f, 3);
		
		// Passes Colors only 40% of the frame time; the result sets the glare alpha read below.
		Colors.update(deltaTime / 2.5f);
		
		batcher.drawSprite(77, 45.2f, 3.4f, 5.1f, Assets.trophy);
		batcher.drawSprite(77, 45.2f, 3.4f, 5.1f, Assets.glare, 
        		new float[] {1, 1, 1, Colors.Flashing[3]});
		
		Assets.font.drawText(batcher, scroller.trophies + "/" + scroller.total, 74f, 45f,
				2.5f, 2);
		
		//Back button
		
		batcher.drawSprite(back.getX() - 1, back.getY() - 1, back.getWidth() * 1.07f, back.getHeight() * 1.176f, Assets.shadow);

		// The shadow drawn just before is shifted down-left by one unit and stretched 7% wider and
		// 17.6% taller, so it shows around the button.
		batcher.drawSprite(back.getX(), back.getY(), back.getWidth(), back.getHeight(), back.region);
		
		Assets.font.drawText(batcher, "BACK", back.getX(), back.getY(), back.getHeight() * 0.5f, 3);

		batcher.endBatch();
		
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
        // Alpha blending lets the 0.7-alpha locked trophies and the flashing glare blend over what
        // is beneath.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
	}

	@Override
	public void dispose() {
		
	}
	
	@Override
	public boolean back() {
		
		game.setScreen(new MainMenuScreen(game));
		return true;
	}

}

/*
 * Base class for the pages of an instructions sequence. Each page shows a background, a title, an
 * optional "(CONT.)" marker, a wrapped body, and back, next and exit buttons. Subclasses set
 * title, body and cont in their constructors and override processInput to link next and back to
 * other pages. writeText lets a page draw extra text inside the same batch. update turns each
 * touch into 80 by 48 world coordinates and passes it to processInput; the base version sends exit
 * to MainMenuScreen. resume sets up GL for that same world.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public abstract class InstructionsScreen extends Screen{
	
	Vector2 touchpoint;
	Camera2D converter;
	SpriteBatcher batcher;
	Graphics graphics;
	
	String title;
	String body;
	
	/**
	 * back sits at the bottom left, next at the bottom right and exit at the top left. A subclass
	 * can hide back or next by moving it off screen.
	 */
	Button2 back, next, exit;
	
	/**
	 * When true, present draws "(CONT.)" after the title to mark a page that continues the one
	 * before it.
	 */
	boolean cont;
	
	public InstructionsScreen(Game game) {
		super(game);
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, 80, 48);
		batcher = new SpriteBatcher(graphics, 700);
		back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
		next = new RectButton(74, 2.5f, 10, 5, Assets.greenButton, Assets.greenPushed);
		exit = new RectButton(5.5f, 45.5f, 9.5f, 4.5f, Assets.redButton, Assets.redPushed);
	}
	
	@Override
	public void update(float deltaTime) {
		List<TouchEvent> touchEvents = game.getInput().getTouchEvents();
		for(int i = 0; i < touchEvents.size(); i++) {
			TouchEvent event = touchEvents.get(i);
			touchpoint.set(event.x, event.y);
			// Touches arrive in screen pixels. They are converted to world units here before any
			// button hit test.
			converter.touchToWorld(touchpoint);
			
			processInput(event, touchpoint);
		}
	}

	/**
	 * Subclasses call this first, so exit works on every page, and then run their own next and
	 * back checks on the same event.
	 */
	public void processInput(TouchEvent event, Vector2 touchpoint) {
		if (exit.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new MainMenuScreen(game));
		}
	}
	
	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		batcher.beginBatch(Assets.blackRect);
		// The background fills the whole view: it is centred at (40, 24) and sized 80 by 48.
		batcher.drawSprite(80f/2, 48f/2, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, title, 40, 43, 3.5f, 3);
		if (cont) {
			// The marker's x grows with the title length, so it lands to the right of the centred
			// title. For "GAMEPLAY" (8 characters), x = 43 + 2.3 * 8 / 2 = 52.2.
			Assets.font.drawText(batcher, "(CONT.)",  43+2.3f*title.length()/2, 42.8f, 2.5f, 1);
		}
		Assets.font.wrapText(batcher, body, 7, 37, 2.2f, 67, 1);
		
		// This runs while the button atlas batch is open, so overrides only add sprites or text.
		// They must not begin or end a batch.
		writeText();
		
		//back
		batcher.drawSprite(back.getX()-1, back.getY()-1, back.getWidth()*1.07f, back.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(back.getX(), back.getY(), 
				back.getWidth(), back.getHeight(), back.region);
		Assets.font.drawText(batcher, "BACK", back.getX(), back.getY(), 
				back.getHeight()*0.5f, 3);
		//next
		batcher.drawSprite(next.getX()-1, next.getY()-1, next.getWidth()*1.07f, next.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(next.getX(), next.getY(), 
				next.getWidth(), next.getHeight(), next.region);
		Assets.font.drawText(batcher, "NEXT", next.getX(), next.getY(), 
				next.getHeight()*0.5f, 3);
		
		//exit
		batcher.drawSprite(exit.getX()-1, exit.getY()-1, exit.getWidth()*1.07f, exit.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(exit.getX(), exit.getY(), 
				exit.getWidth(), exit.getHeight(), exit.region);
		Assets.font.drawText(batcher, "EXIT", exit.getX(), exit.getY(), 
				exit.getHeight()*0.5f, 3);
		
		batcher.endBatch();
	}
	
	public abstract void writeText();

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		// The orthographic projection of 0 to 80 by 0 to 48 matches the Camera2D used for touches.
		// Alpha blending lets the shadows and tinted sprites show what is under them.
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
		// The device back key leaves the instructions from any page and goes straight to the main
		// menu.
		game.setScreen(new MainMenuScreen(game));
		return true;
	}

}

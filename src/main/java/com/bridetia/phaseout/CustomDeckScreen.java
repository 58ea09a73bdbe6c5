/*
 * Screen for editing deck options that shows the current numbers of wilds and skips from
 * GameOptions and leads back to CustomRulesScreen or on to CustomPhaseScreen1. Tapping a count
 * button does not change the count here; it posts a message to PhaseOutGame.handler. present reads
 * both counts from options on every frame. When the screen is built with a CreateGameScreen, that
 * screen is passed along on both navigation paths.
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
import com.bridetia.phaseout.online.screens.CreateGameScreen;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class CustomDeckScreen extends Screen {
	
	Button2 back, next;
	Button2 wilds;
	Button2 skips;
	Graphics graphics;
	Camera2D converter;
	SpriteBatcher batcher;
	Vector2 touchpoint;
	List<InputEvents.TouchEvent> touchevents;
	GameOptions options;
	/**
	 * Null when the two-argument constructor is used, which selects the navigation variants
	 * without it.
	 */
	CreateGameScreen screen;

	public CustomDeckScreen(Game game, GameOptions options) {
		super(game);
		
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		// World space is 80 by 48 units, the same area the projection in resume covers.
		converter = new Camera2D(graphics, 80, 48);
		batcher = new SpriteBatcher(graphics, 200);
		
		this.options = options;
		
		back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
		next = new RectButton(74, 2.5f, 10, 5, Assets.greenButton, Assets.greenPushed);
		wilds = new RectButton(58, 35, 6.5f, 5.3f, Assets.greenButton, Assets.greenPushed);
		skips = new RectButton(58, 25, 6.5f, 5.3f, Assets.greenButton, Assets.greenPushed);
	}
	
	public CustomDeckScreen(Game game, GameOptions options, CreateGameScreen screen) {
		this(game, options);
		this.screen = screen;
	}

	@Override
	public void update(float deltaTime) {
		touchevents = game.getInput().getTouchEvents();
		
		// Touches are mapped into world units, and each event triggers at most one button, tested
		// in the order back, next, wilds, skips.
		for (int i=0; i<touchevents.size(); i++) {
			InputEvents.TouchEvent e = touchevents.get(i);
			touchpoint.set(e.x, e.y);
			converter.touchToWorld(touchpoint);
			
			if (back.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			}
			else if (next.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				if (screen != null) {
					game.setScreen(new CustomPhaseScreen1(game, options, screen));
				}
				else
					game.setScreen(new CustomPhaseScreen1(game, options));
			}
			else if (wilds.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				// The count is not changed here, only requested through the handler message.
				PhaseOutGame.handler.sendEmptyMessage(PhaseOutGame.EDIT_WILDS);
			}
			else if (skips.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				PhaseOutGame.handler.sendEmptyMessage(PhaseOutGame.EDIT_SKIPS);
			}
		}
	}

	@Override
	public void present(float deltaTime) {
		graphics.getGL().glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		// The background gets its own batch because it uses a different texture from the button
		// atlas.
		batcher.beginBatch(Assets.blackRect);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "EDIT DECK", 40, 43, 3.5f, 3);
		Assets.font.drawText(batcher, "NUMBER OF WILDS:", 17, wilds.getY(), 2.8f, 1);
		Assets.font.drawText(batcher, "NUMBER OF SKIPS:", 17, skips.getY(), 2.8f, 1);
		// Each button is drawn over a slightly offset, enlarged shadow, then labelled at half its
		// height.
		batcher.drawSprite(back.getX()-1, back.getY()-1, 
				back.getWidth()*1.07f, back.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(back.getX(), back.getY(), 
				back.getWidth(), back.getHeight(), back.region);
		Assets.font.drawText(batcher, "BACK", back.getX(), back.getY(), back.getHeight()*0.5f, 3);
		batcher.drawSprite(next.getX()-1, next.getY()-1, 
				next.getWidth()*1.07f, next.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(next.getX(), next.getY(), 
				next.getWidth(), next.getHeight(), next.region);
		Assets.font.drawText(batcher, "NEXT", next.getX(), next.getY(), next.getHeight()*0.5f, 3);
		batcher.drawSprite(wilds.getX()-0.7f, wilds.getY()-0.7f, 
				wilds.getWidth()*1.07f, wilds.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(wilds.getX(), wilds.getY(), 
				wilds.getWidth(), wilds.getHeight(), wilds.region);
		// Shows the current count from options, read again on every frame.
		Assets.font.drawText(batcher, ""+options.numWilds, wilds.getX(), wilds.getY(), wilds.getHeight()*0.5f, 3);
		batcher.drawSprite(skips.getX()-0.7f, skips.getY()-0.7f, 
				skips.getWidth()*1.07f, skips.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(skips.getX(), skips.getY(), 
				skips.getWidth(), skips.getHeight(), skips.region);
		Assets.font.drawText(batcher, ""+options.numSkips, skips.getX(), skips.getY(), skips.getHeight()*0.5f, 3);
		
		batcher.endBatch();
	}

	@Override
	public void pause() { }

	@Override
	public void resume() {
		// Sets an orthographic projection over the same 80 by 48 area the camera uses, and enables
		// 2D textures and standard alpha blending.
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
	 * Returns to CustomRulesScreen, keeping the CreateGameScreen link when one is set, and returns
	 * true.
	 */
	@Override
	public boolean back() {
		if (screen != null)
			game.setScreen(new CustomRulesScreen(game, options, screen));
		else
			game.setScreen(new CustomRulesScreen(game, options));
		return true;
	}
}

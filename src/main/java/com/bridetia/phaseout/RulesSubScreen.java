/*
 * Wires a RulesScroller into a modal box above another screen, which must implement Quittable
 * because OK casts it to set the state. Each touch is first checked against OK and SAVE, and is
 * then always passed to the scroller, which updates once per frame. SAVE exists only when the
 * four-argument constructor is used and the offline_enabled resource is true. In that case it
 * replaces this screen with a CustomSaveScreen for the given GameScreen.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

/**
 * Overlay listing the current game options. OK returns the parent screen to ACTIVE.
 */
public class RulesSubScreen extends SubScreen{
	Camera2D converter;
	Vector2 touchpoint;
	GameOptions options;
	Button2 ok, save;
	ScrollBox scroller;
	GameScreen gScreen;
	
	public RulesSubScreen(Screen scr, SpriteBatcher batcher, GameOptions options){
		super(scr, batcher);
		this.converter = new Camera2D(game.getGraphics(), 80, 48);
		this.touchpoint = new Vector2();
		this.options = options;
		// The scroller fills a 52 by 26.8 area centred at (40, 24.3) inside the box drawn in
		// present.
		scroller = new RulesScroller(game, 80, 48, false, true, 40, 24.3f, 52, 26.8f, options, batcher);
		ok = new RectButton(40, 7.7f, 11.5f, 5, Assets.greenButton, Assets.greenPushed);
	}
	
	public RulesSubScreen(Screen scr, SpriteBatcher batcher, GameOptions options, GameScreen gScreen){
		this(scr, batcher, options);
		this.gScreen = gScreen;
		// With SAVE shown, OK is rebuilt further right (x 52) so the two buttons sit side by side.
		if (game.getResources().getBoolean(R.bool.offline_enabled)) {
			save = new RectButton(31, 7.7f, 23.5f, 5, Assets.blueButton, Assets.bluePushed);
			ok = new RectButton(52, 7.7f, 11.5f, 5, Assets.greenButton, Assets.greenPushed);
		}
	}

	@Override
	public void update(float deltaTime){
		List<InputEvents.TouchEvent> events = game.getInput().getTouchEvents();
		InputEvents.TouchEvent event;
		for(int i = 0; i < events.size(); i++){
			event = events.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			if(ok.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				((Quittable)screen).setState(Quittable.ACTIVE);
			}else if(save != null && save.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				game.setScreen(new CustomSaveScreen(game, gScreen));
			}
			// Each event also reaches the scroller, even one that just hit a button.
			scroller.dispatch(event, touchpoint, deltaTime);
		}
		
		scroller.update(deltaTime);
	}
	
	@Override
	public void present(float deltaTime){
		batcher.beginBatch(Assets.blueBox);
		// A full-screen black layer at 0.7 alpha dims the screen underneath before the box is
		// drawn.
		batcher.drawSprite(40, 24, 100, 60, Assets.boxRegion, new float[]{0,0,0, 0.7f});
		batcher.drawSprite(39, 24, 60, 40, Assets.boxRegion);
		batcher.endBatch();
		// The scroller runs its own batches, so it is drawn between the box batch and the button
		// batch.
		scroller.present();
		
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "CURRENT OPTIONS", 40, 40, 3.5f, 3);
		if(save != null){
			batcher.drawSprite(save.getX(), save.getY(), save.getWidth(), save.getHeight(), save.region);
			Assets.font.drawText(batcher, "SAVE THIS MODE", save.getX(), save.getY(), save.getHeight()*.43f, 3);
		}
		batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
		Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), ok.getHeight()*.5f, 3);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.glowAtlas);
		
		batcher.endBatch();
	}

}

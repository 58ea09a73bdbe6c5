/*
 * Shows a modal tips panel: a dark translucent layer, a box with two wrapped tip strings and an OK
 * button. update maps each touch into the 80 by 48 world used for layout. Clicking OK plays a
 * sound, sets the owning GameScreen's state to 0 and records that the tip was shown.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

public class TipsSubScreen extends SubScreen{

	Camera2D converter;
	Vector2 touchpoint;
	Button2 ok;
	
	public TipsSubScreen(Screen screen, SpriteBatcher batcher) {
		super(screen, batcher);
		
		converter = new Camera2D(game.getGraphics(), 80, 48);
		touchpoint = new Vector2();
		ok = new RectButton(40, 9.7f, 11.5f, 5, Assets.greenButton, Assets.greenPushed);
	}

	@Override
	public void update(float deltaTime) {
		List<InputEvents.TouchEvent> touches = game.getInput().getTouchEvents();
		
		for (int i = 0; i < touches.size(); i++) {
			InputEvents.TouchEvent event = touches.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			if (ok.isClicked(event, touchpoint)) {Assets.playSound(Assets.click); confirm();}
		}
		
	}
	
	public void confirm () {
		((GameScreen)screen).state = 0;
		game.getState().tipShown = true;
	}
	
	@Override
	public void present(float deltaTime) {
		batcher.beginBatch(Assets.blueBox);
		// This 100 by 60 quad is larger than the 80 by 48 view, so it dims the whole screen behind
		// the box.
		batcher.drawSprite(40, 24, 100, 60, Assets.boxRegion, new float[]{0, 0, 0, .7f});
		batcher.drawSprite(39, 24, 60, 35, Assets.boxRegion);
		
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		
		Assets.font.drawText(batcher, "TIPS:", 40, 38, 3.5f, 3);
		Assets.font.wrapText(batcher, game.getString(R.string.tip_2), 15, 33, 2.2f, 50, 1);
		Assets.font.wrapText(batcher, game.getString(R.string.tip), 15, 22, 2.2f, 50, 1);
		batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
		Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), ok.getHeight()*.5f, 3);
		
		batcher.endBatch();
		
	}

}

/*
 * Shows a modal panel holding the scrolling text of SpecialScroller and an OK button. The public
 * `active` flag tells the owning screen whether the panel is still up. Each touch is mapped to 80
 * by 48 world units and checked against OK, which only clears `active`. The same touch is then
 * passed to the scroller. Drawing layers a dimming quad, a box, the scroller's own output and the
 * OK button, in that order.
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

public class SpecialSubScreen extends SubScreen {
	Camera2D converter = new Camera2D(game.getGraphics(), 80f, 48f);
	Vector2 touchpoint = new Vector2();
	ScrollBox scroller = new SpecialScroller(game, 80f, 48f, false, true, 
			40f, 26.2f, 54f, 32f);
	public boolean active;
	Button2 ok = new RectButton(40f, 7.7f, 11.5f, 5f, Assets.greenButton,
			Assets.greenPushed);
	
	public SpecialSubScreen(Screen gscreen, SpriteBatcher b) {
		super(gscreen, b);
	}
	
	public void update(float dt) {
		List<InputEvents.TouchEvent> events = game.getInput().getTouchEvents();
		for(int i = 0; i < events.size(); i++) {
			InputEvents.TouchEvent e = events.get(i);
			touchpoint.set(e.x, e.y);
			converter.touchToWorld(touchpoint);
			if(ok.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				// This class only ever clears the flag; setting it is left to whoever shows the
				// panel.
				active = false;
			}
			// Every event reaches the scroller, including one that also hit OK.
			scroller.dispatch(e, touchpoint, dt);
		}
		scroller.update(dt);
	}
	
	public void present(float dt) {
		batcher.beginBatch(Assets.blueBox);
		batcher.drawSprite(40f, 24f, 100f, 60f, Assets.boxRegion, new float[] {0,0,0,0.7f});
		batcher.drawSprite(39f, 24f, 60f, 40f, Assets.boxRegion);
		batcher.endBatch();
		
		// The scroller draws with its own batcher, so this batch is closed before it and a new one
		// is opened after.
		scroller.present();
		
		batcher.beginBatch(Assets.buttonAtlas);
		batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
		Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), ok.getHeight() * 0.5f, 3);
		batcher.endBatch();
	}
}

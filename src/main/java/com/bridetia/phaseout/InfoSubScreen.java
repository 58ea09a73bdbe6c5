/*
 * A modal message box drawn over a parent screen. The box is centred at (40, 24), the middle of
 * the 80 by 48 world, and it holds wrapped text and an OK button. The caller supplies the text and
 * calls setDimensions to size the box, which also places the text's top line and the OK button.
 * update converts each touch to world coordinates, and a click on OK moves the parent, cast to
 * Confirmable, to its ACTIVE state.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

public class InfoSubScreen extends SubScreen {

	String text;
	/**
	 * These are derived in setDimensions. All four stay 0 until it is called, and then present
	 * draws a zero-size box.
	 */
	float lineWidth, width, height, topLine;
	/**
	 * This uses the same 80 by 48 world size as the instruction screens, so touches map to the
	 * coordinates the box is drawn in.
	 */
	Camera2D converter = new Camera2D(game.getGraphics(), 80, 48);
	Vector2 touchpoint = new Vector2();
	Button2 ok;

	public InfoSubScreen(Screen parent, SpriteBatcher batcher, String text) {
		super(parent, batcher);
		// This is the starting position only; setDimensions moves the button to the bottom of the
		// box.
		ok = new RectButton(40, 16, 
				11.5f, 5, 
				Assets.greenButton, Assets.greenPushed);
		setText(text);
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public void setDimensions(float width, float height) {
		this.width = width;
		this.height = height;
		
		lineWidth = width * 0.8f;
		// The first line sits 3.6 below the box's top edge. For a box 30 high, 30/2 + 24 - 3.6 =
		// 35.4. The OK button then goes at y = 24 - 15 + 2.5 = 11.5.
		topLine = height/2 + 24 - 3.6f;
		
		// ok button sits at the bottom edge of the box
		ok.set(40, 24 - height/2 + 2.5f);
	}

	@Override
	public void update(float deltaTime) {
		List<TouchEvent> touchEvents = game.getInput().getTouchEvents();
		for (int i = 0; i < touchEvents.size(); i++) {
			TouchEvent event = touchEvents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			// OK sets the parent's state to ACTIVE. The parent screen must implement Confirmable, or
			// the cast throws ClassCastException.
			if (ok.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				((Confirmable) screen).setState(Confirmable.ACTIVE);
			}
		}
	}

	@Override
	public void present(float delta) {
		// First a 100 by 60 black sprite tinted to 70% alpha is drawn over the whole 80 by 48
		// view, dimming the parent behind it. The box is drawn on top of it.
		batcher.beginBatch(Assets.blueBox);
		float[] shadow = {0, 0, 0, 0.7f};
		batcher.drawSprite(40, 24,
				100, 60,
				Assets.boxRegion, shadow);
		batcher.drawSprite(40, 24,
				width, height, Assets.boxRegion);
		batcher.endBatch();

		batcher.beginBatch(Assets.buttonAtlas);
		// The text and the button share one batch on the button atlas and are drawn after the box,
		// so they appear on top of it.
		Assets.font.wrapText(batcher, text, 41, topLine, 2.2f, lineWidth, 3);
		batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
		Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), ok.getHeight() * 0.5f, 3);
		batcher.endBatch();
	}
}

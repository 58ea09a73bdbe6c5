/*
 * Provides a modal box with a title, a wrapped body and one button, centred in an 80x48 world
 * space; subclasses supply dismiss(), which runs when the button is tapped. The chained setters
 * configure it, and setHeight also moves the body text and re-centres the button under the box. As
 * a result, the order of setBodyPos, setButton and setHeight matters.
 */
package com.bridetia.phaseout.online.subscreens;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;

import java.util.List;

public abstract class MessageSubScreen extends SubScreen {

	/**
	 * Starts at 0 until the constructor's setHeight(35), so that first call shifts bodyPos by the
	 * full 17.5, from 33 to 50.5.
	 */
	float height;
	boolean shadow;

	Camera2D converter = new Camera2D(game.getGraphics(), 80, 48);
	Vector2 touchpoint = new Vector2();

	RectButton ok = new RectButton(40f, 10f, 11f, 5f, Assets.greenButton, Assets.greenPushed);
	public boolean active;
	String label = "OK";
	float okSize = 0.5f;

	String title = "TITLE";
	String body = "BODY";
	float titleSize = 3.5f;
	/**
	 * Absolute y of the body text; each later setHeight moves it by half the height change.
	 */
	float bodyPos = 33;
	float bodySize = 2.5f;
	float width = 60;

	public MessageSubScreen(Screen screen, SpriteBatcher batcher) {
		super(screen, batcher);
		setHeight(35);
	}

	@Override
	public void update(float deltaTime) {
		List<InputEvents.TouchEvent> touchevents = game.getInput().getTouchEvents();
		for (int i = 0; i < touchevents.size(); i++) {
			InputEvents.TouchEvent event = touchevents.get(i);

			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);

			if (ok.isClicked(event, touchpoint)) {
				dismiss();
			}
		}
	}

	public void show() {
		// Only sets active; nothing in this class reads it, so callers decide whether to update
		// and draw the box.
		active = true;
	}

	public MessageSubScreen setLabel(String label) {
		this.label = label;
		return this;
	}

	public MessageSubScreen setButton(float x, float y) {
		// setHeight moves the button back to (40, bottom + 3.2), so a call made before setHeight
		// is lost.
		this.ok.set(x, y);
		return this;
	}

	public MessageSubScreen sizeButton(float width, float height) {
		ok.setDimensions(width, height);
		return this;
	}

	public MessageSubScreen setColor(TextureRegion region, TextureRegion pressedRegion) {
		ok.setRegions(region, pressedRegion);
		return this;
	}

	public MessageSubScreen setTitle(String title) {
		this.title = title;
		return this;
	}

	public MessageSubScreen setBody(String body) {
		this.body = body;
		return this;
	}

	public MessageSubScreen dropShadow(boolean drop) {
		this.shadow = drop;
		return this;
	}

	public MessageSubScreen setOkFontSize(float size) {
		this.okSize = size;
		return this;
	}

	public MessageSubScreen setBodyPos(float bodyPos) {
		this.bodyPos = bodyPos;
		return this;
	}

	public MessageSubScreen setBodySize(float bodySize) {
		this.bodySize = bodySize;
		return this;
	}

	public MessageSubScreen setTitleSize(float titleSize) {
		this.titleSize = titleSize;
		return this;
	}

	public MessageSubScreen setWidth(float width) {
		this.width = width;
		return this;
	}

	public MessageSubScreen setHeight(float h) {
		// keep the body at the same offset relative to the box centre
		this.bodyPos += (h - height)/2f;
		this.height = h;
		// Uses the new height. For example, setHeight(30) puts the button at y = 24 − 15 + 3.2 =
		// 12.2, and after setBodyPos(30.5) it moves the body from 30.5 to 28.
		ok.set(40, 24 - height / 2 + 3.2f);
		return this;
	}

	@Override
	public void present(float deltaTime) {
		batcher.beginBatch(Assets.blueBox);
		if (shadow)
			batcher.drawSprite(40, 24, 100, 60, Assets.boxRegion, new float[] { 0f, 0f, 0f, .7f });
		// The box spans height around y = 24, and the title sits 3.5 below its top edge; the body
		// wraps to width − 10 so it stays inside the sides.
		batcher.drawSprite(39, 24, width, height, Assets.boxRegion);
		batcher.endBatch();

		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, title, 40, 24 + height / 2 - 3.5f, titleSize, 3);
		Assets.font.wrapText(batcher, body, 40, bodyPos, bodySize, width-10, 3);
		batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
		// The label's font size grows with the button's height, for example 5 × 0.5 = 2.5 for the
		// default button.
		Assets.font.drawText(batcher, label, ok.getX(), ok.getY(), ok.getHeight() * okSize, 3);
		batcher.endBatch();
	}
	
	public abstract void dismiss();

}

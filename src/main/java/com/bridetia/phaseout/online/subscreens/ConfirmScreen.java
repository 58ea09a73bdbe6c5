/*
 * Abstract modal dialog drawn over a parent screen in an 80x48 world, with a title, wrapped body
 * text, an OK button and a CANCEL button; subclasses decide what confirm and cancel do. The
 * chainable setters return the dialog itself, so a caller can configure it in one expression after
 * construction. setHeight also repositions the body text and both buttons, so height should be
 * changed only through it. Each update maps touches to world coordinates and routes a click to
 * confirm or cancel. present draws the box in one batch and the text and buttons in a second.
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

public abstract class ConfirmScreen extends SubScreen {
	public boolean active;
	float height;
	boolean shadow;
	Camera2D converter;
	Vector2 touchpoint;
	RectButton ok, cancel;
	String label, cancelLabel;
	String title, body;
	float cancelSize, okSize, titleSize, bodyPos, bodySize, width;
	public ConfirmScreen(Screen parent, SpriteBatcher batcher) {
		super(parent, batcher);
		// Converts screen touch positions into the same 80x48 world units that the box and buttons
		// are laid out in.
		converter = new Camera2D(game.getGraphics(),80, 48);
		touchpoint = new Vector2();
		ok = new RectButton(30, 10, 16, 5, Assets.greenButton, Assets.greenPushed);
		cancel = new RectButton(50, 10, 16, 5, Assets.redButton, Assets.redPushed);
		label = "OK";
		cancelLabel = "CANCEL";
		cancelSize = .5f;
		okSize = .5f;
		title = "TITLE";
		body = "BODY";
		titleSize = 3.5f;
		bodyPos = 33;
		bodySize = 2.5f;
		width = 60;
		height = 35;
		// height is already 35 when this runs, so bodyPos stays at 33, while both buttons move
		// from y=10 to 24 - 17.5 + 3.2 = 9.7.
		setHeight(35);
	}
	@Override
	public void update(float delta) {
		List<InputEvents.TouchEvent> events = game.getInput().getTouchEvents();
        for (int i = 0; i < events.size(); i++) {
            InputEvents.TouchEvent event = events.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			// OK is tested first, so if one event hits both buttons only confirm runs; each event
			// in the frame is checked, so several clicks in one frame can each fire a callback.
			if(ok.isClicked(event, touchpoint)){
				confirm();
			}
            else if(cancel.isClicked(event, touchpoint)){
            	cancel();
			}
		}
	}
	public abstract void confirm();
	public abstract void cancel();
	public void show(){
		active = true;
	}
	public ConfirmScreen setOkLabel(String label){
		this.label = label;
		return this;
	}
	public ConfirmScreen setCancelLabel(String label){
		cancelLabel = label;
		return this;
	}
	public ConfirmScreen setButton(float x, float y){
		ok.set(x, y);
		return this;
	}
	public ConfirmScreen setCancelButton(float x, float y){
		cancel.set(x, y);
		return this;
	}
	public ConfirmScreen sizeButton(float width, float height){
		ok.setDimensions(width, height);
		return this;
	}
	public ConfirmScreen sizeCancelButton(float width, float height){
		cancel.setDimensions(width, height);
		return this;
	}
	public ConfirmScreen setColor(TextureRegion zeroState, TextureRegion oneState){
		ok.setRegions(zeroState, oneState);
		return this;
	}
	public ConfirmScreen setCancelColor(TextureRegion zeroState, TextureRegion oneState){
		cancel.setRegions(zeroState, oneState);
		return this;
	}
	public ConfirmScreen setTitle(String title){
		this.title = title;
		return this;
	}
	public ConfirmScreen setBody(String body){
		this.body = body;
		return this;
	}
	public ConfirmScreen setOkFontSize(float size){
		okSize = size;
		return this;
	}
	public ConfirmScreen setCancelFontSize(float size){
		cancelSize = size;
		return this;
	}
	public ConfirmScreen dropShadow(boolean drop){
		shadow = drop;
		return this;
	}
	public ConfirmScreen setBodyPos(float y){
		bodyPos = y;
		return this;
	}
	public ConfirmScreen setBodySize(float size){
		bodySize = size;
		return this;
	}
	public ConfirmScreen setTitleSize(float size){
		titleSize = size;
		return this;
	}
	public ConfirmScreen setWidth(float width){
		this.width = width;
		return this;
	}
	// Keeps the body text centred and moves both buttons to the bottom of the resized box
	public ConfirmScreen setHeight(float height){
		// The body moves by half the height change, the same amount the top edge and title move;
		// for example, setHeight(45) from 35 takes bodyPos from 33 to 38 and puts the buttons at
		// 24 - 22.5 + 3.2 = 4.7.
		bodyPos += (height - this.height)/2;
		this.height = height;
		ok.set(ok.getX(), 24 - this.height/2+3.2f);
		cancel.set(cancel.getX(), 24 - this.height/2+3.2f);
		return this;
	}
	@Override
	public void present(float delta) {
		batcher.beginBatch(Assets.blueBox);
		if(shadow)
			batcher.drawSprite(40, 24, 100, 60, Assets.boxRegion, new float[]{0,0,0,.7f});
		batcher.drawSprite(39, 24, width, height, Assets.boxRegion);	
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		// The box spans height/2 above and below y=24, so the title sits 3.5 units below its top
		// edge.
		Assets.font.drawText(batcher, title, 40, 24+height/2 - 3.5f, titleSize, 3);
		Assets.font.wrapText(batcher, body, 40, bodyPos, bodySize, width - 10, 3);
		batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
		// Label size scales with button height: the default 5-unit button with okSize .5 gives
		// text size 2.5.
		Assets.font.drawText(batcher, label, ok.getX(), ok.getY(), ok.getHeight()*okSize, 3);
		batcher.drawSprite(cancel.getX(), cancel.getY(), cancel.getWidth(), cancel.getHeight(), cancel.region);
		Assets.font.drawText(batcher, cancelLabel, cancel.getX(), cancel.getY(), cancel.getHeight()*cancelSize, 3);
		batcher.endBatch();
	}

}

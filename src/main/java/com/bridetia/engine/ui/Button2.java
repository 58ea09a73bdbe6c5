/*
 * Abstract base for one touch button: it holds the idle and pushed texture regions and a pressed
 * flag, while subclasses supply geometry, hit testing and getRegion.
 */
package com.bridetia.engine.ui;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Vector2;

public abstract class Button2 { 
	public TextureRegion region;
	TextureRegion button;
	TextureRegion buttonPushed;
	public boolean isPressed;
	
	public void setRegions(TextureRegion button, TextureRegion buttonPushed) {
		this.button = button;
		this.buttonPushed = buttonPushed;
		// region starts on the idle region and stays null until this is called.
		region = this.button;
	}
	
	public abstract void set(Vector2 center);
	public abstract void set(float x, float y);
	public abstract void setX(float x);
	public abstract void setY(float y);
	public abstract float getX();
	public abstract float getY();
	public abstract float getWidth();
	public abstract float getHeight();
	
	public void reset() {
		isPressed = false;
		region = button;
	}
	
	public abstract boolean isClicked(InputEvents.TouchEvent touch, Vector2 touchPoint);
	public abstract TextureRegion getRegion();
}

/*
 * Abstract base for buttons numbered 0 to size-1 that share one idle region, one pushed region and
 * a hit shape from the subclass, with a pressed flag per index. Subclasses place that shape using
 * hSpace, vSpace, initX and initY.
 */
package com.bridetia.engine.ui;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Vector2;

public abstract class ButtonArray {
	public float hSpace;
	public float vSpace;
	public int size;
	public float initX;
	public float initY;
	public boolean[] isPressed;
	public TextureRegion button;
	public TextureRegion buttonPushed;
	public TextureRegion region;
	
	public ButtonArray(float hSpace, float vSpace, int size, TextureRegion button, TextureRegion buttonPushed) {
		this.hSpace = hSpace;
		this.vSpace = vSpace;
		this.size = size;
		isPressed = new boolean[size];
		setRegions(button, buttonPushed);
	}
	
	public void setRegions(TextureRegion button, TextureRegion buttonPushed) {
		this.button = button;
		this.buttonPushed = buttonPushed;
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
	
	public int getSize() {
		return this.size;
	}
	
	public void setSize(int size) {
		this.size = size;
		// Below 1 the flags become empty while size keeps the given value; otherwise flags are
		// kept up to the new size, e.g. three flags resized to 5 gain two false ones, and resized
		// to 2 keep the first two.
		if (size < 1) this.isPressed = new boolean[0];
		else {
			boolean[] newBool = new boolean[size];
			if (isPressed != null) {
				for (int i = 0; i < isPressed.length; i++) {
					if (i == size) break;
					newBool[i] = isPressed[i]; 
				}
			}
			isPressed = newBool;
		}
	}
	
	public abstract void updateBounds();
	public abstract void resetBounds();
	
	public TextureRegion getRegion(int n) {
		// This also overwrites the shared region field, and n must be 0 to size-1.
		if (isPressed[n])
			region = buttonPushed;
		else region = button;
		return region;
	}
	
	public void reset() {
		for (int i = 0; i < isPressed.length; i++) {
			isPressed[i] = false;
		}
		region = button;
	}
	
	public abstract boolean isClicked(InputEvents.TouchEvent touch, Vector2 touchPoint, int n);
	
}

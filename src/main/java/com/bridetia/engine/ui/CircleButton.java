/*
 * Round button whose hit area is a Circle: isClicked() presses on a type 0 touch inside it and
 * reports a click only when the type 1 touch also lands inside, so releasing outside cancels.
 */
package com.bridetia.engine.ui;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Circle;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Vector2;

public class CircleButton extends Button2 {
	public Circle bounds;

	/**
	 * Radius 0 and no regions, so nothing is hit and getRegion() returns null until dimensions and
	 * regions are set.
	 */
	public CircleButton() {
		bounds = new Circle(0,0,0);
	}
	
	public CircleButton(float x, float y, float radius, TextureRegion button, TextureRegion buttonPushed) {
		this();
		setDimensions(x, y, radius);
		setRegions(button, buttonPushed);
	}

	public void set(Vector2 center) {
		bounds.set(center);
	}

	public void set(float x, float y) {
		bounds.set(x, y);
	}

	public void setDimensions(float r) {
		bounds.setDimensions(r);
	}

	public void setDimensions(float x, float y, float r) {
		set(x, y);
		setDimensions(r);
	}

	public void setX(float x) {
		bounds.center.x = x;
	}

	public void setY(float y) {
		bounds.center.y = y;
	}

	public float getX() {
		return bounds.center.x;
	}

	public float getY() {
		return bounds.center.y;
	}

	/**
	 * Width and height are both the diameter, e.g. radius 12 gives 24.
	 */
	public float getWidth() {
		return bounds.radius * 2;
	}

	public float getHeight() {
		return bounds.radius * 2;
	}
	
	public boolean isClicked(InputEvents.TouchEvent touch, Vector2 touchPoint) {
		if (touch.type == 0) {
			if (OverlapTester.pointInCircle(bounds, touchPoint)) {
				isPressed = true;
				region = buttonPushed;
			}
		}
		else if (touch.type == 1) {
			if(OverlapTester.pointInCircle(bounds, touchPoint) && isPressed) {
				isPressed = false;
				region = button;
				return true;
			}
			else { 
				isPressed = false;
				region = button;
			}
		}
		return false;
	}
	
	/**
	 * Chooses by isPressed directly and leaves the region field untouched.
	 */
	public TextureRegion getRegion() {
		if (isPressed) return buttonPushed;
		else return button;
	}
	
}

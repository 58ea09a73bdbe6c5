/*
 * Button array that reuses one Circle for every index: resetBounds() puts it at (initX, initY) and
 * each updateBounds() shifts it by (hSpace, vSpace), so it must be stepped n times before index n
 * is tested. E.g. initX 50 and hSpace 40 give centers 50, 90 and 130 for indexes 0 to 2.
 */
package com.bridetia.engine.ui;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Circle;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Vector2;

public class CircleArray extends ButtonArray {
	Circle bounds;

	/**
	 * Leaves the circle at the origin with radius 0 and the start point at 0, 0 until they are
	 * set.
	 */
	public CircleArray(float hspace, float vspace, int size, TextureRegion button, TextureRegion buttonPushed) {
		super(hspace, vspace, size, button, buttonPushed);

		bounds = new Circle(0,0,0);
	}
	
	public CircleArray(float x, float y, float radius, float hspace, float vspace, int size, TextureRegion button, TextureRegion buttonPushed) {
		this(hspace, vspace, size, button, buttonPushed);
		this.initX = x;
		this.initY = y;
		setDimensions(initX, initY, radius);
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

	public float getWidth() {
		return bounds.radius * 2;
	}

	public float getHeight() {
		return bounds.radius * 2;
	}
	
	/**
	 * Type 0 inside marks index n pressed; type 1 returns true only if it lands inside while n is
	 * pressed, and clears n's flag either way. The shared region follows the last index touched.
	 */
	public boolean isClicked(InputEvents.TouchEvent touch, Vector2 touchPoint, int n) {
		if (touch.type == 0) {
			if (OverlapTester.pointInCircle(bounds, touchPoint)) {
				isPressed[n] = true;
				region = buttonPushed;
			}
		}
		else if (touch.type == 1) {
			if(OverlapTester.pointInCircle(bounds, touchPoint) && isPressed[n]) {
				isPressed[n] = false;
				region = button;
				return true;
			}
			else { 
				isPressed[n] = false;
				region = button;
			}
		}
		return false;
	}
	
	public void updateBounds() {
		bounds.set(this.getX() + hSpace, this.getY() + vSpace);
	}
	
	public void resetBounds() {
		bounds.set(initX, initY);
	}
	
}

/*
 * Axis-aligned rectangle positioned by its center, with lowerLeft derived from the center and the
 * current width and height. set() updates both, but setDimensions() changes only the size, so
 * lowerLeft stays stale until set() or alignLower() runs. contains() realigns both rectangles
 * first for that reason.
 */
package com.bridetia.badlogic.math;

public class Rectangle {
	public final Vector2 lowerLeft = new Vector2();
	public final Vector2 center = new Vector2();
	public float width;
	public float height;
	
	public Rectangle() {
		this(0, 0, 0, 0);
	}
	
	public Rectangle(float x, float y, float width, float height) {
		this.width = width;
		this.height = height;
		this.set(x, y);
	}
	
	public Rectangle set(float x, float y) {
		this.center.set(x,y);
		// E.g. center (10, 10) with size 4 by 2 gives lower-left (8, 9).
		this.lowerLeft.set(x - width/2, y - height/2);
		return this;
	}
	
	public Rectangle set(Vector2 center) {
		this.set(center.x, center.y);
		return this;
	}
	
	public Rectangle setDimensions(float w, float h) {
		this.width = w;
		this.height = h;
		return this;
	}
	
	public boolean contains(Rectangle rectangle) {
		this.alignLower();
		rectangle.alignLower();
		return rectangle.lowerLeft.x >= this.lowerLeft.x
             && rectangle.lowerLeft.x + rectangle.width <= this.lowerLeft.x + this.width
             && rectangle.lowerLeft.y >= this.lowerLeft.y
             && rectangle.lowerLeft.y + rectangle.height <= this.lowerLeft.y + this.height;		
	}
	
	public void alignLower() {
		this.lowerLeft.set(this.center.x - this.width/2, this.center.y - this.height/2);
	}
}

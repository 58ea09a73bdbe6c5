/*
 * Circle kept as a center vector and a radius; contains() is true when the other circle lies fully
 * inside, e.g. radius 5 holds a radius-2 circle whose center is 3 away.
 */
package com.bridetia.badlogic.math;

public class Circle {
	public final Vector2 center = new Vector2();
	public float radius;
	
	public Circle(float x, float y, float radius) {
		this.center.set(x,y);
		this.radius = radius;
	}
	
	public Circle() {
		this(0, 0, 0);
	}
	
	public void set(float x, float y) {
		this.center.set(x, y);
	}
	
	public void set(Vector2 center) {
		this.center.set(center);
	}
	
	public void setDimensions(float r) {
		this.radius = r;
	}
	
	public boolean contains(Circle circle) {
		return center.dist(circle.center) + circle.radius <= radius;
	}
}

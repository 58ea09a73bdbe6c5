/*
 * Mutable 2D point or vector. set, add, mul and rotateAround change it in place and return it for
 * chaining; dist measures distance, and equality and hashing go by value.
 */
package com.bridetia.badlogic.math;

public class Vector2 {
	/**
	 * Multiplying degrees by this gives radians, e.g. 90 * TO_RADIANS ≈ 1.5708.
	 */
	public static final float TO_RADIANS = (float) (Math.PI / 180);
	public float x, y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 set(Vector2 other) {
		return set(other.x, other.y);
	}

	public Vector2 add(float x, float y) {
		this.x += x;
		this.y += y;
		return this;
	}

	public Vector2 mul(float scalar) {
		x *= scalar;
		y *= scalar;
		return this;
	}

	public float dist(Vector2 other) {
		float dx = x - other.x;
		float dy = y - other.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	//Rotates this point counter-clockwise by angle degrees around (cx, cy)
	public Vector2 rotateAround(float cx, float cy, float angle) {
		float rad = angle * TO_RADIANS;
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		float dx = x - cx;
		float dy = y - cy;
		// Example: (1, 0) around (0, 0) by 90 degrees has dx 1, dy 0, cos ≈ 0 and sin 1, giving
		// about (0, 1).
		return set(cx + dx * cos - dy * sin, cy + dx * sin + dy * cos);
	}

	//Equal by value, so ObjMover sees an object that has reached its destination
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Vector2)) return false;
		Vector2 v = (Vector2) o;
		return x == v.x && y == v.y;
	}

	@Override
	public int hashCode() {
		// Built from the same coordinates that equals compares.
		return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
	}
}

package com.bridetia.badlogic.math;

/**
 * Hit tests. Rectangles are tested from their center, since a Rectangle sized after set() keeps a stale lowerLeft.
 */
public class OverlapTester {
	public static boolean pointInRectangle(Rectangle r, Vector2 p) {
		return pointInRectangle(r, p.x, p.y);
	}

	public static boolean pointInRectangle(Rectangle r, float x, float y) {
		return Math.abs(x - r.center.x) <= r.width / 2 && Math.abs(y - r.center.y) <= r.height / 2;
	}

	public static boolean pointInCircle(Circle c, Vector2 p) {
		return c.center.dist(p) <= c.radius;
	}

	public static boolean overlapRectangles(Rectangle a, Rectangle b) {
		return Math.abs(a.center.x - b.center.x) * 2 <= a.width + b.width
				&& Math.abs(a.center.y - b.center.y) * 2 <= a.height + b.height;
	}
}

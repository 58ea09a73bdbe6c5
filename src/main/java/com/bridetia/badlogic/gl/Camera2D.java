package com.bridetia.badlogic.gl;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.math.Vector2;

/**
 * Converts touches from view pixels (y down) to the world of the frustum (y up).
 */
public class Camera2D {
	final Graphics graphics;
	final float frustumWidth;
	final float frustumHeight;

	public Camera2D(Graphics graphics, float frustumWidth, float frustumHeight) {
		this.graphics = graphics;
		this.frustumWidth = frustumWidth;
		this.frustumHeight = frustumHeight;
	}

	public void touchToWorld(Vector2 touch) {
		touch.x = touch.x / graphics.getWidth() * frustumWidth;
		touch.y = (1 - touch.y / graphics.getHeight()) * frustumHeight;
	}
}

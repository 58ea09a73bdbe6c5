package com.bridetia.badlogic.gl;

/**
 * Texture coordinates of a part of a texture, given in pixels from its top left corner. The
 * batcher draws a region with whatever texture its batch binds.
 */
public class TextureRegion {
	public final float u1, v1;
	public final float u2, v2;

	public TextureRegion(Texture texture, float x, float y, float width, float height) {
		this.u1 = x / texture.width;
		this.v1 = y / texture.height;
		this.u2 = u1 + width / texture.width;
		this.v2 = v1 + height / texture.height;
	}
}

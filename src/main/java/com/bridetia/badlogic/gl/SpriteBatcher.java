/*
 * Turns each drawSprite call into four vertices in a float array. At endBatch it copies them into
 * a direct buffer and draws all quads with one glDrawElements over a precomputed index buffer.
 * Vertices are either x, y, u, v or x, y, r, g, b, a, u, v, fixed at construction by hasColor.
 * Sprites beyond maxSprites are dropped until clear, beginBatch or endBatch resets the counters.
 */
package com.bridetia.badlogic.gl;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collects sprites and draws them with the texture bound by beginBatch() in one call at
 * endBatch(). drawSprite() only appends, so it also works outside a batch (e.g. to measure text),
 * and clear() drops what was appended.
 */
public class SpriteBatcher {
	final Graphics graphics;
	public final boolean hasColor;
	final int maxSprites;
	final int vertexSize;
	final float[] verticesBuffer;
	final FloatBuffer vertices;
	final ShortBuffer indices;
	/**
	 * Next free float in verticesBuffer, equal to numSprites * 4 * vertexSize.
	 */
	int bufferIndex;
	int numSprites;

	public SpriteBatcher(Graphics graphics, int maxSprites) {
		this(graphics, maxSprites, false);
	}

	public SpriteBatcher(Graphics graphics, int maxSprites, boolean hasColor) {
		this.graphics = graphics;
		this.hasColor = hasColor;
		this.maxSprites = maxSprites;
		// x, y, (r, g, b, a,) u, v
		vertexSize = hasColor ? 8 : 4;
		// Example: 100 sprites with colour need 100 * 4 * 8 = 3200 floats.
		verticesBuffer = new float[maxSprites * 4 * vertexSize];
		// The GL pointer calls read from direct buffers in native byte order; each float takes 4
		// bytes.
		vertices = ByteBuffer.allocateDirect(verticesBuffer.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Six 2-byte indices per sprite; drawn as unsigned shorts, vertex indices fit for up to
		// 16384 sprites.
		indices = ByteBuffer.allocateDirect(maxSprites * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int i = 0, j = 0; i < maxSprites; i++, j += 4)
			indices.put(new short[] { (short) j, (short) (j + 1), (short) (j + 2), (short) (j + 2), (short) (j + 3), (short) j });
		indices.flip();
	}

	public void beginBatch(Texture texture) {
		graphics.getGL().glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
		clear();
	}

	public void endBatch() {
		GL10 gl = graphics.getGL();
		// Bytes from one vertex to the next: 16 without colour, 32 with.
		int stride = vertexSize * 4;
		vertices.clear();
		// Only the floats written since the last clear are copied.
		vertices.put(verticesBuffer, 0, bufferIndex);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		vertices.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, stride, vertices);
		if (hasColor) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			// Colour starts after x and y, at float 2 of each vertex.
			vertices.position(2);
			gl.glColorPointer(4, GL10.GL_FLOAT, stride, vertices);
		}
		// u and v are always the last two floats: offset 2 without colour, 6 with.
		vertices.position(vertexSize - 2);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, stride, vertices);
		indices.position(0);
		// Six indices per quad; with no sprites nothing is drawn.
		gl.glDrawElements(GL10.GL_TRIANGLES, numSprites * 6, GL10.GL_UNSIGNED_SHORT, indices);
		if (hasColor) {
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			// the colour array leaves the current colour undefined for colourless batches
			gl.glColor4f(1, 1, 1, 1);
		}
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		// Resetting here lets the next batch start empty even without beginBatch.
		clear();
	}

	public void clear() {
		bufferIndex = 0;
		numSprites = 0;
	}

	public void drawSprite(float x, float y, float width, float height, TextureRegion region) {
		drawSprite(x, y, width, height, 0, region, 1, 1, 1, 1);
	}

	public void drawSprite(float x, float y, float width, float height, TextureRegion region, float[] rgba) {
		drawSprite(x, y, width, height, 0, region, rgba[0], rgba[1], rgba[2], rgba[3]);
	}

	public void drawSprite(float x, float y, float width, float height, float angle, TextureRegion region) {
		drawSprite(x, y, width, height, angle, region, 1, 1, 1, 1);
	}

	public void drawSprite(float x, float y, float width, float height, float angle, TextureRegion region, float[] rgba) {
		drawSprite(x, y, width, height, angle, region, rgba[0], rgba[1], rgba[2], rgba[3]);
	}

	public void drawSprite(Rectangle bounds, TextureRegion region) {
		drawSprite(bounds.center.x, bounds.center.y, bounds.width, bounds.height, 0, region, 1, 1, 1, 1);
	}

	//(x, y) is the centre, angle in degrees counter-clockwise; a negative size mirrors the region
	public void drawSprite(float x, float y, float width, float height, float angle, TextureRegion region,
			float r, float g, float b, float a) {
		// Once full, further sprites are ignored rather than overflowing the array.
		if (numSprites == maxSprites) return;
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		float rad = angle * Vector2.TO_RADIANS;
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		// Corners go bottom-left, bottom-right, top-right, top-left, each offset from the centre
		// by the half sizes rotated by angle. With angle 0 the first is (x - width/2, y -
		// height/2). The bottom corners take v2 because region v grows downward from the texture's
		// top edge.
		vertex(x - halfWidth * cos + halfHeight * sin, y - halfWidth * sin - halfHeight * cos, r, g, b, a, region.u1, region.v2);
		vertex(x + halfWidth * cos + halfHeight * sin, y + halfWidth * sin - halfHeight * cos, r, g, b, a, region.u2, region.v2);
		vertex(x + halfWidth * cos - halfHeight * sin, y + halfWidth * sin + halfHeight * cos, r, g, b, a, region.u2, region.v1);
		vertex(x - halfWidth * cos - halfHeight * sin, y - halfWidth * sin + halfHeight * cos, r, g, b, a, region.u1, region.v1);
		numSprites++;
	}

	void vertex(float x, float y, float r, float g, float b, float a, float u, float v) {
		verticesBuffer[bufferIndex++] = x;
		verticesBuffer[bufferIndex++] = y;
		if (hasColor) {
			verticesBuffer[bufferIndex++] = r;
			verticesBuffer[bufferIndex++] = g;
			verticesBuffer[bufferIndex++] = b;
			verticesBuffer[bufferIndex++] = a;
		}
		verticesBuffer[bufferIndex++] = u;
		verticesBuffer[bufferIndex++] = v;
	}
}

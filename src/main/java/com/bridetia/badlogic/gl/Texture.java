/*
 * Loads a PNG asset through BitmapFactory and uploads it into a new GL texture with linear
 * filtering, recording its pixel size for TextureRegion. load and upload use the GL from Graphics,
 * so they must run on the GL thread with a current context. reload repeats the load and gets a
 * fresh texture id.
 */
package com.bridetia.badlogic.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.bridetia.badlogic.framework.Game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * A PNG from the assets folder uploaded as a GL texture. reload() uploads it again after the GL
 * context was lost.
 */
public class Texture {
	final Game game;
	String fileName;
	int textureId;
	public int width;
	public int height;

	public Texture(Game game, String fileName) {
		this.game = game;
		this.fileName = fileName;
		load();
	}

	/**
	 * For subclasses that supply their own pixels and override load; fileName stays null.
	 */
	Texture(Game game) {
		this.game = game;
	}

	void load() {
		try {
			InputStream in = game.getAssets().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			upload(bitmap);
			// The bitmap is freed once GL holds the pixels.
			bitmap.recycle();
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
		}
	}

	void upload(Bitmap bitmap) {
		GL10 gl = game.getGraphics().getGL();
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		// Each upload gets a new id, so reload replaces the id that SpriteBatcher binds.
		textureId = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Leaves no texture bound; SpriteBatcher binds its own in beginBatch.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	public void reload() {
		load();
	}

	public void dispose() {
		game.getGraphics().getGL().glDeleteTextures(1, new int[] { textureId }, 0);
	}
}

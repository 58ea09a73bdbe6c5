package com.bridetia.badlogic.gl;

import android.graphics.Bitmap;

import com.bridetia.badlogic.framework.Game;

/**
 * A texture made from a bitmap, kept to upload it again on reload().
 */
public class BMPTexture extends Texture {
	final Bitmap bitmap;

	public BMPTexture(Game game, Bitmap bitmap) {
		super(game);
		this.bitmap = bitmap;
		upload(bitmap);
	}

	@Override
	void load() {
		upload(bitmap);
	}
}

package com.bridetia.badlogic.framework;

import com.bridetia.badlogic.gl.SpriteBatcher;

/**
 * A screen shown over a parent screen, drawing with the parent's batcher. The parent updates and
 * presents it itself.
 */
public abstract class SubScreen extends Screen {
	protected Screen screen;
	protected SpriteBatcher batcher;

	public SubScreen(Screen screen, SpriteBatcher batcher) {
		super(screen.game);
		this.screen = screen;
		this.batcher = batcher;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean back() {
		return false;
	}
}

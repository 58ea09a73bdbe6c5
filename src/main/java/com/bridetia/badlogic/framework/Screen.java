package com.bridetia.badlogic.framework;

/**
 * A screen of the game. Game calls update and present every frame on the GL thread, and pause,
 * dispose and resume when it switches screens.
 */
public abstract class Screen {
	protected final Game game;

	public Screen(Game game) {
		this.game = game;
	}

	public abstract void update(float deltaTime);

	public abstract void present(float deltaTime);

	public abstract void pause();

	public abstract void resume();

	public abstract void dispose();

	//returns false to leave the back key to the activity
	public abstract boolean back();
}

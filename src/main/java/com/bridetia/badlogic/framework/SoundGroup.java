package com.bridetia.badlogic.framework;

/**
 * Sounds played together through Assets.playSound.
 */
public interface SoundGroup {
	public int play(float volume);
}

package com.bridetia.badlogic.framework;

import android.media.SoundPool;

/**
 * A sound loaded into the SoundPool of Audio.
 */
public class Sound {
	final SoundPool soundPool;
	final int soundId;

	Sound(SoundPool soundPool, int soundId) {
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	//volume from 0 to 1
	public int play(float volume) {
		return soundPool.play(soundId, volume, volume, 0, 0, 1);
	}

	public void dispose() {
		soundPool.unload(soundId);
	}
}

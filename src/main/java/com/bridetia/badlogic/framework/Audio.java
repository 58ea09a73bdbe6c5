/*
 * Wraps one SoundPool of up to 20 streams on the music stream and turns asset file names into
 * Sound objects that play through it. The activity's volume keys are tied to that same stream.
 */
package com.bridetia.badlogic.framework;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

/**
 * Loads sounds from the assets folder.
 */
public class Audio {
	final Activity activity;
	final SoundPool soundPool;

	Audio(Activity activity) {
		this.activity = activity;
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	}

	public Sound newSound(String fileName) {
		try {
			AssetFileDescriptor descriptor = activity.getAssets().openFd(fileName);
			Sound sound = new Sound(soundPool, soundPool.load(descriptor, 0));
			descriptor.close();
			return sound;
		} catch (IOException e) {
			// A missing or unreadable asset throws rather than returning null.
			throw new RuntimeException("Couldn't load sound '" + fileName + "'", e);
		}
	}
}

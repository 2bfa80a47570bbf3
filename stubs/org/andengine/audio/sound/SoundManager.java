/*
 * Stand-in for AndEngine's SoundManager, written from this project's calls: the engine's
 * SoundPool and master volume (1 at start), by which every sound's volume is multiplied when it
 * plays.
 */
package org.andengine.audio.sound;

import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
	private final SoundPool mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	private float mMasterVolume = 1;

	public SoundPool getSoundPool() {
		return this.mSoundPool;
	}

	public float getMasterVolume() {
		return this.mMasterVolume;
	}

	public void setMasterVolume(final float pMasterVolume) {
		this.mMasterVolume = pMasterVolume;
	}

	public void release() {
		this.mSoundPool.release();
	}
}

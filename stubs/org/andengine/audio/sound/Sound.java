/*
 * Stand-in for AndEngine's Sound, written from this project's calls: a sound loaded into the
 * SoundManager's SoundPool, played at the master volume, once or looping, and stopped.
 */
package org.andengine.audio.sound;

public class Sound {
	private final SoundManager mSoundManager;
	private final int mSoundID;
	private int mStreamID;
	private boolean mLooping;

	Sound(final SoundManager pSoundManager, final int pSoundID) {
		this.mSoundManager = pSoundManager;
		this.mSoundID = pSoundID;
	}

	public void setLooping(final boolean pLooping) {
		this.mLooping = pLooping;
	}

	public void play() {
		final float volume = this.mSoundManager.getMasterVolume();
		this.mStreamID = this.mSoundManager.getSoundPool().play(this.mSoundID, volume, volume, 1, this.mLooping ? -1 : 0, 1);
	}

	public void stop() {
		this.mSoundManager.getSoundPool().stop(this.mStreamID);
	}
}

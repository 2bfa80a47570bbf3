/*
 * Stand-in for AndEngine's audio options, written from this project's calls. Sound is always
 * available here, so the flag is only kept.
 */
package org.andengine.engine.options;

public class AudioOptions {
	private boolean mNeedsSound;

	public void setNeedsSound(final boolean pNeedsSound) {
		this.mNeedsSound = pNeedsSound;
	}
}

/*
 * Stand-in for AndEngine's EngineOptions, written from this project's calls: whether the game's
 * window is full screen, and the camera the engine's view maps touches onto. The manifest fixes
 * the orientation.
 */
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;

public class EngineOptions {
	private final boolean mFullscreen;
	private final Camera mCamera;
	private final AudioOptions mAudioOptions = new AudioOptions();

	public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation, final RatioResolutionPolicy pResolutionPolicy, final Camera pCamera) {
		this.mFullscreen = pFullscreen;
		this.mCamera = pCamera;
	}

	public boolean isFullscreen() {
		return this.mFullscreen;
	}

	public AudioOptions getAudioOptions() {
		return this.mAudioOptions;
	}

	public Camera getCamera() {
		return this.mCamera;
	}
}

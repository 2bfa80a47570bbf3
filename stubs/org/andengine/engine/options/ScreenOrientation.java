/*
 * Stand-in for AndEngine's ScreenOrientation, written from this project's calls. The manifest
 * fixes the orientation; the engine only keeps the value.
 */
package org.andengine.engine.options;

public enum ScreenOrientation {
	LANDSCAPE_FIXED
}

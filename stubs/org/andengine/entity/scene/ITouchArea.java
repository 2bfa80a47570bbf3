/*
 * Stand-in for AndEngine's ITouchArea, written from this project's calls: something a scene
 * hit-tests touches against (in scene coordinates) and hands them to, in its own coordinates.
 */
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface ITouchArea {
	public boolean contains(float pX, float pY);

	public float[] convertSceneToLocalCoordinates(float pX, float pY);

	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
}

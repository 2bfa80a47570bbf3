/*
 * Stand-in for AndEngine's IOnSceneTouchListener, written from this project's calls: hears the
 * touches no touch area took.
 */
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface IOnSceneTouchListener {
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
}

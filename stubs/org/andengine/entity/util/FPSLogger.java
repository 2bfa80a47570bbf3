/*
 * Stand-in for AndEngine's FPSLogger, written from this project's calls: an update handler that
 * counts frames. Nothing is rendered, so there is no rate worth logging.
 */
package org.andengine.entity.util;

import org.andengine.engine.handler.IUpdateHandler;

public class FPSLogger implements IUpdateHandler {
	private int mFrames;

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		this.mFrames++;
	}

	@Override
	public void reset() {
		this.mFrames = 0;
	}
}

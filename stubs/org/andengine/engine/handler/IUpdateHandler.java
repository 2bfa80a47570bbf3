/*
 * Stand-in for AndEngine's IUpdateHandler: called on every engine update with the seconds elapsed,
 * written from this project's calls.
 */
package org.andengine.engine.handler;

public interface IUpdateHandler {
	public void onUpdate(float pSecondsElapsed);

	public void reset();
}

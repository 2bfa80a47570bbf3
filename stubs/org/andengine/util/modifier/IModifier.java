/*
 * Stand-in for AndEngine's IModifier: a change applied to an item over time, written from this
 * project's calls.
 */
package org.andengine.util.modifier;

public interface IModifier<T> {
	public boolean isFinished();

	public void reset();
}

/*
 * Base of this stand-in's timed modifiers (delay, alpha, scale, move), written from this project's
 * calls: runs for a duration in seconds, sets its value linearly from start to end, and tells the
 * listener when it starts (first update) and finishes.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;

public abstract class DurationEntityModifier implements IEntityModifier {
	protected final float mDuration;
	protected final IEntityModifierListener mListener;
	private float mElapsed;
	private boolean mStarted, mFinished;

	protected DurationEntityModifier(final float pDuration, final IEntityModifierListener pListener) {
		this.mDuration = pDuration;
		this.mListener = pListener;
	}

	/**
	 * Sets the entity's value at pPercent (0 to 1) of the way.
	 */
	protected abstract void onSetValue(Entity pEntity, float pPercent);

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.mStarted = true;
			if (this.mListener != null) {
				this.mListener.onModifierStarted(this, pItem);
			}
		}
		final float used;
		if (pSecondsElapsed >= this.mDuration - this.mElapsed) {
			used = this.mDuration - this.mElapsed;
			this.mElapsed = this.mDuration;
		} else {
			used = pSecondsElapsed;
			this.mElapsed += pSecondsElapsed;
		}
		this.onSetValue((Entity) pItem, this.mDuration == 0 ? 1 : this.mElapsed / this.mDuration);
		if (this.mElapsed >= this.mDuration) {
			this.mFinished = true;
			if (this.mListener != null) {
				this.mListener.onModifierFinished(this, pItem);
			}
		}
		return used;
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public void reset() {
		this.mElapsed = 0;
		this.mStarted = false;
		this.mFinished = false;
	}
}

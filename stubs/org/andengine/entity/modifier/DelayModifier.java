/*
 * Stand-in for AndEngine's DelayModifier: changes nothing for its duration, then finishes; written
 * from this project's calls.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class DelayModifier extends DurationEntityModifier {
	public DelayModifier(final float pDuration) {
		this(pDuration, null);
	}

	public DelayModifier(final float pDuration, final IEntityModifierListener pListener) {
		super(pDuration, pListener);
	}

	@Override
	protected void onSetValue(final Entity pEntity, final float pPercent) {
	}

	@Override
	public DelayModifier deepCopy() {
		return new DelayModifier(this.mDuration, this.mListener);
	}
}

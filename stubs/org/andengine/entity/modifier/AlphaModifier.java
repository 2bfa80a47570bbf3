/*
 * Stand-in for AndEngine's AlphaModifier: fades the entity's alpha from one value to another over
 * its duration; written from this project's calls.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class AlphaModifier extends DurationEntityModifier {
	private final float mFrom, mTo;

	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
		super(pDuration, null);
		this.mFrom = pFromAlpha;
		this.mTo = pToAlpha;
	}

	@Override
	protected void onSetValue(final Entity pEntity, final float pPercent) {
		pEntity.setAlpha(this.mFrom + (this.mTo - this.mFrom) * pPercent);
	}

	@Override
	public AlphaModifier deepCopy() {
		return new AlphaModifier(this.mDuration, this.mFrom, this.mTo);
	}
}

/*
 * Stand-in for AndEngine's ScaleModifier: scales the entity from one value to another over its
 * duration; written from this project's calls.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class ScaleModifier extends DurationEntityModifier {
	private final float mFrom, mTo;

	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale) {
		super(pDuration, null);
		this.mFrom = pFromScale;
		this.mTo = pToScale;
	}

	@Override
	protected void onSetValue(final Entity pEntity, final float pPercent) {
		pEntity.setScale(this.mFrom + (this.mTo - this.mFrom) * pPercent);
	}

	@Override
	public ScaleModifier deepCopy() {
		return new ScaleModifier(this.mDuration, this.mFrom, this.mTo);
	}
}

/*
 * Stand-in for AndEngine's MoveModifier: moves the entity in a straight line over its duration;
 * written from this project's calls (arguments: from x, to x, from y, to y).
 */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class MoveModifier extends DurationEntityModifier {
	private final float mFromX, mToX, mFromY, mToY;

	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY, final IEntityModifierListener pListener) {
		super(pDuration, pListener);
		this.mFromX = pFromX;
		this.mToX = pToX;
		this.mFromY = pFromY;
		this.mToY = pToY;
	}

	@Override
	protected void onSetValue(final Entity pEntity, final float pPercent) {
		pEntity.setPosition(this.mFromX + (this.mToX - this.mFromX) * pPercent, this.mFromY + (this.mToY - this.mFromY) * pPercent);
	}

	@Override
	public MoveModifier deepCopy() {
		return new MoveModifier(this.mDuration, this.mFromX, this.mToX, this.mFromY, this.mToY, this.mListener);
	}
}

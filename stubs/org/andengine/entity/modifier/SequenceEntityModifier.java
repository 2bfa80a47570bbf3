/*
 * Stand-in for AndEngine's SequenceEntityModifier: runs its modifiers one after the other, passing
 * the time one leaves over to the next; written from this project's calls.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Runs its modifiers in turn, passing leftover seconds on; it takes no listener, unlike
 * AndEngine's, which can also report each step's start and end.
 */
public class SequenceEntityModifier implements IEntityModifier {
	private final IEntityModifier[] mModifiers;
	private int mCurrent;

	public SequenceEntityModifier(final IEntityModifier... pModifiers) {
		this.mModifiers = pModifiers;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		float left = pSecondsElapsed;
		while (this.mCurrent < this.mModifiers.length) {
			final IEntityModifier modifier = this.mModifiers[this.mCurrent];
			left -= modifier.onUpdate(left, pItem);
			if (!modifier.isFinished()) {
				break;
			}
			this.mCurrent++;
		}
		return pSecondsElapsed - left;
	}

	@Override
	public boolean isFinished() {
		return this.mCurrent == this.mModifiers.length;
	}

	@Override
	public void reset() {
		this.mCurrent = 0;
		for (final IEntityModifier modifier : this.mModifiers) {
			modifier.reset();
		}
	}

	@Override
	public SequenceEntityModifier deepCopy() {
		final IEntityModifier[] copies = new IEntityModifier[this.mModifiers.length];
		for (int i = 0; i < copies.length; i++) {
			copies[i] = this.mModifiers[i].deepCopy();
		}
		return new SequenceEntityModifier(copies);
	}
}

/*
 * Stand-in for AndEngine's LoopEntityModifier: repeats its modifier for ever, resetting it each
 * time it finishes; written from this project's calls.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class LoopEntityModifier implements IEntityModifier {
	private final IEntityModifier mModifier;

	public LoopEntityModifier(final IEntityModifier pModifier) {
		this.mModifier = pModifier;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		float left = pSecondsElapsed;
		while (left > 0) {
			final float used = this.mModifier.onUpdate(left, pItem);
			left -= used;
			if (this.mModifier.isFinished()) {
				this.mModifier.reset();
			}
			if (used == 0) {
				break;
			}
		}
		return pSecondsElapsed;
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public void reset() {
		this.mModifier.reset();
	}

	@Override
	public LoopEntityModifier deepCopy() {
		return new LoopEntityModifier(this.mModifier.deepCopy());
	}
}

/*
 * Stand-in for AndEngine's IEntityModifier, written from this project's calls: a modifier run on
 * an entity by the entity's updates, and the listener told when it starts and finishes.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
	/**
	 * Advances the modifier; returns the seconds it used (less than given once it finishes).
	 */
	public float onUpdate(float pSecondsElapsed, IEntity pItem);

	public IEntityModifier deepCopy();

	public static interface IEntityModifierListener {
		public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem);

		public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem);
	}
}

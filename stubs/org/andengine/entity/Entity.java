/*
 * Stand-in for AndEngine's Entity, written from this project's calls: a node of the scene tree
 * with a position relative to its parent, a size (0 here, set by sprites, texts and rectangles),
 * visibility, colour and alpha, scale and rotation about their centres, children and entity
 * modifiers. Nothing is drawn; each engine update runs the entity's modifiers, then its children's
 * updates, in attach order.
 */
package org.andengine.entity;

import java.util.ArrayList;

import org.andengine.entity.modifier.IEntityModifier;

public class Entity implements IEntity {
	private float mX, mY;
	protected float mWidth, mHeight;
	private boolean mVisible = true;
	private float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	private float mScale = 1, mScaleCenterX, mScaleCenterY;
	private float mRotation, mRotationCenterX, mRotationCenterY;
	private Entity mParent;
	private final ArrayList<Entity> mChildren = new ArrayList<Entity>();
	private final ArrayList<IEntityModifier> mModifiers = new ArrayList<IEntityModifier>();

	public Entity() {
	}

	public Entity(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public float getX() {
		return this.mX;
	}

	public float getY() {
		return this.mY;
	}

	public void setX(final float pX) {
		this.mX = pX;
	}

	public void setY(final float pY) {
		this.mY = pY;
	}

	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}

	public boolean isVisible() {
		return this.mVisible;
	}

	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	public float getAlpha() {
		return this.mAlpha;
	}

	public void setAlpha(final float pAlpha) {
		this.mAlpha = pAlpha;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.setColor(pRed, pGreen, pBlue);
		this.mAlpha = pAlpha;
	}

	public void setScale(final float pScale) {
		this.mScale = pScale;
	}

	public void setScaleCenter(final float pX, final float pY) {
		this.mScaleCenterX = pX;
		this.mScaleCenterY = pY;
	}

	public float getRotation() {
		return this.mRotation;
	}

	public void setRotation(final float pRotation) {
		this.mRotation = pRotation;
	}

	public void setRotationCenter(final float pX, final float pY) {
		this.mRotationCenterX = pX;
		this.mRotationCenterY = pY;
	}

	public int getChildCount() {
		return this.mChildren.size();
	}

	public Entity getChildByIndex(final int pIndex) {
		return this.mChildren.get(pIndex);
	}

	public void attachChild(final Entity pEntity) {
		if (pEntity.mParent != null) {
			throw new IllegalStateException("pEntity already has a parent");
		}
		pEntity.mParent = this;
		this.mChildren.add(pEntity);
	}

	public boolean detachChild(final IEntity pEntity) {
		if (this.mChildren.remove(pEntity)) {
			((Entity) pEntity).mParent = null;
			return true;
		}
		return false;
	}

	public void detachChildren() {
		for (final Entity child : this.mChildren) {
			child.mParent = null;
		}
		this.mChildren.clear();
	}

	public boolean detachSelf() {
		return this.mParent != null && this.mParent.detachChild(this);
	}

	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		this.mModifiers.add(pEntityModifier);
	}

	/**
	 * Maps a point of the scene to this entity's own coordinates, undoing every ancestor's and this
	 * entity's position, rotation and scale (scale is applied before rotation).
	 */
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final float[] p = this.mParent == null ? new float[] { pX, pY } : this.mParent.convertSceneToLocalCoordinates(pX, pY);
		float x = p[0] - this.mX, y = p[1] - this.mY;
		if (this.mRotation != 0) {
			final double a = Math.toRadians(-this.mRotation);
			final float dx = x - this.mRotationCenterX, dy = y - this.mRotationCenterY;
			x = this.mRotationCenterX + (float) (dx * Math.cos(a) - dy * Math.sin(a));
			y = this.mRotationCenterY + (float) (dx * Math.sin(a) + dy * Math.cos(a));
		}
		if (this.mScale != 0 && this.mScale != 1) {
			x = this.mScaleCenterX + (x - this.mScaleCenterX) / this.mScale;
			y = this.mScaleCenterY + (y - this.mScaleCenterY) / this.mScale;
		}
		return new float[] { x, y };
	}

	/**
	 * One engine update of this entity and its subtree.
	 */
	public void onUpdate(final float pSecondsElapsed) {
		this.onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * Runs the modifiers (finished ones are removed), then the children's updates. Walks by index,
	 * so entities attached during the walk are updated in the same pass.
	 */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		for (int i = 0; i < this.mModifiers.size(); i++) {
			final IEntityModifier modifier = this.mModifiers.get(i);
			modifier.onUpdate(pSecondsElapsed, this);
			if (modifier.isFinished()) {
				this.mModifiers.remove(i--);
			}
		}
		for (int i = 0; i < this.mChildren.size(); i++) {
			this.mChildren.get(i).onUpdate(pSecondsElapsed);
		}
	}
}

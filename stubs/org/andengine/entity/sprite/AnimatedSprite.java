/*
 * Stand-in for AndEngine's AnimatedSprite, written from this project's calls: a sprite showing one
 * tile of its tiled region (the size of one tile). animate plays every tile in order, each for the
 * same number of milliseconds, on the engine's updates; a loop count of 0 plays once, -1 (or loop
 * true) for ever. After the last loop the last tile stays. The listener hears the start (on the
 * first update), each tile change, each finished loop and the end.
 */
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends Sprite {
	private final TiledTextureRegion mTiledTextureRegion;
	private boolean mAnimationRunning, mAnimationStarted;
	private long mFrameDuration;
	private int mLoopCount, mRemainingLoopCount;
	private float mAnimationMillis;
	private IAnimationListener mAnimationListener;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		this.mTiledTextureRegion = pTiledTextureRegion;
	}

	public void setCurrentTileIndex(final int pTileIndex) {
		this.mTiledTextureRegion.setCurrentTileIndex(pTileIndex);
	}

	public void animate(final long pFrameDurationEach, final boolean pLoop, final IAnimationListener pAnimationListener) {
		this.animate(pFrameDurationEach, pLoop ? -1 : 0, pAnimationListener);
	}

	public void animate(final long pFrameDurationEach, final int pLoopCount) {
		this.animate(pFrameDurationEach, pLoopCount, null);
	}

	private void animate(final long pFrameDurationEach, final int pLoopCount, final IAnimationListener pAnimationListener) {
		this.mFrameDuration = Math.max(1, pFrameDurationEach);
		this.mLoopCount = pLoopCount;
		this.mRemainingLoopCount = pLoopCount;
		this.mAnimationListener = pAnimationListener;
		this.mAnimationMillis = 0;
		this.mAnimationStarted = false;
		this.mAnimationRunning = true;
		this.setCurrentTileIndex(0);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (!this.mAnimationRunning) {
			return;
		}
		final IAnimationListener listener = this.mAnimationListener;
		if (!this.mAnimationStarted) {
			this.mAnimationStarted = true;
			if (listener != null) {
				listener.onAnimationStarted(this, this.mLoopCount);
			}
		}
		final int tiles = this.mTiledTextureRegion.getTileCount();
		final long loopMillis = this.mFrameDuration * tiles;
		this.mAnimationMillis += pSecondsElapsed * 1000;
		while (this.mAnimationMillis >= loopMillis) {
			if (this.mRemainingLoopCount == 0) {
				this.mAnimationRunning = false;
				this.changeTile(tiles - 1, listener);
				if (listener != null) {
					listener.onAnimationFinished(this);
				}
				return;
			}
			this.mAnimationMillis -= loopMillis;
			if (this.mRemainingLoopCount > 0) {
				this.mRemainingLoopCount--;
			}
			if (listener != null) {
				listener.onAnimationLoopFinished(this, this.mRemainingLoopCount, this.mLoopCount);
			}
		}
		this.changeTile((int) (this.mAnimationMillis / this.mFrameDuration), listener);
	}

	private void changeTile(final int pTileIndex, final IAnimationListener pListener) {
		final int old = this.mTiledTextureRegion.getCurrentTileIndex();
		if (old != pTileIndex) {
			this.setCurrentTileIndex(pTileIndex);
			if (pListener != null) {
				pListener.onAnimationFrameChanged(this, old, pTileIndex);
			}
		}
	}

	public static interface IAnimationListener {
		public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

		public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

		public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

		public void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}
}

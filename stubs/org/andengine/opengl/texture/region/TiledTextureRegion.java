/*
 * Stand-in for AndEngine's TiledTextureRegion, written from this project's calls: a rectangle of a
 * texture cut into columns x rows equal tiles, numbered row by row (tile = row * columns + column).
 * It holds the current tile index, so every sprite needs its own copy (deepCopy). Its width and
 * height are one tile's.
 */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TiledTextureRegion implements ITextureRegion {
	private final ITexture mTexture;
	private final int mX, mY, mWidth, mHeight, mColumns, mRows;
	private final boolean mRotated;
	private int mCurrentTileIndex;

	private TiledTextureRegion(final ITexture pTexture, final int pX, final int pY, final int pWidth, final int pHeight, final int pColumns, final int pRows, final boolean pRotated) {
		this.mTexture = pTexture;
		this.mX = pX;
		this.mY = pY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mColumns = pColumns;
		this.mRows = pRows;
		this.mRotated = pRotated;
	}

	public static TiledTextureRegion create(final ITexture pTexture, final int pX, final int pY, final int pWidth, final int pHeight, final int pColumns, final int pRows, final boolean pRotated) {
		return new TiledTextureRegion(pTexture, pX, pY, pWidth, pHeight, pColumns, pRows, pRotated);
	}

	public TiledTextureRegion deepCopy() {
		final TiledTextureRegion copy = new TiledTextureRegion(this.mTexture, this.mX, this.mY, this.mWidth, this.mHeight, this.mColumns, this.mRows, this.mRotated);
		copy.mCurrentTileIndex = this.mCurrentTileIndex;
		return copy;
	}

	public int getTileCount() {
		return this.mColumns * this.mRows;
	}

	public int getCurrentTileIndex() {
		return this.mCurrentTileIndex;
	}

	public void setCurrentTileIndex(final int pTileIndex) {
		if (pTileIndex < 0 || pTileIndex >= this.getTileCount()) {
			throw new IndexOutOfBoundsException("Tile " + pTileIndex + " of " + this.getTileCount());
		}
		this.mCurrentTileIndex = pTileIndex;
	}

	@Override
	public float getWidth() {
		return this.mWidth / this.mColumns;
	}

	@Override
	public float getHeight() {
		return this.mHeight / this.mRows;
	}
}

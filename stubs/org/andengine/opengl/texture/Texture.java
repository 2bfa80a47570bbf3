/*
 * Stand-in for AndEngine's Texture, written from this project's calls: keeps its size. Nothing
 * goes to a GPU here, so loading and unloading change nothing.
 */
package org.andengine.opengl.texture;

public abstract class Texture implements ITexture {
	protected final TextureManager mTextureManager;
	protected int mWidth, mHeight;

	protected Texture(final TextureManager pTextureManager) {
		this.mTextureManager = pTextureManager;
	}

	@Override
	public int getWidth() {
		return this.mWidth;
	}

	@Override
	public int getHeight() {
		return this.mHeight;
	}

	@Override
	public void load() {
	}

	@Override
	public void unload() {
	}
}

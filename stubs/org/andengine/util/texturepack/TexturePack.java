/*
 * Stand-in for AndEngine's TexturePack, written from this project's calls: one texture and the
 * library of its regions.
 */
package org.andengine.util.texturepack;

import org.andengine.opengl.texture.ITexture;

public class TexturePack {
	private final ITexture mTexture;
	private final TexturePackTextureRegionLibrary mLibrary;

	public TexturePack(final ITexture pTexture, final TexturePackTextureRegionLibrary pLibrary) {
		this.mTexture = pTexture;
		this.mLibrary = pLibrary;
	}

	public void loadTexture() {
		this.mTexture.load();
	}

	public void unloadTexture() {
		this.mTexture.unload();
	}

	public TexturePackTextureRegionLibrary getTexturePackTextureRegionLibrary() {
		return this.mLibrary;
	}
}

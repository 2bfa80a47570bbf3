/*
 * Stand-in for AndEngine's TexturePackTextureRegion, written from this project's calls: one region
 * of a texture pack, known by its id.
 */
package org.andengine.util.texturepack;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.region.TextureRegion;

public class TexturePackTextureRegion extends TextureRegion {
	private final int mID;

	public TexturePackTextureRegion(final ITexture pTexture, final int pX, final int pY, final int pWidth, final int pHeight, final int pID, final boolean pRotated) {
		super(pTexture, pX, pY, pWidth, pHeight, pRotated);
		this.mID = pID;
	}

	public int getID() {
		return this.mID;
	}
}

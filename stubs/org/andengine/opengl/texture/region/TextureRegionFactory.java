/*
 * Stand-in for AndEngine's TextureRegionFactory, written from this project's calls.
 */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegionFactory {
	/**
	 * A region covering the whole texture.
	 */
	public static TextureRegion extractFromTexture(final ITexture pTexture) {
		return new TextureRegion(pTexture, 0, 0, pTexture.getWidth(), pTexture.getHeight(), false);
	}
}

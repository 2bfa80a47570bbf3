/*
 * Stand-in for AndEngine's TexturePackTextureRegionLibrary, written from this project's calls: a
 * texture pack's regions by id. An unknown id is an error.
 */
package org.andengine.util.texturepack;

import android.util.SparseArray;

public class TexturePackTextureRegionLibrary {
	private final SparseArray<TexturePackTextureRegion> mRegions = new SparseArray<TexturePackTextureRegion>();

	void put(final TexturePackTextureRegion pRegion) {
		this.mRegions.put(pRegion.getID(), pRegion);
	}

	public TexturePackTextureRegion get(final int pID) {
		final TexturePackTextureRegion region = this.mRegions.get(pID);
		if (region == null) {
			throw new IllegalArgumentException("No region " + pID);
		}
		return region;
	}
}

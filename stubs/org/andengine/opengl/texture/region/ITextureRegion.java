/*
 * Stand-in for AndEngine's ITextureRegion, written from this project's calls: a rectangle of a
 * texture; a sprite takes its size.
 */
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
	public float getWidth();

	public float getHeight();
}

/*
 * Stand-in for AndEngine's ITexture, written from this project's calls: an image of a known size
 * that can be loaded and unloaded (nothing goes to a GPU here).
 */
package org.andengine.opengl.texture;

public interface ITexture {
	public int getWidth();

	public int getHeight();

	public void load();

	public void unload();
}

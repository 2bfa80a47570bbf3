/*
 * Stand-in for AndEngine's TextureOptions, written from this project's calls: only the filter
 * constant the code names.
 */
package org.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions();
}

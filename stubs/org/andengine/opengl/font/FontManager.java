/*
 * Stand-in for AndEngine's FontManager, written from this project's calls.
 */
package org.andengine.opengl.font;

public class FontManager {
	public void unloadFonts(final Font... pFonts) {
		for (final Font font : pFonts) {
			font.unload();
		}
	}
}

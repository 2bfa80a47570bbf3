/*
 * Builds StyledFont instances from typeface assets, each with its own new 256x256 bilinear texture
 * atlas. Asset paths are prefixed with a static base path set through setAssetBasePath, which
 * every caller shares.
 */
package viral.farkle.farklemobile.components;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class StyledFontFactory {

	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		// Only an empty path or one ending in "/" is accepted, so "fonts/" plus "a.ttf" forms
		// "fonts/a.ttf". A value of "fonts" throws IllegalStateException.
		if(pAssetBasePath.endsWith("/") || pAssetBasePath.length() == 0) {
			StyledFontFactory.sAssetBasePath = pAssetBasePath;
		} else {
			throw new IllegalStateException("pAssetBasePath must end with '/' or be lenght zero.");
		}
	}

	public static StyledFont createFromAsset(final FontManager pFontManager, final TextureManager textureManager, final AssetManager pAssetManager, final String pAssetPath, final float pSize, boolean showGradient) {
		// Each call creates a separate atlas, so fonts never share texture space, and each font's
		// glyphs have to fit in 256x256.
		final BitmapTextureAtlas fontTexture = new BitmapTextureAtlas(textureManager, 256, 256, TextureOptions.BILINEAR);
		return new StyledFont(pFontManager, fontTexture, Typeface.createFromAsset(pAssetManager, StyledFontFactory.sAssetBasePath + pAssetPath), pSize, showGradient);
	}
}

package viral.farkle.farklemobile.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Holds the app's one typeface, assets/fonts/Plakata.ttf, loaded by the first initFont call.
 */
public class FontManager {
	private static FontManager instance = null;
	private Typeface font;

	public static FontManager getInstance() {
		if (instance == null)
			instance = new FontManager();
		return instance;
	}

	public void initFont(Context ctx) {
		if (font == null)
			font = Typeface.createFromAsset(ctx.getAssets(), "fonts/Plakata.ttf");
	}

	public Typeface getFont() {
		return font;
	}
}

/*
 * Stand-in for AndEngine's Font, written from this project's calls: a typeface at a size with its
 * Paint. The first time a letter is used it is measured (updateTextBounds fills mTextBounds) and
 * drawn into a glyph page the size of the texture (drawLetter on mCanvas, at the glyph's top-left
 * corner), so a subclass can change both. A letter is as wide as the larger of its bounds and its
 * advance; a line is as high as the typeface's ascent plus descent.
 */
package org.andengine.opengl.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.HashMap;

import org.andengine.opengl.texture.ITexture;

public class Font {
	protected final FontManager mFontManager;
	protected final ITexture mTexture;
	protected final Paint mPaint;
	protected final Rect mTextBounds = new Rect();
	protected final Canvas mCanvas;
	private final Bitmap mGlyphPage;
	private final HashMap<Character, Float> mLetterWidths = new HashMap<Character, Float>();
	private final float mLineHeight;

	public Font(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		this.mFontManager = pFontManager;
		this.mTexture = pTexture;
		this.mPaint = new Paint();
		this.mPaint.setTypeface(pTypeface);
		this.mPaint.setTextSize(pSize);
		this.mPaint.setColor(pColor);
		this.mPaint.setAntiAlias(pAntiAlias);
		final Paint.FontMetrics metrics = this.mPaint.getFontMetrics();
		final float lineHeight = (float) Math.ceil(metrics.descent - metrics.ascent);
		this.mLineHeight = lineHeight > 0 ? lineHeight : pSize;
		this.mGlyphPage = Bitmap.createBitmap(pTexture.getWidth(), pTexture.getHeight(), Bitmap.Config.ARGB_8888);
		this.mCanvas = new Canvas(this.mGlyphPage);
	}

	public void load() {
		this.mTexture.load();
	}

	public void unload() {
		this.mTexture.unload();
		this.mLetterWidths.clear();
	}

	protected void updateTextBounds(final String pCharacterAsString) {
		this.mPaint.getTextBounds(pCharacterAsString, 0, pCharacterAsString.length(), this.mTextBounds);
	}

	protected void drawLetter(final String pCharacterAsString, final float pLeft, final float pTop) {
		this.mCanvas.drawText(pCharacterAsString, pLeft, pTop, this.mPaint);
	}

	private float getLetterWidth(final char pCharacter) {
		Float width = this.mLetterWidths.get(pCharacter);
		if (width == null) {
			final String letter = String.valueOf(pCharacter);
			this.updateTextBounds(letter);
			width = Math.max(this.mTextBounds.width(), this.mPaint.measureText(letter));
			this.mGlyphPage.eraseColor(0);
			this.drawLetter(letter, -this.mTextBounds.left, -this.mTextBounds.top);
			this.mLetterWidths.put(pCharacter, width);
		}
		return width;
	}

	public float getLineHeight() {
		return this.mLineHeight;
	}

	/**
	 * The width of the widest line of pText.
	 */
	public float measureText(final CharSequence pText) {
		float max = 0, width = 0;
		for (int i = 0; i < pText.length(); i++) {
			final char c = pText.charAt(i);
			width = c == '\n' ? 0 : width + this.getLetterWidth(c);
			max = Math.max(max, width);
		}
		return max;
	}
}

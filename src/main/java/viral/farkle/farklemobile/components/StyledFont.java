/*
 * An AndEngine Font that adds a black outline behind each glyph as the glyph is rasterised into
 * the font texture. It can also fill glyphs with the gold gradient shared with
 * StyledChipsTextView. updateTextBounds measures each glyph with the stroke paint and pads the
 * box. drawLetter then draws the stroke first and the normal fill over it, on the same canvas.
 */
package viral.farkle.farklemobile.components;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.ITexture;
import org.andengine.util.color.Color;

public class StyledFont extends Font {

	private final Paint mStrokePaint;

	private final int mStrokeWidth;

	public StyledFont(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface, final float pSize, boolean showGradient) {
		super(pFontManager, pTexture, pTypeface, pSize, true, Color.WHITE_ARGB_PACKED_INT);

		this.mStrokeWidth = 3;
		
		if(showGradient) {
			
			// The gradient runs from y=0 to pSize/2 in canvas coordinates and is clamped outside
			// that range. For pSize=40 the colours span 20 px, and below that the last colour
			// repeats.
			android.graphics.LinearGradient gradient = new android.graphics.LinearGradient(0, 0, 0, pSize/2f, StyledChipsTextView.arr, StyledChipsTextView.pos, Shader.TileMode.CLAMP);

			this.mPaint.setDither(true);
			this.mPaint.setShader(gradient);
		}

		this.mStrokePaint = new Paint();
		this.mStrokePaint.setTypeface(pTypeface);
		this.mStrokePaint.setStyle(Paint.Style.STROKE);
		this.mStrokePaint.setStrokeWidth(this.mStrokeWidth);
		this.mStrokePaint.setColor(0xff000000);
		this.mStrokePaint.setTextSize(pSize);
		this.mStrokePaint.setAntiAlias(true);
		
	}

	@Override
	protected void updateTextBounds(final String pCharacterAsString) {
		super.updateTextBounds(pCharacterAsString);

		// This replaces the bounds that super just measured with the stroke paint's bounds. The
		// box is then padded by 1 px on the left and top and 2 px on the right and bottom, leaving
		// room for the 3 px stroke and its offset.
		this.mStrokePaint.getTextBounds(pCharacterAsString, 0, pCharacterAsString.length(), this.mTextBounds);
		this.mTextBounds.left -= 1;
		this.mTextBounds.right += 2;
		this.mTextBounds.top -= 1;
		this.mTextBounds.bottom += 2;
	}

	@Override
	protected void drawLetter(final String pCharacterAsString, final float pLeft, final float pTop) {
		// The outline is drawn 2 px right and down from the fill position. Drawing it before super
		// keeps the fill on top.
		this.mCanvas.drawText(pCharacterAsString, pLeft + 1 + 1, pTop + 1 + 1, this.mStrokePaint);
		super.drawLetter(pCharacterAsString, pLeft, pTop);
	}
}

/*
 * A TextView that paints its text twice. The first pass is a black stroke with a shadow, and the
 * second is a fill with a vertical gold gradient built from arr and pos. The static scale must be
 * set before drawing: it multiplies the stroke width and the shadow offset, so at 0 the stroke is
 * hairline and the shadow offset is zero.
 */
package viral.farkle.farklemobile.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import viral.farkle.farklemobile.utils.FontManager;

public class StyledChipsTextView extends TextView {
	public static float scale;
	public static final int[] arr = { 0xfffeeba3, 0xffffe22d, 0xffffde18, 0xffeca602, 0xffeca602 };
	public static final float[] pos = { 0.0f, 0.3f, 0.5f, 0.65f, 1.0f };
	/**
	 * This gradient is shared by every instance and built only once, from the first view's font
	 * spacing, so later views with another text size reuse that height.
	 */
	private static LinearGradient gradient;

	public StyledChipsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			setTypeface(FontManager.getInstance().getFont());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isInEditMode()) {
			Paint paint = getPaint();
			paint.setAntiAlias(true);
			paint.setShader(null);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * scale);
			this.setTextColor(0xff000000);
			paint.setShadowLayer(0.01f, scale * 1.2f, scale * 1.2f, 0xff000000);
			super.onDraw(canvas);

			paint.setStyle(Paint.Style.FILL);
			paint.setShadowLayer(0, 0, 0, 0);
			this.setTextColor(0xfffefe65);
			if (!isInEditMode()) {
				float height = paint.getFontSpacing();
				if (gradient == null) {
					gradient = new LinearGradient(0, 0, 0, height, arr, pos, Shader.TileMode.CLAMP);
				}
				paint.setShader(gradient);
			}
		}
		// This second call draws the fill pass; in edit mode it is the only pass, drawn with
		// default paint settings.
		super.onDraw(canvas);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Every text is stored wrapped in "~", so getText returns the wrapped string, and passing
		// that back in adds another pair.
		super.setText("~" + text + "~", type);
	}
}

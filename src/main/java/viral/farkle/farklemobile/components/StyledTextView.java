/*
 * A TextView drawn in two passes: a dark green stroke with a shadow, then a fill in a colour
 * chosen from the view's tag. The tag must be a String, since updateColor casts it and calls
 * equals on it. In edit mode the fill is white, and the static scale sets the stroke width and the
 * shadow offset.
 */
package viral.farkle.farklemobile.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import viral.farkle.farklemobile.R;
import viral.farkle.farklemobile.utils.FontManager;

public class StyledTextView extends TextView {
	public static float scale;
	/**
	 * This is the ARGB colour for the fill pass. It stays 0, fully transparent, when the tag
	 * matches none of the four names.
	 */
	private int color;

	public StyledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setTypeface(FontManager.getInstance().getFont());
		if (isInEditMode()) {
			color = 0xffffffff;
		} else {
			updateColor();
		}
	}

	/**
	 * Call this again after changing the tag; it only stores the colour and does not redraw the
	 * view.
	 */
	public void updateColor() {
		String tag = (String) this.getTag();
		if (tag.equals("white")) {
			color = this.getResources().getColor(R.color.white);
		} else if (tag.equals("green")) {
			color = this.getResources().getColor(R.color.green);
		} else if (tag.equals("blue")) {
			color = this.getResources().getColor(R.color.blue);
		} else if (tag.equals("dark_green")) {
			color = this.getResources().getColor(R.color.dark_green);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isInEditMode()) {
			Paint paint = getPaint();
			paint.setAntiAlias(true);
			paint.setShader(null);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * scale);
			this.setTextColor(0xff082201);
			paint.setShadowLayer(0.01f, scale * 1.0f, scale * 1.0f, 0xff001200);
			// The stroke pass is drawn first, so the fill drawn by the final super call sits on
			// top of it.
			super.onDraw(canvas);

			paint.setStyle(Paint.Style.FILL);
			paint.setShadowLayer(0, 0, 0, 0);
			this.setTextColor(color);
		}
		super.onDraw(canvas);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText("~" + text + "~", type);
	}
}

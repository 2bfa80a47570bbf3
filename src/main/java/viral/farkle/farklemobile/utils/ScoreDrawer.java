/*
 * Draws score and chip text on a caller's Canvas in two passes with a caller's Paint: first a dark
 * stroked outline with a drop shadow, then a fill on top. drawText fills with a flat colour, and
 * drawChips fills with a vertical gold gradient fitted to the text height. Both methods change the
 * Paint's size, style, colour and shadow, and leave it set to fill.
 */
package viral.farkle.farklemobile.utils;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

public class ScoreDrawer {
    /**
     * Paired by index with gradientPositions; both arrays hold five entries, as LinearGradient
     * needs them of equal length.
     */
    private static final int[] gradientColors = {0xfffeeba3, 0xffffe22d, 0xffffde18, 0xffeca602, 0xffeca602};
    private static final float[] gradientPositions = {0f, 0.3f, 0.5f, 0.65f, 1f};
    /**
     * Created on first use and then reused, so measuring text does not allocate a new Rect on each
     * draw.
     */
    private static Rect chipsBounds;
    /**
     * Multiplies stroke widths and shadow offsets, so it must be set before any drawing.
     */
    public static float scale;

    public static void drawText(final Canvas c, String text, float x, float y, float textSize, final Paint p, int color) {
        p.setTextSize(textSize);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2f * scale);
        p.setColor(0xff082201);
        p.setShadowLayer(0.01f, 1f * scale, 1f * scale, 0xff001200);
        c.drawText(text, x, y, p);
        p.setStyle(Paint.Style.FILL);
        p.setShadowLayer(0, 0, 0, 0);
        p.setColor(color);
        c.drawText(text, x, y, p);
    }

    public static void drawChips(final Canvas c, String text, float x, float y, float textSize, final Paint p) {
        if (chipsBounds == null) chipsBounds = new Rect();
        p.setTextSize(textSize);
        // Clears a gradient left from an earlier call so the outline pass strokes in solid black.
        p.setShader(null);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2f * scale);
        p.setColor(0xff000000);
        p.setShadowLayer(0.01f, 1.2f * scale, 1.2f * scale, 0xff000000);
        c.drawText(text, x, y, p);
        p.setStyle(Paint.Style.FILL);
        p.setShadowLayer(0, 0, 0, 0);
        p.setColor(0xfffefe65);
        p.getTextBounds(text, 0, text.length(), ScoreDrawer.chipsBounds);
        float h = ScoreDrawer.chipsBounds.height();
        // The gradient spans the text height centred on y; for y=100 and h=20 it runs from 90 to
        // 110, and CLAMP extends the end colours beyond.
        p.setShader(new LinearGradient(x, y - h / 2, x, y + h / 2, gradientColors, gradientPositions, Shader.TileMode.CLAMP));
        c.drawText(text, x, y, p);
    }

}

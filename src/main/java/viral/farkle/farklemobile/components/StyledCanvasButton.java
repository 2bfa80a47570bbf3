/*
 * Draws a nine-patch button with a centred label onto a Canvas and turns touches inside its
 * rectangle into click callbacks. The constructor multiplies the logical position and width by
 * BitmapManager.scale once. It gives the normal and highlighted drawables the same rectangle and
 * precomputes where the text goes. draw picks a drawable from isOver, which onTouch updates on
 * every touch. setViewListener must be called before an ACTION_UP can land inside the button,
 * because onTouch calls the listener directly.
 */
package viral.farkle.farklemobile.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;

import viral.farkle.farklemobile.R;
import viral.farkle.farklemobile.components.game.IGameComponent;
import viral.farkle.farklemobile.components.game.IGameListener;
import viral.farkle.farklemobile.components.game.IViewListener;
import viral.farkle.farklemobile.managers.BitmapManager;
import viral.farkle.farklemobile.utils.FontManager;

public class StyledCanvasButton implements IGameComponent {
	
	public static final int SMALL = 160;
	public static final int MEDIUM = 210;
	public static final int LARGE = 320;

	private float scale;
	private IViewListener viewListener;
	private NinePatchDrawable over;
	private NinePatchDrawable out;
	private final int click;
	private Boolean isOver = false;
	private Paint textPaint;
	private int middleH;
	private int middleV;
	private Rect bounds;
	private final String text;
	private int y;

	public StyledCanvasButton(Context ctx, int x, int y, int width, String text, int click) {
		this.text = text;
		this.click = click;
		this.scale = BitmapManager.scale;
	
		textPaint = new Paint();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xffffffff);
		textPaint.setShadowLayer(0.01f, -1, -1, 0x66000000);
		textPaint.setTextSize(32 * scale);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(FontManager.getInstance().getFont());

		bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		
		out = (NinePatchDrawable) ctx.getResources().getDrawable(R.drawable.button_out);
		over = (NinePatchDrawable) ctx.getResources().getDrawable(R.drawable.button_over);
		
		// The rectangle is width wide and 50 units tall, centred on (x, y), then scaled; width/2
		// uses integer division before scaling. Example: x=240, y=400, width=210, scale=1.5 gives
		// left 202, right 517, top 562, bottom 637.
		out.setBounds((int)(scale*(x - width/2)), (int)(y*scale-25*scale), (int)(scale*(width/2+x)), (int)(y*scale+25*scale));
		over.setBounds(out.getBounds());
		
		middleH = out.getBounds().left + out.getBounds().width()/2;
		// bounds.top is negative (height above the baseline), so subtracting it and half the text
		// height gives a baseline that puts the text's visual centre on the rectangle's centre.
		// Example: top=-24, height=30 puts the baseline 9 px below the centre.
		middleV = out.getBounds().top + out.getBounds().height()/2 - bounds.top - bounds.height()/2;
		
		this.y = y;
	}

	@Override
	public void draw(float frames, Canvas c) {
		if (isOver) {
			over.draw(c);
		} else
			out.draw(c);
		c.drawText(this.text, middleH, middleV, textPaint);
	}

	@Override
	public void destroy() {

	}

	@Override
	public Boolean onTouch(float xPos, float yPos, int action) {
		Boolean handled = false;
		// The test uses strict inequalities, so touches exactly on an edge miss. Coordinates must
		// already be in scaled pixels, the same space as the drawable bounds.
		if (xPos > this.out.getBounds().left && xPos < this.out.getBounds().right && yPos > out.getBounds().top && yPos < out.getBounds().bottom) {
			isOver=true;
			handled = true;
			// Only a release inside the button clicks; down and move just highlight it, and a
			// release outside clears the highlight without a callback.
			if (action == MotionEvent.ACTION_UP) {
				viewListener.onButtonClick(this.click);
				isOver=false;
			}
		}else {
			isOver = false;
		}
		return handled;
	}

	@Override
	public void setGameListener(IGameListener gameListener) {

	}

	public void setViewListener(IViewListener viewListener) {
		this.viewListener = viewListener;
	}
}

/*
 * A custom switch View built from a background bitmap and a handle bitmap. While the user drags,
 * the handle follows the finger inside a 3 px margin. On release, the state is set by which half
 * of the background the finger is over, and the listener is told. state true draws the handle at
 * the left. A listener must be set before the first ACTION_UP, because updateHandle calls it
 * directly.
 */
package viral.farkle.farklemobile.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import viral.farkle.farklemobile.R;

public class StyledToggleButton extends View {

	private Bitmap handle;
	private Bitmap back;
	/**
	 * true places the handle at x=3 (left); false places it 3 px from the right edge.
	 */
	private boolean state = true;
	private int touchX;
	private ToggleChangeListener listener;
	private boolean dragging = false;
	private int initTouchX;

	public StyledToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public interface ToggleChangeListener {
		public void onChange(boolean state) ;
	}
	
	/**
	 * This changes only the drawing; the listener is not notified.
	 */
	public void setState(boolean state){
		this.state = state;
		invalidate();
	}
	private void updateHandle() {
		// Example: for a 100 px background, a release at x=49 gives true and one at x=50 gives
		// false. The listener is called even if the state did not change.
		state = touchX < back.getWidth() / 2;
		listener.onChange(state);
	}

	private void init() {
		handle = BitmapFactory.decodeResource(getResources(), R.drawable.power_dice_handle);
		back = BitmapFactory.decodeResource(getResources(), R.drawable.power_dice_back);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(back, 0, 0, null);
		if (dragging) {
			// The handle's centre follows the finger, clamped to a 3 px margin. Example:
			// background 100 and handle 40 put the left edge between 3 and 57, so touchX=90 gives
			// 57.
			canvas.drawBitmap(handle, Math.min(Math.max(3, touchX - handle.getWidth() / 2), back.getWidth() - handle.getWidth() - 3), 3, null);
		} else
			canvas.drawBitmap(handle, state ? 3 : back.getWidth() - handle.getWidth() - 3, 3, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored; the view is always exactly the size of the background
		// bitmap.
		setMeasuredDimension(back.getWidth(), back.getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			dragging = true;
			touchX = (int) event.getX();
			invalidate();
		} else if (action == MotionEvent.ACTION_UP) {
			dragging = false;
			updateHandle();
			invalidate();
		} else if (action == MotionEvent.ACTION_MOVE) {
			touchX = (int) event.getX();
			invalidate();
		} else {
			// Other actions are passed to View unchanged; a cancel also ends the drag.
			if (action == MotionEvent.ACTION_CANCEL) {
				dragging = false;
				invalidate();
			}
			result = super.onTouchEvent(event);
		}
		return result;
	}

	public void setChangeListener(ToggleChangeListener toggleChangeListener) {
		this.listener = toggleChangeListener;
	}
}

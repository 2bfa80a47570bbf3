package viral.farkle.farklemobile.utils;

import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * A pooled touch record: the UI thread fills it from a MotionEvent, the draw thread reads it and
 * hands it back to its pool.
 */
public class InputObject {
	public static final int EVENT_TYPE_KEY = 1;
	public static final int EVENT_TYPE_TOUCH = 2;

	private final ArrayBlockingQueue<InputObject> pool;
	public int eventType;
	public int action;
	public float x;
	public float y;

	public InputObject(ArrayBlockingQueue<InputObject> pool) {
		this.pool = pool;
	}

	public void useEvent(MotionEvent event) {
		eventType = EVENT_TYPE_TOUCH;
		action = event.getAction();
		x = event.getX();
		y = event.getY();
	}

	public void useEventHistory(MotionEvent event, int historyItem) {
		eventType = EVENT_TYPE_TOUCH;
		action = MotionEvent.ACTION_MOVE;
		x = event.getHistoricalX(historyItem);
		y = event.getHistoricalY(historyItem);
	}

	public void returnToPool() {
		pool.add(this);
	}
}

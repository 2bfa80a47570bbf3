/*
 * Renders an animated game-over screen on its own drawing thread. The shown score counts up from
 * zero, is compared live against the weekly, monthly and all-time bests, and the best it beats is
 * highlighted with applause. After a hold, a continue button appears once the score has been
 * saved. Touches arrive on the UI thread and are copied into pooled InputObjects, queued, and
 * drained by the drawing thread under the holder lock before each frame. After destroy, touches
 * and score-saved notices skip the thread and go straight to callback.onContinue.
 */
package viral.farkle.farklemobile.components.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ArrayBlockingQueue;

import viral.farkle.farklemobile.R;
import viral.farkle.farklemobile.SingleGameOver;
import viral.farkle.farklemobile.components.StyledCanvasButton;
import viral.farkle.farklemobile.managers.BitmapManager;
import viral.farkle.farklemobile.managers.SoundManager;
import viral.farkle.farklemobile.utils.FontManager;
import viral.farkle.farklemobile.utils.InputObject;
import viral.farkle.farklemobile.utils.ScoreDrawer;
import viral.farkle.farklemobile.utils.ScoreFormatter;

public class SingleGameOverView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Drawing loop plus state machine: state 0 waits about 30 frames, 1 counts the score up, 2
	 * holds about 180 frames, 3 waits for the continue button, and a button click sets 4.
	 */
	class GameOverThread extends Thread implements IViewListener {
		/**
		 * Capacity equals the pool size, and every queued object comes from the pool, so the queue
		 * holds at most as many items as exist.
		 */
		private ArrayBlockingQueue<InputObject> inputQueue = new ArrayBlockingQueue<InputObject>(INPUT_QUEUE_SIZE);
		/**
		 * Guards the queue for both feedInput on the UI thread and processInput on the drawing
		 * thread.
		 */
		private Object inputQueueMutex = new Object();
		
		private Object mPauseLock = new Object();
		private boolean mPaused;
		/**
		 * Read by the loop on each pass; cleared by destroy and by the continue click.
		 */
		private Boolean run = false;
		private StyledCanvasButton continueBtn;
		/**
		 * Defaults only; the constructor overwrites all three bests.
		 */
		private int weekScore = 1500;
		private int monthScore = 4500;
		private int allTimeScore = 10250;
		private int score;
		/**
		 * Score currently shown during the count-up; also compared against the bests.
		 */
		private int counter = 0;
		private float endFrame = 0;
		/**
		 * State codes: 0 intro, 1 counting, 2 hold, 3 waiting for continue, 4 clicked.
		 */
		private int state = 0;
		
		private int blueColor;
		private int whiteColor;
		private int greenColor;
		private int redColor;
		
		/**
		 * Set from outside the drawing thread; together with state 3 it gates the continue
		 * button's drawing and touches.
		 */
		private volatile Boolean scoreSaved = false;
		
		private Paint textPaint;
		private Paint rectPaint;
		private Paint dicePaint;
		private SoundManager sm;
		private int middle;
	    private float scale;
		private Rect backSrcRect;
		private Rect backDstRect;
		private Boolean ready = false;
	    
	    private Bitmap background;
	    private BitmapManager bmr;	
	    
	    private float frame;
	    
	    /**
	     * Index of the highlighted best row: -1 none, 0 week, 1 month, 2 all time.
	     */
	    private int pos;
		private long lastElapsed;
		
		private SurfaceHolder sf;	
		
		public GameOverThread(SurfaceHolder sf, int score, int weeklyScore, int monthlyScore, int alltimeScore) {
			this.sf = sf;
			this.score = score;
			this.weekScore = weeklyScore;
			this.monthScore = monthlyScore;
			this.allTimeScore = alltimeScore;
	    	init();
	    }
		
		private void init() {
			// All hard-coded coordinates and text sizes below are multiplied by this factor when
			// drawn.
			this.scale = BitmapManager.scale;
			
	    	whiteColor = getResources().getColor(R.color.white);
	    	greenColor = getResources().getColor(R.color.green);
	    	blueColor = getResources().getColor(R.color.blue);
	    	redColor = getResources().getColor(R.color.red);
	    	
	    	// The CONTINUE_CLICK id comes back through onButtonClick, since this thread is the
	    	// button's listener.
	    	continueBtn = new StyledCanvasButton(getContext(), 400, 425, StyledCanvasButton.MEDIUM, "CONTINUE", CONTINUE_CLICK);
	    	continueBtn.setViewListener(this);
	    	
	    	textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setTextAlign(Align.CENTER);
			textPaint.setTypeface(FontManager.getInstance().getFont());
			
			rectPaint = new Paint();
			rectPaint.setAntiAlias(true);
			rectPaint.setColor(0xFF8FBC8F);
			
			dicePaint = new Paint();
			dicePaint.setFilterBitmap(true);
			
			sm = SoundManager.getInstance();
			
			pos = -1;
			loadBitmaps();
			
			// Needs loadBitmaps to have run first, because it reads the background's size.
			backSrcRect = new Rect(0, 0, background.getWidth(), background.getHeight());
			ready = true;
			// Starts the frame clock here, so the first frame's elapsed time is measured from
			// construction.
			lastElapsed = System.currentTimeMillis();
		}
		
		/**
	     * Load the background bitmap
	     */
	    private void loadBitmaps() {
	    	bmr = new BitmapManager(getContext());
	    	background = bmr.loadBitmap("background", R.drawable.intro_bg);
	    }
	    
		private void doDraw(Canvas c) {
			if(!ready) {				
		    	c.drawColor(Color.BLACK);
		    }
			if (c == null) return;
			
			// Sized once from the first canvas seen, so the background always covers that canvas.
			if(backDstRect == null)
				backDstRect = new Rect(0, 0, c.getWidth(), c.getHeight());
			c.drawBitmap(background, backSrcRect, backDstRect, dicePaint);

			double elapsed = (System.currentTimeMillis() - lastElapsed);
			lastElapsed = System.currentTimeMillis();
			// Time is counted in 33 ms frame units; for example, 66 ms since the last draw adds 2
			// frames.
			float frames = (float) (elapsed / 33.0);
			frame += frames;
			
			int frameCount = (int) Math.floor(frame);
			// More than 30 frames (about one second) ends the intro, and frame resets so the
			// count-up starts at zero.
			if ((frameCount > 30) && (state == 0)) {
				state = 1;
				frame = 0;
			} else if(state == 1) { 			
				// Counts 100 points per frame; for example, frame 12.4 shows 1200. Reaching the
				// score clamps to it, and END_GAME plays once because state leaves 1.
				counter =  frameCount * 100;
				if (counter >= score) {
					state = 2;
					counter = score;
					sm.playSound(SoundManager.END_GAME);
				} else {
					if(counter%1000 == 0) 
						sm.playSound(SoundManager.FREE_ROLL);
				}
			} else if(state == 2) {
				// Holds the final score for 180 frames, about six seconds, before allowing
				// continue.
				endFrame += frames;
				if(endFrame > 180) {
					state = 3;
				}
			} else if(state == 3) {
				
			}
		
			// Strict comparisons, so tying a best is not a new record. The pos guards make each
			// applause play once. If several bests are passed in one draw, pos moves straight to
			// the highest.
			if(counter > weekScore && pos < 0) {
				pos = 0;
				sm.playSound(SoundManager.APPLAUSE, 2);
			}
			if(counter > monthScore && pos < 1) {
				pos = 1;
				sm.playSound(SoundManager.APPLAUSE, 2);
			}
			if(counter > allTimeScore && pos < 2) {
				pos = 2;
				sm.playSound(SoundManager.APPLAUSE, 2);
			}
			if(pos != -1) {
				// Rows are 45 units apart from y 225, inset by 3; for example, pos 1 gives a bar
				// from 273 to 312 before scaling.
				c.drawRect(220 * scale, (225 + 45 * pos + 3) * scale, 580 * scale, (225 + 45 * (pos + 1) - 3) * scale , rectPaint);
				textPaint.setTextAlign(Align.LEFT);
	    		drawText(c, "NEW", 230, 225 + 45 * pos + 28, 18, redColor);
			}
	    	
			// Centre in unscaled units, because drawText multiplies by scale again.
			middle = (int) ((c.getWidth() * (1/scale)) / 2);    	
			textPaint.setTextAlign(Align.CENTER);
			drawText(c, "GAME OVER", middle, 70, 60, whiteColor);
			drawText(c, "Your score is", middle, 120, 30, whiteColor);
			drawText(c, ScoreFormatter.format(counter), middle, 170, 55, blueColor);
			drawText(c, "Best score", middle, 220, 25, greenColor);
			// Labels end 10 units left of centre. The values that follow keep right alignment, so
			// they end 86 units right of it.
			textPaint.setTextAlign(Align.RIGHT);
			drawText(c, "WEEK:", middle - 10, 260, 40, whiteColor);
			drawText(c, "MONTH:", middle - 10, 305, 40, whiteColor);
			drawText(c, "ALL TIME:", middle - 10, 350, 40, whiteColor);			
			
			// Each best is shown as the larger of itself and the running count, in red once that
			// row is beaten.
			drawText(c, ScoreFormatter.format(Math.max(counter, weekScore)), middle + 86, 260, 40, (pos >= 0) ? redColor : blueColor);
			drawText(c, ScoreFormatter.format(Math.max(counter, monthScore)), middle + 86, 305, 40, (pos >= 1) ? redColor : blueColor);
			drawText(c, ScoreFormatter.format(Math.max(counter, allTimeScore)), middle + 86, 350, 40, (pos >= 2) ? redColor : blueColor);
			
			// The button appears only when both the hold has ended and the score is saved, in
			// either order.
			if(state >= 3 && scoreSaved) {
				continueBtn.draw(frames, c);
			}
		}
		
		/**
		 * Converts unscaled position and size into canvas pixels before drawing.
		 */
		private void drawText(Canvas c, String text, float x, float y, float size, int color) {
			ScoreDrawer.drawText(c, text, x * scale, y * scale, size * scale, textPaint, color);
		}
	    
	    @Override
	    public void run() {
	    	while(run) {
		    	Canvas c = null;
	            try {
	                // lockCanvas can yield null; doDraw then returns without drawing and nothing
	                // is posted.
	                c = sf.lockCanvas(); 
	                // Same lock as surfaceChanged, so a size change never interleaves with input
	                // handling or a frame.
	                synchronized (sf) {	
	                	processInput();
	                	doDraw(c);
	                }
	            } finally {
	                if (c != null) {
	                	sf.unlockCanvasAndPost(c);
	                }
	            }
		    	
				// Parks after posting a frame. Only onResume ends the pause, or destroy, whose
				// interrupt finds run false.
				synchronized (mPauseLock) {
					while (mPaused && run) {
						try {
							mPauseLock.wait();
						} catch (InterruptedException e) {
						}
					}
				}
	        }
	    }
	    
		public void onDestroy() {

		}
	    
		/**
		 * Takes effect at the loop's next check, after the current frame finishes.
		 */
		public void setRunning(boolean b) {
            run = b;
        }
		
		/**
		 * Allows to give some input to the game.
		 * @param inputObject Input object taken from the pool.
		 */
		public void feedInput(InputObject inputObject) {
			// Blocks while the queue is full, and waits while processInput holds the mutex during
			// a drain.
			synchronized(inputQueueMutex) {
				try {
					inputQueue.put(inputObject);
				} catch (InterruptedException e) {
				}
			}
		}
		
		/**
		 * Process some inputs given to the game.
		 */
		private void processInput() {
			// Drains every queued input before the frame is drawn, holding the mutex so new input
			// waits.
			synchronized(inputQueueMutex) {
				InputObject input;
				ArrayBlockingQueue<InputObject> inputQueue = this.inputQueue;
				while (!inputQueue.isEmpty()) {
					try {
						input = inputQueue.take();
						// only touch events (type 2) are handled
						if(input.eventType != InputObject.EVENT_TYPE_KEY && input.eventType == InputObject.EVENT_TYPE_TOUCH) {	
							onTouchEvent(input.x, input.y, input.action);								
						}
						// Every taken object goes back to the pool whatever its type, so the pool
						// refills.
						input.returnToPool();
					} catch (InterruptedException e) {
					}
				}
			}
		}
		
		 /**
	     * @param x The x location of the motion on the screen.
	     * @param y The y location of the motion on the screen.
	     * @param action
	     * @return  Whether the event was handled.
	     */
		public Boolean onTouchEvent(float x, float y, int action) {
			// Touches are ignored until the hold has ended and the score is saved; only then does
			// the button see them.
			if(!ready) return false;

			if(state >= 3) {
				if(scoreSaved)
					return continueBtn.onTouch(x, y, action);							
			}
			
			return false;
		}
		
		public void onSizeChange(int width, int height) {

		}
		
		@Override
		public void onButtonClick(int btn) {
			state = 4;
			switch(btn) {			
			case CONTINUE_CLICK:
				// Ends the drawing loop after the current pass, before the callback leaves this
				// screen.
				setRunning(false);
				synchronized(callback) {
					callback.onContinue();
				}
				break;
			}
		}
		
		/**
		 * The loop parks only after posting its next frame, not immediately.
		 */
		public void onPause() {
	        synchronized (mPauseLock) {
	            mPaused = true;
	        }
	    }

	    public void onResume() {
	        synchronized (mPauseLock) {
	            mPaused = false;
	            // Wakes the loop if it is parked in wait.
	            mPauseLock.notifyAll();
	        }
	    }
	    
	    public void onScoreSaved() {
	    	synchronized (scoreSaved) {
	    		scoreSaved = true;
	    	}
	    }
	}
	/**
	 * Button id passed to StyledCanvasButton and matched in onButtonClick.
	 */
	public static final int CONTINUE_CLICK = 0;
	
	/**
	 * Shared size for both the object pool and the input queue.
	 */
	private static final int INPUT_QUEUE_SIZE = 30;
	
	private ArrayBlockingQueue<InputObject> inputObjectPool;

	
	private GameOverThread thread;
	private SingleGameOver callback;
	/**
	 * A Thread can be started only once, so this records that start already ran.
	 */
	private boolean mGameIsRunning;
		
	public SingleGameOverView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	public SingleGameOverView(Context context) {
		super(context);
	}
	
	/**
	 * The first call builds the thread and registers for surface callbacks; later calls only
	 * resume it. oldScore is the value the count-up ends at.
	 */
	public void init(int oldScore, SingleGameOver callback, int weeklyScore, int monthlyScore, int alltimeScore) {
		if(this.callback == null) {			
			setFocusable(true); // make sure we get key events
			this.callback = callback;
			getHolder().addCallback(this);
	
	        thread = new GameOverThread(getHolder(), oldScore, weeklyScore, monthlyScore, alltimeScore);
		} else {
			thread.onResume();
		}
	}
	
	/* Callback invoked when the Surface format or size has changed. */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Takes the holder lock the drawing loop uses, so this cannot run mid-frame.
		synchronized (getHolder()) {
			thread.onSizeChange(width, height);
		}
	}
	
	/* Callback invoked when the Surface has been destroyed and must no longer be touched. */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	 
	 /* Callback invoked when the Surface has been created and is ready to be used. */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Registered in init, so the thread already exists when this starts it.
		createInputObjectPool();
		start();		
	}
	
	/**
	 * Create a object pool of InputObject in order to optimize memory allocations.
	 */
	private void createInputObjectPool() {
		inputObjectPool = new ArrayBlockingQueue<InputObject>(INPUT_QUEUE_SIZE);
		for (int i = 0; i < INPUT_QUEUE_SIZE; i++) {
			// Each object keeps a reference to its pool so it can return itself.
			inputObjectPool.add(new InputObject(inputObjectPool));
		}
	}
	
	/**
	 * Starts or restarts the game. Thread is also started at this moment.
	 */
	private void start() {
		// Later surface creations resume the already-started thread instead of starting it again.
		if (!mGameIsRunning) {
			thread.setRunning(true);
	        thread.start();
	        mGameIsRunning = true;
		} else {
			thread.onResume();
		}
	}
	
	/**
	 * Stops the loop and nulls the thread. The interrupt wakes a parked loop, which then sees run
	 * false and exits. With thread null, touches and onScoreSaved go to the callback instead.
	 */
	public void destroy() {
		thread.onDestroy();
        thread.setRunning(false);
        Thread t = thread;
    	thread = null;
        t.interrupt();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// No pool exists before the surface is first created, so earlier touches are not
			// handled.
			if (inputObjectPool==null) return false;
	
			int hist = event.getHistorySize();
			InputObject input;
			
			// First we run through historical motions
			if(hist>0) {					
				for (int i=0; i<hist; i++) {
					input = inputObjectPool.take();// Will block until an object can be returned.
					input.useEventHistory(event,i);
					if (thread!=null) thread.feedInput(input);
					else input.returnToPool();
				}
			}
			// Then we use the event itself
			input = inputObjectPool.take();// Will block until an object can be returned.
			input.useEvent(event);
			if (thread!=null) {
				thread.feedInput(input);
			} else {
				input.returnToPool();
				// After destroy, any touch leaves the screen directly.
				callback.onContinue();
			}
		} catch (InterruptedException e) {
			
		}	
		// Throttle touch event handling.
		try {
			// 16 ms per event caps handling at about 60 events per second, at the cost of blocking
			// the UI thread.
			Thread.sleep(16);	
		} catch (InterruptedException e) {}
				
		// Always claims the event, so the view keeps receiving the rest of the gesture.
		return true;
	}
	
	/**
	 * Needs a live thread; calling after destroy would dereference null.
	 */
	public void pause() {
		thread.onPause();
	}
	
	/**
	 * Resuming happens through init or surfaceCreated, not here.
	 */
	public void resume() {
	}
	
	/**
	 * When the thread is gone there is no button left to press, so it continues at once.
	 */
	public void onScoreSaved() {
		if(thread != null)
			thread.onScoreSaved();
		else
			callback.onContinue();
	}
}

/*
 * Shows the multiplayer game-over screen on a SurfaceView: both names and scores, win or loss, the
 * chips amount with a sum line, and a continue button. init builds a GameOverThread.
 * surfaceCreated builds a pool of 30 reusable InputObjects and starts that thread. Touch events on
 * the UI thread take objects from the pool and queue them for the thread. Each frame the thread
 * locks the canvas, drains the queue and redraws. Pressing continue stops the loop and calls
 * callback.onContinue(). Once destroy has cleared the thread, touches and onScoreSaved call
 * onContinue directly.
 */
package viral.farkle.farklemobile.components.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ArrayBlockingQueue;

import viral.farkle.farklemobile.MultiGameOver;
import viral.farkle.farklemobile.R;
import viral.farkle.farklemobile.components.StyledCanvasButton;
import viral.farkle.farklemobile.managers.BitmapManager;
import viral.farkle.farklemobile.managers.SoundManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.utils.FontManager;
import viral.farkle.farklemobile.utils.InputObject;
import viral.farkle.farklemobile.utils.ScoreDrawer;
import viral.farkle.farklemobile.utils.ScoreFormatter;

public class MultiGameOverView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Button index given to the continue StyledCanvasButton and matched in onButtonClick.
     */
    public final static int CONTINUE_CLICK = 0;
    /**
     * Capacity of both the shared InputObject pool and the thread's input queue. Because they are
     * equal, the queue can hold every pooled object at once.
     */
    private static final int INPUT_QUEUE_SIZE = 30;
    private GameOverThread thread;
    private ArrayBlockingQueue<InputObject> inputObjectPool;
    private MultiGameOver callback;
    /**
     * Set once the thread has been started. A Thread can be started only once, so later
     * surfaceCreated calls resume it instead.
     */
    private boolean mGameIsRunning;

    public MultiGameOverView(Context context) {
        super(context);
    }


    /**
     * The first call stores the callback, registers for surface events and builds the thread,
     * which loads bitmaps and builds the chips text in its constructor. Later calls only resume
     * the existing thread and ignore their arguments.
     */
    public void init(int myScore, int opponentScore, String myName, String opponentName, boolean iWon, int chips, MultiGameOver callback) {
        if (this.callback == null) {
            setFocusable(true);
            this.callback = callback;
            getHolder().addCallback(this);
            thread = new GameOverThread(getHolder(), myName, opponentName, myScore, opponentScore, iWon, chips);
        } else
            thread.onResume();
    }

    public MultiGameOverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Takes the holder lock, which the render loop also holds while handling input and
        // drawing, so this never runs in the middle of a frame.
        synchronized (getHolder()) {
            thread.onSizeChange(width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The pool must exist before touches are accepted; onTouchEvent returns false while it is
        // null.
        createInputObjectPool();
        start();
    }

    private void createInputObjectPool() {
        inputObjectPool = new ArrayBlockingQueue<InputObject>(INPUT_QUEUE_SIZE);
        for (int i = 0; i < INPUT_QUEUE_SIZE; i++)
            inputObjectPool.add(new InputObject(inputObjectPool));
    }

    private void start() {
        // The first call starts the thread with its run flag set. Any later call only clears the
        // pause, because calling start twice on a Thread throws IllegalThreadStateException.
        if (!mGameIsRunning) {
            thread.setRunning(true);
            thread.start();
            mGameIsRunning = true;
        } else
            thread.onResume();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Clearing run makes the loop exit after its current frame. The interrupt wakes it if it is
     * parked on the pause lock, and the loop then sees run is false. Nulling the field routes
     * later touches and score-saved calls straight to onContinue.
     */
    public void destroy() {
        if (thread != null) {
            thread.onDestroy();
            thread.setRunning(false);

            Thread moribund = thread;
            thread = null;
            moribund.interrupt();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The loop body runs once, because every path sets retry to false.
        boolean retry = true;
        if (inputObjectPool == null)
            return false;
        while (retry) {
            try {
                final int hist = event.getHistorySize();
                // Batched history samples are queued one by one, oldest first, before the current
                // sample, so the thread sees every intermediate position. take blocks the UI
                // thread while all 30 objects are in use, until the render thread returns one.
                if (hist > 0) {
                    for (int i = 0; i < hist; i++) {
                        InputObject input = inputObjectPool.take();
                        input.useEventHistory(event, i);
                        if (thread != null) thread.feedInput(input);
                        else input.returnToPool();
                    }
                }
                InputObject input = inputObjectPool.take();
                input.useEvent(event);
                // With no thread left, the object goes back to the pool and the touch itself acts
                // as continue.
                if (thread != null) thread.feedInput(input);
                else {
                    input.returnToPool();
                    callback.onContinue();
                }
                retry = false;
            } catch (InterruptedException e) {
                retry = false;
            }
            try {
                // Pauses the UI thread 16 ms after each event, which limits how fast events can
                // drain the pool.
                Thread.sleep(16);
            } catch (InterruptedException e) {
            }
        }
        return true;
    }

    public void pause() {
        // Only sets the flag; the thread parks after finishing the frame it is drawing.
        thread.onPause();
    }

    public void resume() {
    }

    public void onScoreSaved() {
        // After destroy there is no screen left to wait on, so a saved score continues at once.
        if (thread != null) thread.onScoreSaved();
        else callback.onContinue();
    }


    /**
     * Render thread that owns all drawing and touch handling. Time is counted in 33 ms frames from
     * construction. state is 0 at the start, becomes 1 after frame 33 when the sound plays, and
     * becomes 4 when a button is clicked.
     */
    class GameOverThread extends Thread implements IViewListener {
        /**
         * Filled by feedInput on the UI thread and drained by processInput on this thread, both
         * under inputQueueMutex.
         */
        private ArrayBlockingQueue<InputObject> inputQueue = new ArrayBlockingQueue<InputObject>(INPUT_QUEUE_SIZE);
        private Object inputQueueMutex = new Object();

        private String myName;
        private String opponentName;
        private int myScore;
        private int opponentScore;

        private long lastElapsed;

        private float scale;
        private BitmapManager bmr;
        private Bitmap background;
        private Bitmap wonBack;
        private Bitmap chipsBitmap;
        private SurfaceHolder sf;
        private SoundManager sm;
        private StyledCanvasButton continueBtn;

        private Boolean run = false;

        /**
         * frame accumulates fractional 33 ms steps; frm is its floor and drives every timed step.
         */
        private float frame;
        private int counter = 0;
        private float endFrame = 0;

        private Paint textPaint;
        private Paint rectPaint;
        private Paint dicePaint;
        private Paint backPaint;
        private Paint chipsBmpPaint;

        private int state = 0;

        private int whiteColor;
        private int greenColor;
        private int blueColor;
        private int redColor;

        /**
         * Written by another thread through onScoreSaved; volatile makes the change visible to the
         * render loop. On a win the continue button waits for it.
         */
        private volatile Boolean scoreSaved = false;

        /**
         * Half the canvas width in unscaled units. Text x positions are given in these units and
         * multiplied by scale when drawn.
         */
        private int middle;

        private int pos;

        private Rect backSrcRect;
        private Rect backDstRect;

        private boolean iWon;

        private Paint chipsPaint;

        private String chipsString;
        private int chips;

        /**
         * Set at the end of init; touches are ignored until then.
         */
        private Boolean ready = false;

        private int frm = 0;

        public GameOverThread(SurfaceHolder sf, String myName, String opponentName, int myScore, int opponentScore, boolean iWon, int chips) {
            this.sf = sf;
            this.myName = myName;
            this.opponentName = opponentName;
            this.myScore = myScore;
            this.opponentScore = opponentScore;
            this.iWon = iWon;
            this.chips = chips;

            init();
        }

        private void init() {
            scale = BitmapManager.scale;
            whiteColor = getResources().getColor(R.color.white);
            greenColor = getResources().getColor(R.color.green);
            blueColor = getResources().getColor(R.color.blue);
            redColor = getResources().getColor(R.color.red);

            // The button is placed at (400, 425) in unscaled units, which equals middle on a
            // canvas 800 units wide.
            continueBtn = new StyledCanvasButton(getContext(), 400, 425, StyledCanvasButton.MEDIUM, "CONTINUE", CONTINUE_CLICK);
            continueBtn.setViewListener(this);

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(FontManager.getInstance().getFont());

            rectPaint = new Paint();
            rectPaint.setAntiAlias(true);
            rectPaint.setColor(0xff8fbc8f);

            dicePaint = new Paint();
            dicePaint.setFilterBitmap(true);

            backPaint = new Paint();
            // SCREEN blending lets the win backdrop lighten the background instead of covering it.
            backPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

            chipsPaint = new Paint(textPaint);

            chipsBmpPaint = new Paint();
            // Fully transparent at first; state 1 fades the chips image in.
            chipsBmpPaint.setAlpha(0);

            sm = SoundManager.getInstance();

            pos = -1;

            loadBitmaps();

            // Source rectangle covering the whole background bitmap, which doDraw stretches over
            // the full canvas.
            backSrcRect = new Rect(0, 0, background.getWidth(), background.getHeight());

            // The first term adds chips to the stored total. On a win chips is added again; on a
            // loss it is subtracted back to the stored value. For example, with 1000 stored and
            // chips 200, a win shows 1200 + 200 = 1400 and a loss shows 1200 - 200 = 1000, each
            // number formatted by ScoreFormatter.
            if (iWon) {
                String cashed = ScoreFormatter.format(StateManager.getInstance().getChips() + chips);
                String won = ScoreFormatter.format(chips);
                String chipSum = ScoreFormatter.format(StateManager.getInstance().getChips() + chips + chips);
                chipsString = cashed + " + " + won + " = " + chipSum;
            } else {
                String cashed = ScoreFormatter.format(StateManager.getInstance().getChips() + chips);
                String won = ScoreFormatter.format(chips);
                String chipSum = ScoreFormatter.format(StateManager.getInstance().getChips());
                chipsString = cashed + " - " + won + " = " + chipSum;
            }

            ready = true;

            lastElapsed = System.currentTimeMillis();

        }

        private void loadBitmaps() {
            bmr = new BitmapManager(getContext());

            background = bmr.loadBitmap("background", R.drawable.intro_bg);
            // The win backdrop is loaded only on a win, the only case in which doDraw draws it.
            if (iWon)
                wonBack = bmr.loadBitmap("wonBack", R.drawable.multi_game_over_back);
            chipsBitmap = bmr.loadBitmap("chipsWon", R.drawable.multi_game_over_chips);

        }

        private void doDraw(Canvas c) {
            if (!ready)
                c.drawColor(Color.BLACK);

            if (c != null) {

                // Sized from the first canvas only, so later size changes do not resize the
                // background.
                if (backDstRect == null) {
                    backDstRect = new Rect(0, 0, c.getWidth(), c.getHeight());
                }
                c.drawBitmap(background, backSrcRect, backDstRect, dicePaint);
                if (iWon)
                    c.drawBitmap(wonBack, 228 * scale, 100 * scale, backPaint);

                // Milliseconds since the last frame become 33 ms frames. For example, 66 ms adds 2
                // to frame, and 20 ms adds about 0.6.
                double elapsed = System.currentTimeMillis() - lastElapsed;
                lastElapsed = System.currentTimeMillis();

                float frames = (float) (elapsed / 33d);

                frame += frames;

                frm = (int) Math.floor(frame);

                // For example, a canvas 1600 pixels wide at scale 2 gives middle = 1/2 * 1600 / 2
                // = 400.
                middle = (int) (1f / scale * c.getWidth() / 2f);

                // Past frame 33, about 1.1 s in, plays applause or the farkle sound once and moves
                // to state 1.
                if (state == 0 && frm > 33) {
                    if (iWon)
                        sm.playSound(SoundManager.APPLAUSE);
                    else
                        sm.playSound(SoundManager.FARKLE);
                    state = 1;
                } else if (state == 1) {
                    // tmp counts frames since frame 33. Over the next 16 frames the alpha ramps up
                    // (tmp 8 gives 127) and the image rises 3 scaled units per frame, 48 in all.
                    // After that it stays put.
                    float tmp = frm - 33;
                    if (tmp < 16)
                        chipsBmpPaint.setAlpha((int) (255f * (tmp / 16f)));
                    // The image is centred under the player's column: middle - 200 for the local
                    // player on a win, middle + 200 for the opponent on a loss.
                    float f = iWon ? (middle - 200) * scale - chipsBitmap.getWidth() / 2
                            : (middle + 200) * scale - chipsBitmap.getWidth() / 2;
                    c.drawBitmap(chipsBitmap, f, 240 * scale - Math.min(16f, tmp) * 3 * scale, chipsBmpPaint);
                }

                textPaint.setTextAlign(Paint.Align.CENTER);

                drawText(c, "GAME OVER", middle, 70, 60, whiteColor, false);
                drawText(c, myName, middle - 200, 120, 30, greenColor, false);

                drawText(c, ScoreFormatter.format(myScore), middle - 200, 170, 55, blueColor, false);

                drawText(c, opponentName, middle + 200, 120, 30, greenColor, false);
                drawText(c, ScoreFormatter.format(opponentScore), middle + 200, 170, 55, blueColor, false);

                if (iWon)
                    drawText(c, "YOU WIN", middle, 245, 40, whiteColor, false);
                else
                    drawText(c, "YOU LOST", middle, 245, 40, whiteColor, false);

                // Blinks the chips amount, shown for 20 of every 33 frames.
                if (frm % 33 < 20)
                    drawText(c, ScoreFormatter.format(chips), middle, 300, 65, whiteColor, true);

                drawText(c, chipsString, middle, 390, 30, whiteColor, true);

                // The button appears after frame 66. On a win it also waits until the score is
                // saved, the same condition onTouchEvent applies.
                if (iWon && frm > 66) {
                    if (scoreSaved) {
                        continueBtn.draw(frames, c);
                    }
                } else if (!iWon && frm > 66) {
                    continueBtn.draw(frames, c);
                }

            }

        }

        /**
         * Positions and sizes are in unscaled units and are multiplied by scale here. Chips text
         * uses ScoreDrawer.drawChips with chipsPaint and ignores color.
         */
        private void drawText(Canvas c, String text, float xPos, float yPos, float size, int color, boolean chips) {
            if (!chips)
                ScoreDrawer.drawText(c, text, xPos * scale, yPos * scale, size * scale, textPaint, color);
            else
                ScoreDrawer.drawChips(c, text, xPos * scale, yPos * scale, size * scale, chipsPaint);
        }

        @Override
        public void run() {
            while (run) {
                Canvas c = null;
                try {
                    // lockCanvas can return null when no surface is ready. The post in finally
                    // runs only for a canvas that was actually locked.
                    c = sf.lockCanvas();
                    synchronized (sf) {
                        // Queued input is handled before drawing, under the holder lock, so a
                        // click takes effect in the same frame.
                        processInput();
                        doDraw(c);
                    }
                } finally {
                    if (c != null) {
                        sf.unlockCanvasAndPost(c);
                    }
                }
                // Pause is checked only between frames. The thread waits here until onResume
                // notifies, or until destroy interrupts it with run false.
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

        public void setRunning(boolean b) {
            run = b;
        }

        public void feedInput(InputObject input) {
            // Runs on the UI thread. The mutex keeps it from interleaving with processInput
            // draining the queue.
            if (inputQueueMutex != null) {
                synchronized (inputQueueMutex) {
                    try {
                        inputQueue.put(input);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        /**
         * Empties the whole queue every frame and returns each object to its pool, so onTouchEvent
         * can reuse it.
         */
        private void processInput() {
            synchronized (inputQueueMutex) {
                ArrayBlockingQueue<InputObject> inputQueue = this.inputQueue;
                while (!inputQueue.isEmpty()) {
                    try {
                        InputObject input = inputQueue.take();
                        // only event type 2 is forwarded to the touch handler
                        if (input.eventType == InputObject.EVENT_TYPE_TOUCH)
                            onTouchEvent(input.x, input.y, input.action);
                        input.returnToPool();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        /**
         * Touches count only from state 1 onward, and only while the continue button is visible
         * under the same condition doDraw uses. The result is true only when the button handles
         * the touch, and that handling may call onButtonClick during this call.
         */
        public Boolean onTouchEvent(float xPos, float yPos, int action) {
            Boolean handled = false;
            if (!ready)
                return false;
            if (state >= 1) {
                handled = true;
                if ((iWon && scoreSaved || !iWon) && frm > 66) {
                    if (!continueBtn.onTouch(xPos, yPos, action))
                        return false;
                } else
                    return false;
            }
            return handled;
        }

        public void onSizeChange(int width, int height) {
        }

        @Override
        public void onButtonClick(int i) {
            // Any button index moves to state 4. Only CONTINUE_CLICK also stops the loop and calls
            // onContinue on this render thread, holding the callback's lock.
            state = 4;
            switch (i) {
                case CONTINUE_CLICK:
                    setRunning(false);
                    synchronized (callback) {
                        callback.onContinue();
                    }
                    break;
            }
        }

        /**
         * Guards mPaused between onPause and onResume on other threads and the wait at the end of
         * each render loop pass.
         */
        private Object mPauseLock = new Object();
        private boolean mPaused;

        public void onPause() {
            synchronized (mPauseLock) {
                mPaused = true;
            }
        }

        public void onResume() {
            synchronized (mPauseLock) {
                mPaused = false;
                // notifyAll wakes the render loop from its wait so drawing resumes.
                mPauseLock.notifyAll();
            }
        }

        public void onScoreSaved() {
            synchronized (scoreSaved) {
                // Once set, a won game shows and accepts the continue button from the next frame
                // on.
                scoreSaved = true;
            }
        }

    }
}

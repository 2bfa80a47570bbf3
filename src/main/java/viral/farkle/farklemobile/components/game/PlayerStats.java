/*
 * Draws three vertical progress bars for the week, month and all-time thresholds over a background
 * image. The current score fills each bar in proportion to its progress past the previous
 * threshold. Once the cashed score reaches a threshold, that bar becomes an animated full sprite,
 * and the first time this happens a two-line "BEST SCORE" message goes to Texts. loadBitmaps must
 * run before draw, which uses the background, the grey bar and the sprite sheet.
 */
package viral.farkle.farklemobile.components.game;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import viral.farkle.farklemobile.R;
import viral.farkle.farklemobile.managers.BitmapManager;

public class PlayerStats implements IGameComponent {

    private int score = 0;

    private Bitmap fullSprite;

    private Bitmap background;

    private float scale;

    private int x;
    private int y;

    private Rect fullSrc;
    private Rect fullDst;

    private float frame = 0;

    /**
     * Bar size in unscaled pixels, multiplied by scale in the constructor. 9x69 is also the cell
     * size of the unscaled sprite sheet that drawFull reads.
     */
    private int barWidth = 9;
    private int barHeight = 69;

    private Paint paint;

    private NinePatchDrawable bar;

    private int cashed = 0;

    private int week;
    private int month;
    private int allTime;

    /**
     * Each flag is set the first time its threshold shows full, so each message is posted only
     * once per instance.
     */
    private Boolean newWeek = false;
    private Boolean newMonth = false;
    private Boolean newAllTime = false;

    private final Texts texts;

    public PlayerStats(int x, int y, int week, int month, int allTime, Texts texts) {
        this.texts = texts;
        scale = BitmapManager.scale;
        // The compound assignment truncates to int. For example, scale 1.5 gives 13 by 103.
        barWidth *= scale;
        barHeight *= scale;
        this.x = (int) (x * scale);
        this.y = (int) (y * scale);
        this.week = week;
        this.month = month;
        this.allTime = allTime;
        paint = new Paint();
        paint.setFilterBitmap(true);
        fullSrc = new Rect();
        fullDst = new Rect();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void draw(float frames, Canvas c) {
        frame += frames;

        int showText = 0;

        c.drawBitmap(background, x, y, null);

        // The cashed != 0 test keeps a zero threshold from showing full before anything is cashed.
        // Otherwise the week bar fills by score / week; week 1000 and score 250 give 25%.
        if (cashed >= week && cashed != 0) {
            drawFull(c, 0, 0);
            if (!newWeek) {
                newWeek = true;
                showText = 1;
            }
        } else {
            drawHalf(c, 0, (float) score / week);
        }

        if (cashed >= month && cashed != 0) {
            drawFull(c, 1, 30);
            if (!newMonth) {
                newMonth = true;
                showText = 2;
            }
        } else if (score > week) {
            // Fills only by the part of the score above the week threshold. With week 1000, month
            // 5000 and score 3000, (3000 - 1000) / 4000 gives 0.5.
            drawHalf(c, 1, (float) (score - week) / (month - week));

        }

        if (cashed >= allTime && cashed != 0) {
            drawFull(c, 2, 60);
            if (!newAllTime) {
                newAllTime = true;
                showText = 3;
            }
        } else if (score > month) {
            drawHalf(c, 2, (float) (score - month) / (allTime - month));
        }

        // When several thresholds are first reached in one frame, the later assignment wins, so
        // only the highest period's message appears.
        if (showText != 0) {
            Point best = new Point((int) (scale * 75), (int) (115 * scale));
            Point text = new Point((int) (scale * 75), (int) (140 * scale));
            texts.addText(best, "BEST SCORE");

            switch (showText) {
                case 1:
                    texts.addText(text, "OF THE WEEK");
                    break;
                case 2:
                    texts.addText(text, "OF THE MONTH");
                    break;
                case 3:
                    texts.addText(text, "OF ALL TIME");
                    break;
                default:
                    break;
            }
        }
    }

    private void drawHalf(Canvas c, int column, float percent) {

        // The fill is clamped to [0, 1] and grows from the bottom: top moves down by (1 - percent)
        // * barHeight. Columns sit 13 unscaled units apart, so column 2 starts at x + 27 * scale.
        percent = Math.min(1, Math.max(percent, 0));

        fullDst.left = x + (int) ((column * 13 + 1) * scale);
        fullDst.right = fullDst.left + barWidth;
        fullDst.top = y + (int) (2 * scale + (1 - percent) * barHeight);
        fullDst.bottom = y + (int) (2 * scale + barHeight);

        bar.setBounds(fullDst);
        bar.draw(c);
    }

    private void drawFull(Canvas c, int column, int offset) {

        fullDst.left = x + (int) ((column * 13 + 1) * scale);
        fullDst.right = fullDst.left + barWidth;
        fullDst.top = y + (int) (2 * scale);
        fullDst.bottom = fullDst.top + barHeight;

        // Each column runs a 90-frame cycle shifted by its offset (0, 30, 60), so the bars shimmer
        // in turn. Frames 0 to 27 animate and the rest hold frame 0. The +90 keeps the value
        // positive while frame is below the offset.
        int frm = (int) (frame - offset + 90) % 90;
        if (frm > 27)
            frm = 0;

        // 14 cells per sheet row. For example, frame 20 is column 6, row 1, giving the source
        // rectangle (54, 69)-(63, 138).
        fullSrc.left = (frm % 14) * 9;
        fullSrc.right = fullSrc.left + 9;
        fullSrc.top = (int) (Math.floor(frm / 14) * 69);
        fullSrc.bottom = fullSrc.top + 69;

        c.drawBitmap(fullSprite, fullSrc, fullDst, paint);
    }

    @Override
    public Boolean onTouch(float xPos, float yPos, int action) {
        return false;
    }

    @Override
    public void setGameListener(IGameListener gameListener) {

    }

    public void setScore(int score) {

        // Negative scores are drawn as zero.
        this.score = Math.max(score, 0);

    }

    public void setCashedScore(int cashed) {
        this.cashed = cashed;
    }

    public void loadBitmaps(BitmapManager bmr, Resources res) {
        // Reuses a bitmap already cached under the same key. The sprite is loaded unscaled so that
        // drawFull's 9x69 pixel source rectangles match it.
        background = bmr.getBitmap("playerStatsBack") == null ? bmr.loadBitmap("playerStatsBack", R.drawable.high_score_bg) : bmr.getBitmap("playerStatsBack");
        fullSprite = bmr.getBitmap("playerStatsSprite") == null ? bmr.loadNonscaledBitmap("playerStatsSprite", R.drawable.high_score_bar) : bmr.getBitmap("playerStatsSprite");

        bar = (NinePatchDrawable) res.getDrawable(R.drawable.high_score_grey);
    }

}

/*
 * Holds a final score paired with a boxed farkle flag, which may be null.
 */
package viral.farkle.farklemobile.utils;

public class ScoreResult {
    public final int score;
    public final Boolean isFarkle;

    public ScoreResult(int score, Boolean isFarkle) {
        this.score = score;
        this.isFarkle = isFarkle;
    }
}

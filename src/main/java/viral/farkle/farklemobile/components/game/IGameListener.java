/*
 * Events that game components raise toward the game: shaker and dice actions, sounds, text and
 * glitter effects, cashing, power dice, plus inherited button clicks.
 */
package viral.farkle.farklemobile.components.game;

import android.graphics.Point;

public interface IGameListener extends IViewListener {

	public void onShakerRoll();
	public void onKeepDice(int index, int value);
	public void onRemoveFromDock(int index);
	public void playSound(int i);
	public void onThrowFinished();
	public void onShakerFinished();
    public void onGameReady();
    public void addText(Point pos, String text);
	public void onFarkleHidden();
	public void onCash();
	public void onPowerDice(int index);
	public void addGlitters(Point pos);
}

/*
 * Contract for game pieces that draw per elapsed frames, take touches, accept a listener and
 * release resources.
 */
package viral.farkle.farklemobile.components.game;

import android.graphics.Canvas;

public interface IGameComponent {
	
	public void draw(float frames, Canvas c);
	public void setGameListener(IGameListener gameListener);
	public Boolean onTouch(float xPos, float yPos, int action);
	public void destroy();

}

/*
 * Single callback a view uses to report which button index was clicked.
 */
package viral.farkle.farklemobile.components.game;

public interface IViewListener {

    public void onButtonClick(int btnIndex);
}

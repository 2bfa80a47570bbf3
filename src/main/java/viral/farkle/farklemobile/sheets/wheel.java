/*
 * Holds indices 0 to 12 for the regions of the wheel sprite sheet, in alphabetical order. PETKO_ID
 * and PHOTO_BORDER_ID here are 1 and 2, not the values of the same names in game.
 */
package viral.farkle.farklemobile.sheets;

public interface wheel {

	public final static int BUTTON_BIG_ID = 0;
	public final static int PETKO_ID = BUTTON_BIG_ID + 1;
	public final static int PHOTO_BORDER_ID = PETKO_ID + 1;
	public final static int SPRITE_CHIPS_GEYSER_ID = PHOTO_BORDER_ID + 1;
	public final static int WHEEL_ARROW_ID = SPRITE_CHIPS_GEYSER_ID + 1;
	public final static int WHEEL_BG_ID = WHEEL_ARROW_ID + 1;
	public final static int WHEEL_BORDER_ID = WHEEL_BG_ID + 1;
	public final static int WHEEL_BULLETS_ID = WHEEL_BORDER_ID + 1;
	public final static int WHEEL_CHIP_ID = WHEEL_BULLETS_ID + 1;
	public final static int WHEEL_CIRCLE_ID = WHEEL_CHIP_ID + 1;
	public final static int WHEEL_HAND_ID = WHEEL_CIRCLE_ID + 1;
	public final static int WHEEL_LIGHT_ID = WHEEL_HAND_ID + 1;
	public final static int WHEEL_LOGO_ID = WHEEL_LIGHT_ID + 1;
	
	
}

/*
 * Holds consecutive int indices, 0 to 24, for the regions of one sprite sheet. Each constant is
 * built from an earlier one, so adding or removing an entry shifts every index after it.
 */
package viral.farkle.farklemobile.sheets;

public interface game {
	
	public final static int BUTTON_OUT_ID = 0;
	public final static int CASH_ICON_ID = BUTTON_OUT_ID + 1;
	public final static int DOCK_DIE_ID = CASH_ICON_ID + 1;
	public final static int FARKLE_ID = DOCK_DIE_ID + 1;
	public final static int FREE_ROLL_ID = FARKLE_ID + 1;
	public final static int GAME_BACKGROUND_ID = FREE_ROLL_ID + 1;
	public final static int GLITTERS_ID = GAME_BACKGROUND_ID + 1;
	public final static int PANEL_HELP_ID = GLITTERS_ID + 1;
	public final static int PANEL_USER_ID = PANEL_HELP_ID + 1;
	public final static int PD_ACTIVE_ID = PANEL_USER_ID + 1;
	public final static int PD_BG_ID = PD_ACTIVE_ID + 1;
	public final static int PD_ICON_6_ID = PD_BG_ID + 1;
	public final static int PD_ICON_F_ID = PD_ICON_6_ID + 1;
	public final static int PD_ICON_X2_ID = PD_ICON_F_ID + 1;
	public final static int PD_OVERLAY_BG_ID = PD_ICON_X2_ID + 1;
	public final static int PD_PANEL_BG_ID = PD_OVERLAY_BG_ID + 1;
	public final static int PD_USED_6_ID = PD_PANEL_BG_ID + 1;
	public final static int PD_USED_F_ID = PD_USED_6_ID + 1;
	public final static int PD_USED_X2_ID = PD_USED_F_ID + 1;
	public final static int PETKO_ID = PD_USED_X2_ID + 1;
	public final static int PHOTO_BORDER_ID = PETKO_ID + 1;
	public final static int SCORE_TILES_ID = PHOTO_BORDER_ID + 1;
	public final static int SHAKER_BORDER_ID = SCORE_TILES_ID + 2; // sheet order: shaker comes before its border
	/**
	 * SHAKER_ID is 22 and SHAKER_BORDER_ID is 23, which swaps their alphabetical places.
	 */
	public final static int SHAKER_ID = SCORE_TILES_ID + 1;
	/**
	 * Follows the border, so its value is 24, the last index.
	 */
	public final static int THROW_DIE_ID = SHAKER_BORDER_ID + 1;
}

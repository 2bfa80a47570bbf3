package viral.farkle.farklemobile.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import viral.farkle.farklemobile.R;
import viral.farkle.farklemobile.managers.SoundManager;

/**
 * Dialogs
 *
 */
public class Dialogs {
	/**
	 * Show how to play dialog
	 * @param ctx Activity 
	 */
	public static Dialog getHowToPlayDialog(final Activity ctx){
		// Every builder here returns the dialog without showing it, so the caller must call show.
		final Dialog dialog = new Dialog(ctx,R.style.Dialog);
		final View v  = getView(ctx, R.layout.dialog_how_to_play_single);
		final WebView wv = (WebView)v.findViewById(R.id.WebView);
		// A fully transparent background lets the dialog style show behind the page.
		wv.setBackgroundColor(Color.TRANSPARENT);
		// Loading starts as soon as the dialog is built, even if it is never shown.
		wv.loadUrl("http://game.example/?a=help");		
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
		return dialog;
	}
	/**
	 * Show save score error dialog
	 * @param ctx Activity 
	 */	
	public static Dialog getSaveScoreErrorDialog(Activity ctx){
		final Dialog dialog = new Dialog(ctx,R.style.Dialog);
		// Non-cancelable: neither the back key nor a touch outside dismisses this dialog.
		dialog.setCancelable(false);
		final View v  = getView(ctx, R.layout.dialog_save_score_error);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
		return dialog;
	}	
	
	/**
	 * Show error dialog
	 * @param ctx Activity 
	 */
	public static Dialog getErrorDialog(Activity ctx){
		final Dialog dialog = new Dialog(ctx,R.style.Dialog);
		final View v  = getView(ctx, R.layout.dialog_error);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );				
		return dialog;	
	}

	/**
	 * Show maintenance dialog
	 * @param ctx Activity 
	 */
	public static Dialog getMaintenanceDialog(Activity ctx){
		final Dialog dialog = new Dialog(ctx,R.style.Dialog);
		final View v  = getView(ctx, R.layout.dialog_maintenance);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );				
		return dialog;
	}
	
	/**
	 * Get version dialog
	 * @param ctx Activity
	 * @return Dialog
	 */
	public static Dialog getVersionDialog(Activity ctx){
		final Dialog dialog = new Dialog(ctx,R.style.Dialog);
		// Non-cancelable, so the back key and outside touches are ignored.
		dialog.setCancelable(false);
		final View v  = getView(ctx, R.layout.dialog_version);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
		return dialog;
	}

	/**
	 * Get Single help overlay dialog
	 * @param ctx Activity
	 * @return Dialog
	 */
	public static Dialog getSingleHelpOverlayDialog(Activity ctx){
		final Dialog dialog = new Dialog(ctx,R.style.Dialog);
		final View v  = getView(ctx, R.layout.dialog_single_overlay);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
		// Order is irrelevant here. setCancelable after setContentView has the same effect as
		// before it.
		dialog.setCancelable(false);		
		return dialog;
	}	
	
	
	/**
	 * Get Wheel Of Fortune - Daily Bonus dialog
	 * @param ctx Activity
	 * @return Dialog
	 */
	public static Dialog getDailyBonusDialog(Activity ctx){
		final Dialog dialog = new Dialog(ctx,R.style.Dialog);
		final View v  = getView(ctx, R.layout.dialog_wheel_daily_bonus);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
		return dialog;
	}	
	
	/**
	 * Get Wheel Of Fortune - Slow spin dialog
	 * @param ctx Activity
	 * @return Dialog
	 */
	public static Dialog getWheelSlowSpinDialog(Activity ctx){
		final Dialog dialog = new Dialog(ctx,R.style.Dialog);
		dialog.setCancelable(false);
		final View v  = getView(ctx, R.layout.dialog_wheel_slow_rotation);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
		return dialog;
	}		
	
	/**
	 * Low Score To Cash dialog
	 * @param ctx Activity
	 * @return Dialog
	 */
	public static Dialog getLowScoreToCashDialog(Activity ctx){
		final Dialog dialog = new Dialog(ctx,R.style.Dialog);
		final View v  = getView(ctx, R.layout.dialog_low_score_to_cash);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
		// The sound plays when the dialog is built, not when it is shown.
		SoundManager.getInstance().playSound(SoundManager.ERROR_1);
		return dialog;
	}	
		
	/**
	 * Get Exit game dialog
	 * @param ctx Activity
	 * @return Dialog
	 */
	public static Dialog getExitGameDialog(Activity ctx){
		final Dialog dialog = new Dialog(ctx,R.style.Dialog);
		final View v  = getView(ctx, R.layout.dialog_exit_game);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
		return dialog;
	}	
	
	/**
	 * Get Scrap game dialog
	 * @param ctx Activity
	 * @return Dialog
	 */
	public static Dialog getScrapGameSingleDialog(Activity ctx){
		final Dialog dialog = new Dialog(ctx,R.style.Dialog);
		final View v  = getView(ctx, R.layout.dialog_scrap_game);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
		return dialog;
	}	
	
	/**
	 * Get Connection error dialog
	 * @param ctx Activity
	 * @return Dialog
	 */
	public static Dialog getConnectionErrorDialog(Activity ctx){
		final Dialog dialog = new Dialog(ctx,R.style.Dialog);
		final View v  = getView(ctx, R.layout.dialog_connection_required);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
		return dialog;
	}	
		
	/**
	 * Get extra rounds dialog
	 * @param ctx Activity
	 * @return Dialog
	 */
	public static Dialog getExtraRoundsDialog(Activity ctx){
		// Uses the FullDialog style instead of Dialog, unlike most builders here.
		final Dialog dialog = new Dialog(ctx,R.style.FullDialog);
		final View v  = getView(ctx, R.layout.dialog_extra_rounds);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
		return dialog;
	}		
	
	/**
	 * Get Login dialog
	 * @param ctx Activity
	 * @return Dialog
	 */
	public static Dialog getLoginDialog(Activity ctx) {
		// Uses the FullDialogBlue style.
		final Dialog dialog = new Dialog(ctx,R.style.FullDialogBlue);
		final View v  = getView(ctx,R.layout.dialog_login);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
		return dialog;
	}
	
	/**
	 * Get view for dialog
	 * @param ctx Activity
	 * @param layout Layout id
	 * @return View
	 */
	private static View getView(Activity ctx, int layout){
		// Inflating with a null parent drops the root layout params from the XML.
		final View v =  ctx.getLayoutInflater().inflate(layout, null);
		// setContentView later replaces these WRAP_CONTENT params with the FILL_PARENT ones passed
		// there.
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));		
		return v;
	}	

	/**
	 * Get tables dialog
	 * @param ctx Activity
	 * @return Dialog
	 */
	public static Dialog getTablesDialog(Activity ctx) {
		final Dialog dialog = new Dialog(ctx,R.style.FullTableDialog);
		// Non-cancelable, like the version and save-score-error dialogs.
		dialog.setCancelable(false);
		final View v  = getView(ctx,R.layout.dialog_tables);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
		return dialog;
	}	
	
	
	/**
	 * Builds the dialog from dialog_pd_full with the default Dialog style, returned unshown.
	 */
	public static Dialog getPdFullDialog(Activity ctx) {
		final Dialog dialog = new Dialog(ctx,R.style.Dialog);
		final View v  = getView(ctx,R.layout.dialog_pd_full);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
		return dialog;
	}
	
}

/*
 * Singleton that plays vibration patterns through the system Vibrator, gated by an on/off setting
 * stored in the "prefs" shared preferences under "vibration". init must run before vibrate or
 * setEnabled, since both use fields it fills.
 */
package viral.farkle.farklemobile.managers;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibration Manager
 *
 */
public class VibrationManager {
	
	private static VibrationManager instance = null;
	
	public static VibrationManager getInstance(){
		if (instance == null)
			instance = new VibrationManager();
		return instance;
	}
	
	private Vibrator vibrator;
	private Boolean enabled;
	private Context ctx;
	
	public void init(Context ctx){
		this.ctx = ctx;
		vibrator = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
		// Defaults to on when the preference was never saved.
		enabled = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("vibration", true);
	}
	
	public void vibrate(long[] pattern){
		if (enabled)
			vibrator.vibrate(pattern, -1);
	}
	
	public void setEnabled(Boolean value){
		this.enabled = value;
		this.ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("vibration", value).commit();
	}
	
	public Boolean getEnabled(){
		return this.enabled;
	}
	
	/* Vibrations paterns [off, on, off, on] */
	
	public static final long[] SHAKER = new long[]{100,  33, 100, 33, 100, 33, 100, 33, 100, 33, 100, 33, 100};
	/**
	 * SHAKER alternates 100 ms pauses with six 33 ms pulses, while this pattern uses 200 ms pauses
	 * and two pulses.
	 */
	public static final long[] VIBRATIONS_ENABLED = new long[]{200,  33, 200,  33, 200};
}

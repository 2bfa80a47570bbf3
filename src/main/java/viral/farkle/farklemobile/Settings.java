/*
 * Settings screen that toggles sound and vibration, opens the how-to-play, feedback and buy
 * screens, and logs the user out. The toggle labels read their state from the SoundManager and
 * VibrationManager singletons, so each change is followed by a label refresh rather than tracked
 * in fields here. A die rotation animation runs only while the activity is in the foreground:
 * onResume starts it and onPause stops it. The logout row is shown only when StateManager reports
 * a logged-in user.
 */
package viral.farkle.farklemobile;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.Toast;

import viral.farkle.farklemobile.components.BaseHeaderActivity;
import viral.farkle.farklemobile.components.StyledButton;
import viral.farkle.farklemobile.managers.DataManager;
import viral.farkle.farklemobile.managers.SoundManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.managers.VibrationManager;

public class Settings extends BaseHeaderActivity {
	
	private StyledButton mute, vibration;
	private TableRow logoutTR;
	private AnimationDrawable anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_view);
		
		setHeader("Settings");
		
		ImageView dieRotate = (ImageView)findViewById(R.id.DieRotateImage);
		dieRotate.setBackgroundResource(R.drawable.die_rotate);
	    // The frame animation is taken from the background just set. onResume always runs after
	    // onCreate, so anim is assigned before start is called.
	    anim = (AnimationDrawable) dieRotate.getBackground();
		
		mute = (StyledButton)findViewById(R.id.MuteButton);
		updateMuteButton();
		
		vibration = (StyledButton)findViewById(R.id.VibrationButton);
		updateVibrationButton();
		
		logoutTR = (TableRow)findViewById(R.id.LogoutTableRow);
		logoutTR.setVisibility(StateManager.getInstance().isLoggedIn()? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void onPause() {
		anim.stop();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		anim.start();
		super.onResume();
	}

	public void onHowToPlay(View target) {
		Intent intent = new Intent(this, HowToPlay.class);
		startActivityForResult(intent, 0);
	}

	public void onSendFeedback(View target) {
		Intent contactIntent = new Intent(this, SendFeedback.class);
		startActivityForResult(contactIntent, 0);
	}
	
	public void onBuy(View target) {
		startActivity(new Intent(this, Buy.class));
	}
	
	public void onVibration(View target) {
		// Flips the stored flag; when vibration has just been turned on, a short vibration
		// confirms the change.
		VibrationManager.getInstance().setEnabled(!VibrationManager.getInstance().getEnabled());
		
		if (VibrationManager.getInstance().getEnabled()) {
			VibrationManager.getInstance().vibrate(VibrationManager.VIBRATIONS_ENABLED);
		}
		updateVibrationButton();
	}
	
	private void updateVibrationButton() {
		Boolean enabled = VibrationManager.getInstance().getEnabled();
		if (enabled) {
			vibration.setText("ON");
		} else {
			vibration.setText("OFF");
		}
	}
	
	public void onMute(View target) {
		SoundManager.getInstance().setMuted(!SoundManager.getInstance().getMuted());
		updateMuteButton();
	}
	
	public void onLogout(View target) {
		DataManager.getInstance().logout();
		// Hides the row right away, because its visibility is otherwise set only in onCreate.
		logoutTR.setVisibility(View.GONE);
		Toast.makeText(this, "You have been logged out", Toast.LENGTH_LONG).show();
	}
	
	private void updateMuteButton() {
		Boolean muted = SoundManager.getInstance().getMuted();
		if (muted) {
			// The label shows whether sound is on, so a muted state reads OFF, the reverse of the
			// flag.
			mute.setText("OFF");
		} else {
			mute.setText("ON");
		}
	}
}

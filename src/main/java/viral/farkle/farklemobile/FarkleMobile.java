/*
 * Runs the main menu, launching single or duel play, settings and the exit dialog. It keeps the
 * header, die animation and duel button label in step with login state. onResume and
 * initUpdateComplete both refresh the header and reschedule the wheel alarm, whose broadcast
 * AlarmReceiver turns into a notification. Game buttons are disabled when a logged-in player opens
 * a game screen and are re-enabled on the next resume. A launch URI whose path is password
 * followed by a value opens the password change flow.
 */
package viral.farkle.farklemobile;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.List;

import viral.farkle.farklemobile.components.BaseActivity;
import viral.farkle.farklemobile.components.Header;
import viral.farkle.farklemobile.components.StyledButton;
import viral.farkle.farklemobile.managers.DataManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.utils.Dialogs;

public class FarkleMobile extends BaseActivity {
	
	private StyledButton playButton;
	private StyledButton duelButton;
	private AnimationDrawable anim;
	/**
	 * Holds the exit dialog while it is shown; onPause clears it, so the close handlers must
	 * null-check it.
	 */
	private Dialog dialog;
	private Header header;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.main_view);     

    	header = new Header(this, false, true);
    	
    	playButton = (StyledButton) findViewById(R.id.PlayButton);
    	
    	duelButton = (StyledButton) findViewById(R.id.DuelButton);    
        
        ImageView dieRotate = (ImageView) this.findViewById(R.id.DieRotateImage);
        dieRotate.setBackgroundResource(R.drawable.die_rotate);
        anim = (AnimationDrawable) dieRotate.getBackground();
        
        // Example: a URI whose path segments are password and abc calls showPasswordChange with
        // abc, while a lone password segment is ignored.
        String data = this.getIntent().getDataString();	        
        if(data != null) {
        	
        	Uri uri = Uri.parse(data);
        	List<String> parts = uri.getPathSegments();	
        	if(parts.size() > 1 && parts.get(0).equals("password")) {
        		showPasswordChange(parts.get(1));
        	}
        }
    }
    
    @Override
    protected void onPause() {
    	
    	dialog = null;
    	anim.stop();    	
    	super.onPause();
    }
    
    @Override
    protected void onResume() {

    	// Undoes the disabling done in onSingleGame and onDuelGame once the player comes back
    	// here.
    	playButton.setEnabled(true);
    	duelButton.setEnabled(true);  
    	
    	header.update(this);
    	checkWheelOfFortune();
    	
    	anim.start();
    	
    	String duelText = (StateManager.getInstance().isLoggedIn()) ? "PLAY" : "LOGIN";
    	duelButton.setText(duelText);
    	
    	super.onResume();
    }

    @Override
    protected void initUpdateComplete() {
    	header.update(this);
    	checkWheelOfFortune();
    	super.initUpdateComplete();
    }
    
    private void checkWheelOfFortune() {
    	Calendar wheel = StateManager.getInstance().getWheelGame();
    	if(wheel != null) {
    		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
    		// Request code 0 with the same intent yields a matching PendingIntent, so each call
    		// replaces the earlier alarm rather than adding another. RTC_WAKEUP fires at the
    		// wall-clock time even while the device sleeps.
    		am.set(AlarmManager.RTC_WAKEUP, wheel.getTimeInMillis(), PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0));
    	}
    }
    
    @Override
    protected void onUserLoggedIn() {
    	header.update(this);
    	duelButton.setText("PLAY");
    	DataManager.getInstance().getPayload(this);
    	super.onUserLoggedIn();
    }
    
    public void onSettings(View v)
    {
    	Intent intent = new Intent(this, Settings.class);
		startActivity(intent);
    }
    
    public void onSingleGame(View v)
    {
    	// Logged-out players go straight to SingleGame, skipping the overview and leaving the
    	// buttons enabled.
    	if(StateManager.getInstance().isLoggedIn()) {
	    	playButton.setEnabled(false);
	    	duelButton.setEnabled(false);
    	
	    	Intent intent = new Intent(this, SingleGameOverview.class);
	    	startActivity(intent);	
    	}
    	else {
    		Intent intent = new Intent(this, SingleGame.class);
	    	startActivity(intent);	
    	}    	
    }
    
    public void onDuelGame(View v)
    {
    	if(StateManager.getInstance().isLoggedIn()) {
    	
	    	playButton.setEnabled(false);
	    	duelButton.setEnabled(false);
	    	
	    	Intent intent = new Intent(this, MultiGameLobby.class);
			startActivity(intent);
    	}
    	else {
    		// Without a login, the duel button is labelled LOGIN and starts the login flow
    		// instead.
    		onLogin(v);
    	}
    }    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {   
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
        	 dialog = Dialogs.getExitGameDialog(this);
        	 dialog.show();        	 
        	 // Returning false without calling super keeps the activity open, and the dialog's
        	 // handlers decide whether to exit.
        	 return false;
            
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

	public void onExitGame(View v) {

		// onPause drops the field while the dialog may stay shown.
		if(dialog != null) dialog.dismiss();
		dialog = null;
		
		// Ends the whole process, not just this activity.
		System.exit(0);
	}
	
	public void onCloseDialog(View v) {

		if(dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onDataReceived(String dataType, String data) {

		// A Payload reply, such as one following the getPayload call in onUserLoggedIn, refreshes
		// the header.
		if(dataType.equals("Payload")) {
			header.update(this);
		}
		
		super.onDataReceived(dataType, data);
	}
}

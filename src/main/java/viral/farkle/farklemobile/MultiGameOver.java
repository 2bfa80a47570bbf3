/*
 * Shows the end-of-match screen from the results passed as intent extras, and for a win asks
 * DataManager to record the result with the stake and opponent id. Replies come back through the
 * IDataReceiver callbacks under the action "MpEnd2". Success marks the score saved and notifies
 * the view; a failure shows a save-error dialog whose buttons either give up, which also counts as
 * saved, or send the request again. The view is initialized on each resume and paused or destroyed
 * with the activity. If the connection is gone, the screen finishes without saving.
 */
package viral.farkle.farklemobile;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import viral.farkle.farklemobile.components.BaseActivity;
import viral.farkle.farklemobile.components.IDataReceiver;
import viral.farkle.farklemobile.components.game.MultiGameOverView;
import viral.farkle.farklemobile.managers.DataManager;
import viral.farkle.farklemobile.managers.FoxManager;
import viral.farkle.farklemobile.managers.SoundManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.utils.Dialogs;

public class MultiGameOver extends BaseActivity implements IDataReceiver {

	private MultiGameOverView mgo;
	private Handler handler;
	private Dialog dialog;
	private int chips;
	private String myName;
	private String opponentName;
	private int myScore;
	private int opponentScore;
	private boolean iWon; 
	private boolean scoreSaved;
	private String opponentId;
	private StateManager sm;
	

	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.multi_game_over_view);
		Bundle bundle = getIntent().getExtras();
		
		myName = bundle.getString("myName");
		opponentName = bundle.getString("opponentName");
		myScore = bundle.getInt("myScore");
		opponentScore = bundle.getInt("opponentScore");
		opponentId = bundle.getString("opponentId");
		iWon = bundle.getBoolean("iWon");
		chips = bundle.getInt("chips");
		sm = StateManager.getInstance();

		mgo = (MultiGameOverView) findViewById(R.id.MultiGameOverView);
		handler = new Handler();

		// A win is tracked before the connection check, so it is counted even when the screen
		// closes right away.
		if (iWon)
			StateManager.getInstance().trackEvent("Duel", "Room "+Integer.toString(chips), chips);
		// Without a connection, endMP is never called for this match.
		if (!FoxManager.getInstance().isConnected()) {
			finish();
			return;
		}
		if (iWon)
			DataManager.getInstance().endMP(this, chips, opponentId);
	}

	@Override
	protected boolean checkInitUpdate () {
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override protected void onPause() {
		SoundManager.getInstance().stopAllSounds();
		mgo.pause();
		super.onPause();
	}
	
	@Override protected void onResume() {
		// The view is initialized with the match result on every resume, not only on the first.
		mgo.init(myScore, opponentScore, myName, opponentName, iWon, chips, this);
		super.onResume();
	}
	
	@Override protected void onDestroy() {
		mgo.destroy();
		System.gc();
		super.onDestroy();
	}
	
	public void onContinue() {

		SoundManager.getInstance().stopAllSounds();
		this.finish();
	}

	@Override
	public void onDataError(final String data, final int status, String message,
			String action) {
		// Only failures of the save request open the error dialog; other actions are ignored.
		if (action.equals("MpEnd2")) {
			dialog = Dialogs.getSaveScoreErrorDialog(this);
			dialog.show();
		}
	}
	@Override
	public void onIOError(final String action) {
		if (action.equals("MpEnd2")) {
			dialog = Dialogs.getSaveScoreErrorDialog(this);
			dialog.show();
		}
	}
	@Override
	public void onDataReceived(String action, String data) {
		if (action.equals("MpEnd2")) {
			scoreSaved = true;
			mgo.onScoreSaved();
		}
	}

	public void onCancelSave(View view) {
		// This handler and onRetrySave belong to the dialog shown by onDataError or onIOError.
		dialog.dismiss();
		dialog = null;
		// Giving up counts as saved, so the view continues as if the save had worked.
		scoreSaved = true;
		mgo.onScoreSaved();
	}

	public void onRetrySave(View view) {
		dialog.dismiss();
		dialog = null;
		// The same request is sent again, and its outcome returns through the same callbacks.
		DataManager.getInstance().endMP(this, chips, opponentId);
	}
}

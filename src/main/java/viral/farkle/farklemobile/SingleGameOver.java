/*
 * Shows the end of a single-player game for the "score" intent extra. It clamps the score at 0,
 * starts the view with the stored weekly, monthly and all-time bests, saves a positive score, and
 * raises any best that score beats. When logged in, saving goes through DataManager, and
 * "ScoreSave" callbacks either mark the score saved or open an error dialog whose buttons retry or
 * give up. Every outcome ends in sgo.onScoreSaved.
 */
package viral.farkle.farklemobile;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import viral.farkle.farklemobile.components.BaseActivity;
import viral.farkle.farklemobile.components.IDataReceiver;
import viral.farkle.farklemobile.components.game.SingleGameOverView;
import viral.farkle.farklemobile.managers.DataManager;
import viral.farkle.farklemobile.managers.SoundManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.utils.Dialogs;

public class SingleGameOver extends BaseActivity implements IDataReceiver {

	private int score;
	private SingleGameOverView sgo;
	private Handler handler;
	private StateManager sm;
	private int publish = 0;
	private boolean scoreSaved = false;
	private Dialog dialog;
	private boolean hasScore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_game_over_view);

		// Without a "score" extra nothing else is set up, and the lifecycle methods skip the view
		// based on the same flag.
		hasScore = getIntent().getExtras() != null ? getIntent().getExtras().containsKey("score") : false;

		if (hasScore) {
			score = getIntent().getExtras().getInt("score");
			score = Math.max(score, 0);

			sm = StateManager.getInstance();

			sgo = (SingleGameOverView) this.findViewById(R.id.SingleGameOverView);
			// The view starts with the bests as they stood before this game; onResume
			// re-initialises it with the raised values.
			sgo.init(score, this, sm.getWeeklyScore(), sm.getMonthlyScore(), sm.getAlltimeScore());
			
			if (score > 0){
				StateManager.getInstance().checkScore(score);
				saveScore();

				StateManager.getInstance().trackEvent("Score", Integer.toString(score), score);
			}
			
			// publish ends as the widest record beaten. With bests of 300/600/900, a score of 500
			// gives 1 and a score of 1000 gives 3, and each beaten best is replaced.
			if (sm.getWeeklyScore() < score) {
				publish = 1;
				sm.setWeeklyScore(score);
			}

			if (sm.getMonthlyScore() < score) {
				publish = 2;
				sm.setMonthlyScore(score);
			}

			if (sm.getAlltimeScore() < score) {
				publish = 3;
				sm.setAlltimeScore(score);
			}

			// A zero score is never sent, so it is marked saved at once.
			if (score == 0) {
				scoreSaved = true;
				sgo.onScoreSaved();
			}

			handler = new Handler();
		}
	}

	@Override
	protected boolean checkInitUpdate() {
		return false;
	}

	/**
	 * Sends the score when logged in and waits for a callback; otherwise the score counts as saved
	 * straight away.
	 */
	private void saveScore() {
		if (StateManager.getInstance().isLoggedIn()) {
			DataManager.getInstance().writeScore(this, score);
		} else {
			scoreSaved = true;
			sgo.onScoreSaved();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		if (hasScore) {
			SoundManager.getInstance().stopAllSounds();
			sgo.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (hasScore) {
			sgo.init(score, this, sm.getWeeklyScore(), sm.getMonthlyScore(), sm.getAlltimeScore());
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (hasScore) {
			sgo.destroy();
		}
		super.onDestroy();
	}

	public void onContinue() {
		SoundManager.getInstance().stopAllSounds();
		this.finish();
	}

	@Override
	public void onDataError(String data, int code, String message, String action) {
		if (action.equals("ScoreSave")) {
			dialog = Dialogs.getSaveScoreErrorDialog(this);
			dialog.show();
		}
	}

	@Override
	public void onDataReceived(String source, String data) {
		if (source.equals("ScoreSave")) {
			scoreSaved = true;
			sgo.onScoreSaved();
		}
	}

	@Override
	public void onIOError(String source) {
		if (source.equals("ScoreSave")) {
			dialog = Dialogs.getSaveScoreErrorDialog(this);
			dialog.show();
		}
	}

	/**
	 * Gives up after a failed save and lets the view go on as if the score were saved.
	 */
	public void onCancelSave(View v) {
		dialog.dismiss();
		dialog = null;
		scoreSaved = true;
		sgo.onScoreSaved();
	}

	public void onRetrySave(View target) {
		dialog.dismiss();
		dialog = null;
		saveScore();

	}

}

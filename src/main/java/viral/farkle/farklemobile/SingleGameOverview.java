/*
 * Leaderboard screen for a logged-in player, showing the stored weekly, monthly and all-time
 * scores and a list of users for the period picked with three buttons. Each period change records
 * lastTime, disables the buttons behind a preloader and asks DataManager for the "UserPanel". The
 * reply fills the list from the StateManager list for lastTime and re-enables the buttons. An I/O
 * error on that request swaps the preloader for a retry layout, and onResume finishes the activity
 * for a logged-out player.
 */
package viral.farkle.farklemobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import viral.farkle.farklemobile.adapters.UsersArrayAdapter;
import viral.farkle.farklemobile.components.BaseActivity;
import viral.farkle.farklemobile.components.Header;
import viral.farkle.farklemobile.components.IDataReceiver;
import viral.farkle.farklemobile.components.StyledButton;
import viral.farkle.farklemobile.components.StyledTextView;
import viral.farkle.farklemobile.managers.DataManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.models.UserModel;
import viral.farkle.farklemobile.utils.Animations;
import viral.farkle.farklemobile.utils.ScoreFormatter;

public class SingleGameOverview extends BaseActivity implements IDataReceiver {

	private UsersArrayAdapter adapter;
	private ArrayList<UserModel> users;
	private ListView lv;

	private StyledTextView weekText;
	private StyledTextView monthText;
	private StyledTextView allTimeText;

	private Button weekButton;
	private Button monthButton;
	private Button allTimeButton;

	private Header header;
	/**
	 * Period currently shown, one of "week", "month" or "alltime"; it chooses both the request and
	 * which StateManager list fills users when the reply arrives.
	 */
	private String lastTime = "week";

	private ImageView preloader;
	private LinearLayout preloaderLayout;

	private StyledButton playButton;
	private LinearLayout retryLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_game_overview_view);
		users = new ArrayList<UserModel>();

		// Assign adapter to ListView
		adapter = new UsersArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, users);

		lv = (ListView) findViewById(R.id.FriendsList);
		lv.setAdapter(adapter);

		weekText = (StyledTextView) findViewById(R.id.WeekTextView);
		monthText = (StyledTextView) findViewById(R.id.MonthTextView);
		allTimeText = (StyledTextView) findViewById(R.id.AllTimeTextView);

		weekButton = (Button) findViewById(R.id.WeekButton);
		monthButton = (Button) findViewById(R.id.MonthButton);
		allTimeButton = (Button) findViewById(R.id.AllTimeButton);

		preloader = (ImageView) findViewById(R.id.PreloaderImageView);
		preloaderLayout = (LinearLayout) findViewById(R.id.PreloaderLayout);

		// The preloader shows only when logged in, because only then does a request start.
		preloaderLayout.setVisibility(StateManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);

		Animations.preloader(preloader);

		lv.setVisibility(View.INVISIBLE);
		retryLayout = (LinearLayout) findViewById(R.id.ConnectionErrorLayout);
		retryLayout.setVisibility(View.GONE);

		playButton = (StyledButton) findViewById(R.id.PlayGame);

		header = new Header(this, true, true);

	}

	@Override
	protected void initUpdateComplete() {
		header.update(this);
		super.initUpdateComplete();
	}

	/**
	 * Re-enables the play button that onPlay disabled, then reloads the score labels and the panel
	 * for the last chosen period each time the screen returns.
	 */
	@Override
	protected void onResume() {
		playButton.setEnabled(true);
		if (StateManager.getInstance().isLoggedIn()) {

			retryLayout.setVisibility(View.GONE);
			updateUserPanel();

			header.update(this);

			weekText.setText(ScoreFormatter.format(StateManager.getInstance().getWeeklyScore()));
			monthText.setText(ScoreFormatter.format(StateManager.getInstance().getMonthlyScore()));
			allTimeText.setText(ScoreFormatter.format(StateManager.getInstance().getAlltimeScore()));
		} else {
			this.finish();
		}
		super.onResume();
	}

	private void updateUserPanel() {
		setButtonsState(false);

		if (StateManager.getInstance().isLoggedIn()) {
			DataManager.getInstance().getUserPanel(this, lastTime);
		}
	}

	public void onHeaderBack(View target) {
		this.finish();
	}

	/**
	 * Hides the error layout and the list and shows the preloader again before requesting the same
	 * period once more.
	 */
	public void onRetry(View v) {
		retryLayout.setVisibility(View.GONE);
		preloaderLayout.setVisibility(View.VISIBLE);
		lv.setVisibility(View.GONE);
		updateUserPanel();
	}

	public void onWeek(View target) {
		lastTime = "week";
		setButtonsState(false);
		DataManager.getInstance().getUserPanel(this, "week");
	}

	public void onMonth(View target) {
		lastTime = "month";
		setButtonsState(false);
		DataManager.getInstance().getUserPanel(this, "month");
	}

	/**
	 * false shows the preloader, hides the list and the retry layout, and disables all three
	 * buttons while a request is out. true enables every button except the current period's, so
	 * lastTime "month" leaves week and all-time clickable. The != checks compare references, and
	 * they match here because lastTime is only ever assigned these same literals, which Java
	 * interns.
	 */
	private void setButtonsState(Boolean state) {
		if (state == false) {
			preloaderLayout.setVisibility(View.VISIBLE);
			lv.setVisibility(View.INVISIBLE);
			retryLayout.setVisibility(View.GONE);
		}
		if (state == true) {
			weekButton.setEnabled(state && lastTime != "week");
			monthButton.setEnabled(state && lastTime != "month");
			allTimeButton.setEnabled(state && lastTime != "alltime");
		} else {
			weekButton.setEnabled(false);
			monthButton.setEnabled(false);
			allTimeButton.setEnabled(false);
		}
	}

	public void onAllTime(View target) {
		lastTime = "alltime";
		setButtonsState(false);
		DataManager.getInstance().getUserPanel(this, "alltime");
	}

	public void onSettings(View target) {
		Intent settingsIntent = new Intent(this, Settings.class);
		this.startActivity(settingsIntent);
	}

	public void onPlay(View target) {
		// Disabled so a second tap cannot start another game; onResume enables it again.
		playButton.setEnabled(false);
		Intent intent = new Intent(this, SingleGame.class);
		startActivity(intent);
	}

	@Override
	public void onDataError(String data, int code, String message, String action) {
		super.onDataError(data, code, message, action);
	}

	@Override
	public void onDataReceived(String source, String data) {
		super.onDataReceived(source, data);

		// Replies from other sources are handled only by the base class.
		if (source.equals("UserPanel")) {
			lv.setVisibility(View.VISIBLE);
			preloaderLayout.setVisibility(View.INVISIBLE);
			users.clear();
			if (lastTime.equals("week")) {
				users.addAll(StateManager.getInstance().getWeek());
			} else if (lastTime.equals("month")) {
				users.addAll(StateManager.getInstance().getMonth());
			} else if (lastTime.equals("alltime")) {
				users.addAll(StateManager.getInstance().getAllTime());
			}

			adapter.notifyDataSetChanged();
			setButtonsState(true);
		}
	}

	@Override
	public void onIOError(String source) {
		// Only a failed "UserPanel" request shows the retry layout; the buttons stay disabled
		// until a retry succeeds.
		if (source.equals("UserPanel")) {

			preloaderLayout.setVisibility(LinearLayout.GONE);
			retryLayout.setVisibility(LinearLayout.VISIBLE);
		}
		super.onIOError(source);
	}

	@Override
	protected void onUserLoggedIn() {
		header.update(this);
		updateUserPanel();
		super.onUserLoggedIn();
	}
}

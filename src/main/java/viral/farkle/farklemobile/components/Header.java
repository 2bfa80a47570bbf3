/*
 * Binds an activity's header bar to the login state kept by StateManager. The constructor finds
 * the back button, bonus panel and get-more button once, and sets the back button's visibility
 * permanently. update must be called again whenever login state, chips, power dice or the wheel
 * flag change, because it re-reads StateManager and rewrites every field each time.
 */
package viral.farkle.farklemobile.components;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import viral.farkle.farklemobile.FarkleMobile;
import viral.farkle.farklemobile.R;
import viral.farkle.farklemobile.SingleGameOverview;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.utils.ScoreFormatter;

public class Header {

	private TextView username;
	private StyledChipsTextView chips;
	private StyledTextView powerDice;
	private final Boolean showShop;
	private FrameLayout bonusGame;
	private StyledButton getMore;

	/**
	 * The views are looked up in the given activity, so its layout must already be set.
	 */
	public Header(Activity activity, Boolean showBack, Boolean showShop) {
		this.showShop = showShop;
		final ImageButton back = (ImageButton) activity
				.findViewById(R.id.HeaderBackButton);
		back.setVisibility(showBack ? View.VISIBLE : View.GONE);
		bonusGame = (FrameLayout) activity.findViewById(R.id.BonusGamePanel);
		getMore = (StyledButton) activity.findViewById(R.id.HeaderGetMoreButton);
	}

	public void update(Activity activity) {
		StyledButton loginBtn = (StyledButton) activity
				.findViewById(R.id.HeaderLoginButton);
		final LinearLayout loggedInLL = (LinearLayout) activity
				.findViewById(R.id.HeaderLoggedIn);
		final boolean loggedIn = StateManager.getInstance().isLoggedIn();
		loginBtn.setVisibility(loggedIn ? View.GONE
				: View.VISIBLE);
		// When logged out the panel is INVISIBLE rather than GONE, so the header keeps its layout.
		loggedInLL.setVisibility(loggedIn ? View.VISIBLE
				: View.INVISIBLE);
		// Hidden first, so the panel only appears when the check below passes.
		bonusGame.setVisibility(View.GONE);
		// Both conditions are needed; for example, a screen built with showShop true still hides
		// the button for a guest.
		getMore.setVisibility(showShop && loggedIn ? View.VISIBLE : View.GONE);
		username = (TextView) activity
				.findViewById(R.id.UserNameHeaderTextView);
		if (loggedIn) {
			username.setText(StateManager.getInstance().getName());

			int chipsNum = StateManager.getInstance().getChips();
			chips = (StyledChipsTextView) activity
					.findViewById(R.id.UserChipsTextView);
			// A chip count of -1 is shown as 0, so an unset count never appears as a negative
			// number.
			chips.setText(ScoreFormatter.format((chipsNum == -1) ? 0 : chipsNum));

			powerDice = (StyledTextView) activity
					.findViewById(R.id.PowerDiceTextView);
			powerDice.setText(Integer.toString(StateManager.getInstance()
					.getPowerDice()));
			// The bonus panel only appears on the main and single-game overview screens, and only
			// when StateManager reports that the wheel can be played.
			if ((activity.getClass().equals(FarkleMobile.class) || activity.getClass()
					.equals(SingleGameOverview.class))
					&& StateManager.getInstance().getPlayWheelOfFortune()) {
				bonusGame.setVisibility(View.VISIBLE);
			}
		} else {
			username.setText("Guest");
		}
	}
}

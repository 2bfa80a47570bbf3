/*
 * Robolectric tests for screens that run without the game server: the main menu as guest and
 * logged in, its options menu, settings, the help page, the low chips and low power dice prompts,
 * registration and daily chips. Each test builds an activity, taps views by their shown text
 * through Screens or by id, then checks labels, visibility, preferences and which activity was
 * started. next() turns the activity's queued start intent into a class for those checks.
 */
package viral.farkle.farklemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import viral.farkle.farklemobile.managers.StateManager;

/** Jobs 1-6: the screens that need no server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScreensTest {

	/**
	 * Runs before each test, so every test builds its activities after TestApp.freshApp() and
	 * writes any preferences it needs only afterwards.
	 */
	@Before
	public void setUp() {
		TestApp.freshApp();
	}


	/**
	 * The decor view is the top of the window, so Screens searches the whole screen and not only
	 * the content view.
	 */
	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/**
	 * Each call takes the oldest started intent off Robolectric's queue, so repeated taps on one
	 * activity are checked in turn; it gives null when nothing was started.
	 */
	private static Class<?> next(Activity a) {
		Intent started = shadowOf(a).getNextStartedActivity();
		return started == null ? null : classOf(started);
	}

	/**
	 * Resolving the component's class name lets tests compare against the activity class with
	 * assertEquals; a class that cannot be loaded fails the test as an AssertionError.
	 */
	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * With no login preferences written, the menu shows the guest name, a visible login button and
	 * LOGIN on the duel button, and its die animation runs.
	 */
	@Test
	public void mainMenuAsGuest() {
		FarkleMobile menu = Robolectric.buildActivity(FarkleMobile.class).setup().get();
		assertEquals("Guest", ((TextView) menu.findViewById(R.id.UserNameHeaderTextView)).getText().toString());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.HeaderLoginButton).getVisibility());
		assertEquals("LOGIN", ((TextView) menu.findViewById(R.id.DuelButton)).getText().toString());
		assertTrue(((AnimationDrawable) menu.findViewById(R.id.DieRotateImage).getBackground()).isRunning());

		// Back on the main menu opens a confirmation dialog instead of leaving; NO must close it.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		Screens.tap(exit.getWindow().getDecorView(), "NO");
		assertFalse(exit.isShowing());

		Screens.tap(root(menu), "PLAY");
		assertEquals(SingleGame.class, next(menu));
	}

	/**
	 * The preferences are written before the activity is built, so the menu reads the logged-in
	 * name during setup.
	 */
	@Test
	public void mainMenuLoggedInPlaysTheOverview() {
		TestApp.prefs().edit().putString("token2", "t").putString("nick", "Ann").putString("uid", "7").commit();
		FarkleMobile menu = Robolectric.buildActivity(FarkleMobile.class).setup().get();
		assertEquals("Ann", ((TextView) menu.findViewById(R.id.UserNameHeaderTextView)).getText().toString());
		assertEquals(View.GONE, menu.findViewById(R.id.HeaderLoginButton).getVisibility());
		assertEquals("PLAY", ((TextView) menu.findViewById(R.id.DuelButton)).getText().toString());
		menu.findViewById(R.id.PlayButton).performClick();
		assertEquals(SingleGameOverview.class, next(menu));
	}

	/**
	 * Each of the first two items is clicked once from the defaults.
	 */
	@Test
	public void optionsMenuTogglesSoundAndVibration() {
		FarkleMobile menu = Robolectric.buildActivity(FarkleMobile.class).setup().get();
		RoboMenu options = new RoboMenu(menu);
		menu.onCreateOptionsMenu(options);
		((RoboMenuItem) options.getItem(0)).click();
		((RoboMenuItem) options.getItem(1)).click();
		// The menu is prepared again after the clicks so its icons follow the new settings.
		menu.onPrepareOptionsMenu(options);
		// The defaults passed to getBoolean are the opposite of the expected values, so both
		// assertions pass only if the clicks wrote the keys.
		assertTrue(TestApp.prefs().getBoolean("muted", false));
		assertFalse(TestApp.prefs().getBoolean("vibration", true));
		// getCreatedFromResId tells which drawable resource the icon was made from.
		assertEquals(R.drawable.icon_menu_sound_off, shadowOf(options.getItem(0).getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.icon_menu_vibra_off, shadowOf(options.getItem(1).getIcon()).getCreatedFromResId());
	}

	@Test
	public void settingsToggleAndOpenTheirScreens() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		TextView mute = settings.findViewById(R.id.MuteButton);
		TextView vibration = settings.findViewById(R.id.VibrationButton);
		// Mute reads ON before any tap; one tap each turns both buttons to OFF.
		assertEquals("ON", mute.getText().toString());
		mute.performClick();
		vibration.performClick();
		assertEquals("OFF", mute.getText().toString());
		assertEquals("OFF", vibration.getText().toString());
		assertEquals(View.GONE, settings.findViewById(R.id.LogoutTableRow).getVisibility());

		// The three taps share one activity; next() drains its queue one intent at a time.
		Screens.tap(root(settings), "HOW TO PLAY");
		assertEquals(HowToPlay.class, next(settings));
		Screens.tap(root(settings), "SEND FEEDBACK");
		assertEquals(SendFeedback.class, next(settings));
		Screens.tap(root(settings), "BUY CHIPS");
		assertEquals(Buy.class, next(settings));
	}

	@Test
	public void howToPlayShowsTheSpinnerUntilThePageLoads() {
		HowToPlay help = Robolectric.buildActivity(HowToPlay.class).setup().get();
		WebView page = help.findViewById(R.id.WebView);
		assertEquals(View.VISIBLE, help.findViewById(R.id.LoadingLinearLayout).getVisibility());
		assertEquals(View.GONE, page.getVisibility());
		assertEquals("http://game.example/?a=help", shadowOf(page).getLastLoadedUrl());

		// The shadow WebView loads nothing, so the test calls the client's onPageFinished itself;
		// only then does the spinner give way to the page.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertEquals(View.GONE, help.findViewById(R.id.LoadingLinearLayout).getVisibility());
		assertEquals(View.VISIBLE, page.getVisibility());
	}

	/**
	 * The "next" extra picks where SKIP goes: "duel" leads to MultiGameLobby, "overview" to
	 * SingleGameOverview.
	 */
	@Test
	public void lowOnChipsAndPowerDiceSkipOrBuy() {
		LowOnChips chips = Robolectric.buildActivity(LowOnChips.class,
				new Intent().putExtra("next", "duel")).setup().get();
		Screens.tap(root(chips), "SKIP");
		assertEquals(MultiGameLobby.class, next(chips));
		assertTrue(chips.isFinishing());

		LowOnPd pd = Robolectric.buildActivity(LowOnPd.class,
				new Intent().putExtra("next", "overview")).setup().get();
		Screens.tap(root(pd), "SKIP");
		assertEquals(SingleGameOverview.class, next(pd));

		// Without an extra, BUY POWER DICE opens the shop and finishes the prompt.
		LowOnPd buy = Robolectric.buildActivity(LowOnPd.class).setup().get();
		Screens.tap(root(buy), "BUY POWER DICE");
		assertEquals(Shop.class, next(buy));
		assertTrue(buy.isFinishing());
	}

	@Test
	public void registrationAndDailyChipsOpen() {
		Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
		assertEquals("~Registration~", ((TextView) registration.findViewById(R.id.HeaderTitle)).getText().toString());
		Screens.tap(root(registration), "REGISTER");
		// REGISTER opens a dialog whose signup layout is visible.
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.SignupLayout).getVisibility());

		// DailyChips is built after a main menu and after setWheelPDAdded(3); that 3 appears in
		// its received text.
		Robolectric.buildActivity(FarkleMobile.class).setup();
		StateManager.getInstance().setWheelPDAdded(3);
		DailyChips daily = Robolectric.buildActivity(DailyChips.class).setup().get();
		assertEquals("You've received 3 FREE POWER DICE",
				((TextView) daily.findViewById(R.id.received_tv)).getText().toString());
		Screens.tap(root(daily), "CONTINUE");
		assertTrue(daily.isFinishing());
	}
}

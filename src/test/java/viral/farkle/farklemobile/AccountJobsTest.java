/*
 * Robolectric tests that drive the app's menu, login dialog, settings, leaderboard and feedback
 * screens, and DataManager, against a GameApiServer started before each test and stopped after it.
 * Helpers find views by id and buttons by their shown text. TestApp.until polls until an
 * asynchronous result, such as a toast or a filled list, appears. One test stops the server and
 * starts a new one on the same port, so the server field always holds the instance that tearDown
 * must stop.
 */
package viral.farkle.farklemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameApiServer;
import viral.farkle.farklemobile.components.IDataReceiver;
import viral.farkle.farklemobile.managers.DataManager;
import viral.farkle.farklemobile.managers.StateManager;

/** Jobs 7-13: the account and data jobs against the game API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AccountJobsTest {
	/**
	 * The email of an account GameApiServer already knows; its password is "farkle", as the
	 * successful login below shows.
	 */
	private static final String LENA = "lena@farkle.example";
	/**
	 * leaderboardTabsAndRetry replaces this with a server on the same port, so tearDown stops the
	 * latest one.
	 */
	private GameApiServer server;

	@Before
	public void setUp() throws Exception {
		TestApp.freshApp();
		// Port 0 here. leaderboardTabsAndRetry instead passes the port of a stopped server, to
		// bring the API back at the address the app already uses.
		server = TestApp.serveApi(0);
	}

	@After
	public void tearDown() {
		// Runs even when a test fails, and stops whichever server the field holds last.
		server.stop();
	}


	private static View root(Activity a) {
		// The decor view is the window's top view, so button() searches everything in the
		// activity, not only its content layout.
		return a.getWindow().getDecorView();
	}

	private static View form(Dialog d, int id) {
		// Scopes a search to one layout of the dialog, because the login, signup and forgot
		// layouts share button words.
		return d.findViewById(id);
	}

	private static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	private static String header(Activity a, int id) {
		// Also reads buttons, since Button extends TextView; for example, DuelButton is read this
		// way to see "PLAY".
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void toast(final String text) {
		// Only the latest toast is checked, so a test expecting the same text twice resets
		// ShadowToast in between; otherwise the first toast would satisfy the wait at once.
		TestApp.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the shown button with this text; the forms also carry titles with the same words. */
	private static void press(View root, String text) {
		// Fails with the text in the message instead of throwing a NullPointerException on
		// performClick.
		View b = button(root, text);
		assertTrue("no button " + text, b != null);
		b.performClick();
	}

	/**
	 * Depth-first search that returns the first visible Button whose text equals the given text
	 * exactly. A view that is INVISIBLE or GONE ends the search of its whole subtree, so buttons
	 * in hidden layouts of the same dialog are never hit. TextViews used as titles are skipped
	 * because only Button matches.
	 */
	private static View button(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof Button && text.equals(((Button) v).getText().toString()))
			return v;
		// The instanceof check sits in the loop condition, so for a plain View the body never runs
		// and null is returned.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null)
				return b;
		}
		return null;
	}

	private static Dialog openLogin(FarkleMobile menu) {
		// Searching only the Header keeps this from hitting any other "LOGIN". The dialog that the
		// click shows is the latest one ShadowDialog knows.
		press(menu.findViewById(R.id.Header), "LOGIN");
		return ShadowDialog.getLatestDialog();
	}

	private static void login(Dialog d, String email, String password) {
		type(d, R.id.LoginField, email);
		type(d, R.id.PasswordField, password);
		// The search is limited to LoginLayout, because the signup layout and titles carry the
		// same words.
		press(form(d, R.id.LoginLayout), "LOGIN");
	}

	private static void signup(Dialog d, String nick, String email, String password) {
		type(d, R.id.SignupNickField, nick);
		type(d, R.id.SignupLoginField, email);
		type(d, R.id.SignupPasswordField, password);
		// Same scoping as in login: only the button inside SignupLayout is pressed.
		press(form(d, R.id.SignupLayout), "SIGN UP");
	}

	@Test
	public void loginAndWrongPassword() {
		// setup() takes the activity through create, start and resume, so its views are laid out
		// before the test taps them.
		FarkleMobile menu = Robolectric.buildActivity(FarkleMobile.class).setup().get();
		Dialog d = openLogin(menu);
		login(d, LENA, "nope");
		toast("Wrong email or password");
		// A refused login keeps the dialog open on the login layout, ready for another try.
		assertEquals(View.VISIBLE, form(d, R.id.LoginLayout).getVisibility());
		assertTrue(d.isShowing());

		// Closed while the request is on its way: the refusal still shows, on no dialog.
		ShadowToast.reset();
		login(d, LENA, "nope");
		// CLOSE sits in the processing layout, which is shown while the request is pending.
		press(form(d, R.id.LoginProcessingLayout), "CLOSE");
		toast("Wrong email or password");
		assertFalse(d.isShowing());

		d = openLogin(menu);
		login(d, LENA, "farkle");
		toast("You have been successfully logged in");
		assertFalse(d.isShowing());
		// The token the server issued is kept in the app's preferences under PREF_TOKEN.
		assertEquals("seed-token-1", TestApp.prefs().getString(DataManager.PREF_TOKEN, null));
		assertEquals("Lucky Lena", header(menu, R.id.UserNameHeaderTextView));
		assertEquals("PLAY", header(menu, R.id.DuelButton));
	}

	@Test
	public void signupThenLoginWithNewAccount() {
		// The controller is kept so the menu can later be paused and resumed after the logout done
		// in Settings.
		ActivityController<FarkleMobile> shown = Robolectric.buildActivity(FarkleMobile.class).setup();
		FarkleMobile menu = shown.get();
		Dialog d = openLogin(menu);
		press(form(d, R.id.LoginLayout), "SIGN UP");
		signup(d, "Newbie", LENA, "pw1");
		// A duplicate email keeps the signup layout shown, so the next signup can be typed into
		// the same dialog.
		toast("This email is already registered");
		assertEquals(View.VISIBLE, form(d, R.id.SignupLayout).getVisibility());

		signup(d, "Newbie", "new@farkle.example", "pw1");
		toast("You have been successfully signed in");
		assertEquals("Newbie", header(menu, R.id.UserNameHeaderTextView));

		// The logout happens in a separate Settings activity; the menu's pause and resume on the
		// next line let it run onResume after that logout.
		press(root(Robolectric.buildActivity(Settings.class).setup().get()), "LOGOUT");
		shown.pause().resume();
		d = openLogin(menu);
		login(d, "new@farkle.example", "pw1");
		toast("You have been successfully logged in");
		// After the login, StateManager holds the id the server gave the new account.
		assertEquals(server.getAccount("new@farkle.example").id, StateManager.getInstance().getId());
	}

	@Test
	public void forgotPasswordAndResetFromLink() {
		FarkleMobile menu = Robolectric.buildActivity(FarkleMobile.class).setup().get();
		Dialog d = openLogin(menu);
		press(form(d, R.id.LoginLayout), "FORGOT PASSWORD");
		type(d, R.id.ForgotLoginField, LENA);
		press(form(d, R.id.ForgotPasswordLayout), "SEND");
		toast("Instructions have been sent to your email");
		// After SEND, the dialog returns to the login layout.
		assertEquals(View.VISIBLE, form(d, R.id.LoginLayout).getVisibility());

		// The e-mailed link opens the app.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://farkle.example/password/" + server.getLastResetToken()));
		FarkleMobile opened = Robolectric.buildActivity(FarkleMobile.class, link).setup().get();
		// Opening the app from the link shows a dialog already on the reset layout.
		d = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, form(d, R.id.ResetPasswordLayout).getVisibility());
		type(d, R.id.ResetPasswordField, "s3cret");
		press(form(d, R.id.ResetPasswordLayout), "CHANGE PASSWORD");
		toast("Your password have been changed");

		// The same dialog is used to log in with the new password.
		login(d, LENA, "s3cret");
		toast("You have been successfully logged in");
		assertEquals("Lucky Lena", header(opened, R.id.UserNameHeaderTextView));
	}

	@Test
	public void payloadInHeaderAndMaintenance() {
		// The saved login is in place before the menu starts. The chips are changed on the server
		// first, so the data loaded at start carries 12345.
		TestApp.savedLogin(server.getAccount(LENA));
		server.getAccount(LENA).chips = 12345;
		final FarkleMobile menu = Robolectric.buildActivity(FarkleMobile.class).setup().get();
		// The header groups digits, so 12345 shows as "12,345".
		TestApp.until("chips in header", () -> header(menu, R.id.UserChipsTextView).contains("12,345"));
		assertEquals("~3~", header(menu, R.id.PowerDiceTextView));
		assertEquals("Lucky Lena", header(menu, R.id.UserNameHeaderTextView));
		assertEquals(96100, StateManager.getInstance().getAlltimeScore());

		// The next start finds the server in maintenance.
		TestApp.freshApp();
		server.setMaintenance(true);
		Robolectric.buildActivity(FarkleMobile.class).setup();
		TestApp.until("maintenance dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		List<String> shown = new ArrayList<String>();
		// Screens.texts collects every text in the dialog's views into the list, so the message is
		// found wherever the dialog places it.
		Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
		assertTrue(shown.toString(), shown.contains("The game is under maintenance, please try again later."));
	}

	@Test
	public void logoutInSettings() {
		TestApp.savedLogin(server.getAccount(LENA));
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.LogoutTableRow).getVisibility());
		press(root(settings), "LOGOUT");
		assertEquals("You have been logged out", ShadowToast.getTextOfLatestToast());
		// After logout the row hides itself and both the saved token and StateManager's login are
		// cleared.
		assertEquals(View.GONE, settings.findViewById(R.id.LogoutTableRow).getVisibility());
		assertNull(TestApp.prefs().getString(DataManager.PREF_TOKEN, null));
		assertFalse(StateManager.getInstance().isLoggedIn());

		FarkleMobile menu = Robolectric.buildActivity(FarkleMobile.class).setup().get();
		// A menu started after logout shows the guest name and offers the header login button
		// again.
		assertEquals("Guest", header(menu, R.id.UserNameHeaderTextView));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.HeaderLoginButton).getVisibility());
	}

	/**
	 * Turns each visible row into "number name value", with " *" added when the row's background
	 * was loaded from list_item_me_background, which marks the logged-in player's own row.
	 */
	private static List<String> rows(final ListView list) {
		TestApp.until("leaderboard rows", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// getCreatedFromResId gives the drawable resource the background came from, which is
			// how the own row is told apart.
			int bg = shadowOf(row.findViewById(R.id.UserItemBackground).getBackground()).getCreatedFromResId();
			rows.add(((TextView) row.findViewById(R.id.UserNumberTextView)).getText() + " "
					+ ((TextView) row.findViewById(R.id.UserNameTextView)).getText() + " "
					+ ((TextView) row.findViewById(R.id.UserValueTextView)).getText()
					+ (bg == R.drawable.list_item_me_background ? " *" : ""));
		}
		return rows;
	}

	@Test
	public void leaderboardTabsAndRetry() throws Exception {
		TestApp.savedLogin(server.getAccount(LENA));
		int port = server.getPort();
		// With the server down, the first load fails and the screen shows its retry layout.
		server.stop();
		SingleGameOverview board = Robolectric.buildActivity(SingleGameOverview.class).setup().get();
		final View retry = board.findViewById(R.id.ConnectionErrorLayout);
		TestApp.until("retry view", () -> retry.getVisibility() == View.VISIBLE);

		// Restarting on the remembered port lets the RETRY request reach the same URL.
		server = TestApp.serveApi(port);
		press(retry, "RETRY");
		ListView list = (ListView) board.findViewById(R.id.FriendsList);
		// The first list is loaded by RETRY, before any tab is pressed.
		assertEquals("[1. Lucky Lena 18,400 *, 2. Dice Dan 12,200]", rows(list).toString());
		press(root(board), "MONTH");
		assertEquals("[1. Lucky Lena 52,300 *, 2. Dice Dan 40,100]", rows(list).toString());
		press(root(board), "ALL TIME");
		assertEquals("[1. Dice Dan 120,500, 2. Lucky Lena 96,100 *]", rows(list).toString());
		// The pressed tab is disabled, and the others are enabled.
		assertFalse(board.findViewById(R.id.AllTimeButton).isEnabled());
		assertTrue(board.findViewById(R.id.WeekButton).isEnabled());

		press(root(board), "PLAY");
		assertEquals(SingleGame.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());

		// The next player on this phone sees the server's list, with his own row marked.
		press(root(Robolectric.buildActivity(Settings.class).setup().get()), "LOGOUT");
		Dialog d = openLogin(Robolectric.buildActivity(FarkleMobile.class).setup().get());
		press(form(d, R.id.LoginLayout), "SIGN UP");
		signup(d, "Newbie", "new@farkle.example", "pw1");
		toast("You have been successfully signed in");
		board = Robolectric.buildActivity(SingleGameOverview.class).setup().get();
		// The new account ranks after the seeded two, with 0.
		assertEquals("[1. Lucky Lena 18,400, 2. Dice Dan 12,200, 3. Newbie 0 *]", rows((ListView) board.findViewById(R.id.FriendsList)).toString());
	}

	@Test
	public void sendFeedbackAndConnectionError() {
		SendFeedback send = Robolectric.buildActivity(SendFeedback.class).setup().get();
		((EditText) send.findViewById(R.id.FeedbackEditText)).setText("Love the dice!");
		press(root(send), "SEND");
		final View sent = send.findViewById(R.id.SentLinearLayout);
		TestApp.until("sent panel", () -> sent.getVisibility() == View.VISIBLE);
		// The feedback is sent as the guest, and the server records it as "name: text".
		assertEquals("[Guest: Love the dice!]", server.getMessages().toString());

		// With the server stopped, sending fails, and the form comes back: text field shown,
		// button enabled, sending panel hidden.
		server.stop();
		final SendFeedback again = Robolectric.buildActivity(SendFeedback.class).setup().get();
		((EditText) again.findViewById(R.id.FeedbackEditText)).setText("Hello?");
		press(root(again), "SEND");
		toast("Error sending message, please try again");
		assertEquals(View.VISIBLE, again.findViewById(R.id.FeedbackEditText).getVisibility());
		assertTrue(again.findViewById(R.id.SendFeedbackButton).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.SendingLinearLayout).getVisibility());
	}

	@Test
	public void ping() {
		// The array lets the anonymous receiver store results: slot 0 holds the action and slot 1
		// holds the data.
		final String[] got = new String[2];
		DataManager.getInstance().ping(new IDataReceiver() {
			@Override
			public void onDataReceived(String action, String data) {
				got[0] = action;
				got[1] = data;
			}

			@Override
			public void onDataError(String data, int code, String message, String action) {
			}

			@Override
			public void onIOError(String action) {
				// Setting got[0] ends the wait at once; the assertion that follows then fails with
				// "io error" instead of timing out.
				got[0] = "io error";
			}
		});
		TestApp.until("ping answer", () -> got[0] != null);
		assertEquals("ping", got[0]);
		assertTrue(got[1], got[1].contains("pong"));
	}
}

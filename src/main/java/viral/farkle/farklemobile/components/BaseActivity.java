/*
 * Base screen for the app's standard activities. onCreate sets up the shared singleton managers
 * and the global scale factors, and onResume may ask DataManager for a payload update. The class
 * also runs the login dialog as five switchable screens. Each request is sent through DataManager
 * with this activity as the IDataReceiver, and the processing screen is shown meanwhile. The reply
 * then arrives at onDataReceived or onDataError, which choose the next screen, a toast, or a
 * subclass hook such as onUserLoggedIn or initUpdateComplete. It also adds sound and vibration
 * toggles to the options menu.
 */
package viral.farkle.farklemobile.components;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import viral.farkle.farklemobile.HowToPlay;
import viral.farkle.farklemobile.R;
import viral.farkle.farklemobile.SendFeedback;
import viral.farkle.farklemobile.Settings;
import viral.farkle.farklemobile.Shop;
import viral.farkle.farklemobile.WheelOfFortune;
import viral.farkle.farklemobile.managers.BitmapManager;
import viral.farkle.farklemobile.managers.DataManager;
import viral.farkle.farklemobile.managers.SoundManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.managers.VibrationManager;
import viral.farkle.farklemobile.utils.Animations;
import viral.farkle.farklemobile.utils.Dialogs;
import viral.farkle.farklemobile.utils.FontManager;
import viral.farkle.farklemobile.utils.ScoreDrawer;
import viral.farkle.farklemobile.utils.Vars;

public class BaseActivity extends Activity implements IDataReceiver {

	/**
	 * Holds the open login dialog, or null when none is open. showLoginScreen uses null to ignore
	 * replies that come after the dialog has closed.
	 */
	private Dialog loginDialog;
	private Dialog progressDialog;
	/**
	 * Set by showPasswordChange and sent with the new password in onResetProcess.
	 */
	private String passwordToken;
	/**
	 * Decides whether onResume asks for a payload update. It is true by default and can be changed
	 * by subclasses through setAutoPayload.
	 */
	private boolean autoPayload = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the managers are set up, so it overrides the transition for this activity's
		// entry.
		setInAnimation();
		DataManager.getInstance().init(this);
		StateManager.getInstance().init(this);
		FontManager.getInstance().initFont(this);
		SoundManager.getInstance().loadSounds(this);
		VibrationManager.getInstance().init(this);
		StateManager.getInstance().initTracker(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Vars.screenWidth = dm.widthPixels;
		Vars.screenHeight = dm.heightPixels;
		// The scale is measured against a 480 by 800 pixel reference, and the smaller ratio wins
		// so content fits both ways. For example, on a 1280 by 720 screen the ratios are 720/480 =
		// 1.5 and 1280/800 = 1.6, so scale is 1.5. vScale uses the height only, which here is also
		// 1.5.
		BitmapManager.scale = Math.min(dm.heightPixels / 480f,
				dm.widthPixels / 800f);
		BitmapManager.height = dm.heightPixels;
		BitmapManager.vScale = dm.heightPixels / 480f;

		// The same factor is copied into the static fields of three drawing classes, so every
		// activity's onCreate rewrites it for all of them.
		StyledChipsTextView.scale = BitmapManager.scale;
		ScoreDrawer.scale = BitmapManager.scale;
		StyledTextView.scale = BitmapManager.scale;
	}

	public void onGetMore(View v) {
		Intent intent = new Intent(this, Shop.class);
		startActivity(intent);
	}

	protected void setAutoPayload(boolean state) {
		autoPayload = state;
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	/**
	 * This is the hook onResume consults. Subclasses can override it to decide per call instead of
	 * using the stored flag.
	 */
	protected boolean checkInitUpdate() {
		return autoPayload;
	}

	protected void setInAnimation() {
		overridePendingTransition(R.anim.pull_in_from_right,
				R.anim.pull_out_to_left);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (checkInitUpdate()) {
			// The reply comes back as the "Payload" action, which calls initUpdateComplete.
			DataManager.getInstance().checkPayloadUpdate(this);
		}
	}

	@Override
	protected void onPause() {
		// The transition is set before super.onPause, so leaving this screen slides in the
		// direction opposite to entering it.
		setOutAnimation();
		super.onPause();
	}

	protected void setOutAnimation() {
		overridePendingTransition(R.anim.pull_in_from_left,
				R.anim.pull_out_to_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The settings, feedback and how-to-play screens get no app menu, so sound and vibration
		// stay null there.
		if (!(getClass().equals(Settings.class)
				|| getClass().equals(SendFeedback.class) || getClass().equals(
					HowToPlay.class))) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.app_options, menu);
			// The menu items are taken by index, so they depend on the order in app_options: sound
			// first, vibration second.
			sound = menu.getItem(0);
			sound.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					onMuteClick();
					return true;
				}
			});

			vibration = menu.getItem(1);
			vibration.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					onVibrationClick();
					return true;
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}

	protected MenuItem sound;
	protected MenuItem vibration;

	protected void onMuteClick() {
		SoundManager.getInstance().setMuted(
				!SoundManager.getInstance().getMuted());
	}

	protected void onVibrationClick() {
		VibrationManager.getInstance().setEnabled(
				!VibrationManager.getInstance().getEnabled());
		// Turning vibration on gives an immediate vibration as confirmation; turning it off is
		// silent.
		if (VibrationManager.getInstance().getEnabled())
			VibrationManager.getInstance().vibrate(
					VibrationManager.VIBRATIONS_ENABLED);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d("PREPARE", "OPTIONS MENU " + sound);
		// Only sound is checked for null because both items are set together in
		// onCreateOptionsMenu.
		if (sound != null) {
			if (SoundManager.getInstance().getMuted()) {
				sound.setIcon(R.drawable.icon_menu_sound_off);
			} else {
				sound.setIcon(R.drawable.icon_menu_sound_on);
			}

			if (VibrationManager.getInstance().getEnabled()) {
				vibration.setIcon(R.drawable.icon_menu_vibra_on);
			} else {
				vibration.setIcon(R.drawable.icon_menu_vibra_off);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Each call builds a new dialog and replaces the reference to any earlier one.
	 */
	public void onLogin(View v) {
		loginDialog = Dialogs.getLoginDialog(this);
		loginDialog.show();
		startPreloaderAnimation();
		showLoginScreen(1);
	}

	public void showPasswordChange(String passwordToken) {
		loginDialog = Dialogs.getLoginDialog(this);
		loginDialog.show();
		startPreloaderAnimation();
		this.passwordToken = passwordToken;
		// Opens directly on the reset screen. The token is kept for the later onResetProcess.
		showLoginScreen(5);
	}

	private void startPreloaderAnimation() {
		Animations.preloader((ImageView) loginDialog
				.findViewById(R.id.PreloaderImageView));
	}

	public void onLoginClose(View v) {
		closeLoginDialog();
	}

	private void closeLoginDialog() {
		if (loginDialog != null)
			loginDialog.dismiss();
		// Cleared even when the dialog was already gone, so any later showLoginScreen call does
		// nothing.
		loginDialog = null;
	}

	public void onSignup(View v) {
		showLoginScreen(2);
	}

	public void onSignupBack(View v) {
		showLoginScreen(1);
	}

	public void onForgotPassword(View v) {
		showLoginScreen(4);
	}

	public void onForgotProcess(View v) {
		EditText loginTv = (EditText) loginDialog
				.findViewById(R.id.ForgotLoginField);
		// Sends the reset request, then switches to the processing screen while waiting for the
		// "passwordReset" reply.
		DataManager.getInstance().forgotPassword(this,
				loginTv.getText().toString());
		showLoginScreen(3);
	}

	/**
	 * Empty hook, called after a successful login or signup while the login dialog is still open.
	 */
	protected void onUserLoggedIn() {
	}

	public void onLoginProcess(View v) {
		// A click arriving after the dialog has closed is ignored here.
		if (loginDialog != null) {
			EditText loginTv = (EditText) loginDialog
					.findViewById(R.id.LoginField);
			EditText passwordTv = (EditText) loginDialog
					.findViewById(R.id.PasswordField);
			DataManager.getInstance().login(this, loginTv.getText().toString(),
					passwordTv.getText().toString());
			showLoginScreen(3);
		}
	}

	public void onSignupProcess(View v) {
		EditText nickTv = (EditText) loginDialog
				.findViewById(R.id.SignupNickField);
		EditText loginTv = (EditText) loginDialog
				.findViewById(R.id.SignupLoginField);
		EditText passwordTv = (EditText) loginDialog
				.findViewById(R.id.SignupPasswordField);
		// Unlike login, the processing screen is shown before the request is sent.
		showLoginScreen(3);
		DataManager.getInstance().register(this, nickTv.getText().toString(),
				loginTv.getText().toString(), passwordTv.getText().toString());
	}

	public void onResetProcess(View v) {
		EditText passwordTv = (EditText) loginDialog
				.findViewById(R.id.ResetPasswordField);
		showLoginScreen(3);
		DataManager.getInstance().resetPassword(this,
				passwordTv.getText().toString(), passwordToken);
	}

	@Override
	public void onIOError(String action) {
		String message = "Connection error, please check your connection";
		// Only login-dialog actions and the wheel spin are reported. They go in as code 0, so the
		// maintenance branch is skipped and the form the action came from is shown again, or the
		// wheel's spinner is dismissed.
		if (action.equals("login") || action.equals("signup")
				|| action.equals("passwordReset")
				|| action.equals("passwordChange") || action.equals("WheelSpin")) {
			onDataError("", 0, message, action);
		}
	}

	public void onBonusGame(View v) {
		// The spinner cannot be cancelled. The WheelSpin reply, its error and a connection error
		// dismiss it.
		progressDialog = ProgressDialog.show(this, "LOADING", "", true, false);
		progressDialog.show();
		DataManager.getInstance().startWheelOfFortune(this);
	}

	@Override
	public void onDataReceived(String action, String data) {
		// Every branch matches an exact action string, and any other action is ignored.
		if (action.equals("login")) {
			StateManager.getInstance()
					.trackEvent("LoginProcess", "loginComplete");
			Toast.makeText(this, "You have been successfully logged in",
					Toast.LENGTH_LONG).show();
			onUserLoggedIn();
			closeLoginDialog();
		} else if (action.equals("signup")) {
			StateManager.getInstance().trackEvent("LoginProcess",
					"signupComplete");
			Toast.makeText(this, "You have been successfully signed in",
					Toast.LENGTH_LONG).show();
			onUserLoggedIn();
			closeLoginDialog();
		} else if (action.equals("passwordReset")) {
			StateManager.getInstance().trackEvent("LoginProcess",
					"passwordResetSent");
			Toast.makeText(this, "Instructions have been sent to your email",
					Toast.LENGTH_LONG).show();
			// After a reset email or a password change the dialog goes back to the login form, so
			// the user can log in with the new password.
			showLoginScreen(1);
		} else if (action.equals("passwordChange")) {
			StateManager.getInstance().trackEvent("LoginProcess",
					"passwordResetComplete");
			Toast.makeText(this, "Your password have been changed",
					Toast.LENGTH_LONG).show();
			showLoginScreen(1);
		} else if (action.equals("Payload")) {
			initUpdateComplete();
		} else if (action.equals("WheelSpin")) {
			progressDialog.dismiss();
			Intent intent = new Intent(this, WheelOfFortune.class);
			startActivity(intent);
		}
	}

	/**
	 * Empty hook, run when the "Payload" reply arrives.
	 */
	protected void initUpdateComplete() {
	}

	/**
	 * Screens are 1 login, 2 signup, 3 processing, 4 forgot password and 5 reset password. Exactly
	 * one layout is left visible. Nothing happens once the dialog is closed, as when a reply comes
	 * after it. screen must be 1 to 5, or the lookup below throws ArrayIndexOutOfBoundsException.
	 */
	private void showLoginScreen(int screen) {
		if (loginDialog == null) return;
		loginDialog.findViewById(R.id.LoginLayout).setVisibility(
				(screen == 1) ? View.VISIBLE : View.GONE);
		loginDialog.findViewById(R.id.SignupLayout).setVisibility(
				(screen == 2) ? View.VISIBLE : View.GONE);
		loginDialog.findViewById(R.id.LoginProcessingLayout).setVisibility(
				(screen == 3) ? View.VISIBLE : View.GONE);
		loginDialog.findViewById(R.id.ForgotPasswordLayout).setVisibility(
				(screen == 4) ? View.VISIBLE : View.GONE);
		loginDialog.findViewById(R.id.ResetPasswordLayout).setVisibility(
				(screen == 5) ? View.VISIBLE : View.GONE);

		String[] loginScreens = { "showLogin", "showSignup",
				"showLoginProcessing", "showForgotPassword",
				"showResetPassword" };

		// The screen number maps to the array by screen - 1. For example, screen 3 logs
		// "showLoginProcessing".
		StateManager.getInstance().trackEvent("LoginProcess",
				loginScreens[screen - 1]);
	}

	public void onCloseMaintenanceDialog(View v) {
		// Ends the whole process rather than finishing this activity.
		System.exit(0);
	}

	@Override
	public void onDataError(String data, int code, String message, String action) {
		// Code 666 is checked before the action, so it opens the maintenance dialog for any
		// action. Other codes are matched by action only, and unknown actions are ignored without
		// a message.
		if (code == 666) {
			Dialog dialog = Dialogs.getMaintenanceDialog(this);
			dialog.show();
		} else if (action.equals("login")) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			showLoginScreen(1);
		} else if (action.equals("signup")) {
			showLoginScreen(2);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		} else if (action.equals("passwordReset")) {
			showLoginScreen(4);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		} else if (action.equals("passwordChange")) {
			showLoginScreen(5);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		} else if (action.equals("WheelSpin")) {
			// progressDialog is the one created by onBonusGame.
			progressDialog.dismiss();
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
}

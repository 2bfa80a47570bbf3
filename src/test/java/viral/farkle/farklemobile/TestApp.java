package viral.farkle.farklemobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.GameApiServer;
import standin.StoreBilling;

import viral.farkle.farklemobile.managers.DataManager;
import viral.farkle.farklemobile.managers.FoxManager;
import viral.farkle.farklemobile.managers.SoundManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.managers.VibrationManager;

/**
 * The app as the tests run it: its managers new, as a fresh process would have them, the game API
 * stand-in it talks to, a login saved by an earlier run, and its looper and background threads
 * running until a condition holds.
 */
final class TestApp {
	private TestApp() {
	}

	static void freshApp() {
		for (Class<?> c : new Class<?>[] { DataManager.class, StateManager.class, SoundManager.class,
				VibrationManager.class, FoxManager.class }) {
			try {
				Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts a game API stand-in on the port (0: any) and points the app at it. */
	static GameApiServer serveApi(int port) throws IOException {
		GameApiServer server = new GameApiServer(port);
		server.start();
		System.setProperty("farkle.server", "http://127.0.0.1:" + server.getPort() + "/");
		return server;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	/** The account logged in on an earlier run: its login is in "prefs". */
	static void savedLogin(GameApiServer.Account a) {
		prefs().edit().putString(DataManager.PREF_TOKEN, a.token).putString("nick", a.nick).putString("uid", a.id).commit();
	}

	/** The host's part: the store app serves this binder for the billing bind. */
	static void storeServes(StoreBilling billing) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
	}

	static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}

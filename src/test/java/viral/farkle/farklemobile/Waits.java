package viral.farkle.farklemobile;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import viral.farkle.farklemobile.managers.DataManager;
import viral.farkle.farklemobile.managers.FoxManager;
import viral.farkle.farklemobile.managers.SoundManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.managers.VibrationManager;

/**
 * Lets the main looper and the app's background threads run until a condition holds, and starts
 * each test with the app's managers new, as a fresh process would have them.
 */
final class Waits {
	private Waits() {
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

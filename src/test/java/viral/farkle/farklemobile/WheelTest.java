/*
 * Tests the daily wheel: Lena logs in on the main menu, BONUS asks GameApiServer for a spin and
 * opens WheelOfFortune, a drag spins its AndEngine scene, and CONTINUE opens DailyChips. The
 * server's random is swapped by reflection to fix the slot and the dice roll. Touches are scaled
 * from the 800x480 camera to view pixels, and the engine runs by advancing the main looper, on
 * which the Engine used here updates.
 */
package viral.farkle.farklemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.GameApiServer;
import viral.farkle.farklemobile.managers.DataManager;
import viral.farkle.farklemobile.managers.StateManager;

/** Jobs 22-23: the daily wheel of fortune and its reminder, against the game API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class WheelTest {
	private static final String LENA = "lena@farkle.example";
	private GameApiServer server;

	@Before
	public void setUp() throws Exception {
		TestApp.freshApp();
		server = TestApp.serveApi(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Lena logs in on the main menu the way the login dialog does; waits for her payload. */
	private static FarkleMobile login() {
		final FarkleMobile menu = Robolectric.buildActivity(FarkleMobile.class).setup().get();
		DataManager.getInstance().login(menu, LENA, "farkle");
		TestApp.until("payload", () -> StateManager.getInstance().isInitialized());
		return menu;
	}

	private static boolean bonusShown(Activity a) {
		return a.findViewById(R.id.BonusGamePanel).getVisibility() == View.VISIBLE;
	}

	/** Makes the stand-in's next spin land on slot and give 1 + roll power dice, then taps BONUS. */
	private WheelOfFortune openWheel(Activity from, final int slot, final int roll) throws Exception {
		// GameApiServer's private random field is replaced: nextInt(24) picks the slot and any
		// other bound gets roll, so slot 13 with roll 0 lands on 13 and gives 1 power die.
		Field random = GameApiServer.class.getDeclaredField("random");
		random.setAccessible(true);
		random.set(server, new Random() {
			@Override
			public int nextInt(int n) {
				return n == 24 ? slot : roll;
			}
		});
		from.findViewById(R.id.BonusGamePanel).performClick();
		TestApp.until("the wheel", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(WheelOfFortune.class.getName(), intent.getComponent().getClassName());
		// Built from the very intent the panel started, so it carries whatever the caller put in
		// it.
		return Robolectric.buildActivity(WheelOfFortune.class, intent).setup().get();
	}

	/** A touch at (x, y) of the 800x480 camera, then one engine update. */
	private static void touch(WheelOfFortune wheel, int action, double x, double y) {
		View v = ((ViewGroup) wheel.findViewById(android.R.id.content)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Engine.onTouchEvent multiplies by 800 or 480 over the view size again, so the scene
		// receives (x, y) whatever the view's pixel size.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (float) x * v.getWidth() / 800f, (float) y * v.getHeight() / 480f, 0));
		// 16 ms is one UPDATE_INTERVAL_MS (1000 / 60 rounds down to 16), so one engine update
		// runs.
		ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
	}

	private static void texts(Entity e, List<String> out) {
		// A hidden entity hides its children too, so its whole subtree is skipped.
		if (!e.isVisible())
			return;
		if (e instanceof Text)
			out.add(((Text) e).getText().toString());
		for (int i = 0; i < e.getChildCount(); i++)
			texts(e.getChildByIndex(i), out);
	}

	/** Drags the wheel clockwise, lets it stop, checks it stands on slot; returns the texts shown. */
	private static List<String> spin(WheelOfFortune wheel, int slot) {
		// Seven points on a circle of radius 150 round (230, 230), from -60 to 60 degrees by 20:
		// DOWN at (305, 100), then six MOVEs; with y pointing down, rising angles turn clockwise.
		for (int deg = -60; deg <= 60; deg += 20)
			touch(wheel, deg == -60 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					230 + 150 * Math.cos(Math.toRadians(deg)), 230 + 150 * Math.sin(Math.toRadians(deg)));
		// Release at the last drag point: 230 + 150 cos 60° = 305 and 230 + 150 sin 60° ≈ 360.
		touch(wheel, MotionEvent.ACTION_UP, 305, 360);
		// 20 seconds of looper time let the spin slow down and stop.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		Entity scene = wheel.getEngine().getScene();
		// Child 9 is read as the wheel, at 15 degrees a slot for 24 slots: a rotation of 735 gives
		// 49, and 49 mod 24 is 1.
		assertEquals(slot, Math.round(scene.getChildByIndex(9).getRotation() / 15) % 24);
		List<String> shown = new ArrayList<String>();
		texts(scene, shown);
		return shown;
	}

	/** CONTINUE opens DailyChips; returns what it says. */
	private static String dailyChips(WheelOfFortune wheel) {
		// (620, 425) is where CONTINUE sits; a DOWN alone is enough.
		touch(wheel, MotionEvent.ACTION_DOWN, 620, 425);
		Intent intent = shadowOf(wheel).getNextStartedActivity();
		assertEquals(DailyChips.class.getName(), intent.getComponent().getClassName());
		assertTrue(wheel.isFinishing());
		DailyChips daily = Robolectric.buildActivity(DailyChips.class, intent).setup().get();
		return ((TextView) daily.findViewById(R.id.received_tv)).getText().toString();
	}

	@Test
	public void bonusPanelSpinsTheWheelOntoTheServersSlot() throws Exception {
		FarkleMobile menu = login();
		assertTrue(bonusShown(menu));
		SingleGameOverview board = Robolectric.buildActivity(SingleGameOverview.class).setup().get();
		assertTrue(bonusShown(board));

		WheelOfFortune wheel = openWheel(board, 0, 2);
		touch(wheel, MotionEvent.ACTION_DOWN, 620, 425);
		assertNull("CONTINUE before the result", shadowOf(wheel).getNextStartedActivity());
		List<String> shown = spin(wheel, 0);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("CONGRATULATIONS!", "You won", "5,000 chips.", "CONTINUE")));
		// Roll 2 gives 1 + 2 = 3 power dice.
		assertEquals("You've received 3 FREE POWER DICE", dailyChips(wheel));
		// Her 10000 chips plus the 5,000 won make 15000 on the server.
		assertEquals(15000, server.getAccount(LENA).chips);
		assertEquals(6, server.getAccount(LENA).pd);
	}

	@Test
	public void zeroSlotShowsNoWin() throws Exception {
		WheelOfFortune wheel = openWheel(login(), 13, 0);
		List<String> shown = spin(wheel, 13);
		assertTrue(shown.toString(), shown.contains("No win today"));
		assertFalse(shown.contains("You won"));
		assertEquals("You've received 1 FREE POWER DICE", dailyChips(wheel));
	}

	@Test
	public void wheelSpinErrorShowsItsMessage() {
		FarkleMobile menu = login();
		// A wheel time an hour ahead makes the server refuse the spin; its message comes back as a
		// toast, with no dialog left and nothing started.
		server.getAccount(LENA).wheelAt = System.currentTimeMillis() + 3600000;
		menu.findViewById(R.id.BonusGamePanel).performClick();
		TestApp.until("the error toast", () -> "The wheel is ready again tomorrow".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(menu).getNextStartedActivity());

		// With the server gone the request fails, which gives the connection error toast instead.
		server.stop();
		menu.findViewById(R.id.BonusGamePanel).performClick();
		TestApp.until("the connection error", () -> "Connection error, please check your connection".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void alarmAtTheWheelTimePostsTheReminder() {
		long at = System.currentTimeMillis() + 3600000;
		// Set before login, so the payload carries the wheel time that the alarm is set from.
		server.getAccount(LENA).wheelAt = at;
		FarkleMobile menu = login();
		AlarmManager am = (AlarmManager) menu.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// Within 2 seconds of the wheel time, and waking the device if it sleeps.
		assertEquals(at, alarm.getTriggerAtMs(), 2000);

		shadowOf(am).fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		// Firing the alarm and idling posts notification 1001, whose intent opens FarkleMobile.
		Notification n = shadowOf((NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
		assertEquals("Play FARKLE Daily Wheel of Fortune", n.tickerText.toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(FarkleMobile.class.getName(), open.getComponent().getClassName());
	}
}

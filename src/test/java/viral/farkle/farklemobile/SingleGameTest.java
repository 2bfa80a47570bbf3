/*
 * Robolectric tests that play the single-player game by touch on its engine scene, against a
 * GameApiServer started in setUp and stopped in tearDown. Helpers find scene parts by type, scale
 * taps from 800x480 scene coordinates to view pixels, read die faces from sprite tiles, and
 * finishTurn plays whole turns while mirroring the expected total in banked and inRow so the score
 * panel can be checked. The game over tests swap in the Host shadow to record the texts drawn on
 * the surface. The last group checks FarkleUtils.score and GameLog.isValid directly.
 */
package viral.farkle.farklemobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import standin.GameApiServer;
import viral.farkle.farklemobile.components.game.Dock;
import viral.farkle.farklemobile.components.game.FarkleText;
import viral.farkle.farklemobile.components.game.Shaker;
import viral.farkle.farklemobile.components.game.SingleScore;
import viral.farkle.farklemobile.components.game.Throw;
import viral.farkle.farklemobile.managers.BitmapManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.managers.VibrationManager;
import viral.farkle.farklemobile.utils.FarkleUtils;
import viral.farkle.farklemobile.utils.GameLog;

/** Jobs 14-16: the single-player game played by touch on the engine stand-in, its extra rounds and game over. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SingleGameTest {
	/**
	 * Replaced in extraRoundsAreBoughtWithChipsThenTheGameEnds after a stop; tearDown stops
	 * whichever server is current.
	 */
	private GameApiServer api;
	private SingleGame game;
	/**
	 * banked is the total the test expects the score panel to show, and inRow counts farkles since
	 * the last cash; JUnit makes a new instance per test, so these start at zero each time.
	 */
	private int banked, inRow;
	/**
	 * Set once their one-time check in finishTurn has run, so that check happens once per test.
	 */
	private boolean keptAndBack, lowSeen;

	@Before
	public void setUp() throws Exception {
		TestApp.freshApp();
		api = TestApp.serveApi(0);
	}

	@After
	public void tearDown() {
		api.stop();
	}

	/** The seeded account, read under the stand-in's lock. */
	private GameApiServer.Account lena() {
		// Looks up the account login() signs into; tests read and set its pd, chips and week.
		return api.getAccount("lena@farkle.example");
	}

	/**
	 * Round 1 cashes at 300, rounds 2 to 4 farkle on purpose, and rounds 5 to 10 cash at 300
	 * again. Rounds 2, 3 and 4 give inRow 1, 2 and 3, so the third costs 500 and banked drops from
	 * 300 to -200.
	 */
	@Test
	public void guestPlaysTenRoundsToGameOver() throws Exception {
		FarkleMobile menu = Robolectric.buildActivity(FarkleMobile.class).setup().get();
		game = start(menu, R.id.PlayButton);
		Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "CLOSE");
		ShadowLooper.idleMainLooper();
		// Three seconds of looper time pass while the help dialog is up, and no dice may be thrown
		// in that time.
		play(3000);
		assertEquals("the game waits for the help", 0, part(Throw.class).getChildCount());
		Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "PLAY");
		assertFalse(TestApp.prefs().getBoolean("firstPlay", true));
		landed();
		assertEquals("the shaker rolls six dice", 6, part(Throw.class).getChildCount());

		finishTurn(300, false, false);
		for (int round = 2; round <= 10; round++) {
			roll();
			// The shaker's vibration pattern is checked once, on the first roll after round 1.
			if (round == 2)
				assertArrayEquals(VibrationManager.SHAKER, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
			finishTurn(round <= 4 ? 0 : 300, false, false);
		}
		assertTrue(keptAndBack && lowSeen);
		assertTrue(shadowOf(game.getSoundManager().getSoundPool()).wasPathPlayed(new File(game.getCacheDir(), "sfx/farkle.mp3").getPath()));
		Intent over = shadowOf(game).getNextStartedActivity();
		assertEquals(SingleGameOver.class.getName(), over.getComponent().getClassName());
		assertTrue(banked != 0 && game.isFinishing());
		// The score passed to the game over screen must equal the total the test tracked.
		assertEquals("the log confirms the panel's score", banked, over.getIntExtra("score", -1));
	}

	/**
	 * Login brings 3 power dice. +6 after the first keep leaves 2, x2 on a cash leaves 1, and
	 * unfarkle after a farkle leaves 0. Each step waits until the server's count matches.
	 */
	@Test
	public void powerDiceAreSentToTheServerAndBackScrapsTheGame() throws Exception {
		game = loggedInGame();
		landed();
		keep(true);
		tapIn(pdPanel(), 5);
		assertTrue("+6 gives a free roll", part(Shaker.class).getChildByIndex(2).isVisible());
		TestApp.until("+6 reaches the server", () -> lena().pd == 2);
		// A turn that farkles before 150 keeps x2 unused, so the loop plays turns until the local
		// count drops.
		while (StateManager.getInstance().getPowerDice() == 2) {
			roll();
			finishTurn(150, true, false);
		}
		TestApp.until("x2 reaches the server", () -> lena().pd == 1);
		while (StateManager.getInstance().getPowerDice() == 1) {
			roll();
			finishTurn(0, false, true);
		}
		TestApp.until("unfarkle reaches the server", () -> lena().pd == 0);

		game.onBackPressed();
		Dialog scrap = ShadowDialog.getLatestDialog();
		assertTrue(shows(scrap.getWindow().getDecorView(), "Do you really want to scrap this game?"));
		Screens.tap(scrap.getWindow().getDecorView(), "YES");
		assertTrue(game.isFinishing());
	}

	/**
	 * After ten cashed rounds the game offers extra rounds. One purchase is refused for too few
	 * chips and one fails with the server down. RETRY against a new server then buys the round,
	 * which is played to game over.
	 */
	@Test
	public void extraRoundsAreBoughtWithChipsThenTheGameEnds() throws Exception {
		game = loggedInGame();
		finishTurn(300, false, false);
		for (int round = 2; round <= 10; round++) {
			roll();
			finishTurn(300, false, false);
		}
		Dialog extra = ShadowDialog.getLatestDialog();
		View root = extra.getWindow().getDecorView();
		assertTrue(shows(root, "LAST ROUND PLAYED"));
		lena().chips = 1000;
		Screens.tap(root, "1 ROUND");
		Screens.tap(root, "YES");
		TestApp.until("the server refuses", () -> "You don't have enough chips".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shows(root, "1 ROUND"));

		api.stop();
		Screens.tap(root, "1 ROUND");
		Screens.tap(root, "YES");
		TestApp.until("the error view", () -> shows(root, "Connection error, please try again"));
		api = TestApp.serveApi(0);
		Screens.tap(root, "RETRY");
		TestApp.until("the round is bought", () -> !extra.isShowing());
		// lena() now reads the new server's account, so the expected value assumes it started at
		// 10000 chips and the round cost 2500.
		assertEquals(10000 - 2500, lena().chips);
		play(500); // the bought round starts on the engine's next update
		roll();
		finishTurn(300, false, false);
		Intent over = shadowOf(game).getNextStartedActivity();
		assertEquals(SingleGameOver.class.getName(), over.getComponent().getClassName());
		assertEquals(banked, over.getIntExtra("score", -1));
	}

	@Test
	@Config(shadows = Host.class)
	public void gameOverCountsUpSavesTheScoreAndContinues() throws Exception {
		// The stored week score is set below the saved score so the save is visible on the server.
		lena().week = 1000;
		login();
		Robolectric.buildActivity(SingleGameOver.class, new Intent().putExtra("score", 1200)).setup();
		TestApp.until("ScoreSave reaches the server", () -> lena().week == 1200);

		// With the server down, the save fails, RETRY fails again with a new dialog, and CANCEL
		// leaves the screen drawing.
		api.stop();
		SingleGameOver over = Robolectric.buildActivity(SingleGameOver.class, new Intent().putExtra("score", 1500)).setup().get();
		TestApp.until("the save error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(shows(error.getWindow().getDecorView(), "Your score could not be saved."));
		Screens.tap(error.getWindow().getDecorView(), "RETRY");
		TestApp.until("the save error again", () -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog().isShowing());
		Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "CANCEL");

		View view = over.findViewById(R.id.SingleGameOverView);
		Host host = surfaceUp(view);
		TestApp.until("the continue button", () -> host.drawn.contains("CONTINUE"));
		// The list is copied before streaming because the drawing thread may still be adding to
		// it.
		List<String> drawn = new ArrayList<String>(host.drawn);
		assertTrue(drawn.containsAll(Arrays.asList("GAME OVER", "WEEK:", "NEW", "0", "1,500")));
		// A round hundred such as 300 drawn before the final 1,500 shows the score counted up.
		assertTrue("counts up", drawn.stream().anyMatch(t -> t.matches("[1-9]00")));
		long t = SystemClock.uptimeMillis();
		float scale = BitmapManager.scale;
		// The continue button's position in the 800x480 layout is multiplied by
		// BitmapManager.scale to get view pixels.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 400 * scale, 425 * scale, 0));
		TestApp.until("continue closes the screen", over::isFinishing);
	}

	@Test
	@Config(shadows = Host.class)
	public void gameOverLeftWhileCountingEndsItsThread() throws Exception {
		ActivityController<SingleGameOver> over = Robolectric.buildActivity(SingleGameOver.class, new Intent().putExtra("score", 1500)).setup();
		View view = over.get().findViewById(R.id.SingleGameOverView);
		Host host = surfaceUp(view);
		TestApp.until("drawing", () -> host.drawn.contains("GAME OVER"));
		closes(over, view);
	}

	/** Creates the view's surface as a device does; its drawing thread starts. */
	static Host surfaceUp(View view) {
		Host host = Shadow.extract(view);
		// The callbacks are the ones the view registered on Host's holder; created comes before
		// changed, with an 800x480 surface.
		for (SurfaceHolder.Callback callback : host.holder.getCallbacks()) {
			callback.surfaceCreated(host.holder);
			callback.surfaceChanged(host.holder, PixelFormat.RGBA_8888, 800, 480);
		}
		return host;
	}

	/**
	 * Left by back (paused, then destroyed): the view's drawing thread ends, and a later touch with
	 * a batched move gives all its input objects back to the view's pool of 30.
	 */
	static void closes(ActivityController<?> screen, View view) throws Exception {
		// The thread is read before teardown so it can still be joined afterwards.
		Thread drawing = (Thread) field(view, "thread");
		screen.pause().stop().destroy();
		// The join waits at most 5 seconds, so a thread that keeps running fails the test instead
		// of hanging it.
		drawing.join(5000);
		assertFalse("the drawing thread still runs", drawing.isAlive());
		long t = SystemClock.uptimeMillis();
		MotionEvent move = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10, 0);
		// addBatch turns the event into a move with two points, one of them historical, so several
		// input objects are used for one touch.
		move.addBatch(t + 5, 20, 20, 1, 1, 0);
		view.dispatchTouchEvent(move);
		assertEquals(30, ((Collection<?>) field(view, "inputObjectPool")).size());
	}

	private static Object field(Object o, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the runtime class itself, not its superclasses, so the
		// field must be declared there.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** What a device does for a SurfaceView: a holder whose lockCanvas hands out a canvas (its texts noted). */
	@Implements(SurfaceView.class)
	public static class Host extends ShadowSurfaceView {
		/**
		 * Synchronized because the drawing thread adds texts while the test thread reads them.
		 */
		final List<String> drawn = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Backed by a real 800x480 bitmap; drawText records the text and draws nothing.
		 */
		final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		};
		/**
		 * lockCanvas returns the same recording canvas every time.
		 */
		final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return canvas;
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	// ---- the rules the game rests on

	private static int score(Integer... dice) {
		// The faces are copied into an ArrayList for FarkleUtils.score, and only its score is
		// kept.
		return FarkleUtils.score(new ArrayList<Integer>(Arrays.asList(dice))).score;
	}

	@Test
	public void onesFivesAndSetsOfAKindScore() {
		assertEquals(100, score(1));
		// Each 5 counts 50, so two of them make 100.
		assertEquals(100, score(5, 5));
		assertEquals(1000, score(1, 1, 1));
		assertEquals(2000, score(1, 1, 1, 1));
		assertEquals(300, score(3, 3, 3));
		assertEquals(1200, score(4, 4, 4, 4, 4));
		// 6,6,6,6 scores 1200, and the 1 and the 5 add 100 and 50.
		assertEquals(1350, score(6, 6, 6, 6, 1, 5));
	}

	@Test
	public void straightAndThreePairsScoreTheWholeThrow() {
		assertEquals(1500, score(4, 2, 6, 1, 5, 3));
		assertEquals(750, score(2, 2, 4, 4, 6, 6));
		// The three pairs give 750, more than the 300 their ones and fives would score alone.
		assertEquals("three pairs beat their ones and fives", 750, score(1, 1, 5, 5, 3, 3));
	}

	@Test
	public void aThrowWithoutScoringDiceFarkles() {
		assertTrue(FarkleUtils.score(new ArrayList<Integer>(Arrays.asList(2, 3, 4, 6, 6, 3))).isFarkle);
		assertEquals("a keep with a dead die scores nothing", 0, score(1, 2));
		// With the extra flag true, the same keep scores 100 for its 1.
		assertEquals(100, FarkleUtils.score(new ArrayList<Integer>(Arrays.asList(1, 2)), true).score);
		assertFalse(FarkleUtils.score(new ArrayList<Integer>(Arrays.asList(2, 1))).isFarkle);
	}

	@Test
	public void theGameLogConfirmsOnlyTheCashedTotal() {
		GameLog log = new GameLog();
		for (String entry : new String[] { "", "155", "111", "cash", "", "5", "+6", "1", "cash", "x2", "", "farkle", "", "farkle",
				"", "unfarkle", "", "farkle" })
			log.push(entry);
		// 200 + 1000, then (50 + 100) x2 = 300, then the third farkle in a row costs 500
		assertTrue(log.isValid(1000));
		// Any total other than the one the entries produce fails; 1500 is 500 over.
		assertFalse(log.isValid(1500));
	}

	// ---- playing: the scene's parts, touches in camera coordinates, the dice shown

	private static SingleGame start(Activity from, int button) {
		// The game is built from the intent the click started, so it receives that screen's
		// extras.
		from.findViewById(button).performClick();
		return Robolectric.buildActivity(SingleGame.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private SingleGame loggedInGame() {
		// With firstPlay false, no help dialogs appear in the game.
		TestApp.prefs().edit().putBoolean("firstPlay", false).commit();
		FarkleMobile menu = login();
		menu.findViewById(R.id.PlayButton).performClick();
		Activity overview = Robolectric.buildActivity(SingleGameOverview.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		return start(overview, R.id.PlayGame);
	}

	/** Logs lena in through the main menu's login dialog; the payload brings her chips and power dice. */
	private static FarkleMobile login() {
		FarkleMobile menu = Robolectric.buildActivity(FarkleMobile.class).setup().get();
		// The dialog's fields are filled between opening it and submitting it; the wait ends once
		// the payload sets 3 power dice.
		menu.onLogin(null);
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.LoginField)).setText("lena@farkle.example");
		((EditText) login.findViewById(R.id.PasswordField)).setText("farkle");
		menu.onLoginProcess(null);
		TestApp.until("login and payload", () -> StateManager.getInstance().getPowerDice() == 3);
		return menu;
	}

	/**
	 * Matches the whole text of a visible TextView, not a part of it.
	 */
	private static boolean shows(View root, String text) {
		List<String> texts = new ArrayList<String>();
		Screens.texts(root, texts);
		return texts.contains(text);
	}

	/**
	 * Advances the main looper clock by ms, running any tasks that fall due.
	 */
	private static void play(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static void playUntil(String what, BooleanSupplier condition) {
		// Each check TestApp.until makes advances the looper at most 20 times by 100 ms, stopping
		// as soon as the condition holds.
		TestApp.until(what, () -> {
			for (int i = 0; i < 20; i++) {
				play(100);
				if (condition.getAsBoolean())
					return true;
			}
			return false;
		});
	}

	private <T> T part(Class<T> type) {
		// Returns the first scene child of the type and fails with the type's name if there is
		// none.
		Scene scene = game.getEngine().getScene();
		for (int i = 0; i < scene.getChildCount(); i++)
			if (type.isInstance(scene.getChildByIndex(i)))
				return type.cast(scene.getChildByIndex(i));
		throw new AssertionError(type);
	}

	/** The power dice panel, drawn last: x2, unfarkle and +6 buttons are its children 1, 3 and 5. */
	private Entity pdPanel() {
		Scene scene = game.getEngine().getScene();
		return scene.getChildByIndex(scene.getChildCount() - 1);
	}

	private void tap(float x, float y) {
		// The engine draws into the content view's first child. Scene coordinates are scaled to
		// its size; on a view 1600 pixels wide, x 400 becomes 800.
		View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x * view.getWidth() / 800f, y * view.getHeight() / 480f, 0));
	}

	/** Taps the middle of a child of parent, in scene coordinates. */
	private void tapIn(Entity parent, int child) {
		Entity e = parent.getChildByIndex(child);
		// The child's position is relative to its parent, so the parent's offset is added before
		// taking the centre.
		tap(parent.getX() + e.getX() + e.getWidth() / 2, parent.getY() + e.getY() + e.getHeight() / 2);
	}

	private void roll() {
		// Shaker child 0 is the roll button, child 1 the border shown when the keep scores, and
		// child 2 the free roll mark.
		tapIn(part(Shaker.class), 0);
	}

	private boolean farkled() {
		return part(FarkleText.class).getChildByIndex(0).isVisible();
	}

	private boolean border() {
		return part(Shaker.class).getChildByIndex(1).isVisible();
	}

	private int score() {
		return part(SingleScore.class).getScore();
	}

	private void landed() {
		// Waits until the throw farkles, or has dice and has finished landing.
		playUntil("the dice land", () -> farkled() || part(Throw.class).isFinished() && part(Throw.class).getChildCount() > 0);
	}

	/** The face a shown die's tile shows: each face has nine tiles. */
	private static int face(Entity die) {
		try {
			Field region = Sprite.class.getDeclaredField("mTextureRegion");
			region.setAccessible(true);
			// Tiles 0 to 8 are face 1 and tiles 9 to 17 face 2; tile 22 gives 22 / 9 + 1, face 3.
			return ((TiledTextureRegion) region.get(die)).getCurrentTileIndex() / 9 + 1;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Touches the scoring dice shown: all of them, or just one 1 or 5 (else a set) when not greedy.
	 * Returns whether that kept every die shown.
	 */
	private boolean keep(boolean greedy) {
		List<Entity> shown = new ArrayList<Entity>(), keep = new ArrayList<Entity>();
		int[] n = new int[7];
		for (int i = 0; i < part(Throw.class).getChildCount(); i++)
			if (part(Throw.class).getChildByIndex(i).isVisible()) {
				shown.add(part(Throw.class).getChildByIndex(i));
				n[face(shown.get(shown.size() - 1))]++;
			}
		// kinds counts distinct faces, so 6 means a 1-to-6 straight; pairs counts faces shown
		// exactly twice.
		int kinds = 0, pairs = 0;
		for (int c : n) {
			kinds += c > 0 ? 1 : 0;
			pairs += c == 2 ? 1 : 0;
		}
		for (Entity die : shown) {
			int f = face(die);
			// When not greedy, the first 1 or 5 in child order is kept alone. Without any, the
			// loop falls through to the set rules.
			if (!greedy && (f == 1 || f == 5)) {
				keep = Arrays.asList(die);
				break;
			}
			// With 1,3,3,3,4,6 the 1 and the three 3s are kept, four of six dice, so keep returns
			// false.
			if (f == 1 || f == 5 || n[f] >= 3 || kinds == 6 || pairs == 3)
				keep.add(die);
		}
		for (Entity die : keep)
			tap(die.getX() + die.getHeight() / 2, die.getY() + die.getHeight() / 2);
		// True exactly when every shown die was kept, which finishTurn expects to bring the free
		// roll mark.
		return keep.size() == shown.size();
	}

	/**
	 * Plays a turn on from a roll: keeps every scoring die and cashes (with x2, doubled) at cashAt,
	 * or with cashAt 0 keeps one die a roll until a farkle, unfarkled once if asked. Along the way
	 * checks a die kept and given back, and the low-score dialog, once each.
	 */
	private void finishTurn(int cashAt, boolean x2, boolean unfarkle) {
		// One pass per roll, until the turn cashes or farkles.
		while (true) {
			landed();
			// Panel child 3 is unfarkle: the farkle text hides at once and the turn rolls on.
			if (farkled() && unfarkle) {
				tapIn(pdPanel(), 3);
				assertFalse(farkled());
				unfarkle = false;
				roll();
				continue;
			}
			if (farkled()) {
				playUntil("the farkle ends the turn", () -> !farkled());
				// Every third farkle in a row costs 500: inRow 3 takes 500 off banked, inRow 1 and
				// 2 take nothing.
				banked -= ++inRow % 3 == 0 ? 500 : 0;
				assertEquals("a farkle loses the turn, three in a row 500", banked, score());
				return;
			}
			Throw dice = part(Throw.class);
			// Once per test, the first 1 or 5 is kept into the newest dock row and tapped back
			// out; the die and the border follow each tap.
			for (int i = 0; i < dice.getChildCount() && !keptAndBack; i++) {
				Entity die = dice.getChildByIndex(i);
				if (face(die) == 1 || face(die) == 5) {
					tapIn(dice, i);
					Entity row = part(Dock.class).getChildByIndex(part(Dock.class).getChildCount() - 1);
					assertTrue(!die.isVisible() && row.getChildByIndex(0).isVisible() && border());
					tapIn(row, 0);
					assertTrue(die.isVisible() && !row.getChildByIndex(0).isVisible() && !border());
					keptAndBack = true;
				}
			}
			boolean all = keep(cashAt > 0);
			assertTrue("the shaker shows its border when the keep scores", border());
			assertEquals("a free roll once all six dice score", all, part(Shaker.class).getChildByIndex(2).isVisible());
			// The panel shows banked plus the running turn, so this difference is the turn's
			// points.
			int turn = score() - banked;
			if (!lowSeen && turn < 300) {
				// Tapping cash below 300 opens the warning dialog, which OK closes.
				tapIn(part(SingleScore.class), 0);
				View low = ShadowDialog.getLatestDialog().getWindow().getDecorView();
				assertTrue(shows(low, "You need at least 300 points to cash your score."));
				Screens.tap(low, "OK");
				lowSeen = true;
			}
			if (cashAt > 0 && turn >= cashAt) {
				// Panel child 1 is x2, so a 200-point turn cashed with it adds 400.
				tapIn(x2 ? pdPanel() : part(SingleScore.class), x2 ? 1 : 0);
				banked += x2 ? 2 * turn : turn;
				inRow = 0;
				assertEquals(banked, score());
				return;
			}
			// A turn not yet cashed rolls again.
			roll();
		}
	}
}

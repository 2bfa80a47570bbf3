/*
 * Each test starts a FoxServer and a GameApiServer on port 0, tells the API server the FoxServer's
 * address and port, and sets the farkle.server system property to the API's URL; tearDown stops
 * both. The app-side tests build the menu, lobby, game and game-over activities from the intents
 * each one starts. Player objects are separate SmartFox clients that record every event they
 * receive and search them with got(). play() does every wait by advancing the main looper's clock
 * and real time together. Dice outcomes are set by queuing values on fox.nextDice before the rolls
 * that draw them.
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
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.PrivateMessageRequest;
import standin.FoxServer;
import standin.GameApiServer;
import viral.farkle.farklemobile.components.game.SingleScore;
import viral.farkle.farklemobile.managers.FoxManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.utils.ScoreFormatter;

/**
 * Jobs 17-21, the duels: the app (logged in as the seeded Lucky Lena, id 1) against a second
 * player, Dice Dan (id 2), a client of the SmartFox stand-in driven by the test; then the turn
 * rules of the multiplayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MultiplayerTest {
	/**
	 * No one, no five, no three alike and no straight, so a throw of these scores nothing.
	 */
	private static final Integer[] FARKLE = { 2, 2, 3, 3, 4, 6 };
	private FoxServer fox;
	private GameApiServer api;

	@Before
	public void setUp() throws Exception {
		TestApp.freshApp();
		fox = new FoxServer(0);
		fox.start();
		api = new GameApiServer(0);
		// The address is given before start, so the API can hand it out from the first request.
		api.setFoxServer("127.0.0.1", fox.getPort());
		api.start();
		System.setProperty("farkle.server", "http://127.0.0.1:" + api.getPort() + "/");
	}

	@After
	public void tearDown() {
		fox.stop();
		api.stop();
	}

	/** Runs the app, its clock too (the engine's updates and delays), until the condition holds. */
	private static void play(String what, BooleanSupplier condition) {
		// A twenty-second real-time limit for each wait.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Advancing the looper by 50 ms runs posted and delayed tasks, including the game
			// engine's updates, and moves SystemClock forward. The sleep gives network threads
			// real time to work.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interruption fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** The logged-in player opens DUEL on the main menu; the lobby connects and logs in. */
	private MultiGameLobby lobby() {
		TestApp.savedLogin(api.getAccount("lena@farkle.example"));
		FarkleMobile menu = Robolectric.buildActivity(FarkleMobile.class).setup().get();
		// DUEL is pressed only after the account data has loaded into StateManager.
		play("the payload", () -> StateManager.getInstance().isInitialized());
		menu.findViewById(R.id.DuelButton).performClick();
		// The lobby is built from the intent the menu started, so it gets the same extras the app
		// would pass.
		final MultiGameLobby lobby = Robolectric.buildActivity(MultiGameLobby.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		play("the lobby", () -> lobby.findViewById(R.id.LobbyLinearLayout).getVisibility() == View.VISIBLE);
		return lobby;
	}

	/** PLAY in the lobby: the game screen opens on its tables dialog, the own table listed. */
	private MultiGame tables(MultiGameLobby lobby) {
		lobby.findViewById(R.id.PlayGame).performClick();
		MultiGame game = Robolectric.buildActivity(MultiGame.class, shadowOf(lobby).getNextStartedActivity()).setup().get();
		// A single row means the dialog lists only the app's own table.
		play("the own table", () -> rows().size() == 1);
		return game;
	}

	/** The rows of the tables dialog, as its grid's adapter gives them. */
	private static List<View> rows() {
		List<View> rows = new ArrayList<View>();
		// An empty list also stands for a hidden dialog, which is how the tables dialog is seen to
		// close.
		if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) return rows;
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.tables_gv);
		// getView with a null convertView builds a fresh view for each row, separate from the
		// views the grid shows.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) rows.add(grid.getAdapter().getView(i, null, grid));
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Dan, sitting at his table in the room of the app's stake, is joined from the tables dialog. */
	private Player joinDan(Player dan, String room) {
		dan.sfs.send(new JoinRoomRequest(room));
		// Dan sits in the room named by the caller, and a second row then appears in the app's
		// dialog.
		dan.sit("1|1");
		play("Dan's table", () -> rows().size() == 2);
		View row = rows().get(1);
		assertEquals("Dice Dan", text(row, R.id.name_tv));
		assertEquals("JOIN", text(row, R.id.table_btn));
		row.findViewById(R.id.table_btn).performClick();
		// The app's JOIN click starts a game, and Dan receives its first INIT_TURN.
		dan.got("INIT_TURN", 1);
		return dan;
	}

	private static SFSObject keep(Integer... slots) {
		SFSObject o = SFSObject.newInstance();
		// keepDice lists the slot positions, from 0 to 5, that the player keeps.
		o.putIntArray("keepDice", Arrays.asList(slots));
		return o;
	}

	private static Intent started(final Activity a) {
		final Intent[] next = new Intent[1];
		// The assignment inside the condition stores the intent while checking it.
		play("the next screen", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void lobbyStakesPowersAndIdling() {
		// 300 chips cap how high the lobby lets the stake go.
		api.getAccount("lena@farkle.example").chips = 300;
		MultiGameLobby lobby = lobby();
		TextView room = (TextView) lobby.findViewById(R.id.RoomTextView);
		assertEquals("~FREE ROOM~", room.getText().toString());
		// At the lowest stake, the free room, there is nothing to go down to.
		assertFalse(lobby.findViewById(R.id.MinusButton).isEnabled());
		lobby.findViewById(R.id.PlusButton).performClick();
		lobby.findViewById(R.id.PlusButton).performClick();
		// Two steps up reach a stake of 200.
		assertEquals("~" + ScoreFormatter.format(200) + " chips~", room.getText().toString());
		assertTrue(lobby.findViewById(R.id.PlayGame).isEnabled());
		lobby.findViewById(R.id.PlusButton).performClick();
		lobby.findViewById(R.id.PlusButton).performClick();
		assertFalse("1000 is more than her 300 chips", lobby.findViewById(R.id.PlayGame).isEnabled());
		assertFalse(lobby.findViewById(R.id.PlusButton).isEnabled());
		// Two steps back bring the stake to 200, which she can afford.
		lobby.findViewById(R.id.MinusButton).performClick();
		lobby.findViewById(R.id.MinusButton).performClick();

		View toggle = lobby.findViewById(R.id.PowerToggle);
		// A press and release at the toggle's right edge turn powers off, both in FoxManager and
		// in the "powers" preference.
		toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, toggle.getWidth() - 1, 1, 0));
		toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toggle.getWidth() - 1, 1, 0));
		assertFalse(FoxManager.getInstance().isPowers());
		assertFalse(lobby.getSharedPreferences("prefs", 0).getBoolean("powers", true));

		lobby.findViewById(R.id.PlayGame).performClick();
		Intent play = shadowOf(lobby).getNextStartedActivity();
		assertEquals(MultiGame.class.getName(), play.getComponent().getClassName());
		// The stake travels to the game screen as the "chips" extra.
		assertEquals(200, play.getIntExtra("chips", -1));

		// Losing the server connection ends the lobby with the idling toast.
		fox.stop();
		play("the idling toast", () -> lobby.isFinishing());
		assertEquals("You have been disconnected due to idling", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tablesSitStandAndJoin() {
		MultiGame game = tables(lobby());
		View own = rows().get(0);
		assertEquals("Lucky Lena", text(own, R.id.name_tv));
		assertEquals("SIT", text(own, R.id.table_btn));

		Player dan = new Player("2", "Dice Dan");
		// Dan enters Lobby0 so he can read the sitting variable the app's user sets.
		dan.sfs.send(new JoinRoomRequest("Lobby0"));
		own.findViewById(R.id.table_btn).performClick();
		assertEquals("STAND", text(rows().get(0), R.id.table_btn));
		// The app logs in as user "1", and "1|1" is the sitting value it sets when seated.
		play("Lena seated for Dan", () -> "1|1".equals(dan.sitting("1")));

		// While sitting, another table's JOIN is hidden; the grid may hand that row's view to the own table.
		Player carl = new Player("3", "Carl");
		carl.sfs.send(new JoinRoomRequest("Lobby0"));
		carl.sit("1|1");
		play("Carl's table", () -> rows().size() == 2);
		View recycled = rows().get(1);
		assertEquals(View.INVISIBLE, recycled.findViewById(R.id.table_btn).getVisibility());
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.tables_gv);
		// Passing the recycled view back for position 0 must show the button again, so the adapter
		// resets its visibility on reuse.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, recycled, grid).findViewById(R.id.table_btn).getVisibility());
		// Once Carl stands, his table leaves the list.
		carl.send("lobby.stand", null);
		play("Carl standing", () -> rows().size() == 1);
		rows().get(0).findViewById(R.id.table_btn).performClick();
		// Standing sets the app user's sitting variable to "NA".
		play("Lena standing for Dan", () -> "NA".equals(dan.sitting("1")));

		joinDan(dan, "Lobby0");
		dan.got("INIT_GAME", 1);
		assertEquals("1", dan.opponent().getName());
		play("the tables dialog closed", () -> rows().isEmpty());
		assertFalse(game.isFinishing());
	}

	@Test
	public void duelToTheScore() {
		final MultiGame game = tables(lobby());
		// Two farkles are queued: one for Dan's roll and one for the app's.
		fox.nextDice.addAll(Arrays.asList(FARKLE));
		fox.nextDice.addAll(Arrays.asList(FARKLE));
		Player dan = joinDan(new Player("2", "Dice Dan"), "Lobby0");
		// Dan farkles and, once the app has shown his throw, cashes nothing; then the app's turn:
		// a tap on the shaker rolls, the app farkles and cashes.
		dan.send("game.roll", keep());
		// play advances SystemClock, so this waits three seconds of the app's time.
		final long shown = SystemClock.uptimeMillis() + 3000;
		play("Dan's throw shown", () -> SystemClock.uptimeMillis() > shown);
		dan.send("game.cash", keep());
		// The second INIT_TURN goes to user "1", the app.
		assertEquals("1", dan.got("INIT_TURN", 2).getUtfString("user"));
		// A player taps the shaker again while the app has not yet turned it to him.
		final long[] tapped = { 0 };
		// The shaker is tapped again at most once a second of app time, until Dan has received a
		// second ROLL.
		play("the app's roll", () -> {
			if (SystemClock.uptimeMillis() > tapped[0] + 1000) {
				tapShaker(game);
				tapped[0] = SystemClock.uptimeMillis();
			}
			return dan.events.stream().filter(e -> "ROLL".equals(e.getArguments().get("cmd"))).count() >= 2;
		});
		assertEquals("1", dan.got("ROLL", 2).getUtfString("user"));
		// The app also tells Dan about its roll by the private message "::roll".
		dan.gotMessage("::roll");
		SFSObject cash = dan.got("CASH", 2);
		assertEquals("1", cash.getUtfString("user"));
		// A farkle cashes for 0.
		assertEquals(0, (int) cash.getInt("roundScore"));

		// Dan keeps six ones three times over: the app shows his keeps, then his 12,000 ends the game.
		dan.got("INIT_TURN", 3);
		// Eighteen ones are enough for three throws of six ones.
		for (int i = 0; i < 18; i++) fox.nextDice.add(1);
		dan.send("game.roll", keep());
		dan.got("ROLL", 3);
		for (int pos = 0; pos < 6; pos++) {
			SFSObject o = SFSObject.newInstance();
			o.putInt("pos", pos);
			o.putBool("up", false);
			// Each "::keep" message, with up false for slots 0 to 5, makes the app show Dan's kept
			// dice.
			dan.sfs.send(new PrivateMessageRequest("::keep", dan.opponent().getId(), o));
		}
		// Six ones are worth 4000, so the panel reaches 4000 once all six keeps are shown.
		play("Dan's keeps shown", () -> opponentPanel(game).getScore() == 4000);
		dan.send("game.roll", keep(0, 1, 2, 3, 4, 5));
		dan.send("game.roll", keep(0, 1, 2, 3, 4, 5));
		// Three throws of six ones make 3 × 4000 = 12,000, which ends the game by score.
		dan.send("game.cash", keep(0, 1, 2, 3, 4, 5));
		assertEquals("END_SCORE", dan.got("GAME_END", 1).getUtfString("type"));

		Intent over = started(game);
		assertEquals(MultiGameOver.class.getName(), over.getComponent().getClassName());
		assertEquals("Dice Dan", over.getStringExtra("opponentName"));
		assertEquals(12000, over.getIntExtra("opponentScore", -1));
		// The app cashed only its farkle, so its score is 0.
		assertEquals(0, over.getIntExtra("myScore", -1));
		assertFalse(over.getBooleanExtra("iWon", true));
	}

	/** A tap at the bottom right corner of the shaker (800-176, 480-16 on the 800x480 camera). */
	private static void tapShaker(MultiGame game) {
		View view = ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// Scales the 800x480 camera point to the view's size; for example, a 1600x960 view gets
		// 1244 and 924.
		float x = 622f * view.getWidth() / 800, y = 462f * view.getHeight() / 480;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static SingleScore opponentPanel(MultiGame game) {
		// The opponent's panel is the SingleScore in the right half of the 800-wide scene.
		for (int i = 0; i < game.getEngine().getScene().getChildCount(); i++) {
			Object child = game.getEngine().getScene().getChildByIndex(i);
			if (child instanceof SingleScore && ((SingleScore) child).getX() > 400) return (SingleScore) child;
		}
		return null;
	}

	@Test
	@Config(shadows = SingleGameTest.Host.class)
	public void opponentLeavesAndTheWinReported() throws Exception {
		MultiGameLobby lobby = lobby();
		// One step up sets a stake of 100, which the chip checks below expect; the room matching
		// that stake is Lobby12.
		lobby.findViewById(R.id.PlusButton).performClick();
		MultiGame game = tables(lobby);
		Player dan = joinDan(new Player("2", "Dice Dan"), "Lobby12");
		final GameApiServer.Account lena = api.getAccount("lena@farkle.example");
		// The server takes the stake when the match starts, which leaves 9,900 chips.
		play("the match started on the game API (MpStart)", () -> lena.chips == 10000 - 100);
		// Dan's disconnect makes the app the winner and opens the game-over screen.
		dan.sfs.disconnect();

		Intent over = started(game);
		assertTrue(over.getBooleanExtra("iWon", false));
		assertEquals("Dice Dan", over.getStringExtra("opponentName"));
		ActivityController<MultiGameOver> shown = Robolectric.buildActivity(MultiGameOver.class, over).setup();
		final MultiGameOver result = shown.get();
		play("the win reported (MpEnd2)", () -> lena.wonPoints == 100);
		assertEquals(10000 + 100, lena.chips);
		// The 100-chip stake goes to the app's account and is counted as lost for Dan.
		assertEquals(100, api.getAccount("dan@farkle.example").lostPoints);
		assertFalse(result.isFinishing());

		// The same game reported again is refused: the save error offers RETRY (refused again) and CANCEL.
		final Dialog before = ShadowDialog.getLatestDialog();
		// A second game-over screen with the same intent reports the game again, and the server
		// refuses it.
		Robolectric.buildActivity(MultiGameOver.class, over).setup();
		play("the save error", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		final Dialog error = ShadowDialog.getLatestDialog();
		Screens.tap(error.getWindow().getDecorView(), "RETRY");
		play("the save error again", () -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog().isShowing());
		Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "CANCEL");
		// CANCEL closes the error dialog without another report.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		View view = result.findViewById(R.id.MultiGameOverView);
		SingleGameTest.surfaceUp(view);
		SingleGameTest.closes(shown, view);
	}

	@Test
	public void gameTypeButtonsAndBackDisconnects() throws InterruptedException {
		MultiGameLobby lobby = lobby();
		MultiGameType type = Robolectric.buildActivity(MultiGameType.class).setup().get();
		// Each button sets whether powers are on and starts MultiGame; random play starts with
		// mode 0.
		type.onRandomWithoutPD(null);
		assertFalse(FoxManager.getInstance().isPowers());
		assertEquals(MultiGame.class.getName(), shadowOf(type).getNextStartedActivity().getComponent().getClassName());
		type.onRandom(null);
		assertTrue(FoxManager.getInstance().isPowers());
		assertEquals(0, shadowOf(type).getNextStartedActivity().getIntExtra("mode", -1));

		// With the lobby as the listener, the back key both finishes it and disconnects.
		FoxManager.getInstance().setListener(lobby);
		lobby.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(lobby.isFinishing());
		assertFalse(FoxManager.getInstance().isConnected());
		// The sleep and idle give any pending idling toast the chance to appear before checking
		// that none did.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull("no idling toast after back", ShadowToast.getTextOfLatestToast());
		FoxManager.getInstance().setGameListener(null); // a game screen letting go once the connection is lost
	}

	// ---- the multiplayer stand-in's own rules, between two plain clients ----

	@Test
	public void keptDiceStayKeptAndCashScoresByTheRules() {
		// Two plain clients play each other directly, with no app involved.
		Player a = new Player("a", "A"), b = new Player("b", "B");
		a.sfs.send(new JoinRoomRequest("Lobby11"));
		b.sfs.send(new JoinRoomRequest("Lobby11"));
		a.sit("1|1");
		play("a seated", () -> "1|1".equals(b.sitting("a")));
		SFSObject target = SFSObject.newInstance();
		target.putUtfString("targetId", "nobody");
		b.send("lobby.createGame", target);
		// A createGame aimed at a user who is not seated fails.
		b.got("GAME_CREATE_FAILED", 1);
		target.putUtfString("targetId", "a");
		b.send("lobby.createGame", target);
		// The seated player, a, takes the first turn.
		assertEquals("a", b.got("INIT_TURN", 1).getUtfString("user"));

		// a's first throw is 1,1,1,5,2,3. Keeping slots 0 to 3 rerolls two dice, which draw 5 and
		// 4. Cashing with slot 4 kept adds that 5: 1000 + 50 + 50 = 1100.
		fox.nextDice.addAll(Arrays.asList(1, 1, 1, 5, 2, 3, 5, 4, 1, 5, 2, 2, 3, 3, 4, 6));
		a.send("game.roll", keep());
		a.send("game.roll", keep(0, 1, 2, 3));
		SFSObject roll = b.got("ROLL", 2);
		assertEquals(Arrays.asList(1, 1, 1, 5, 5, 4), new ArrayList<Integer>(roll.getIntArray("diceValues")));
		assertEquals(Arrays.asList(1, 1, 1, 1, 0, 0), new ArrayList<Integer>(roll.getIntArray("diceStates")));
		a.send("game.cash", keep(4));
		SFSObject cash = b.got("CASH", 1);
		assertEquals(1050 + 50, (int) cash.getInt("roundScore"));
		assertEquals("b", b.got("INIT_TURN", 2).getUtfString("user"));

		// b: four kept, then the last two make six, so all six come back; a farkle then scores 0.
		b.send("game.roll", keep());
		b.send("game.roll", keep(0, 1, 2, 3));
		b.send("game.roll", keep(4, 5));
		// The room sends every ROLL to both players, so a's fifth is b's third, and it shows all
		// six dice free again.
		assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0), new ArrayList<Integer>(a.got("ROLL", 5).getIntArray("diceStates")));
		b.send("game.cash", keep());
		assertEquals(0, (int) a.got("CASH", 2).getInt("roundScore"));
		// A farkle cashes for 0 in both the round and the total.
		assertEquals(0, (int) a.got("CASH", 2).getInt("totalScore"));
	}

	@Test
	public void powerDice() {
		// a was seated and plays first; b joined.
		Player b = duel(new Player("a", "A")), a = b.opponentPlayer;
		fox.nextDice.addAll(Arrays.asList(2, 2, 3, 3, 4, 6, 1, 5, 2, 2, 3, 4, 1, 1, 1, 1, 1, 1));
		a.send("game.roll", keep());
		a.send("game.pdUnfarkle", null);
		assertEquals("a", b.got("PD_UNFARKLE", 1).getUtfString("user"));
		a.send("game.roll", keep());
		a.send("game.pdNewSix", keep(0, 1));
		b.got("PD_NEWSIX", 1);
		a.send("game.roll", keep());
		assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0), new ArrayList<Integer>(b.got("ROLL", 3).getIntArray("diceStates")));
		a.send("game.pdDouble", keep(0, 1, 2, 3, 4, 5));
		SFSObject dbl = b.got("PD_DOUBLE", 1);
		// The doubled round is 150 for the one and five kept with pdNewSix plus 4000 for six ones:
		// 2 × 4150 = 8300, which the cash then makes the total.
		assertEquals(2 * (150 + 4000), (int) dbl.getInt("roundScore"));
		assertEquals(8300, (int) b.got("CASH", 1).getInt("totalScore"));
		assertEquals("b", b.got("INIT_TURN", 2).getUtfString("user"));
	}

	/** A game of a (seated, plays first) and b (joins); returns b. */
	private Player duel(Player a) {
		Player b = new Player("b", "B");
		a.sfs.send(new JoinRoomRequest("Lobby11"));
		b.sfs.send(new JoinRoomRequest("Lobby11"));
		a.sit("1|1");
		play("a seated", () -> "1|1".equals(b.sitting("a")));
		SFSObject target = SFSObject.newInstance();
		target.putUtfString("targetId", "a");
		b.send("lobby.createGame", target);
		a.got("INIT_TURN", 1);
		// Only b is given its opponent; callers reach a through it.
		b.opponentPlayer = a;
		return b;
	}

	/** A second player: a client of the SmartFox stand-in, logged in to the zone, driven by the test. */
	class Player implements IEventListener {
		final SmartFox sfs = new SmartFox(false);
		/**
		 * Events may be added while got() iterates; a copy-on-write list lets both happen without
		 * a ConcurrentModificationException.
		 */
		final List<BaseEvent> events = new CopyOnWriteArrayList<BaseEvent>();
		private final String name, fullName;
		Player opponentPlayer;

		Player(String name, String fullName) {
			this.name = name;
			this.fullName = fullName;
			for (String type : new String[] { "connection", "login", "userVariablesUpdate", "extensionResponse", "privateMessage" })
				sfs.addEventListener(type, this);
			sfs.connect("127.0.0.1", fox.getPort());
			// The constructor returns only once the zone login has given this client its own user.
			play(name + " logged in", () -> sfs.getMySelf() != null);
		}

		@Override
		public void dispatch(BaseEvent e) {
			if (e.getType().equals("connection")) {
				// On connection, the client logs in to the FarkleMobile zone with its full name, 3
				// power dice, 10000 chips and an empty photo.
				SFSObject p = SFSObject.newInstance();
				p.putUtfString("fullName", fullName);
				p.putInt("pd", 3);
				p.putLong("chips", 10000);
				p.putUtfString("photo", "");
				sfs.send(new LoginRequest(name, "", "FarkleMobile", p));
			}
			// Every event is kept, including connection and login, for got() and gotMessage() to
			// search.
			events.add(e);
		}

		void send(String cmd, SFSObject params) {
			sfs.send(new ExtensionRequest(cmd, params));
		}

		void sit(String sitting) {
			SFSObject o = SFSObject.newInstance();
			o.putUtfString("sitting", sitting);
			send("lobby.sit", o);
		}

		String sitting(String userName) {
			// The result is null until the client has joined a room.
			if (sfs.getLastJoinedRoom() == null) return null;
			for (User u : sfs.getLastJoinedRoom().getUserList())
				if (u.getName().equals(userName)) return u.getVariable("sitting").getStringValue();
			return null;
		}

		User opponent() {
			// The first player in the room who is not this client.
			for (User u : sfs.getLastJoinedRoom().getPlayerList())
				if (!u.isItMe()) return u;
			return null;
		}

		/** TestApp for the n-th extension response cmd and gives its params. */
		SFSObject got(final String cmd, final int n) {
			// Each poll recounts from the start, because events keep growing; n counts from 1.
			final List<SFSObject> found = new ArrayList<SFSObject>();
			play(name + " getting " + cmd + " #" + n, () -> {
				found.clear();
				for (BaseEvent e : events)
					if (cmd.equals(e.getArguments().get("cmd"))) found.add((SFSObject) e.getArguments().get("params"));
				return found.size() >= n;
			});
			return found.get(n - 1);
		}

		/** TestApp for a private message to this player. */
		void gotMessage(final String message) {
			// Matches the "message" argument of privateMessage events.
			play(name + " getting " + message, () -> events.stream().anyMatch(e -> message.equals(e.getArguments().get("message"))));
		}
	}
}

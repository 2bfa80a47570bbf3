/*
 * Runs one online two-player Farkle match on AndEngine, from picking a table to handing off to the
 * game-over screen. onCreate shows a tables dialog and joins a room. The engine lifecycle then
 * loads fonts, sounds and the texture pack and builds the scene. From then on, FoxManager
 * callbacks such as onInitTurn, onRollResult, onCashResult, the remote keep and remove events and
 * the power-dice events drive shared turn state: keep, inDock, throwScore, roundScore and both
 * totals. Local touches reach the shaker, dock, throw and power-dice components, whose callbacks
 * (onKeepDice, onShakerRoll, onCash) update that state and report to the server.
 */
package viral.farkle.farklemobile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.util.FPSLogger;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.IGameInterface;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.texturepack.TexturePack;
import org.andengine.util.texturepack.TexturePackLoader;
import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;
import org.andengine.util.texturepack.exception.TexturePackParseException;

import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.UserVariable;

import viral.farkle.farklemobile.adapters.LobbyTablesArrayAdapter;
import viral.farkle.farklemobile.components.CenteredText;
import viral.farkle.farklemobile.components.FarkleBaseGameActivity;
import viral.farkle.farklemobile.components.IConnectionListener;
import viral.farkle.farklemobile.components.IDataReceiver;
import viral.farkle.farklemobile.components.StyledFont;
import viral.farkle.farklemobile.components.StyledFontFactory;
import viral.farkle.farklemobile.components.game.Dock;
import viral.farkle.farklemobile.components.game.FarkleText;
import viral.farkle.farklemobile.components.game.Glitters;
import viral.farkle.farklemobile.components.game.IGameListener;
import viral.farkle.farklemobile.components.game.IMultiGameListener;
import viral.farkle.farklemobile.components.game.PowerDice;
import viral.farkle.farklemobile.components.game.Shaker;
import viral.farkle.farklemobile.components.game.SingleScore;
import viral.farkle.farklemobile.components.game.Texts;
import viral.farkle.farklemobile.components.game.Throw;
import viral.farkle.farklemobile.managers.DataManager;
import viral.farkle.farklemobile.managers.FoxManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.sheets.game;
import viral.farkle.farklemobile.utils.Animations;
import viral.farkle.farklemobile.utils.Dialogs;
import viral.farkle.farklemobile.utils.FarkleUtils;
import viral.farkle.farklemobile.utils.ScoreFormatter;
import viral.farkle.farklemobile.utils.ScoreResult;

public class MultiGame extends FarkleBaseGameActivity implements IGameListener, IMultiGameListener, IConnectionListener, IOnSceneTouchListener, IUpdateHandler {

	/**
	 * Game states. This class only ever assigns STATE_GAME, STATE_GAME_OVER, STATE_OPPONENT_LEFT
	 * and STATE_I_LEFT; the state decides whether touches are handled and which game-over text is
	 * shown.
	 */
	public static final int STATE_FRIEND_JOIN = 1;
	public static final int STATE_FRIEND_GAME = 2;
	public static final int STATE_RANDOM = 3;
	public static final int STATE_FRIEND_WAITING = 4;
	public static final int STATE_GAME = 5;
	public static final int STATE_OPPONENT_LEFT = 6;
	public static final int STATE_I_LEFT = 7;
	public static final int STATE_GAME_OVER = 8;
	
	/**
	 * Possible values of the "mode" intent extra stored in onCreate.
	 */
	public static final int MODE_RANDOM = 0;
	public static final int MODE_FRIEND = 1;
	
	private TiledTextureRegion dockDieTR;
	private TiledTextureRegion dockScoresTR;
	private TiledTextureRegion throwDieTR;
	
	private TextureRegion shakerTR;
	private TextureRegion shakerBorderTR;
	private TextureRegion shakerFreeRollTR;
	private TextureRegion gameBackgroundTR;
	private TextureRegion farkleTR;
	/**
	 * lastThrow holds the faces of only the dice thrown this roll, indexed by throw position;
	 * diceStates holds one flag per slot for all six dice as sent by the server, where 0 means the
	 * die was thrown.
	 */
	private ArrayList<Integer> lastThrow;
	private ArrayList<Integer> diceStates;
	/**
	 * Backing list of the tables adapter; onTablesUpdate refills this same instance so the adapter
	 * keeps seeing it.
	 */
	private ArrayList<User> tables = new ArrayList<User>();
	
	private TiledTextureRegion glittersTR;
	
	private TexturePack texturePack;
	private TexturePackTextureRegionLibrary tpl;
	
	/**
	 * Running total of 45 ms animation frames since the scene started.
	 */
	private float frame = 0;
	
	private Shaker shaker;
	private Dock dock;
	private Throw throwDie;
	private FarkleText farkleText;
	private Glitters glitters;
	private Texts texts;
	private PowerDice powerDice;
	
	private StyledFont font;
	private Font fontSimple;
	
	private SingleScore myScorePanel;
	private SingleScore opponentScorePanel;
	/**
	 * Points at myScorePanel or opponentScorePanel, whichever side's turn it is; onInitTurn
	 * switches it, and powerDice is switched the same way.
	 */
	private SingleScore scorePanel;
	
	private FoxManager fm;
	
	/**
	 * Set in each onInitTurn. firstTurn stays true until the first onInitTurn finishes, which is
	 * when the game record and the opponent get set up.
	 */
	private boolean myTurn;
	private boolean firstTurn = true;
	
	//PLAY
	private int throwScore = 0;
	/**
	 * roundScore holds points banked this turn by earlier free rolls or six-plus; throwScore is
	 * the dock's score for dice kept from the current throw; the turn total is their sum.
	 */
	private int roundScore = 0;
	/**
	 * Dice of the current six already held before this throw; when inDock plus keep.size() reaches
	 * 6, all dice are held and a free roll may follow.
	 */
	private int inDock = 0;
	private int myScore = 0;
	private int opponentScore = 0;
	/**
	 * round counts every turn of both players; myRound counts only my turns and sizes the
	 * power-dice panel.
	 */
	private int round = 0;
	private int myRound = 0;
	
	/**
	 * Maps throw position to die value for dice kept from the current throw. It stays null until
	 * the first onInitTurn, which is why the touch handler checks it.
	 */
	private HashMap<Integer, Integer> keep;
	
	private Sound shakerOneSound;
	private Sound shakerSound;
	private Sound newGameSound;
	private Sound rollSound;
	private Sound freeRollSound;
	private Sound diceDockDownSound;
	private Sound diceDockUpSound;
	private Sound farkleSound;
	private Sound cashSound;
	private Sound powerSound;
	private Sound straightSound;
	private Sound threePairSound;
	private Sound threeSameSound;
	private Sound threeSameX2Sound;
	private Sound threeSameX3Sound;
	private Sound threeSameX4Sound;
	private Sound timerSound;
	
	/**
	 * Starts at -1, which matches no state, so touches are ignored until onMultiGameReady sets
	 * STATE_GAME.
	 */
	private int gameState = -1;
	private Dialog dialog;
	private int mode;
	private int chips;
	private boolean powers;
	/**
	 * Guards initTables so the tables dialog is built at most once.
	 */
	private boolean dialogShown = false;
	private LobbyTablesArrayAdapter adapter;
	private String opponentId;
	private String opponentName;
	private PowerDice opponentPowerDice;
	private PowerDice myPowerDice;
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Precondition: the starting intent carries "mode" and "chips" extras; getExtras() is
		// dereferenced directly.
		mode = getIntent().getExtras().getInt("mode");
		chips = getIntent().getExtras().getInt("chips");
		powers = FoxManager.getInstance().isPowers();
		FoxManager.getInstance().setTablesContext(this);
		adapter = new LobbyTablesArrayAdapter(MultiGame.this, 0, 0, tables, FoxManager.getInstance().isPowers());
		// Shows the tables dialog and joins the room on the UI thread, in parallel with the engine
		// lifecycle.
		initTables();
	}
	
	@Override
	public EngineOptions onCreateEngineOptions() {
		// Fixed 800x480 landscape camera; the hard-coded coordinates elsewhere (overlay size,
		// centred text at 400,240, opponent panel at x 620) depend on it.
		EngineOptions eo = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(800f, 480f), new Camera(0, 0, 800, 480));
		eo.getAudioOptions().setNeedsSound(true);
		return eo;
	}

	@Override
	public void onCreateResources(IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {
		
		// The styled font serves the dock and power dice; fontSimple serves the score panels and
		// the game-over text.
		font = StyledFontFactory.createFromAsset(this.getFontManager(), this.getTextureManager(), this.getAssets(), "fonts/Plakata.ttf", 30, false);
		font.load();
		
		fontSimple = FontFactory.createFromAsset(this.getFontManager(), this.getTextureManager(), 256, 256, this.getAssets(), "fonts/Plakata.ttf", 26, true, Color.WHITE);
		fontSimple.load();
		
		// The base path must be set before any sound is created, because the names below are
		// relative to it.
		SoundFactory.setAssetBasePath("sfx/");
		SoundManager sm = getSoundManager();
		shakerOneSound = SoundFactory.createSoundFromAsset(sm, this, "shaker_one.mp3");
		shakerSound = SoundFactory.createSoundFromAsset(sm, this, "shaker.mp3");
		newGameSound = SoundFactory.createSoundFromAsset(sm, this, "new_game.mp3");
		rollSound = SoundFactory.createSoundFromAsset(sm, this, "roll.mp3");
		freeRollSound = SoundFactory.createSoundFromAsset(sm, this, "free_roll.mp3");
		diceDockDownSound = SoundFactory.createSoundFromAsset(sm, this, "dice_dock_down.mp3");
		diceDockUpSound = SoundFactory.createSoundFromAsset(sm, this, "dice_dock_up.mp3");
		farkleSound = SoundFactory.createSoundFromAsset(sm, this, "farkle.mp3");
		cashSound = SoundFactory.createSoundFromAsset(sm, this, "cash.mp3");
		powerSound = SoundFactory.createSoundFromAsset(sm, this, "power.wav");
		straightSound = SoundFactory.createSoundFromAsset(sm, this, "straight.mp3");
		threePairSound = SoundFactory.createSoundFromAsset(sm, this, "final_threepair.mp3");
		threeSameSound = SoundFactory.createSoundFromAsset(sm, this, "final_threesame.mp3");
		threeSameX2Sound = SoundFactory.createSoundFromAsset(sm, this, "final_threesame_x2.mp3");
		threeSameX3Sound = SoundFactory.createSoundFromAsset(sm, this, "final_threesame_x3.mp3");
		threeSameX4Sound = SoundFactory.createSoundFromAsset(sm, this, "final_threesame_x4.mp3");
		timerSound = SoundFactory.createSoundFromAsset(sm, this, "timer.wav");
		
		try {
			texturePack = new TexturePackLoader(this.getAssets(), this.getTextureManager()).loadFromAsset("game.xml", "gfx/");
			texturePack.loadTexture();
			tpl = texturePack.getTexturePackTextureRegionLibrary();
		} catch (TexturePackParseException e) {
			e.printStackTrace();
		}
		
		//LOAD TEXTURES
		gameBackgroundTR = tpl.get(game.GAME_BACKGROUND_ID);
		
		shakerTR = tpl.get(game.PANEL_HELP_ID);
		shakerTR = tpl.get(game.SHAKER_ID);
		shakerBorderTR = tpl.get(game.SHAKER_BORDER_ID);
		shakerFreeRollTR = tpl.get(game.FREE_ROLL_ID);
		
		// Sheet regions are cut into tile grids so the components can pick frames by index; for
		// example, the throw die uses a 9 by 6 grid.
		dockDieTR = Animations.createTiled(tpl.get(game.DOCK_DIE_ID), 6, 1);
		dockScoresTR = Animations.createTiled(tpl.get(game.SCORE_TILES_ID), 1, 6);
		throwDieTR = Animations.createTiled(tpl.get(game.THROW_DIE_ID), 9, 6);
		
		farkleTR = tpl.get(game.FARKLE_ID);
		
		glittersTR = Animations.createTiled(tpl.get(game.GLITTERS_ID), 5, 5);
		

		// Both panels are created here because loadTRs needs the texture library. They get their
		// fonts later: mine in onPopulateScene, the opponent's in initOpponent once the opponent
		// is known.
		myScorePanel = new SingleScore(0, true, this.getVertexBufferObjectManager());
		myScorePanel.loadTRs(tpl);
		
		opponentScorePanel = new SingleScore(620, false, this.getVertexBufferObjectManager());
		opponentScorePanel.setGameListener(this);
		opponentScorePanel.loadTRs(tpl);

		// My power-dice count comes from StateManager; the opponent's object is built in
		// initOpponent from the "pd" user variable.
		myPowerDice = new PowerDice(StateManager.getInstance().getPowerDice(), font, this.getVertexBufferObjectManager());
		myPowerDice.setGameListener(this);
		myPowerDice.loadBitmaps(tpl);
				
		// Registers this activity for game and connection callbacks, so server events can call
		// onInitTurn, onRollResult and the others from now on.
		fm = FoxManager.getInstance();
		fm.setGameListener(this);
		fm.setListener(this);
		powers = fm.isPowers();
		
		// Maps the app's mute setting onto the engine: volume 0 when muted, otherwise the current
		// master volume is kept.
		getSoundManager().setMasterVolume(viral.farkle.farklemobile.managers.SoundManager.getInstance().getMuted() ? 0 : getSoundManager().getMasterVolume());
		
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {
		Scene scene = new Scene();
		scene.setBackground(new SpriteBackground(new Sprite(0, 0, gameBackgroundTR, this.getVertexBufferObjectManager())));
		// Every touch on the scene goes to onSceneTouchEvent.
		scene.setOnSceneTouchListener(this);
		pOnCreateSceneCallback.onCreateSceneFinished(scene);
	}

	@Override
	public void onPopulateScene(Scene pScene, IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		
		// Children are drawn in attach order, so later components render above earlier ones:
		// glitters above the panels, and texts and farkleText above both.
		shaker = new Shaker(shakerTR, shakerBorderTR, shakerFreeRollTR, this.getVertexBufferObjectManager());
		shaker.setGameListener(this);
		pScene.attachChild(shaker);
		
		dock = new Dock(dockDieTR, dockScoresTR, font, this.getVertexBufferObjectManager());
		dock.setGameListener(this);
		pScene.attachChild(dock);
		
		throwDie = new Throw(throwDieTR, this.getVertexBufferObjectManager());
		throwDie.setGameListener(this);
		pScene.attachChild(throwDie);
		
		myScorePanel.setGameListener(this);
		myScorePanel.init(font, fontSimple);
		pScene.attachChild(myScorePanel);
		
		pScene.attachChild(opponentScorePanel);
		
		glitters = new Glitters(glittersTR, this.getVertexBufferObjectManager());
		glitters.setGameListener(this);
		pScene.attachChild(glitters);
		
		// The power-dice widgets join the scene only in power mode; the power-dice touch check in
		// onSceneTouchEvent is gated the same way.
		if (powers) myScorePanel.attachChild(myPowerDice.scorePanelHolder);

		texts = new Texts(font, this.getVertexBufferObjectManager());
		pScene.attachChild(texts);
		
		farkleText = new FarkleText(farkleTR, Shaker.shakerPosX, Shaker.shakerPosY, this.getVertexBufferObjectManager());
		farkleText.setGameListener(this);
		pScene.attachChild(farkleText);
				
		if (powers) pScene.attachChild(myPowerDice.pdPanelHolder);
		
		// Makes onUpdate run on every engine tick; FPSLogger only logs the frame rate.
		pScene.registerUpdateHandler(this);
		
		pScene.registerUpdateHandler(new FPSLogger());
		
		enableVibrator();
		
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		// Converts elapsed time to 45 ms frames, kept fractional; for example, 0.09 s gives
		// 1000*0.09/45 = 2 frames passed to each component.
		float frames = (1000 * pSecondsElapsed / 45);
		frame += frames;
		shaker.draw(frames);
		throwDie.draw(frames);
		myScorePanel.draw(frames, pSecondsElapsed);
		opponentScorePanel.draw(frames, pSecondsElapsed);
		farkleText.draw(frames);
	}

	@Override
	public void reset() {
		
	}
	
	@Override
	public void onButtonClick(int action) {
	}

	@Override
	public void onGameReady() {
		
	}

	@Override
	public void onShakerFinished() {
		// Shows my throw only if the server result has already arrived. onShakerRoll nulls
		// lastThrow, so when the shaker finishes first, onRollResult shows the throw instead.
		// Passing a clone keeps the Throw component from sharing lastThrow.
		if (myTurn && lastThrow != null) {
			throwDie.throwDie((ArrayList<Integer>) lastThrow.clone());
			dock.addDockItem();
			rollSound.play();
		}
	}

	@Override
	public void onKeepDice(int pos, int num) {
		keep.put(pos, num);
		ArrayList<Integer> values = new ArrayList<Integer>(keep.values());
		Collections.sort(values);
		dock.keepDie(values);
		fm.keep(pos, false);
		checkShaker();
		checkFreeRoll();
		updateScore(true);
		diceDockDownSound.play();
	}

	/**
	 * When updateFromDock is set, throwScore is re-read from the dock first. Example: myScore
	 * 1200, roundScore 300, throwScore 150 gives an item score of 450 and a panel total of 1650.
	 * On the opponent's turn, opponentScore is used instead.
	 */
	private void updateScore(Boolean updateFromDock) {
		if (updateFromDock) throwScore = dock.getScore();
		scorePanel.setItemScore(roundScore + throwScore);
		scorePanel.setScore((myTurn ? myScore : opponentScore) + roundScore + throwScore);
		powerDice.setScore(roundScore + throwScore);
	}
	
	private void checkFreeRoll() {
		ArrayList<Integer> keepValues = new ArrayList<Integer>(keep.values());
		ScoreResult sr = FarkleUtils.score(keepValues);
		// A free roll needs every one of the six dice held and the kept dice scoring; for example,
		// inDock 4 plus two kept 5s gives 6 held with a non-zero score.
		if ((inDock + keep.size() == 6) && sr.score != 0) {
			freeRollSound.play();
			shaker.showFreeRoll();
		} else {
			shaker.hideFreeRoll();
		}
	}
	
	private void checkShaker() { 
		ArrayList<Integer> keepValues = new ArrayList<Integer>(keep.values());
		ScoreResult sr = FarkleUtils.score(keepValues);
		// The shaker border appears only while the currently kept dice score something.
		if (sr.score == 0) {
			shaker.hideBorder();
		} else {
			shaker.showBorder();
		}
	}

	@Override
	public void onRemoveFromDock(int num) {
		// The dock reports a value, not a position, so the first kept entry with that value is
		// removed; with two kept 1s, only one leaves. The break right after keep.remove stops the
		// iterator from being advanced over the modified map.
		Iterator<Map.Entry<Integer, Integer>> it = keep.entrySet().iterator();
		int pos;
		while (it.hasNext()) {
			Map.Entry<Integer, Integer> pair = it.next();
			if (pair.getValue() == num) {
				pos = pair.getKey();
				keep.remove(pos);
				throwDie.deselect(pos);
				fm.keep(pos, true);
				break;
			}
		}
		// The free-roll badge is hidden first and then re-evaluated by checkFreeRoll after the
		// score is refreshed.
		diceDockUpSound.play();
		shaker.hideFreeRoll();
		checkShaker();
		updateScore(true);
		checkFreeRoll();
	}

	@Override
	public void onFarkleHidden() {
		// On my turn, a farkle is sent to the server as a cash with no kept positions;
		// onCashResult then applies the result.
		if (myTurn) {
			fm.cash(new ArrayList<Integer>());
		}
		powerDice.setMode(PowerDice.DISABLED_MODE);
		throwDie.clear();
		dock.clear();
	}

	@Override
	public void onThrowFinished() {
		// Runs when the throw animation ends; the current side's panel is activated and its timer
		// shown.
		scorePanel.activate();
		scorePanel.setTimerVisible(true);
		
		ScoreResult sr = FarkleUtils.score((ArrayList<Integer>) lastThrow.clone());
		if (sr.isFarkle) {
			powerDice.setMode(PowerDice.FARKLE_MODE);
			throwDie.disable();
			farkleSound.play();
			// On a farkle the dice are disabled and the farkle text appears for both players;
			// otherwise only the player whose turn it is sees the cash button.
			if (myTurn) farkleText.show(); else farkleText.show();
			scorePanel.hideCash();
		} else {
			powerDice.setMode(PowerDice.GAME_MODE);
			if (myTurn) scorePanel.showCash(); else scorePanel.hideCash();
		}
			
		// The value grows by 27 per own round and is capped at 10 rounds: myRound 3 gives 177, and
		// myRound 15 gives 366.
		powerDice.drawPanel(96 + Math.min(myRound, 10) * 27);
	}

	@Override
	public void onCash() {
		// Cashing requires at least 300 points this turn; for example, roundScore 0 with
		// throwScore 250 opens the low-score dialog instead. On success, the kept dice are sent as
		// slot positions.
		if (roundScore + throwScore >= 300) {
			powerDice.setMode(PowerDice.DISABLED_MODE);
			shaker.hideBorder();
			dock.clear();
			throwDie.clear();
			scorePanel.hideCash();
			cashSound.play();
			fm.cash(getKeepPos());
		} else {
			onLowScoreToCash();
		}
	}

	private ArrayList<Integer> getKeepPos() {
		// The keys of keep are throw positions. They are reversed from the map's iteration order
		// and then converted to slot positions among all six dice with toPos, which reads
		// diceStates.
		ArrayList<Integer> keepDie = new ArrayList<Integer>(keep.keySet());
		Collections.reverse(keepDie);

		for (int i = 0 ; i < keepDie.size() ; i++) {
			keepDie.set(i, toPos(keepDie.get(i)));
		}
		return keepDie;
	}

	// Maps an index among the thrown dice to its slot among all six dice
	private Integer toPos(Integer pos) {
		// Example: diceStates [1,0,0,1,0,0] and pos 2 (third thrown die): thrownCount reaches 3 at i=4,
		// with heldCount 2, so slot 4 is returned. If fewer than pos+1 dice were thrown, the result
		// falls back to slot 0.
		int thrownCount = 0;
		int heldCount = 0;
		for (int i = 0 ; i < 6 ; i++) {
			if (diceStates.get(i) == 0) thrownCount++;
			if (diceStates.get(i) != 0) heldCount++;
			if (thrownCount == pos+1) return pos+heldCount;
		}
		return 0;
	}

	@Override
	public void addGlitters(Point pos) {
		glitters.addGlitter(pos);
	}

	@Override
	public void addText(Point pos, String text) {
		texts.addText(pos, text);
	}

	@Override
	public void onPowerDice(int power) {
		// The server-side usePD call ignores every response; the local count in StateManager is
		// reduced straight away.
		powerSound.play();
		DataManager.getInstance().usePD(new IDataReceiver() {
			@Override
			public void onIOError(String action) {}
			
			@Override
			public void onDataReceived(String action, String data) {}
			
			@Override
			public void onDataError(String data, int code, String message, String action) {}
		});
		StateManager.getInstance().usePowerDice();
		switch (power) {
		case PowerDice.POWER_DOUBLE:
			// Double shows twice the turn total and ends the turn locally. Example: roundScore 300
			// and throwScore 200 give an item score of 1000 and a panel total of myScore plus
			// 1000.
			powerDice.usePowerDice(PowerDice.POWER_DOUBLE);
			throwDie.clear();
			dock.clear();
			scorePanel.setPowerDice(PowerDice.POWER_DOUBLE);
			scorePanel.setItemScore(2 * (throwScore + roundScore));
			scorePanel.setScore(myScore + 2 * (throwScore + roundScore));
			scorePanel.hideCash();
			shaker.hideBorder();
			fm.usePDDouble(getKeepPos());
			powerDice.setMode(PowerDice.DISABLED_MODE);
			break;
		case PowerDice.POWER_UNFARKLE:
			// Unfarkle cancels the farkle display and restores the border and cash button so the
			// turn can continue.
			powerDice.usePowerDice(PowerDice.POWER_UNFARKLE);
			fm.usePDUnfarkle();
			farkleText.disable();
			shaker.showBorder();
			scorePanel.showCash();
			scorePanel.setPowerDice(PowerDice.POWER_UNFARKLE);
			powerDice.setMode(PowerDice.GAME_MODE);
			break;
		case PowerDice.POWER_SIX_PLUS:
			// Six-plus banks throwScore into roundScore and clears keep and inDock, so the next
			// roll uses all six dice as a free roll.
			powerDice.usePowerDice(PowerDice.POWER_SIX_PLUS);
			fm.usePDNewSix(getKeepPos());
			roundScore += throwScore;
			throwScore = 0;
			shaker.showFreeRoll();
			shaker.showBorder();
			dock.clear();
			throwDie.clear();
			keep = new HashMap<Integer, Integer>();
			inDock = 0;
			scorePanel.setPowerDice(PowerDice.POWER_SIX_PLUS);
			break;
		}
	}

	@Override
	public void onShakerRoll() {
		if (myTurn) {
			// The sound is chosen before inDock changes. inDock then absorbs the kept dice so
			// clearIfFreeRoll can see a full set of six. lastThrow is nulled so onShakerFinished
			// waits for the new result.
			scorePanel.setTimerVisible(false);
			scorePanel.hideCash();
			playShakerSound();
			lastThrow = null;
			inDock += keep.size();
			powerDice.setMode(PowerDice.DISABLED_MODE);
			clearIfFreeRoll();
			shaker.hideFreeRoll();
			throwDie.clear();
			
			fm.rollShaker();
			
			// The kept positions are captured before keep.clear() below, because the server roll
			// is sent only after a 0.5 s delay.
			final ArrayList<Integer> keepPos = getKeepPos();
			shaker.registerEntityModifier(new DelayModifier(0.5f, new IEntityModifier.IEntityModifierListener() {
								
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					fm.roll(keepPos);
				}
			}));
			keep.clear();
		}
	}

	private void playShakerSound() {
		// With 4 or 5 dice held, shakerOneSound plays; with 0 to 3 held, or all 6 for a free roll,
		// shakerSound plays.
		if (inDock + keep.size() >= 4 && inDock + keep.size() != 6) {
			shakerOneSound.play();
		}  else {
			shakerSound.play();
		}
	}

	private void clearIfFreeRoll() {
		// When all six dice are held, the throw's points are banked into roundScore and a fresh
		// set of six begins.
		if (inDock == 6) {
			roundScore += throwScore;
			inDock = 0;
			throwDie.clear();
			dock.clear();
		}
	}

	@Override
	public void playSound(int sound) {
		// Maps SoundManager event codes to the loaded sounds; any other code plays nothing.
		if (sound == viral.farkle.farklemobile.managers.SoundManager.STRAIGHT) {
			straightSound.play();
		} else if (sound == viral.farkle.farklemobile.managers.SoundManager.THREEPAIR) {
			threePairSound.play();
		} else if (sound == viral.farkle.farklemobile.managers.SoundManager.THREESAME) {
			threeSameSound.play();
		} else if (sound == viral.farkle.farklemobile.managers.SoundManager.THREESAME_X2) {
			threeSameX2Sound.play();
		} else if (sound == viral.farkle.farklemobile.managers.SoundManager.THREESAME_X3) {
			threeSameX3Sound.play();
		} else if (sound == viral.farkle.farklemobile.managers.SoundManager.THREESAME_X4) {
			threeSameX4Sound.play();
		} else if (sound == viral.farkle.farklemobile.managers.SoundManager.TIMER) {
			timerSound.play();
		}
	}

	@Override
	public void onMultiGameReady() {
		// Runs on the UI thread because it dismisses the tables dialog; entering STATE_GAME
		// enables touch handling.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onCloseDialog(null);
				gameState = STATE_GAME;
			}
		});
	}

	@Override
	public void onRemoteKeep(Integer pos) {
		// The opponent kept the die at throw position pos; its value comes from lastThrow, so
		// onRollResult must have run for this throw.
		diceDockDownSound.play();
		keep.put(pos, lastThrow.get(pos));
		throwDie.remove(pos);
		ArrayList<Integer> values = new ArrayList<Integer>(keep.values());
		Collections.sort(values);
		dock.keepDie(values);
		updateScore(true);
		checkFreeRoll();
	}

	@Override
	public void onRemoteRemove(Integer pos) {
		diceDockUpSound.play();
		// The value is read from keep before the entry is removed; reversing these two steps would
		// pass null to the dock.
		dock.removeDie(keep.get(pos));
		throwDie.deselect(pos);
		keep.remove(pos);
		updateScore(true);
		checkFreeRoll();
	}

	@Override
	public void onGameEnd(final String winner, final String gameEndType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only "END_SCORE" is a normal finish with both totals. Any other end type is
				// shown as the opponent leaving and reports an opponent score of 0.
				boolean iWon = StateManager.getInstance().getId().equals(winner);
				if (gameEndType.equals("END_SCORE")) {
					gameState = STATE_GAME_OVER;
					MultiGame.this.onGameEnd(myScore, opponentScore, StateManager.getInstance().getName(), opponentName, opponentId, iWon, FoxManager.getInstance().getChips());
				} else {
					gameState = STATE_OPPONENT_LEFT;
					MultiGame.this.onGameEnd(myScore, 0, StateManager.getInstance().getName(), opponentName, opponentId, iWon, FoxManager.getInstance().getChips());
					farkleSound.play();
				}
			}
		});
	}
	
	@Override
	public void onRollResult(String userId, ArrayList<Integer> dice, ArrayList<Integer> states) {
		// Rebuilds throw state from the server. Example: states [1,0,0,1,0,0] and dice
		// [2,5,3,4,1,6] give lastThrow [5,3,1,6] and inDock 2.
		keep = new HashMap<Integer, Integer>();
		inDock = 0;
		diceStates = states;
		lastThrow = new ArrayList<Integer>();
		for (int i = 0 ; i < dice.size() ; i++) {
			if (diceStates.get(i) == 0) {
				lastThrow.add(dice.get(i));
			} else {
				inDock++;
			}
		}
		// On the opponent's turn the dice appear at once and any shaking is stopped. On my turn
		// they appear here only if the shaker has already finished; otherwise onShakerFinished
		// shows them.
		if (!myTurn) {
			throwDie.throwDie((ArrayList<Integer>) lastThrow.clone());
			dock.addDockItem();
			rollSound.play();
			if (shaker.isShaking()) {
				shakerSound.stop();
				shakerOneSound.stop();
				shaker.finishShaker();
			}
		} else {
			if (!shaker.isShaking()) {
				throwDie.throwDie((ArrayList<Integer>) lastThrow.clone());
				dock.addDockItem();
				rollSound.play();
			}
		}
	}

	@Override
	public void onCashResult(String userId, Integer roundScore, Integer totalScore) {
		scorePanel.setScore(totalScore);
		if (roundScore <= 0) scorePanel.setFarkle(true);
		scorePanel.setItemScore(roundScore);
		scorePanel.hideCash();
		shaker.hideFreeRoll();
		this.roundScore = 0;
		this.throwScore = 0;
		// My board was already cleared in onCash, so only the opponent's cash clears the dice
		// here.
		if (myTurn) {
			myScore = totalScore;
		} else {
			cashSound.play();
			opponentScore = totalScore;
			farkleText.hide();
			throwDie.clear();
			dock.clear();
		}
	}

	@Override
	public void onInitTurn(String userId) {
		// The first turn of the match also starts the game record and reads the opponent. The
		// timer moves from the previous side's panel to the current one, and all per-turn scores
		// and the keep map are reset.
		myTurn = userId.equals(StateManager.getInstance().getId());
		
		if (firstTurn) {
			startGame();
			initOpponent();
		}
		if (scorePanel != null) scorePanel.setTimerVisible(false);

		scorePanel = myTurn ? myScorePanel : opponentScorePanel;
		scorePanel.setTimerVisible(true);
		
		powerDice = myTurn ? myPowerDice : opponentPowerDice;
		powerDice.setMode(PowerDice.DISABLED_MODE);
		powerDice.setScore(0);
		
		throwScore = 0;
		roundScore = 0;
		inDock = 0;
		keep = new HashMap<Integer, Integer>();
		
		// My first turn shakes automatically after 1 s; on later turns the border is shown and the
		// player starts the roll.
		if (myTurn) {
			myRound++; 
			if (!firstTurn) {
				shaker.showBorder();
			} else {
				scorePanel.setTimerVisible(false);
				shaker.registerEntityModifier(new DelayModifier(1, new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						startAutoGame();
					}
				}));
			}
		}
	
		// round is checked before it is incremented, so addScore first runs on the third turn of
		// the match (round 0, then 1, then 2).
		if (round >= 2) scorePanel.addScore();
		round++;
		firstTurn = false;
	}
	
	/**
	 * Starts a shake without a touch; used for my opening turn.
	 */
	protected void startAutoGame() {
		shaker.shake();
	}

	/**
	 * Reads the opponent's "fullName", "pd" and user name from the server user, builds their power
	 * dice and fills the opponent panel.
	 */
	private void initOpponent() {
		newGameSound.play();
		User opponent = fm.getOpponent();
		opponent.getVariable("photo").getStringValue();
		
		opponentName = opponent.getVariable("fullName").getStringValue();
		opponentId = opponent.getName();
		
		int opponentPD = opponent.getVariable("pd").getIntValue();
		opponentPowerDice = new PowerDice(opponentPD, font, this.getVertexBufferObjectManager());
		opponentPowerDice.setGameListener(this);
		opponentPowerDice.loadBitmaps(tpl);
		
		opponentScorePanel.init(font, fontSimple);
		opponentScorePanel.setName(opponentName);
		if (powers) opponentScorePanel.attachChild(opponentPowerDice.scorePanelHolder);
		
		fm.opponentPoints(0, 0, 0);
	}

	@Override
	public void onRollShaker() {
		playShakerSound();
		inDock += keep.size();
		clearIfFreeRoll();
		throwDie.clear();
		keep = new HashMap<Integer, Integer>();
		shaker.hideFreeRoll();
		shaker.shake();
		scorePanel.setTimerVisible(false);
	}

	@Override
	public void onPDNewSix(String userId) {
		// My own six-plus is handled in onPowerDice; this mirrors it for the opponent, banking
		// their throw and resetting keep and inDock.
		if (!myTurn) {
			powerSound.play();
			roundScore += throwScore;
			throwDie.clear();
			dock.clear();
			keep = new HashMap<Integer, Integer>();
			inDock = 0;
			shaker.showFreeRoll();
			opponentPowerDice.usePowerDice(PowerDice.POWER_SIX_PLUS);
			scorePanel.setPowerDice(PowerDice.POWER_SIX_PLUS);
		}
	}

	@Override
	public void onPDDouble(String userId, Integer roundScore, Integer totalScore) {
		// Only the opponent's use is shown here; the score arrives through onCashResult.
		if (!myTurn) {
			powerSound.play();
			opponentPowerDice.usePowerDice(PowerDice.POWER_DOUBLE);
			scorePanel.setPowerDice(PowerDice.POWER_DOUBLE);
		}
	}

	@Override
	public void onPDUnfarkle(String userId) {
		// For the opponent's unfarkle, the farkle text is hidden and their power dice return to
		// game mode.
		if (!myTurn) {
			powerSound.play();
			opponentPowerDice.usePowerDice(PowerDice.POWER_UNFARKLE);
			scorePanel.setPowerDice(PowerDice.POWER_UNFARKLE);
			farkleText.hide();
			powerDice.setMode(PowerDice.GAME_MODE);
		}
	}

	@Override
	public void onUserExit() {
		
	}

	@Override
	public void onOpponentPoints(Integer plus, Integer minus, Integer total) {
	}

	@Override
	public void onGameCreateFailed() {
		
	}

	@Override
	public void onChat(String message, String command, SFSUser sender) {
	}

	@Override
	public void onOpponentLeft(SFSUser sender, boolean isItMe) {
		// Only my own departure scraps the game here.
		if (isItMe) {
			onScrapGame();
		}
	}

	private void onScrapGame() {
		// Acts only during STATE_GAME, so it runs at most once and never before the match starts.
		// Leaving always records a loss with my score as 0.
		if (gameState == STATE_GAME) {
			gameState = STATE_I_LEFT;
			farkleSound.play();
			fm.leaveGame();
			onGameEnd(0, opponentScore, StateManager.getInstance().getName(), opponentName, opponentId, false, FoxManager.getInstance().getChips());
		}
	}

	/**
	 * The parameters shadow the fields of the same names. The overlay appears at once, and after a
	 * 2 s delay on the shaker the game-over activity starts and this one finishes.
	 */
	private void onGameEnd(final int myScore, final int opponentScore, final String name, final String opponentName, final String opponentId, final boolean iWon, final int chips) {
		addGameOverText();
		
		shaker.registerEntityModifier(new DelayModifier(2, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				Intent intent = new Intent(MultiGame.this, MultiGameOver.class);
				intent.putExtra("myName", StateManager.getInstance().getName());
				intent.putExtra("opponentName", opponentName);
				intent.putExtra("myScore", myScore);
				intent.putExtra("opponentScore", opponentScore);
				intent.putExtra("opponentId", opponentId);
				intent.putExtra("iWon", iWon);
				intent.putExtra("chips", chips);
				MultiGame.this.startActivity(intent);
				MultiGame.this.finish();
			}
		}));
	}

	protected void addGameOverText() {
		
		String txt = null;
		
		// States other than the three ending ones produce no text and no overlay.
		if (gameState == STATE_OPPONENT_LEFT) {
			txt = "OPPONENT LEFT THE GAME";
		} else if (gameState == STATE_I_LEFT) {
			txt = "YOU LEFT THE GAME";
		} else if (gameState == STATE_GAME_OVER) {
			txt = "GAME OVER";
		}
		
		if (txt != null) {
			// A translucent black rectangle covers the whole 800x480 camera behind the centred
			// message.
			Rectangle rect = new Rectangle(0, 0, 800, 480, this.getVertexBufferObjectManager());
			rect.setColor(0, 0, 0, 0.47f);
			getEngine().getScene().attachChild(rect);
			
			CenteredText text = new CenteredText(400, 240, fontSimple, txt, this.getVertexBufferObjectManager());
			getEngine().getScene().attachChild(text);
		}
	}

	@Override
	public void onFoxConnected() {
		
	}

	@Override
	public void onFoxConnectionError() {
		// A connection error closes the activity on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}
	
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {

		int action = pSceneTouchEvent.getAction();
		float xPos = pSceneTouchEvent.getX();
		float yPos = pSceneTouchEvent.getY();

		Boolean diceTouched = false;
		// Touches do something only during STATE_GAME on my turn. Components are tried in this
		// order, and the first that returns true takes the touch. The method always returns true,
		// so the scene treats every touch as handled.
		if (gameState == STATE_GAME) {
			if (keep == null) return false;
			ScoreResult sr = FarkleUtils.score(new ArrayList<Integer>(keep.values()));
			if (myTurn) {
				diceTouched = true;
				if (powers && powerDice.onTouch(xPos, yPos, action)) {

				} else if (dock.onTouch(xPos, yPos, action)) {
					Log.d("TRALALA", "DOCK");
				} else if (shaker.onTouch(xPos, yPos, action)) {
					
				} else if (sr.score != 0 && shaker.onTouch(xPos, yPos, action)) {
					
				} else if (throwDie.onTouch(xPos, yPos, action)) {
					
				} else if (myScorePanel.onTouch(xPos, yPos, action)) {
					
				} else {
					diceTouched = false;
				}
			}
		}
		return true;
	}
	
	public void onLowScoreToCash() {
		// Posted to the UI thread because onCash can run outside it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = Dialogs.getLowScoreToCashDialog(MultiGame.this);
				dialog.show();
			}
		});
	}

	private void initTables() {
		// The back key in the tables dialog leaves the room and closes the activity. The room is
		// joined with the chips extra right after the dialog is shown.
		if (!dialogShown) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Log.d("show", "dialog");
					dialogShown = true;
					dialog = Dialogs.getTablesDialog(MultiGame.this);
					GridView gv = ((GridView) dialog.findViewById(R.id.tables_gv));
					gv.setAdapter(adapter);
					TextView chips_tv = ((TextView) dialog.findViewById(R.id.chips_tv));
					chips_tv.setText(ScoreFormatter.format(FoxManager.getInstance().getChips()) + " chips");
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) { 
								dialog.dismiss();
								onHeaderBack(null);
								return true;
							}
							return false;
						}
					});
					dialog.show();
					FoxManager.getInstance().joinRoom(chips);
				}
			});
		}
	}
	
	public void onTableBtn(View v) {
		// The button's tag holds its list position. Position 0 goes to the adapter, since
		// onTablesUpdate puts my own entry first when present; other positions join that user's
		// table. A stale position is caught and only printed.
		int position = (Integer)v.getTag();
		if (position == 0) {
			adapter.onTableClick(position);
		} else {
			try {
				User toJoin = tables.get(position);
				FoxManager.getInstance().join(toJoin.getName(), true);
				onCloseDialog(null);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	public void onTablesUpdate(List<User> newTables) {
		// Ignored when no dialog is open, so updates after onMultiGameReady have no effect. Old
		// entries still present keep their order, new ones are appended, and my own entry moves to
		// the front. Example: old [A,B] and new [B,C,me] give [me,B,C].
		if (dialog != null) {
			User me = null;
			ArrayList<User> tbls = new ArrayList<User>();
			for (int i = 0 ; i < tables.size() ; i++) {
				for (int j = 0 ; j < newTables.size() ; j++) {
					User usr = tables.get(i);
					if ((usr.isItMe() || isSame(usr)) && usr.getId() == newTables.get(j).getId()) {
						tbls.add(tables.get(i));
					}
				}
			}
			for (int i = 0 ; i < newTables.size() ; i++) {
				User usr = newTables.get(i);
				if ((usr.isItMe() || isSame(usr)) && tbls.indexOf(newTables.get(i)) == -1) {
					tbls.add(newTables.get(i));
				}
			}
			for (int i = 0 ; i < tbls.size() ; i++) {
				if (tbls.get(i).isItMe()) {
					me = tbls.get(i);
					tbls.remove(me);
					break;
				}
			}
			if (me != null) tbls.add(0, me);
			tables.clear();
			tables.addAll(tbls);
			// The list changes on the calling thread, but the adapter is told on the UI thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Accepts a user whose "sitting" value is not "NA" and whose second "|"-separated field
	 * matches this client's power mode. Example: "x|1" passes with powers on and fails with powers
	 * off.
	 */
	private boolean isSame(User usr) {

		UserVariable uv = usr.getVariable("sitting");
		
		if (uv == null || uv.getStringValue().equals("NA")) return false;
		
		try {
			String[] parts = uv.getStringValue().split("\\|");
			if (parts[1] == null || !parts[1].equals(FoxManager.getInstance().isPowers() ? "1" : "0")) return false; 
		} catch (Error e) {
			return false;
		}
		
		return true;
	}
	
	public void onHeaderBack(View v) {
		// Leaves the room and stands before closing the dialog and finishing.
		FoxManager.getInstance().leaveRoom();
		FoxManager.getInstance().stand();
		onCloseDialog(null);
		finish();
	}
	
	public void onCloseDialog(View target) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// The reference is cleared even if no dialog existed, so the dialog != null check in
		// onTablesUpdate sees it closed.
		dialog = null;
	}
	
	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly; it only shows the scrap-game dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = Dialogs.getScrapGameSingleDialog(MultiGame.this);
				dialog.show();
			}
		});
	}

	public void onScrapGame(View target) {
		// Game teardown runs on the update thread, since it attaches scene children and modifiers;
		// the dialog closes on the calling thread.
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				onScrapGame();
			}
		});
		onCloseDialog(null);
	}
	
	protected void startGame() {
		// Tells the data service a multiplayer game started with the current chips; every response
		// is ignored.
		DataManager.getInstance().startMP(new IDataReceiver() {
			
			@Override
			public void onIOError(String action) {}
			
			@Override
			public void onDataReceived(String action, String data) {}
			
			@Override
			public void onDataError(String data, int code, String message, String action) {}
		}, FoxManager.getInstance().getChips());
	}
	
	
	@Override
	public void onDestroyResources() throws Exception
	{
		// Releases the fonts and the texture pack loaded in onCreateResources.
		super.onDestroyResources();
		
		this.getEngine().getFontManager().unloadFonts(font, fontSimple);
		texturePack.unloadTexture();
	}
}

/*
 * Runs a single-player dice game on an 800×480 AndEngine scene. It loads fonts, sounds and a
 * texture pack, then builds the shaker, dock, thrown dice, score panel, power dice, glitters,
 * texts and farkle banner, each of which reports back through the IGameListener callbacks below.
 * Between those callbacks it holds the turn state: dice left to throw, dice docked, the current
 * throw's score, the round's unbanked score and the banked total. Touches go to the first
 * component that claims them. After the last round, a logged-in player is offered bonus rounds
 * once. Otherwise the log-checked score is passed to SingleGameOver.
 */
package viral.farkle.farklemobile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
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
import org.andengine.util.texturepack.TexturePack;
import org.andengine.util.texturepack.TexturePackLoader;
import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;
import org.andengine.util.texturepack.exception.TexturePackParseException;

import viral.farkle.farklemobile.components.FarkleBaseGameActivity;
import viral.farkle.farklemobile.components.IDataReceiver;
import viral.farkle.farklemobile.components.StyledButton;
import viral.farkle.farklemobile.components.StyledChipsTextView;
import viral.farkle.farklemobile.components.StyledFont;
import viral.farkle.farklemobile.components.StyledFontFactory;
import viral.farkle.farklemobile.components.StyledTextView;
import viral.farkle.farklemobile.components.game.Dock;
import viral.farkle.farklemobile.components.game.FarkleText;
import viral.farkle.farklemobile.components.game.Glitters;
import viral.farkle.farklemobile.components.game.IGameListener;
import viral.farkle.farklemobile.components.game.PowerDice;
import viral.farkle.farklemobile.components.game.Shaker;
import viral.farkle.farklemobile.components.game.SingleScore;
import viral.farkle.farklemobile.components.game.Texts;
import viral.farkle.farklemobile.components.game.Throw;
import viral.farkle.farklemobile.managers.DataManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.managers.VibrationManager;
import viral.farkle.farklemobile.sheets.game;
import viral.farkle.farklemobile.utils.Animations;
import viral.farkle.farklemobile.utils.Dialogs;
import viral.farkle.farklemobile.utils.FarkleUtils;
import viral.farkle.farklemobile.utils.GameLog;
import viral.farkle.farklemobile.utils.ScoreFormatter;
import viral.farkle.farklemobile.utils.ScoreResult;

public class SingleGame extends FarkleBaseGameActivity implements IUpdateHandler, IOnSceneTouchListener, IGameListener {
	private StyledFont font;
	private Font fontSimple;
	
	private TextureRegion gameBackgroundTR;
	private TextureRegion helpTR;
	private TextureRegion shakerTR;
	private TextureRegion shakerBorderTR;
	private TextureRegion shakerFreeRollTR;
	private TiledTextureRegion dockDieTR;
	private TiledTextureRegion dockScoresTR;
	private TiledTextureRegion throwDieTR;
	private TextureRegion farkleTR;
	private TiledTextureRegion glittersTR;
	
	private TexturePack texturePack;
	private TexturePackTextureRegionLibrary tpl;
	
	private Shaker shaker;
	private Dock dock;
	private Throw throwDie;
	private Glitters glitters;
	private Texts texts;
	private SingleScore scorePanel;
	private PowerDice powerDice;
	private FarkleText farkleText;
	
	/**
	 * Animation clock in 45 ms units, advanced by onUpdate; onGameReady resets it to start the
	 * intro countdown.
	 */
	private float frame = 0f;
	
	private Dialog dialog;
	
	/**
	 * -1 until onGameReady sets 0. onUpdate then moves it to 1 (intro sound and countdown) and to
	 * 2 once the automatic first shake has fired.
	 */
	private int gameState = -1;
	/**
	 * True when the shaker may be touched with no scoring dice kept: at the start of a round,
	 * after all six dice are docked, after unfarkle and after +6.
	 */
	private Boolean firstRoll = true;
	/**
	 * Dice the next throw rolls. It drops by the number of kept dice on each roll and returns to 6
	 * when all six are docked or a round ends.
	 */
	private int remainingDice = 6;
	private int inDock = 0;
	/**
	 * Points carried over from earlier full docks this round; throwScore is what the dice
	 * currently in the dock are worth.
	 */
	private int roundScore = 0;
	private int throwScore= 0;
	private ArrayList<Integer> lastThrow;
	/**
	 * Banked total, changed only by cashing and by the three-farkle penalty.
	 */
	private int score = 0;
	private int farklesInRow = 0;
	/**
	 * Set by the unfarkle power so onCash can bank even though the throw ended in a farkle.
	 */
	private boolean isUnfarkled = false;
	
	private int round = 1;
	private int rounds = 10;
	
	/**
	 * Dice the player has kept from the current throw, keyed by throw position with the face value
	 * as the value. Recreated or cleared on every roll and at round end.
	 */
	private HashMap<Integer, Integer> keep;
	
	// sounds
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
	
	/**
	 * Records kept dice, farkles and power uses; goToGameOver reports the score only if
	 * log.isValid accepts it.
	 */
	private GameLog log = new GameLog();
	/**
	 * Set when the double power was used, so the next cash entry in the log is tagged x2.
	 */
	private boolean isX2 = false;
	
	// vibrations
	private boolean vibrateEnabled;
	
	private LinearLayout extraFirst;
	private LinearLayout extraReally;
	private LinearLayout extraProcessing;
	private LinearLayout extraProcessingError;
	private StyledTextView disclaimer;
	private StyledTextView buyRounds;
	private StyledChipsTextView spendChips;
	private StyledButton skipButton;
	/**
	 * Makes the bonus-rounds dialog appear at most once per game.
	 */
	private boolean extraShown = false;
	/**
	 * Round count of the bonus purchase being confirmed, read by onExtraBuy and its callback.
	 */
	private int lastBuy = 0;
	
	@Override
	public EngineOptions onCreateEngineOptions() {
		// Fixed 800×480 landscape camera; every position used by this class and its components is
		// in this coordinate space.
		final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(800f, 480f), new Camera(0, 0, 800f, 480f));
		engineOptions.getAudioOptions().setNeedsSound(true);
		return engineOptions;
	}

	@Override
	public void onCreateResources(IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {
		this.font = StyledFontFactory.createFromAsset(this.getFontManager(), this.getTextureManager(), this.getAssets(), "fonts/Plakata.ttf", 30, false);
		this.font.load();
		
		this.fontSimple = FontFactory.createFromAsset(this.getFontManager(), this.getTextureManager(), 256, 256, this.getAssets(), "fonts/Plakata.ttf", 26, true, Color.WHITE);
		this.fontSimple.load();
		
		// The sound file names below are resolved relative to this asset folder.
		SoundFactory.setAssetBasePath("sfx/");
		
		SoundManager sm = this.getSoundManager();
		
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
		
		// load all textures
		try {
			// All texture regions below come from the library taken from this pack, so the pack
			// must load before any tpl.get call.
			texturePack = new TexturePackLoader(this.getAssets(), this.getTextureManager()).loadFromAsset("game.xml", "gfx/");
			texturePack.loadTexture();
			this.tpl = texturePack.getTexturePackTextureRegionLibrary();
		} catch (TexturePackParseException e) {
			e.printStackTrace();
		}
		
		this.gameBackgroundTR = tpl.get(game.GAME_BACKGROUND_ID);
		this.helpTR = tpl.get(game.PANEL_HELP_ID);
		this.shakerTR = tpl.get(game.PANEL_HELP_ID);
		this.shakerTR = tpl.get(game.SHAKER_ID);
		this.shakerBorderTR = tpl.get(game.SHAKER_BORDER_ID);
		this.shakerFreeRollTR = tpl.get(game.FREE_ROLL_ID);
		this.dockDieTR = Animations.createTiled(tpl.get(game.DOCK_DIE_ID), 6, 1);
		this.dockScoresTR = Animations.createTiled(tpl.get(game.SCORE_TILES_ID), 1, 6);
		this.throwDieTR = Animations.createTiled(tpl.get(game.THROW_DIE_ID), 9, 6);
		this.farkleTR = tpl.get(game.FARKLE_ID);
		this.glittersTR = Animations.createTiled(tpl.get(game.GLITTERS_ID), 5, 5);
		
		// init scores panel
		scorePanel = new SingleScore(0, true, this.getVertexBufferObjectManager());
		// The score panel and power dice are made here rather than in onPopulateScene because they
		// take their bitmaps from the texture library, which exists only during resource creation.
		scorePanel.loadTRs(tpl);
		
		// power dice
		powerDice = new PowerDice(StateManager.getInstance().getPowerDice(), font, this.getVertexBufferObjectManager());
		powerDice.setGameListener(this);
		powerDice.loadBitmaps(tpl);
		
		// A muted app sets master volume to 0; otherwise the engine's current volume is kept.
		this.getSoundManager().setMasterVolume(viral.farkle.farklemobile.managers.SoundManager.getInstance().getMuted() ? 0f : this.getSoundManager().getMasterVolume());
		this.vibrateEnabled = VibrationManager.getInstance().getEnabled();
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {
		Scene scene = new Scene();
		scene.setBackground(new SpriteBackground(new Sprite(0, 0, this.gameBackgroundTR, this.getVertexBufferObjectManager())));
		// This activity handles every scene touch and routes it in onSceneTouchEvent.
		scene.setOnSceneTouchListener(this);
		pOnCreateSceneCallback.onCreateSceneFinished(scene);
	}

	@Override
	public void onPopulateScene(Scene pScene, IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		Sprite helpSprite = new Sprite(634, 18, helpTR, this.getVertexBufferObjectManager());
		pScene.attachChild(helpSprite);
		
		// init shaker
		shaker = new Shaker(this.shakerTR, this.shakerBorderTR, this.shakerFreeRollTR, this.getVertexBufferObjectManager());
		shaker.setGameListener(this);
		pScene.attachChild(shaker);
		
		// init dock
		dock = new Dock(this.dockDieTR, this.dockScoresTR, this.font, this.getVertexBufferObjectManager());
		dock.setGameListener(this);
		pScene.attachChild(dock);
		
		// init throw
		throwDie = new Throw(this.throwDieTR, this.getVertexBufferObjectManager());
		throwDie.setGameListener(this);
		pScene.attachChild(throwDie);
			
		// init scores
		scorePanel.setGameListener(this);
		scorePanel.init(this.font, fontSimple);
		pScene.attachChild(scorePanel);
		
		// init glitters
		glitters = new Glitters(this.glittersTR, this.getVertexBufferObjectManager());
		glitters.setGameListener(this);
		pScene.attachChild(glitters);
		
		// One power-dice holder is a child of the score panel, so it is placed relative to it. The
		// other is attached to the scene last, so it draws above the farkle banner and the rest.
		scorePanel.attachChild(powerDice.scorePanelHolder);
		
		// init texts
		texts = new Texts(this.font, this.getVertexBufferObjectManager());
		pScene.attachChild(texts);
		
		// init farkle
		farkleText = new FarkleText(this.farkleTR, Shaker.shakerPosX, Shaker.shakerPosY, this.getVertexBufferObjectManager());
		farkleText.setGameListener(this);
		pScene.attachChild(farkleText);
		
		pScene.attachChild(powerDice.pdPanelHolder);
		
		// register update handler
		pScene.registerUpdateHandler(this);
		pScene.registerUpdateHandler(new FPSLogger());
		
		this.enableVibrator();
		
		pOnPopulateSceneCallback.onPopulateSceneFinished();
		
		// The kept-dice map must exist before startGame, because touches and the automatic first
		// roll read it.
		keep = new HashMap<Integer, Integer>();
		
		this.startGame();
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		// Converts elapsed time into 45 ms units: a 16.7 ms frame gives about 0.37 units, and a
		// full second gives about 22.2.
		float frames = (1000f * pSecondsElapsed) / 45;
		
		this.frame += frames;
		
		this.shaker.draw(frames);
		this.throwDie.draw(frames);
		// draw panel
		this.scorePanel.draw(frames, pSecondsElapsed);
		this.farkleText.draw(frames);
		
		
		// Intro countdown. In state 1 frame grows by frames twice per update, here and above, so
		// 90 is reached after about 45 units, roughly 2 seconds. The shaker then shakes by itself
		// and the first roll runs with nothing kept.
		if (this.gameState == 1) {
			frame += frames;
			
			if (frame >= 90) {
				this.gameState = 2;
				this.shaker.shake();
				this.onPrivateShakerRoll();
			}
		}
		
		// In state 0 the update above has already moved frame off zero, so on the first update
		// after onGameReady this starts the countdown from 0 and plays the new-game sound.
		if (frame != 0 && this.gameState == 0) {
			this.gameState = 1;
			frame = 0;
			this.newGameSound.play();
		}
	}
	
	/**
	 * Commits the kept dice before a new throw. It logs them sorted, moves them from the remaining
	 * count into the dock count and clears the selection and thrown dice. Example: 6 remaining
	 * with 2 kept gives 4 remaining and 2 docked; keeping 4 more then makes 6 docked, which adds
	 * throwScore to roundScore and starts again with 6 fresh dice.
	 */
	private void onPrivateShakerRoll() {
		ArrayList<Integer> vls = new ArrayList<Integer>(keep.values());
		Collections.sort(vls);
		log.push(TextUtils.join("", vls));
		Log.d("is valid", log.isValid(scorePanel.getScore()) + " ");
		
		this.powerDice.setMode(PowerDice.DISABLED_MODE);
		
		this.shaker.hideBorder();
		this.shaker.hideFreeRoll();
		this.firstRoll = false;
		this.scorePanel.hideCash();
		this.remainingDice -= this.keep.size();
		
		this.inDock += this.keep.size();
		
		this.keep = new HashMap<Integer, Integer>();
		
		this.throwDie.clear();

		if (this.inDock == 6) {
			this.roundScore += this.throwScore;
			this.throwScore = 0;
			this.dock.clear();
			this.inDock = 0;
			this.firstRoll = true;
			this.remainingDice = 6;
			
			this.shaker.hideFreeRoll();
		}
		
		this.glitters.clear();
		this.texts.clear();
		this.dock.addDockItem();
		
		// A roll of two or fewer dice plays the single-die shaker sound.
		if (this.remainingDice <= 2) {
			this.shakerOneSound.play();
		} else {
			this.shakerSound.play();
		}
	}

	@Override
	public void reset() {
		
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		int action = pSceneTouchEvent.getAction();
		
		float xPos = pSceneTouchEvent.getX();
		float yPos = pSceneTouchEvent.getY();
		
		// Score of the current selection; a non-zero value is what lets the shaker roll after the
		// first throw.
		ScoreResult sr = FarkleUtils.score(new ArrayList<Integer>(keep.values()));
		
		// pass the touch to the first component that handles it
		if (this.powerDice.onTouch(xPos, yPos, action)) {
			
		} else if (this.dock.onTouch(xPos, yPos, action)) {
			
		} else if ((this.firstRoll && this.shaker.onTouch(xPos, yPos, action)) || sr.score != 0 && this.shaker.onTouch(xPos, yPos, action)) {
			
			if (action == TouchEvent.ACTION_UP) {
				this.onPrivateShakerRoll();
			}
		} else if (this.throwDie.onTouch(xPos, yPos, action)) {

		} else if (this.scorePanel.onTouch(xPos, yPos, action)) {
			
		}
		
		// Every touch is reported as handled.
		return true;
	}

	@Override
	public void onButtonClick(int button) {
		
	}
	
	/**
	 * Puts the game into state 0 with a zeroed clock so onUpdate starts the intro countdown.
	 */
	@Override
	public void onGameReady() {
		this.frame = 0;
		this.gameState = 0;
	}
	
	@Override
	public void onShakerFinished() {
		// With more than three dice, a throw that farkles is thrown again once; the second throw
		// is used even if it also farkles. Throws of three or fewer dice are never rethrown.
		this.lastThrow = FarkleUtils.getRandomDice(this.remainingDice);
		
		if (this.remainingDice > 3) {
			if (FarkleUtils.score(this.lastThrow).isFarkle) {
				// reroll
				this.lastThrow = FarkleUtils.getRandomDice(this.remainingDice);
			}
		}
		
		this.throwDie.throwDie(this.lastThrow);
		this.rollSound.play();
	}
	
	@Override
	public void onKeepDice(int pos, int num) {
		Log.i("ON KEEP DICE", String.valueOf(pos) + " " + String.valueOf(num));
		// A position kept twice overwrites its earlier face, so the map holds at most one entry
		// per die.
		this.keep.put(pos, num);
		
		ArrayList<Integer> values = new ArrayList<Integer>(keep.values());
		Collections.sort(values);
		
		dock.keepDie(values);
		
		ScoreResult sr = FarkleUtils.score(values);
		
		if (sr.score != 0) {
			// A free roll is offered when the kept dice score and, together with those already
			// docked, use all six. Example: 3 docked plus 3 kept makes 6.
			if (this.inDock + this.keep.size() == 6) {
				Log.d("show","free roll");
				this.shaker.showFreeRoll();
				this.freeRollSound.play();
			}
		}
		
		this.checkShaker();
		this.updateScore();
		
		this.diceDockDownSound.play();
	}
	
	private void checkShaker() {
		ArrayList<Integer> keepValues = new ArrayList<Integer>(this.keep.values());
		ScoreResult sr = FarkleUtils.score(keepValues);
		
		if (sr.score == 0) {
			this.shaker.hideBorder();
		} else {
			this.shaker.showBorder();
		}
	}
	
	/**
	 * Refreshes the score panel and power dice, taking throwScore from the dock first.
	 */
	private void updateScore() {
		this.updateScore(true);
	}
	
	/**
	 * Shows roundScore + throwScore as the item score and also adds it to the banked total for
	 * display. Pass false to keep the throwScore already set, as the farkle path does after
	 * zeroing it.
	 */
	private void updateScore(boolean updateFromDock) {
		if (updateFromDock) {
			this.throwScore = dock.getScore();
		}
		
		this.scorePanel.setItemScore(this.roundScore + this.throwScore);
		this.scorePanel.setScore(this.throwScore + this.roundScore + this.score);
		this.powerDice.setScore(this.roundScore + this.throwScore);
	}
	
	@Override
	public void onRemoveFromDock(int num) {
		// Removes the first kept entry whose face equals num and deselects that die on the throw;
		// with duplicate faces the one chosen depends on HashMap order.
		Iterator<Map.Entry<Integer, Integer>> it = keep.entrySet().iterator();
		
		while (it.hasNext()) {
			Map.Entry<Integer, Integer> pair = it.next();
			
			if (pair.getValue() == num) {
				int pos = pair.getKey();
				keep.remove(pos);
				throwDie.deselect(pos);
				// Stopping here is needed: the entry was removed through the map, not the
				// iterator, so advancing the iterator again would throw
				// ConcurrentModificationException.
				break;
			}
		}
		
		// Taking a die back out of the dock means all six are no longer in use, so the free-roll
		// marker is withdrawn.
		shaker.hideFreeRoll();
		this.checkShaker();
		this.updateScore();
		this.diceDockUpSound.play();
	}
	
	/**
	 * Runs after the farkle banner goes away. The round's unbanked points are lost and the round
	 * ends.
	 */
	@Override
	public void onFarkleHidden() {
		log.push("farkle");
		this.powerDice.setMode(PowerDice.DISABLED_MODE);
		
		this.throwScore = 0;
		this.roundScore = 0;
		this.farklesInRow++;
		
		int scr = 0;
		
		// Every third farkle in a row costs 500 banked points and restarts the streak count.
		// Example: a count of 2 becomes 3, the score drops by 500 and -500 is shown. Cashing
		// resets the streak to 0.
		if (this.farklesInRow == 3) {
			this.score -= 500;
			this.farklesInRow = 0;
			
			scr = -500;
		}
		
		// Passing false keeps throwScore at the 0 just set instead of reading it from the dock.
		this.updateScore(false);
		this.scorePanel.setFarkle(true);
		this.scorePanel.setItemScore(scr);
		
		this.nextRound();
	}
	
	/**
	 * Resets the turn state for a fresh six-dice round, then either finishes the game or advances
	 * the round counter. Starting from round 1 with 10 rounds, the tenth call finishes.
	 */
	private void nextRound() {
		this.throwDie.clear();
		this.dock.clear();
		this.throwScore = 0;
		this.roundScore = 0;
		this.remainingDice = 6;
		this.keep.clear();
		this.firstRoll = true;
		this.inDock = 0;
		
		if (this.round == this.rounds) {
			this.shaker.hideBorder();
			this.powerDice.setMode(PowerDice.DISABLED_MODE);
			
			this.onFinish(this.score);
		} else {
			this.shaker.showBorder();
			this.scorePanel.addScore();
			this.updateScore();
			this.round++;
		}
	}
	
	/**
	 * Called when the thrown dice stop. It decides between farkle mode, where only power dice or
	 * waiting are possible, and normal play with the cash option shown.
	 */
	@Override
	public void onThrowFinished() {
		this.isUnfarkled = false;
		this.scorePanel.activate();
		ScoreResult sr = FarkleUtils.score(this.lastThrow);
		
		if (sr.isFarkle) {
			this.powerDice.setMode(PowerDice.FARKLE_MODE);
			this.throwDie.disable();
			this.farkleText.show();
			this.scorePanel.hideCash();
			this.farkleSound.play();
		} else {
			this.powerDice.setMode(PowerDice.GAME_MODE);
			this.scorePanel.showCash();
		}
		
		// Power-dice panel position grows 27 per round and stops at round 10: round 3 gives
		// 3·27+96 = 177, and round 12 gives 10·27+96 = 366.
		this.powerDice.drawPanel((Math.min(this.round, 10) * 27) + 96);
	}
	
	@Override
	public void onCash() {
		// Cashing is accepted only once the shaker and thrown dice are at rest, or right after an
		// unfarkle.
		if ((!this.shaker.isShaking() && this.throwDie.isFinished()) || this.isUnfarkled) {
			isUnfarkled = false;
			this.shaker.hideFreeRoll();
			
			// A round must be worth at least 300 to bank. Example: 150 carried plus 200 in the
			// dock is 350 and is banked; anything lower opens the low-score dialog instead.
			if ((this.roundScore + this.throwScore) >= 300) {
				ArrayList<Integer> vls = new ArrayList<Integer>(keep.values());
				Collections.sort(vls);
				log.push(TextUtils.join("", vls));
				log.push("cash");
				
				if (this.isX2) {
					log.push("x2");
					this.isX2 = false;
				}
				
				this.powerDice.setMode(PowerDice.DISABLED_MODE);
				
				this.glitters.clear();
				this.texts.clear();
				
				this.scorePanel.hideCash();
				// Banking ends any farkle streak.
				this.farklesInRow = 0;
				this.score += (roundScore + throwScore);
				this.scorePanel.setScore(this.score);
				nextRound();
				this.cashSound.play();
			} else {
				this.onLowScoreToCash();
			}
		}
	}
	
	@Override
	public void addGlitters(Point pos) {
		this.glitters.addGlitter(pos);
	}
	
	@Override
	public void addText(Point pos, String text) {
		this.texts.addText(pos, text);
	}
	
	/**
	 * Applies a power die. The sound, the local use count and the server call happen before the
	 * switch, for every power value.
	 */
	@Override
	public void onPowerDice(int power) {
		this.powerSound.play();
		StateManager.getInstance().usePowerDice();
		DataManager.getInstance().usePD(new IDataReceiver() {
			@Override
			public void onIOError(String action) {
				
			}
			
			@Override
			public void onDataReceived(String action, String data) {
				
			}
			
			@Override
			public void onDataError(String data, int code, String message,
					String action) {
				
			}
		});
		
		switch (power) {
		// x2
		case PowerDice.POWER_DOUBLE:
			// Double applies only if the doubled round reaches the 300 minimum: 150 becomes 300
			// and is allowed, 140 becomes 280 and nothing changes. When applied, the round is
			// cashed at once.
			if ((roundScore + throwScore) * 2 >= 300) {
				this.powerDice.usePowerDice(PowerDice.POWER_DOUBLE);
				this.roundScore = this.roundScore * 2;
				this.throwScore = this.throwScore * 2;
				this.scorePanel.setItemScore(roundScore + throwScore);
				this.scorePanel.setPowerDice(PowerDice.POWER_DOUBLE);
				
				this.isX2 = true;
				
				this.onCash();
			}

			break;
		// unfarkle
		case PowerDice.POWER_UNFARKLE:
			log.push("unfarkle");
			this.powerDice.usePowerDice(PowerDice.POWER_UNFARKLE);
			this.scorePanel.setPowerDice(PowerDice.POWER_UNFARKLE);
			
			// With firstRoll set, the shaker accepts a touch with no scoring dice kept, so the
			// farkled turn can continue.
			this.firstRoll = true;
			
			this.farkleText.disable();
			this.shaker.showBorder();
			this.scorePanel.showCash();
			this.isUnfarkled = true;
			
			this.powerDice.setMode(PowerDice.GAME_MODE);
			
			break;
		// + 6
		case PowerDice.POWER_SIX_PLUS:
			ArrayList<Integer> vls = new ArrayList<Integer>(keep.values());
			Collections.sort(vls);
			log.push(TextUtils.join("", vls));
			log.push("+6");
			this.powerDice.usePowerDice(PowerDice.POWER_SIX_PLUS);
			this.scorePanel.setPowerDice(PowerDice.POWER_SIX_PLUS);
			
			// Works like all six dice being docked: the dock's points join roundScore and a fresh
			// throw of six follows, with the free-roll marker shown.
			this.firstRoll = true;
			this.roundScore += this.throwScore;
			this.throwScore = 0;
		
			this.shaker.showFreeRoll();
			this.shaker.showBorder();
			
			this.dock.clear();
			this.throwDie.clear();
			this.keep.clear();
			this.inDock = 0;
			this.remainingDice = 6;
			
			// power dice sound
			viral.farkle.farklemobile.managers.SoundManager.getInstance().playSound(viral.farkle.farklemobile.managers.SoundManager.FREE_ROLL);
			
			break;
		}
	}
	
	/**
	 * Locks the dock while dice are rolling and gives haptic feedback when vibration is enabled.
	 */
	@Override
	public void onShakerRoll() {
		this.dock.deactivate();
		
		if (this.vibrateEnabled) {
			this.getEngine().vibrate(VibrationManager.SHAKER, -1);
		}
	}
	
	/**
	 * Called after a bonus purchase, when round equals rounds. Raising rounds first lets nextRound
	 * advance instead of finishing: with 10 rounds and 2 bought, rounds becomes 12 and round
	 * becomes 11.
	 */
	public void onBuyRounds(int count) {
		rounds += count;
		nextRound();
	}
	
	/**
	 * Maps a combination sound ID from the app's SoundManager to the matching sound loaded here;
	 * unknown IDs play nothing.
	 */
	@Override
	public void playSound(int sound) {
		if (sound == viral.farkle.farklemobile.managers.SoundManager.STRAIGHT) {
			this.straightSound.play();
		} else if (sound == viral.farkle.farklemobile.managers.SoundManager.THREEPAIR) {
			this.threePairSound.play();
		} else if (sound == viral.farkle.farklemobile.managers.SoundManager.THREESAME) {
			this.threeSameSound.play();
		} else if (sound == viral.farkle.farklemobile.managers.SoundManager.THREESAME_X2) {
			this.threeSameX2Sound.play();
		} else if (sound == viral.farkle.farklemobile.managers.SoundManager.THREESAME_X3) {
			this.threeSameX3Sound.play();
		} else if (sound == viral.farkle.farklemobile.managers.SoundManager.THREESAME_X4) {
			this.threeSameX4Sound.play();
		}
	}
	
	/**
	 * On the first play, shows the how-to dialog and then the help overlay. The game then waits
	 * for onCloseOverlayDialog to call onGameReady. Later plays start the game at once.
	 */
	private void startGame() {

		SharedPreferences prefs = this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		Boolean firstPlay = prefs.getBoolean("firstPlay", true);
		
		if (firstPlay) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog = Dialogs.getHowToPlayDialog(SingleGame.this);
					dialog.show();
					
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							dialog = Dialogs.getSingleHelpOverlayDialog(SingleGame.this);
							dialog.show();
						}
					});
					
					// The flag is written as soon as the dialogs are scheduled, so the tutorial
					// appears only once even if the game is left early.
					getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("firstPlay", false).commit();
				}
			});
		} else {
			this.onGameReady();
		}
	}
	
	public void onLowScoreToCash() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = Dialogs.getLowScoreToCashDialog(SingleGame.this);
				dialog.show();
			}
		});
	}
	
	/**
	 * Closes the dialog, then starts the game on the engine's update thread, where onUpdate reads
	 * gameState and frame.
	 */
	public void onCloseOverlayDialog(View target) {
		this.onCloseDialog(target);
		
		this.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				onGameReady();
			}
		});
	}
	
	/**
	 * Leaves for the game-over screen, passing the panel's score only if the log check accepts it
	 * and 0 otherwise.
	 */
	private void goToGameOver() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog may already be null or dismissed here, so failures are ignored.
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception ex) {
					
				}
				
				Intent intent = new Intent(SingleGame.this, SingleGameOver.class);
				intent.putExtra("score", log.isValid(scorePanel.getScore()) ? scorePanel.getScore() : 0);
				SingleGame.this.startActivity(intent);
				SingleGame.this.finish();
			}
		});
	}
	
	/**
	 * Runs on the UI thread. A logged-in player who has not yet seen the offer gets the
	 * non-cancelable bonus-rounds dialog; anyone else goes straight to game over.
	 */
	private void onFinish(final int score) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!extraShown && StateManager.getInstance().isLoggedIn()) {
					extraShown = true;
					
					dialog = Dialogs.getExtraRoundsDialog(SingleGame.this);
					dialog.setCancelable(false);
					dialog.show();					
					
					// The dialog holds four panels (choose, confirm, processing, error) that the
					// show* methods switch between; only the choose panel stays visible at first.
					extraFirst = (LinearLayout)dialog.findViewById(R.id.ChooseExtra);
					extraReally = (LinearLayout)dialog.findViewById(R.id.ReallyExtra);
					extraProcessing = (LinearLayout)dialog.findViewById(R.id.Processing);
					extraProcessing.setVisibility(View.GONE);
					extraProcessingError = (LinearLayout)dialog.findViewById(R.id.ProcessingError);
					extraProcessingError.setVisibility(View.GONE);
					
					ImageView preloader = (ImageView)dialog.findViewById(R.id.PreloaderImageView); 
					Animations.preloader(preloader);
					
					disclaimer = (StyledTextView)dialog.findViewById(R.id.BonusReallyDisclaimer);
					skipButton = (StyledButton)dialog.findViewById(R.id.ExtraSkip);

					StyledTextView yourScore = (StyledTextView)dialog.findViewById(R.id.ExtraScore);
					yourScore.setText(ScoreFormatter.format(score));
					
					StyledChipsTextView yourChips = (StyledChipsTextView)dialog.findViewById(R.id.ExtraChips);
					yourChips.setText(ScoreFormatter.format(StateManager.getInstance().getChips()) + " chips");
					
					spendChips = (StyledChipsTextView)dialog.findViewById(R.id.ReallyChips);
					buyRounds = (StyledTextView)dialog.findViewById(R.id.ReallyRounds);
					
					int chips = StateManager.getInstance().getChips();
					StyledButton buy1Button = (StyledButton)dialog.findViewById(R.id.Buy1Round);
					
					// Each buy button is enabled only if the chips cover its price, and these
					// thresholds match the prices shown in buy().
					if (chips < 2500) {
						buy1Button.setEnabled(false);
					}
					
					StyledButton buy2Button = (StyledButton)dialog.findViewById(R.id.Buy2Rounds);
					
					if (chips < 7500) {
						buy2Button.setEnabled(false);
					}
					
					StyledButton buy3Button = (StyledButton)dialog.findViewById(R.id.Buy3Rounds);
					
					if (chips < 17500) {
						buy3Button.setEnabled(false);
					}
					
					showExtra();
				} else {
					goToGameOver();
				}
			}
		});
	}

	/**
	 * Disabling the button stops a second tap from starting game over twice.
	 */
	public void onExtraRoundsContinue(View view) {
		view.setEnabled(false);
		goToGameOver();
	}
	
	public void onExtraRounds1(View view) {
		this.buy(1);
	}
	
	public void onExtraRounds2(View view) {
		this.buy(2);
	}
	
	public void onExtraRounds3(View view) {
		this.buy(3);
	}
	
	/**
	 * Requests lastBuy bonus rounds from the server while the processing panel is shown. Only
	 * responses tagged RoundsBuy are acted on.
	 */
	public void onExtraBuy(View view) {
		showProcessing();
		
		DataManager.getInstance().getBonusRounds(new IDataReceiver() {
			@Override
			public void onIOError(String action) {
				if (action.equals("RoundsBuy")) {
					showProcessingError();
				}
			}
			
			@Override
			public void onDataReceived(String action, String data) {
				if (action.equals("RoundsBuy")) {
					StateManager.getInstance().trackEvent("BuyBonusRounds", Integer.toString(lastBuy), lastBuy);
					dialog.dismiss();
					dialog = null;
					
					// The extra rounds are applied on the update thread, because nextRound changes
					// engine-side game state.
					runOnUpdateThread(new Runnable() {		
						@Override
						public void run() {
							onBuyRounds(lastBuy);
						}
					});
				}
			}
			
			@Override
			public void onDataError(String data, int code, String message,
					String action) {
				if (action.equals("RoundsBuy")) {
					// An error that arrives after the dialog is gone is ignored; otherwise the
					// player goes back to the choose panel with the server message.
					if (dialog != null) {
						showExtra();
						
						Toast.makeText(SingleGame.this, message, Toast.LENGTH_LONG).show();
					}
				}
			}
		}, lastBuy);
	}
	
	public void onExtraCancel(View view) {
		showExtra();
	}
	
	/**
	 * Remembers the chosen count for onExtraBuy and fills the confirm panel with its price; counts
	 * other than 1 to 3 leave the texts unchanged.
	 */
	private void buy(int rounds) {
		lastBuy = rounds;
		
		switch (rounds) {
		case 1:
			spendChips.setText("2,500 chips");
			buyRounds.setText("to buy 1 BONUS ROUND?");
			break;
		case 2:
			spendChips.setText("7,500 chips");
			buyRounds.setText("to buy 2 BONUS ROUNDS?");
			break;
		case 3:
			spendChips.setText("17,500 chips");
			buyRounds.setText("to buy 3 BONUS ROUNDS?");
			break;
		}
		
		showReally();
	}
	
	/**
	 * Choose panel: round options and the skip button are visible, and the other panels are
	 * hidden.
	 */
	private void showExtra() {
		extraFirst.setVisibility(View.VISIBLE);
		skipButton.setVisibility(View.VISIBLE);
		extraReally.setVisibility(View.GONE);
		disclaimer.setVisibility(View.GONE);
		extraProcessing.setVisibility(View.GONE);
		extraProcessingError.setVisibility(View.GONE);
	}
	
	private void showReally() {
		extraFirst.setVisibility(View.GONE);
		skipButton.setVisibility(View.GONE);
		extraReally.setVisibility(View.VISIBLE);
		disclaimer.setVisibility(View.VISIBLE);
		extraProcessing.setVisibility(View.GONE);
		extraProcessingError.setVisibility(View.GONE);
	}
	
	private void showProcessing() {
		extraFirst.setVisibility(View.GONE);
		skipButton.setVisibility(View.GONE);
		extraReally.setVisibility(View.GONE);
		disclaimer.setVisibility(View.GONE);
		extraProcessing.setVisibility(View.VISIBLE);
		extraProcessingError.setVisibility(View.GONE);
	}
	
	/**
	 * Only swaps processing for the error panel; the other panels are already hidden by
	 * showProcessing.
	 */
	private void showProcessingError() {
		extraProcessing.setVisibility(View.GONE);
		extraProcessingError.setVisibility(View.VISIBLE);
	}
	
	public void onExtraProcessingRetry(View view) {
		onExtraBuy(view);
	}
	
	public void onExtraProcessingCancel(View view) {
		showExtra();
	}
	
	/**
	 * Back does not leave at once; it opens the scrap-game dialog, whose handlers decide.
	 */
	@Override
	public void onBackPressed() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = Dialogs.getScrapGameSingleDialog(SingleGame.this);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

					}
					
				});
				
				dialog.show();
			}
		});
	}
	
	/**
	 * Closes any open dialog before finishing the activity.
	 */
	public void onScrapGame(View target) {
		this.onCloseDialog(null);
		this.finish();
	}
	
	public void onCloseDialog(View view) {
		if (dialog != null) {
			dialog.dismiss();
		}
		
		dialog = null;
	}
	
	/**
	 * Frees the two fonts and the texture pack loaded in onCreateResources.
	 */
	@Override
	public void onDestroyResources() throws Exception {
		super.onDestroyResources();
		this.getEngine().getFontManager().unloadFonts(this.font, this.fontSimple);
		texturePack.unloadTexture();
	}


}

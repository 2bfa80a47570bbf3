/*
 * One player's AndEngine panel: background, a photo with a countdown overlay, name, total score,
 * and a scrolling column of per-turn ScoreItem rows. A bobbing cash icon can be tapped to report
 * onCash. loadTRs must run before init, which uses those regions. init must run before setName,
 * setScore and addScore, which touch the children it creates. activate starts a turn by choosing
 * or adding a row and restarting the 30-second timer. draw advances that timer and ticks through
 * the last five seconds.
 */
package viral.farkle.farklemobile.components.game;

import android.graphics.Canvas;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;

import viral.farkle.farklemobile.components.CenteredText;
import viral.farkle.farklemobile.components.StyledFont;
import viral.farkle.farklemobile.managers.BitmapManager;
import viral.farkle.farklemobile.managers.SoundManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.sheets.game;
import viral.farkle.farklemobile.utils.ScoreFormatter;

public class SingleScore extends Entity implements IGameComponent {

	private int score;
	private Text scoreText;
	private Entity holder;
	private ArrayList<ScoreItem> scores;
	private TextureRegion backgroundTR;
	private Rectangle cashRect;
	private TextureRegion pdSixPlusTR;
	private TextureRegion pdUnfarkleTR;
	private TextureRegion photoBorderTR;
	private TextureRegion cashTR;
	private TextureRegion pdDoubleTR;
	private TextureRegion myPhotoTR;
	
	private Sprite cashSprite;
	
	private Text name;
	private int middle;
	/**
	 * Index of the current turn's row; -1 until the first activate.
	 */
	private int actScore = -1;
	/**
	 * How far the row holder is scrolled up so the newest rows stay in view.
	 */
	private float offset = 0;	
	private int forceRedraw = 3;
	/**
	 * Number of rows visible at once; older rows scroll off and are hidden.
	 */
	private int maxItems = 10;
	private Boolean cash = false;
	private IGameListener gameListener;
	/**
	 * Time since the turn began; secondsLeft is 30 minus its whole part.
	 */
	private float timer = 0;
	private CenteredText timerText;
	private boolean showTimer = false;
	/**
	 * Last second for which a tick played, so each second ticks once.
	 */
	private int lastTime = 30;
	private final int xOffset;
	private Font fontSimple;
	private final boolean isMe;
	private StyledFont font;
	private VertexBufferObjectManager vbom;
	private int cashHeight;
	private boolean isSimple;
	private float frame;
	
	public SingleScore(int xOffset, boolean isMe, VertexBufferObjectManager vbom) {
		// Placed 13 units right of the column offset and 17 down.
		this.setPosition(xOffset + 13, 17);
		this.xOffset = xOffset;
		this.isMe = isMe;
		this.vbom = vbom;
	    this.scores = new ArrayList<ScoreItem>();
	    frame = 0;
	}
	
	public void setName(String n) {
		if(n != null)
			this.name.setText(n);
		// Re-centres on x 76, the panel's middle, using the current text width; a null name keeps
		// the old text.
		name.setX(76 - this.name.getWidth()/2);
	}
	
	/**
	 * A new row is built only when actScore reaches the end of the list. Rows are numbered from 1
	 * and stacked V_SIZE apart.
	 */
	public void addScore() {
		actScore++;
	    if(actScore == scores.size()) {
	    	ScoreItem si = new ScoreItem(scores.size()+1, scores.size(), false, vbom, fontSimple);
	    	si.setY(scores.size()*ScoreItem.V_SIZE);
	    	scores.add(si);
	    	holder.attachChild(si);
	    }
	    if(actScore >= maxItems) {
	    	// Scrolls so the current row is the bottom visible one; for example, actScore 12 with
	    	// 10 visible gives an offset of 3 rows.
	    	offset = (actScore+1-maxItems)*ScoreItem.V_SIZE;
	    }
	    // 177 matches the holder's base y set in init.
	    holder.setY(177 - offset);
	    
	    //set visibility {  
	    for(int i = 0 ; i < scores.size() ; i++) {
	    	// Only the last maxItems rows stay visible, since earlier ones are scrolled above the
	    	// panel.
	    	scores.get(i).setVisible(i >= (scores.size() - maxItems));
	    }
	    //set visibility }
	}

	public void setItemScore(int score) {
		// Writes to the current turn's row; needs activate to have set actScore.
		scores.get(actScore).setScore(score);
	}
	
	@Override
	public void destroy() {
	}

	public void draw(float frames, float elapsed) {
		timer += elapsed;
		frame += frames;
		int secondsLeft = 30 - (int)Math.floor(timer);
		// Ticks once per second while the visible timer shows 5 down to 0; for example, timer 25.3
		// gives 4, which is below lastTime 5, so it ticks and lastTime becomes 4.
		if(timerText != null && timerText.isVisible() && secondsLeft <= 5 && secondsLeft >=0 && secondsLeft < lastTime) {
			lastTime = secondsLeft;
			gameListener.playSound(SoundManager.TIMER);
		}
		if(timerText != null) 
			try {
				// Clamped so the overlay never shows a negative count.
				timerText.setText(Integer.toString(Math.max(secondsLeft, 0)));
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		if(cash) {
			// Bobs 0 to 5 units sideways with the absolute sine of frame/10, and sits on the
			// current row, capped at the last visible slot.
			cashSprite.setPosition(150 + (float)(Math.abs(Math.sin(frame / 10.0f)) * 5.0), Math.min(actScore, maxItems-1)*ScoreItem.V_SIZE + 157 + 23);
		}
	}
	
	@Override
	public void draw(float frames, Canvas c) {
	}
	
	public void draw(float frames, Canvas c, double elapsed) {
	}

    private void drawText(Canvas c, String text, int yOffset, int alpha, int color) {
    }

	@Override
	public Boolean onTouch(float x, float y, int action) {
		// Hit area is x below 170 and the current row's band padded 30 units above and below. Any
		// action there is consumed, but onCash fires only on release.
		if(cash && x < 170 && (y > (Math.min(actScore, maxItems-1)*ScoreItem.V_SIZE + 177 - 30)) && (y < (Math.min(actScore, maxItems-1)*ScoreItem.V_SIZE + 230 + 30))) {
			if(action == TouchEvent.ACTION_UP) {
				gameListener.onCash();
				forceRedraw = 3;
			}
			return true;
		}
		return false;
	}

	@Override
	public void setGameListener(IGameListener gameListener) {
		this.gameListener = gameListener;
	}

	public void setScore(int score) {
		this.score = score;
		scoreText.setText(ScoreFormatter.format(score));
		// Centred on x 76 like the name.
		scoreText.setX(76 - scoreText.getWidth()/2);
	}

	public int getScore() {
		return score;
	}

	public void loadTRs(TexturePackTextureRegionLibrary tPack) {
		backgroundTR = tPack.get(game.PANEL_USER_ID);
		photoBorderTR = tPack.get(game.PHOTO_BORDER_ID);
		cashTR = tPack.get(game.CASH_ICON_ID);
		pdUnfarkleTR = tPack.get(game.PD_USED_F_ID);
		pdSixPlusTR = tPack.get(game.PD_USED_6_ID);
		pdDoubleTR = tPack.get(game.PD_USED_X2_ID);
		// All regions must be loaded before init builds sprites from them.
		myPhotoTR = tPack.get(game.PETKO_ID);
	}

	public void init(StyledFont font, Font fontSimple) {
		this.font = font;
		this.fontSimple = fontSimple;
		
		cashRect = new Rectangle(2, 0, 149, 26, vbom);
		cashRect.setColor(0.9f, 0.45f, 0.4f);
		cashRect.setVisible(false);
		attachChild(cashRect);
		
		// background, photo and timer
		attachChild(new Sprite(0, 0, backgroundTR, vbom));
		attachChild(new Sprite(37, -9, myPhotoTR, vbom));
		attachChild(new Sprite(32, -14, photoBorderTR, vbom));
			
		// Centred over the photo, which sits at (37, -9).
		timerText = new CenteredText(myPhotoTR.getWidth()/2 + 37, -9 + myPhotoTR.getHeight()/2, font, "", 2, vbom);
		timerText.setVisible(false);		
		attachChild(timerText);
		
		name = new Text(76, 51, font, "", 15, vbom);
		name.setColor(0.69f, 0.84f, 0.65f);
		setName(StateManager.getInstance().getName());
		attachChild(name);
		
		scoreText = new Text(76, 88, font, "0", 6, vbom);
		scoreText.setScale(1.5f);
		scoreText.setColor(0.61f, 0.85f, 1.0f);
		// Renders and centres the initial 0 total.
		setScore(0);
	    attachChild(scoreText);
	
	    cashSprite = new Sprite(0, 0, cashTR, vbom);
	    cashSprite.setVisible(false);
	    attachChild(cashSprite);
		
	    // Parent of all score rows; addScore scrolls it by changing its y.
	    holder = new Entity(1, 177);
		attachChild(holder);
	}

	public void loadBitmaps(BitmapManager bmr) {
	}

	public void setPowerDice(int powerDice) {
		// Sets the icon on the current turn's row; other values leave it unchanged.
		switch(powerDice) {
			case PowerDice.POWER_DOUBLE:
				scores.get(actScore).setIcon(pdDoubleTR);
				break;
			case PowerDice.POWER_UNFARKLE:
				scores.get(actScore).setIcon(pdUnfarkleTR);
				break;
			case PowerDice.POWER_SIX_PLUS:
				scores.get(actScore).setIcon(pdSixPlusTR);					
				break;
		}
		forceRedraw = 2;
	}

	public void drawItems(boolean b) {
	}

	public void setFarkle(boolean b) {
		// Marks the newest row, which need not be the row at actScore.
		scores.get(scores.size()-1).setFarkle(b);
		forceRedraw = 2;
	}

	public void activate() {
	    //ACTIVATE 
		if(actScore == -1 || actScore == scores.size())
	    	addScore();
	    scores.get(actScore).activate();
	    // Restarts the 30-second countdown and its tick tracking for the new turn.
	    timer = 0;
	    lastTime = 30;
	    showTimer = true;
	}
	
	public void showCash() {
		scores.get(scores.size()-1).setCashable(true);
		cashSprite.setVisible(true);
		cashRect.setVisible(true);
		// Follows the current row, capped at the last visible slot, one unit below the holder's
		// base.
		cashRect.setY((Math.min(actScore, maxItems-1)*ScoreItem.V_SIZE) + 178);
		cash = true;
	}

	public void hideCash() {
		// Skips the row update when no rows exist yet.
		if(scores != null && scores.size() != 0)
			scores.get(scores.size()-1).setCashable(false);
		cashSprite.setVisible(false);
		cashRect.setVisible(false);
		cash = false;
	}
	
	public void setTimerVisible(boolean b) {
		if(b) {
			// Showing the timer restarts the countdown; hiding it keeps the last shown value.
			timer = 0;
			lastTime = 30;
		}
		timerText.setVisible(b);
		timerText.setText(Integer.toString(lastTime));
		showTimer = b;
	}

	public void isSimple(boolean b) {
		isSimple = b;
	}
}

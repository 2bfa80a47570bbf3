/*
 * Tracks how many power dice remain and which of three one-time powers are still unused, and shows
 * them as a counter with three lights in the score panel plus an overlay of three buttons.
 * loadBitmaps builds every sprite, so it must run before update, setMode or onTouch. setMode and
 * setScore decide which overlay buttons appear and which are dimmed. onTouch turns a released
 * touch on the overlay into one power id and sends it to the game listener. usePowerDice spends a
 * die, clears that power's flag and refreshes both panels.
 */
package viral.farkle.farklemobile.components.game;

import android.graphics.Canvas;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;

import viral.farkle.farklemobile.components.StyledFont;
import viral.farkle.farklemobile.managers.BitmapManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.sheets.game;

public class PowerDice implements IGameComponent
{
	/**
	 * Power ids passed to IGameListener.onPowerDice and accepted by usePowerDice.
	 */
	public final static int POWER_DOUBLE=0;
	public final static int POWER_UNFARKLE=1;
	public final static int POWER_SIX_PLUS=2;
	
	// modes
	public static int DISABLED_MODE=0;
	public static int FARKLE_MODE=1;
	public static int GAME_MODE=2;
	
	/**
	 * Each flag stays true until usePowerDice spends its power; nothing in this class sets it back
	 * to true.
	 */
	private Boolean unfarkle=true;
	private Boolean doubleValue=true;
	private Boolean sixPlus=true;
	
	private TextureRegion diceTR;
	private TextureRegion panel_bgTR;
	private TextureRegion activeTR;	
	private TextureRegion overlay_bgTR;
	private TextureRegion icon_6TR;
	private TextureRegion icon_x2TR;
	private TextureRegion icon_FTR;
	private TextureRegion btnTR;
	
	private Text pdText;
	
	private Sprite active1;
	private Sprite active2;
	private Sprite active3;
	
	private Sprite x2Icon;
	private Sprite unfarkleIcon;
	private Sprite plus6Icon;
	
	private Sprite x2Btn;
	private Sprite unfarkleBtn;
	private Sprite plus6Btn;
	
	private IGameListener gameListener;
	
	/**
	 * panelX is never assigned in this class, so it stays 0 and onTouch measures x from the
	 * overlay's left edge at 0; panelY follows drawPanel.
	 */
	private int panelX;
	private int panelY;
	
	/**
	 * Starts equal to DISABLED_MODE, so the overlay stays hidden and touches are ignored until
	 * setMode is given another mode.
	 */
	private int mode=0;
	private int score=0;
	/**
	 * Remaining dice; update, setMode and onTouch all require count>0 before showing or firing any
	 * power.
	 */
	private int count=0;
	
	public Entity scorePanelHolder;
	public Entity pdPanelHolder;
	
	private final VertexBufferObjectManager vbom;
	private final StyledFont font;
	
	public PowerDice(int pdCount, StyledFont font, VertexBufferObjectManager vbom) {
		
		this.font=font;
		this.vbom=vbom;
		
		scorePanelHolder=new Entity(75, 90);
		// The overlay starts hidden and only setMode makes it visible.
		pdPanelHolder=new Entity(10, 0);
		pdPanelHolder.setVisible(false);
		
		count=pdCount;
	}
	
	public void loadBitmaps(TexturePackTextureRegionLibrary tpl)
	{
		diceTR=tpl.get(game.PD_BG_ID);
		panel_bgTR=tpl.get(game.PD_PANEL_BG_ID);
		activeTR=tpl.get(game.PD_ACTIVE_ID);
		overlay_bgTR=tpl.get(game.PD_OVERLAY_BG_ID);
		icon_6TR=tpl.get(game.PD_ICON_6_ID);
		icon_x2TR=tpl.get(game.PD_ICON_X2_ID);
		icon_FTR=tpl.get(game.PD_ICON_F_ID);
		btnTR=tpl.get(game.BUTTON_OUT_ID);
		
		// power dice counter in the score panel ---------------------------------------------------------------------------------------------------------------
		
		Sprite dice=new Sprite(-50, 36, diceTR, vbom);
		scorePanelHolder.attachChild(dice);
		// The Text is sized for two characters, so the counter fits values of up to two digits.
		pdText=new Text(-30, 39, font, Integer.toString(count), 2, vbom);
		scorePanelHolder.attachChild(pdText);
		Sprite panel_bg=new Sprite(0, 52, panel_bgTR, vbom);
		scorePanelHolder.attachChild(panel_bg);
		active1=new Sprite(3, 53, activeTR, vbom);
		scorePanelHolder.attachChild(active1);
		active2=new Sprite(18, 53, activeTR, vbom);
		scorePanelHolder.attachChild(active2);
		active3=new Sprite(33, 53, activeTR, vbom);
		scorePanelHolder.attachChild(active3);
		// Must come after pdText and the three light sprites exist, since update uses all of them.
		update();
		
		// power dice buttons  ---------------------------------------------------------------------------------------------------------------
		
		Sprite pd_panel_bg=new Sprite(0, 0, overlay_bgTR, vbom);
		pdPanelHolder.attachChild(pd_panel_bg);
		x2Btn=new Sprite(11, 12, btnTR, vbom);
		pdPanelHolder.attachChild(x2Btn);
		x2Icon=new Sprite(20, 19, icon_x2TR, vbom);
		pdPanelHolder.attachChild(x2Icon); 
		unfarkleBtn=new Sprite(68, 12, btnTR, vbom);
		pdPanelHolder.attachChild(unfarkleBtn);
		unfarkleIcon=new Sprite(77, 19, icon_FTR, vbom);
		pdPanelHolder.attachChild(unfarkleIcon);
		plus6Btn=new Sprite(125, 12, btnTR, vbom);
		pdPanelHolder.attachChild(plus6Btn);
		plus6Icon=new Sprite(134, 19, icon_6TR, vbom);
		pdPanelHolder.attachChild(plus6Icon);
	}
	
	public void update()
	{
		// A light shows only while dice remain and its power is unused, so with count at 0 all
		// three are hidden.
		active1.setVisible((count>0 && doubleValue));
		active2.setVisible((count>0 && unfarkle));
		active3.setVisible((count>0 && sixPlus));
		
		pdText.setText(Integer.toString(count));
		// Centres the counter on x=-23: a text 20 wide is placed at x=-33.
		pdText.setX(-23-pdText.getWidth()/2);
	}
	
	@Override
	public void destroy()
	{
		
	}

	@Override
	public void draw(float frames, Canvas c)
	{
	}
	
	public void drawPanel(int y)
	{
		pdPanelHolder.setY(y);
		// Stored so onTouch can test touch y against the overlay's top edge.
		panelY=y;
	}
	
	public void drawPanel(Canvas c, int x, int y, Boolean flipped)
	{
	}

	@Override
	public Boolean onTouch(float xPos, float yPos, int action)
	{		
		// Only a release inside a 68-unit band below panelY counts: with panelY=300, y from 301 to
		// 367 is accepted.
		if (action==TouchEvent.ACTION_UP && count>0 && mode!=DISABLED_MODE && yPos>panelY && yPos<panelY+68)
		{
			// The band splits into three columns: x up to 65 for double, 65 to 122 for unfarkle,
			// 122 to 187 for six plus. Because unfarkle uses >= and <=, x=65 and x=122 land on
			// unfarkle. Double also needs GAME_MODE and a score of at least 150.
			if (xPos>panelX && xPos<panelX+65 && doubleValue && mode==GAME_MODE && score>=150)
			{
				gameListener.onPowerDice(POWER_DOUBLE);
				return true;
			}
			else if (xPos>panelX+122 && xPos<panelX+187 && sixPlus && mode==GAME_MODE)
			{
				gameListener.onPowerDice(POWER_SIX_PLUS);
				return true;
			}
			else if (xPos>=panelX+65 && xPos<=panelX+122 && unfarkle && mode==FARKLE_MODE)
			{
				gameListener.onPowerDice(PowerDice.POWER_UNFARKLE);
				return true;
			}
		}
		return false;
	}

	@Override
	public void setGameListener(IGameListener gameListener)
	{
		this.gameListener=gameListener;
	}
	
	public void usePowerDice(int power)
	{
		// An unknown power id matches no case and leaves the count and flags unchanged.
		switch (power)
		{
			case POWER_DOUBLE:
				doubleValue=false;
				usePowerDice();
				break;
				
			case POWER_UNFARKLE:
				unfarkle=false;
				usePowerDice();
				break;
				
			case POWER_SIX_PLUS:
				sixPlus=false;
				usePowerDice();
		}
	}
	
	private void usePowerDice()
	{
		// Refreshing both panels after the decrement hides the spent power's light and button.
		count--;
		update();
		setMode();
	}
	
	public void setMode()
	{
		setMode(mode);
	}
	
	public void setMode(int mode)
	{
		this.mode=mode;
		
		// In FARKLE_MODE only unfarkle can fire, so without it the overlay is hidden even if other
		// powers remain.
		if (this.mode==FARKLE_MODE && !unfarkle)
			pdPanelHolder.setVisible(false);
		else
		{
			if (this.mode!=DISABLED_MODE && count>0 && (doubleValue || unfarkle || sixPlus))
			{
				pdPanelHolder.setVisible(true);
				
				x2Btn.setVisible(doubleValue);
				x2Icon.setVisible(x2Btn.isVisible());
				// The same rule as onTouch: double is fully opaque only in GAME_MODE with
				// score>=150, and otherwise stays visible at half alpha.
				x2Btn.setAlpha(mode==GAME_MODE && score>=150 ? 1 : 0.5f);
				x2Icon.setAlpha(x2Btn.getAlpha());
				
				unfarkleBtn.setVisible(unfarkle);
				unfarkleIcon.setVisible(unfarkleBtn.isVisible());
				unfarkleBtn.setAlpha(mode==FARKLE_MODE ? 1 : 0.5f);
				unfarkleIcon.setAlpha(unfarkleBtn.getAlpha());
				
				plus6Btn.setVisible(sixPlus);
				plus6Icon.setVisible(plus6Btn.isVisible());
				plus6Btn.setAlpha(mode==GAME_MODE ? 1 : 0.5f);
				plus6Icon.setAlpha(plus6Btn.getAlpha());
			}
			else
				pdPanelHolder.setVisible(false);
		}			
	}
	
	public int getMode()
	{
		return mode;
	}

	public void setScore(int score)
	{
		this.score=score;
		// Re-applies the current mode so the double button's opacity follows the new score.
		setMode();
	}
	
	public void updatePowerDiceCount()
	{
		// Reloads the count from the StateManager singleton and refreshes only the counter and
		// lights, not the overlay buttons.
		count=StateManager.getInstance().getPowerDice();
		update();
	}
	
	public void loadBitmaps(BitmapManager bmr)
	{
	}
}

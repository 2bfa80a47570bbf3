/*
 * Animates a dice shaker sprite with a highlight border and a free-roll badge, stepped by the
 * frame counts passed to draw(float). shake starts a rotation sequence read from shakerRotation by
 * elapsed frames; once it runs past the end, rotation resets and the listener gets
 * onShakerFinished. While the border is shown, a release inside the shaker's bounds shakes it and
 * hides the border. showFreeRoll emits three glitter points and plays a scale-and-fade pop-in.
 * setGameListener must come before shake, showFreeRoll or the end of a shake, because each of them
 * calls the listener.
 */
package viral.farkle.farklemobile.components.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import viral.farkle.farklemobile.managers.BitmapManager;

public class Shaker extends Entity implements IGameComponent
{
	/**
	 * Static, so every instance shares the position set by the last four-argument constructor. It
	 * is anchored 176 units from the right and 16 from the bottom of an 800x480 layout: a shaker
	 * 120 wide gives x=504.
	 */
	public static float shakerPosX;
	public static float shakerPosY;
	
	private int gameWidth;
	private int gameHeight;
	
	private float shakerWidth;
	private float shakerHeight;
	
	private float rotation;
	/**
	 * Rotation in degrees for each elapsed frame of a shake, 23 entries long.
	 */
	private static final float[] shakerRotation = new float[] {
		0, 0,
		0, 22.7f, 22.7f,
		0, -8.6f, -8.6f,
		0, 0, 22.6f, 22.6f,
		0, -7.1f, -7.1f,
		0, 0, 15.6f, 15.6f,
		0, -6.3f, -6.3f, 0
	};
	
	private Boolean shaking=false;
	
	private float shakerFrame=0;
	private float borderFrame=0;
	private float freeRollFrame=0;
	
	private Bitmap shakerBmp;
	private Bitmap borderBmp;
	private Bitmap freeRollBmp;
	
	private Sprite shaker;
	private Sprite border;
	private Sprite freeRoll;
	
	private Paint shakerPaint;
	private Paint freeRollPaint;
	private Paint borderPaint;
	
	private Matrix shakerMatrix;
	private Matrix freeRollMatrix;
	private Matrix borderMatrix;
	
	private IGameListener gameListener;
	
	private int freeRollPosX;
	private int freeRollPosY;
	
	private float freeRollPivotX;
	private float freeRollPivotY;
	
	private int freeRollWidth;
	private int freeRollHeight;
	
	/**
	 * Ten frames of the badge pop-in; alpha runs 0 to 255 and is divided by 255 when applied.
	 */
	private static final float[] freeRollScale=new float[] {0.3f, 0.56f, 0.77f, 0.93f, 1.04f, 1.1f, 1.07f, 1.05f, 1.02f, 1f};
	private static final int[] freeRollAlpha=new int[] {51, 117, 171, 212, 240, 255, 255, 255, 255, 255};
	
	private int borderState=0;
	private int freeRollState=0;
	
	/**
	 * Creates no sprites; only the four-argument constructor builds them.
	 */
	public Shaker()
	{
	}
	
	public Shaker(TextureRegion shakerTR, TextureRegion borderTR, TextureRegion freeRollTR, VertexBufferObjectManager vbom)
	{
		shakerWidth=shakerTR.getWidth();
		shakerHeight=shakerTR.getHeight();
		
		shakerPosX=(800-shakerWidth-176);
		shakerPosY=(480-shakerHeight-16);
		
		shaker=new Sprite(shakerPosX, shakerPosY, shakerTR, vbom);
		// The shaker swings about the point two-thirds across and two-thirds down its image.
		shaker.setRotationCenter(shakerWidth*0.666f, shakerHeight*0.666f);
		attachChild(shaker);
		
		border=new Sprite(shaker.getX(), shaker.getY(), borderTR, vbom);
		border.setRotationCenter(shakerWidth*0.666f, shakerHeight*0.666f);
		attachChild(border);
		
		freeRoll=new Sprite(shaker.getX()-25, shaker.getY()-32, freeRollTR, vbom);
		// The badge rotates and scales about the same point near its top-left, so the pop-in grows
		// out from there.
		freeRoll.setRotationCenter(freeRollTR.getWidth()*0.280f, freeRollTR.getHeight()*0.290f);
		freeRoll.setScaleCenter(freeRollTR.getWidth()*0.280f, freeRollTR.getHeight()*0.290f);
		attachChild(freeRoll);
		
		// Both start hidden with their states at 0.
		hideBorder();
		hideFreeRoll();
	}
	
	public float getShakerPosX()
	{
		return shakerPosX;
	}
	
	public float getShakerPosY()
	{
		return shakerPosY;
	}
	
	public Boolean isShaking()
	{
		return shaking;
	}

	public void loadBitmaps(BitmapManager bmr)
	{

	}

	public void draw(float frames, Canvas c, int gameWidth, int gameHeight)
	{	
		this.gameWidth=gameWidth;
		this.gameHeight=gameHeight;
		
		draw(frames, c);
	}

	@Override
	public void draw(float frames, Canvas c)
	{
	}

	public void draw(float frames)
	{
		// shakerFrame keeps growing even when idle; shake resets it to 0 before it is used.
		shakerFrame+=frames;
		
		if (shaking)
		{
			// Clamps the frame index to 0..22.
			int frm=(int)Math.min(Math.max(0, shakerFrame), shakerRotation.length-1);
			
			// The shake ends once the rounded-up frame exceeds 23: at 22.5 the last entry is
			// shown, while at 23.1 the shaker resets and notifies the listener.
			if ((Math.ceil(shakerFrame)>shakerRotation.length))
			{
				shaker.setRotation(0);
				shaking=false;
				gameListener.onShakerFinished();
			}
			else
			{
				shaker.setRotation(shakerRotation[frm]);
			}
		}
		
		// freeRollState is 0 when hidden, 1 while animating and 2 once settled.
		if (freeRollState==1)
		{
			freeRollFrame+=frames;
			int frame=(int)Math.min(Math.max(0, freeRollFrame), freeRollScale.length-1);
			
			// Runs while the rounded-up frame is below 10: at 9.2 it rounds up to 10, so the badge
			// settles at full alpha and scale 1.
			if ((Math.ceil(freeRollFrame)<freeRollScale.length))
			{
				freeRoll.setAlpha(freeRollAlpha[frame]/255f);
				freeRoll.setScale(freeRollScale[frame]);
			}
			else
			{
				freeRollState=2;
				freeRoll.setAlpha(1);
				freeRoll.setScale(1);
			}
		}
	}

	@Override
	public Boolean onTouch(float xPos, float yPos, int action)
	{
		Boolean isInside=false;
		
		// Touches count only while the border is shown; otherwise this returns false.
		if (borderState==1)
		{
			if (xPos>shakerPosX && xPos<shakerPosX+shakerWidth && yPos>shakerPosY && yPos<shakerPosY+shakerHeight)
				isInside=true;
			
			if (isInside && action==TouchEvent.ACTION_UP)
			{
				shake();
				hideBorder();
			}
			else
				rotation=0;
		}
		
		return isInside;
	}

	@Override
	public void setGameListener(IGameListener gameListener)
	{
		this.gameListener=gameListener;
	}
	
	public void showBorder()
	{
		borderState=1;
		border.setVisible(true);
	}
	
	public void hideBorder()
	{
		borderState=0;
		border.setVisible(false);
	}
	
	public void showFreeRoll()
	{		
		// Only acts from the hidden state, so repeat calls do not add more glitters until
		// hideFreeRoll resets the state.
		if (freeRollState==0)
		{
			// The three glitter points are offsets from the shaker's top-left corner.
			gameListener.addGlitters(new Point((int)(shakerPosX+55), (int)(shakerPosY+38)));
			gameListener.addGlitters(new Point((int)(shakerPosX+30), (int)(shakerPosY+51)));
			gameListener.addGlitters(new Point((int)(shakerPosX+80), (int)(shakerPosY+25)));
			
			freeRollFrame=0;
			freeRollState=1;
			freeRoll.setAlpha(0);
			freeRoll.setVisible(true);
		}
	}
	
	public void hideFreeRoll()
	{
		freeRollState=0;
		freeRoll.setVisible(false);
	}
	
	public void shake()
	{
		// Ignored while a shake is running, so each shake sends exactly one onShakerRoll.
		if (!shaking)
		{
			gameListener.onShakerRoll();
			shaking=true;
			rotation=0;
			shakerFrame=0;
		}
	}

	@Override
	public void destroy()
	{

	}

	/**
	 * Stops the shake at once without sending onShakerFinished.
	 */
	public void finishShaker()
	{
		shaking=false;
		rotation=0;
		shakerFrame=0;
		shaker.setRotation(0);
	}
}

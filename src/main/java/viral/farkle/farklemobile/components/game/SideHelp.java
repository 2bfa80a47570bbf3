/*
 * Draws a side help panel on a Canvas: only a handle strip cut from the bitmap's right edge shows
 * at the screen's left until it is tapped, after which the full bitmap is drawn over a dimmed
 * screen. loadBitmaps must run first because it scales the handle and builds both rectangles.
 */
package viral.farkle.farklemobile.components.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.andengine.input.touch.TouchEvent;

import viral.farkle.farklemobile.R;
import viral.farkle.farklemobile.managers.BitmapManager;

public class SideHelp implements IGameComponent
{
	private Bitmap bmp;
	
	private int handleW=30;
	private int handleH=66;
	
	private int helpWidth;
	
	private Rect handleSrc;
	private Rect handleDst;
	
	private Boolean opened=false;
	private float scale=BitmapManager.scale;
	
	public void loadBitmaps(BitmapManager bmr)
	{
		this.bmp=bmr.loadBitmap("sideHelp", R.drawable.side_help);	
		
		// Scales the handle size: with scale 1.5 it becomes 45x99.
		this.handleW=(int)(handleW*scale);
		this.handleH=(int)(handleH*scale);
		
		this.helpWidth=bmp.getWidth()-this.handleW;
		
		// The source strip is the rightmost handleW columns between scaled rows 20 and 86, drawn
		// at the left edge on the same rows.
		handleSrc=new Rect(bmp.getWidth()-this.handleW, (int)(20*scale), bmp.getWidth(), (int)(86*scale));
		handleDst=new Rect(0, handleSrc.top, this.handleW, handleSrc.bottom);
	}
	
	@Override
	public void destroy()
	{
	
	}
	
	@Override
	public void draw(float frames, Canvas c)
	{
		if (!opened)
			c.drawBitmap(bmp, handleSrc, handleDst, null);
		else
		{	
			// Dims the whole canvas with translucent black before drawing the full panel at the
			// origin.
			c.drawColor(0x73000000);
			c.drawBitmap(bmp, 0, 0, null);
		}
	}
	
	@Override
	public Boolean onTouch(float xPos, float yPos, int action)
	{
		if (action==TouchEvent.ACTION_UP)
		{
			if (opened)
			{
				// While the panel is open, every release is consumed, and only one to the right of
				// the panel closes it.
				if (xPos>helpWidth)
					opened=false;
				
				return true;
			}
			else
			{
				// The handle is hit when x is below handleW and y lies between 20*scale and
				// handleH+20*scale.
				if (!opened && xPos<handleW && yPos>20*scale && yPos<handleH+20*scale)
				{
					opened=true;
					
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void setGameListener(IGameListener gameListener)
	{
		
	}
}

/*
 * One row of a score list: an entity holding a right-aligned score Text and a two-digit row-number
 * Text, both hidden until activate is called. setScore formats the value and replaces it with a
 * farkle label when the farkle flag is set. setFarkle re-runs setScore with the stored score. The
 * paints and textPosition are computed for Canvas drawing, while the Canvas draw override has an
 * empty body.
 */
package viral.farkle.farklemobile.components.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import viral.farkle.farklemobile.managers.BitmapManager;
import viral.farkle.farklemobile.utils.FontManager;
import viral.farkle.farklemobile.utils.ScoreFormatter;

public class ScoreItem extends Entity implements IGameComponent
{
	public static final int V_SIZE=27;
	
	private int score=0;
	private int state=0;
	
	private String text="0";
	private String posText;
	
	private Boolean farkle=false;
	private Boolean isCashable=false;
	
	private Bitmap icon;
	
	private Paint posPaint;
	private Paint numPaint;
	
	private float textPosition;
	private float offset=0;
	private float scale;
	
	private int icons=0;
	private int pos;
	private final boolean multi;
	
	private Text scoreText;
	private Text numText;
	
	private final VertexBufferObjectManager vbom;
	
	public ScoreItem(int num, int pos, boolean multi, VertexBufferObjectManager vbom, Font font)
	{
		this.pos=pos;
		this.multi=multi;
		this.vbom=vbom;
		
		scale=BitmapManager.scale;
		
		posText=Integer.toString(num);
		// Pads the row number to two digits: 7 becomes "07", and 12 stays as is.
		if (posText.length()==1) posText="0"+posText;
		
		numPaint=new Paint();
		numPaint.setAntiAlias(true);
		numPaint.setTypeface(FontManager.getInstance().getFont());
		numPaint.setTextSize(26*scale);
		numPaint.setTextAlign(Paint.Align.RIGHT);
		
		posPaint=new Paint(numPaint);
		posPaint.setTextSize(22*scale);
		
		Rect rBounds=new Rect();
		numPaint.getTextBounds("0", 0, 1, rBounds);
		
		float yOffset=rBounds.height()/2;
		// Integer halving of the digit height: with pos 2, scale 1 and a height of 19 (yOffset 9),
		// textPosition is (54+14)+9=77.
		textPosition=(pos*V_SIZE+14)*scale+yOffset;
		
		// Holds up to six characters, which is exactly the length of "FARKLE".
		scoreText=new Text(0,0,font,"",6,vbom);
		attachChild(scoreText);
		// Called after scoreText exists because setScore writes into it.
		setScore(0);
		scoreText.setVisible(false);
		
		numText=new Text(3,0,font,posText,vbom);
		attachChild(numText);
		numText.setVisible(false);
	}
	
	public void setCashable(boolean state)
	{
		isCashable=state;
		
		if (isCashable) 		
			numText.setColor(0.88f, 0.34f, 0.33f);
		else
			numText.setColor(0.14f, 0.47f, 0.14f);
	}
	
	public void draw(float frames, Canvas c, float offset)
	{
		this.offset=offset;
		draw(frames, c);
	}
	
	public void draw(float frames, Canvas c, float offset, int pos)
	{
		this.pos=pos;
		
		Rect rBounds=new Rect();
		numPaint.getTextBounds("0", 0, 1, rBounds);
		
		float yOffset=rBounds.height()/2;
		// Unlike the constructor, this overload adds 17 instead of 14 before scaling.
		textPosition=(pos*V_SIZE+17)*scale+yOffset;
		
		draw(frames, c);
	}
	
	@Override
	public void destroy()
	{
		
	}

	@Override
	public void draw(float frames, Canvas c)
	{
	}
	
	public void activate()
	{
		scoreText.setVisible(true);
		numText.setVisible(true);
		state=1;
	}

	@Override
	public Boolean onTouch(float xPos, float yPos, int action)
	{
		return null;
	}

	@Override
	public void setGameListener(IGameListener gameListener)
	{
		
	}
	
	public void setScore(int score)
	{
		this.score=score;
		text=ScoreFormatter.format(score);
		
		// A farkled row shows "FARKLE", or "-500" tinted pink when its score is negative.
		if (farkle) text="FARKLE";
		
		if (farkle && score<0) 
		{
			text="-500";
			scoreText.setColor(1, 0.7f, 0.7f);
		}
		
		scoreText.setText(text);
		// Right-aligns the score at x=144: a text 40 wide starts at x=104.
		scoreText.setX(144-scoreText.getWidth());
	}
	
	public void setFarkle(boolean b) 
	{
		this.farkle = b;
		setScore(score);
	}
	
	public void setIcon(TextureRegion icon)
	{
		// Each added icon sits 5 units right of the previous one, starting at x=30, so the second
		// one is at x=35.
		Sprite spr=new Sprite(icons*5+30, 0, icon, vbom);
		attachChild(spr);
		icons++;
	}

}

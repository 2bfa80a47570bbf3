package viral.farkle.farklemobile.components.game;

import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Dice class
 */
public class Dice extends AnimatedSprite implements IGameComponent {
	
	// Looked up by name ("ANIM_" + num) in the constructor
	public static final int[] ANIM_1 = {0,0, 1,1, 2,2, 3, 4, 5, 6, 7, 8};
	public static final int[] ANIM_2 = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] ANIM_3 = {0, 0, 1,1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] ANIM_4 = {0, 0, 1,1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] ANIM_5 = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] ANIM_6 = {0, 1, 2, 3, 4, 5, 5, 6, 6, 7, 7, 8};
	
	private float frame = 0; // Current animation frame
	private int animState = 0; // 0 - still moving, 1 - finished
	private float[] anim; // Animation array
	private TiledTextureRegion dtr; // Die texture to use
	private float pivotX, pivotY; // Temp holder for pivot elements
	private IGameListener gameListener; // Game listener
	
	private int[] grAnim; // Graphics animation array to use
	private int grState = 0;
	private float side;
	private Boolean selected = false;
	private final int num; // Die value
	private final int pos; // Position identifier
	

	/**
	 * Constructor
	 * @param n Die value
	 * @param index Position identifier
	 * @param anim Animation array
	 * @param dtr Texture to use
	 * @param vbom VBO Manager
	 * @param px - Pivot X
	 * @param py - Pivot Y
	 */
	public Dice(int n, int index, float[] anim, TiledTextureRegion dtr, VertexBufferObjectManager vbom, final float px, final float py) {
		// The sprite starts at 0,0 and hidden; draw() places it and makes it visible on its first
		// call.
		super(0, 0, dtr, vbom);		
		num = n; pos = index; this.anim = anim; this.dtr = dtr;
		pivotX = px; pivotY = py;
		try {
			// Only values 1 to 6 have a matching public ANIM_ field. For any other value the
			// exception is printed and grAnim stays unset.
			Field f = this.getClass().getField("ANIM_" + n);			
			grAnim = (int[]) f.get(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setVisible(false);	
		side = dtr.getHeight();
	}
	
	
	/**
	 * Releases references
	 */
	public void destroy() {
		dtr = null; grAnim = null; anim = null; gameListener = null;
	}

	
	/**
	 * Animates the die
	 * @param f Frame time
	 */
	public void draw(float f) {
		// Kept dice are frozen: they are neither moved nor re-tiled until deselect().
		if (dtr == null || selected) return;
		if (animState == 0) {
			setVisible(true);			
			/*
			 * Animate Die
			 */
			frame += f; // Move frame
			int n = (int)frame;
			// anim holds x,y pairs, so its frame count is anim.length / 2. The index is clamped to
			// the last pair.
			n = Math.min(Math.max(0, n), anim.length / 2 - 1);
			int m = Math.min(Math.max(0, n), grAnim.length - 1);
			
			// The roll ends only when both the motion path and the face sequence have reached
			// their last entry, so the longer of the two sets the duration.
			if (n == anim.length / 2 - 1 && m == grAnim.length - 1) {
				m = grAnim.length - 1;
				n = anim.length / 2 - 1;
				animState = 1; // Move on
			}
			
			// Each face value owns 9 tiles in the texture. For example, num 3 with grAnim[m] = 8
			// gives tile 2 * 9 + 8 = 26.
			setCurrentTileIndex((num - 1)  * 9 + grAnim[m]);
			setPosition(anim[n * 2] + pivotX + 35, anim[n * 2 + 1] + pivotY);			
		}		
	}

	
	/**
	 * Canvas drawing is not used
	 */
	@Override
	public void draw(float pSecondsElapsed, Canvas canvas) {}

	
	@Override
	public Boolean onTouch(float x, float y, int a) {
		if (animState == 1 && !selected) {
			int frm = (int)frame;
			frm = Math.min(Math.max(0, frm), anim.length / 2 - 1);
			// The position must match draw(), including the +35 x offset. The hit area is a circle
			// of radius side / 2 around the sprite centre.
			double dist = Math.sqrt(Math.pow(anim[frm * 2] + pivotX + 35 + side / 2 - x, 2) + 
									Math.pow(anim[frm * 2 + 1] + pivotY + side / 2 - y, 2));
			if (dist < side / 2) {
				Log.d("som", "vnutri");
				Log.d("act", a + " 1");
				// Any action inside the circle is consumed, but the die is kept only on ACTION_UP.
				if (a == MotionEvent.ACTION_UP) {
					gameListener.onKeepDice(pos, num);
					selected = true;
					setVisible(false);
				}
				return true;
			}			
		}			
		return false;
	}
	
	
	/**
	 * Reactivates the die after it was returned from the dock
	 */
	public void deselect() {
		selected = false;
		setVisible(true);
	}
	
	
	/**
	 * Alternative game removal. Hide in case the dice was removed from the bar
	 */
	public void remove() {
		selected = true;
		setVisible(false);
	}
	
	
	@Override
	public void setGameListener(IGameListener l) {
		gameListener = l;
	}	
}

package viral.farkle.farklemobile.components.game;

import android.graphics.Canvas;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import viral.farkle.farklemobile.managers.BitmapManager;

/**
 * Farkle Text class
 */
public class FarkleText extends Entity implements IGameComponent {

	/**
	 * Ten x,y offset pairs, one per frame, matched index for index with the ten entries of
	 * animScale.
	 */
	private static final float[] anim = {0,0, 0,-3.6f, -0.1f, -6.45f, -0.05f, -8.5f, 0,-9.65f, 0,-10.05f, 0,-8.65f, 0,-7.75f, 0.05f, -7.2f, 0f, -7.0f};
	private static final float[] animScale = {0.2f, 0.5f, 0.9f, 1.05f, 1.15f, 1.2f, 1.15f, 1.1f, 1.05f, 1f};
	private float frame = 0;
	private Sprite farkle; // Farkle image
	private TextureRegion farkleTR; // Texture to use for farkle
	private IGameListener gameListener; // Game listener
	private float pivotX, pivotY; // Temp holder for pivot elements
	private int state = 0; // 0 - hidden, 1 - animating
	
	public FarkleText() { }
	
	
	/**
	 * Constructor
	 * @param farkle Image to use
	 * @param pivotX Pivot X
	 * @param pivotY Pivot Y
	 * @param vbom VBO Manager
	 */
	public FarkleText(TextureRegion farkle, float pivotX, float pivotY, VertexBufferObjectManager vbom) {
		this.pivotX = pivotX; this.pivotY = pivotY;
		farkleTR = farkle;
		this.farkle = new Sprite(0, 0, farkle, vbom);
		this.farkle.setVisible(false);
		// Scaling from the image centre keeps the pulse from shifting the text.
		this.farkle.setScaleCenter(this.farkle.getWidth() / 2, this.farkle.getHeight() / 2);
		attachChild(this.farkle);
	}
	
	
	/**
	 * Nothing to release here
	 */
	public void destroy() { }

	public void draw(float f) {
		if (state == 1) {
			/*
			 * Animate Text
			 */
			frame += f; // Move frame
			// The frame is clamped to the last pose, index 9. The text holds that pose until the
			// frame passes 100.
			int n = (int)Math.min(anim.length / 2 - 1, Math.max(frame, 0));
			
			// After hiding, the game listener is told. The listener must be set before show().
			if (frame > 100) {
				farkle.setVisible(false);
				state = 0;
				gameListener.onFarkleHidden();
			} else {			
				farkle.setScale(animScale[n]);			
				// The pivot is the centre of the image, so half the texture size is subtracted.
				farkle.setPosition(anim[n * 2] + pivotX - farkleTR.getWidth() / 2, anim[n * 2 + 1] + pivotY - farkleTR.getHeight() / 2);			
			}
		}		
	}

	/**
	 * Canvas drawing is not used
	 */
	public void draw(float pSecondsElapsed, Canvas canvas) {
	}

	@Override
	public Boolean onTouch(float x, float y, int a) {
		return null;
	}
	
	/**
	 * Method for setting game listener
	 */
	public void setGameListener(IGameListener l) {
		gameListener = l;
	}
	
	/**
	 * No Bitmaps for the moment
	 */
	public void loadBitmaps(BitmapManager bmr) {}
	
	/**
	 * Canvas drawing is not used
	 */
	public void draw(float pSecondsElapsed, Canvas canvas, int x, int y) {
	}


	public void show() {
		farkle.setVisible(true);
		frame = 0;
		state = 1;
	}


	/**
	 * Unlike the timeout in draw(), this hides without notifying the listener.
	 */
	public void disable() {
		farkle.setVisible(false);
		state = 0;
		frame = 0;
	}


	public void hide() {
		disable();		
	}
	
	
}

package viral.farkle.farklemobile.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.texturepack.TexturePackTextureRegion;

/**
 * Animations
 *
 */
public class Animations {

	/**
	 * Spins once per second about the view's centre at constant speed, forever. It attaches the
	 * animation with setAnimation, while the other helpers call startAnimation.
	 */
	public static Animation preloader(ImageView iv){
		RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);		
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1000);
		iv.setAnimation(anim);
		return anim;
	}
	
	/**
	 * From top to top-side of the screen.
	 * @param v View
	 * @param reverse Boolean 
	 * @param delay Animation delay
	 * @return Animation
	 */
	public static Animation fromTop(View v, Boolean reverse, int delay){
		// The offset is the view height plus the screen height, so the view starts fully
		// off-screen wherever it sits. For example, height 100 on an 800 px screen starts at -900.
		// getHeight is 0 before layout, which leaves only the screen height.
		int pos = -v.getHeight()-Vars.screenHeight;
		// reverse swaps start and end, turning the slide-in into a slide-out.
		TranslateAnimation anim = new TranslateAnimation(0, 0 , reverse ? 0 : pos, reverse ? pos : 0);
		// Keeps the end position after the 400 ms run. This is visual only, because the view's
		// layout position does not move.
		anim.setFillAfter(true);
		anim.setDuration(400);		
		anim.setStartOffset(delay);		
		v.startAnimation(anim);
		return anim;
	}
	
	/**
	 * From bottom to bottom-side of the screen.
	 * @param v View
	 * @param reverse Boolean 
	 * @param delay Animation delay
	 * @return Animation
	 */
	public static Animation fromBottom(View v, Boolean reverse, int delay){
		// Mirror of fromTop: a positive offset places the view below the screen.
		int pos = v.getHeight()+Vars.screenHeight;
		TranslateAnimation anim = new TranslateAnimation(0, 0 , reverse ? 0 : pos, reverse ? pos : 0);
		anim.setFillAfter(true);
		anim.setDuration(400);		
		anim.setStartOffset(delay);		
		v.startAnimation(anim);
		return anim;
	}	
	
	/**
	 * From side between sides of the screen.
	 * @param v View
	 * @param fromLeft Left side
	 * @param reverse Boolean 
	 * @param delay Animation delay
	 * @return Animation
	 */
	public static Animation fromSide(View v, Boolean fromLeft, Boolean reverse, int delay){
		// fromLeft gives a negative offset (off the left edge), otherwise a positive one (off the
		// right edge).
		int pos = (-v.getWidth()-Vars.screenWidth)*(fromLeft ? 1: -1);
		TranslateAnimation anim = new TranslateAnimation(reverse ? 0 : pos, reverse ? pos : 0, 0, 0);
		anim.setFillAfter(true);
		anim.setDuration(400);		
		anim.setStartOffset(delay);		
		v.startAnimation(anim);
		return anim;
	}	
	
	
	/**
	 * Fade out, fade in animation
	 * @param v View
	 * @param fadeOut Boolean
	 * @param delay Animation delay
	 * @return Animation
	 */
	public static Animation fromAlpha(View v, Boolean fadeOut, int delay){
		// Fades 1 to 0 when fadeOut is true and 0 to 1 otherwise, over 200 ms.
		AlphaAnimation anim = new AlphaAnimation(fadeOut ? 1 : 0, !fadeOut ? 1 : 0);
		anim.setFillAfter(true);
		anim.setDuration(200);		
		anim.setStartOffset(delay);		
		v.startAnimation(anim);
		return anim;
	}			
	
	/**
	 * Create Tiled UI Element from Picture Sheet Region
	 * @param reg TexturePackTextureRegion
	 * @param w tile columns
	 * @param h tile rows
	 * @return TiledTextureRegion
	 */
	
	public static TiledTextureRegion createTiled(TexturePackTextureRegion reg, int w, int h){
		// Region floats are cast to int, which truncates them. w and h split the region into
		// columns and rows, and the rotation flag is passed on.
		return TiledTextureRegion.create(
				reg.getTexture(), 
				(int)reg.getTextureX(), (int)reg.getTextureY(),
				(int)reg.getWidth(), (int)reg.getHeight(),
				w, h,
				reg.isRotated());
	}
}

/*
 * Holds one throw of dice: throwDie makes one animated Dice child per value, each given a
 * different ROLL_3_n path, and draw advances them frame by frame. throwState runs 0 (idle), 1
 * (rolling), 2 (settled, touch enabled) and 3 (disabled); draw moves it from 1 to 2 once the
 * longest path has played out and then tells the listener. Dice dropped by clear are only detached
 * on the next draw pass, so the scene graph changes in one place.
 */
package viral.farkle.farklemobile.components.game;

import android.graphics.Canvas;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import viral.farkle.farklemobile.managers.BitmapManager;

public class Throw extends Entity implements IGameComponent {
    
    /**
     * Each array is a flat list of x/y offsets, one pair per animation frame; ROLL_3_2 has 30
     * floats, so 15 frames.
     */
    public static final float[] ROLL_3_1 = { -30.95f, -40.95f, -20.13f, -92.45f, -12.06f, -132.45f, -6.69f, -161.05f, -4.01f, -178.25f, -4.09f, -183.95f, -15.82f, -198.65f, -26.50f, -211.85f, -36.23f, -223.65f, -44.91f, -234.00f, -52.59f, -242.90f, -59.21f, -250.35f, -64.89f, -256.40f, -69.52f, -260.95f };
    public static final float[] ROLL_3_2 = { -63.85f, -60.95f, -103.41f, -92.20f, -140.04f, -121.20f, -173.70f, -147.80f, -204.48f, -172.15f, -232.29f, -194.15f, -257.22f, -213.85f, -279.18f, -231.20f, -298.22f, -246.25f, -314.32f, -259.00f, -327.51f, -269.40f, -337.77f, -277.55f, -345.10f, -283.30f, -349.47f, -286.80f, -350.95f, -287.95f };
    public static final float[] ROLL_3_3 = { -56.05f, -40.95f, -66.17f, -64.05f, -75.30f, -84.90f, -83.49f, -103.60f, -90.75f, -120.10f, -97.02f, -134.40f, -102.30f, -146.45f, -106.65f, -156.35f, -110.00f, -164.05f, -112.42f, -169.55f, -113.85f, -172.85f, -114.35f, -173.95f };
    public static final float[] ROLL_3_4 = { -30.95f, -40.95f, -28.46f, -61.95f, -26.33f, -81.30f, -24.54f, -98.95f, -23.10f, -114.90f, -22.01f, -129.15f, -21.23f, -141.80f, -20.84f, -152.70f, -20.76f, -161.95f, -21.02f, -169.50f, -21.64f, -175.40f, -22.59f, -179.60f, -23.86f, -182.10f, -25.52f, -182.95f };
    public static final float[] ROLL_3_5 = { -53.92f, -40.95f, -79.65f, -62.10f, -103.70f, -81.90f, -126.05f, -100.25f, -146.76f, -117.30f, -165.72f, -132.90f, -183.01f, -147.10f, -198.63f, -159.95f, -212.53f, -171.40f, -224.77f, -181.45f, -235.33f, -190.15f, -244.19f, -197.40f, -251.37f, -203.30f, -256.84f, -207.85f, -260.64f, -210.95f };
    public static final float[] ROLL_3_6 = { -37.01f, -42.95f, -61.88f, -93.95f, -84.26f, -139.90f, -104.17f, -180.70f, -121.55f, -216.40f, -136.48f, -247.05f, -148.91f, -272.55f, -158.85f, -292.95f, -164.44f, -282.95f, -169.39f, -274.15f, -173.67f, -266.50f, -177.31f, -260.05f, -180.26f, -254.75f, -182.58f, -250.65f, -184.21f, -247.70f, -185.21f, -245.95f };
    
    private IGameListener gameListener;
    private ArrayList<Integer> die = new ArrayList<Integer>();
    private ArrayList<Dice> dice = new ArrayList<Dice>();
    private int throwState = 0;
    private float frame = 0;
    private int maxFrame = 0;
    /**
     * Dice queued for detaching from this entity at the start of the next draw call.
     */
    private ArrayList<Dice> toDetach = new ArrayList<Dice>();
    private TiledTextureRegion dieTR;
    private VertexBufferObjectManager vbom;
    /**
     * Origin for every die's path, read from Shaker's static position when this object is
     * constructed; later changes to Shaker are not picked up.
     */
    private float pivotX, pivotY;
    
    public Throw() {
        dice = new ArrayList<Dice>();
    }
    
    public Throw(TiledTextureRegion dieTR, VertexBufferObjectManager vbom) {
        super();
        this.dieTR = dieTR;
        this.vbom = vbom;
        this.pivotX = Shaker.shakerPosX;
        this.pivotY = Shaker.shakerPosY;
    }
    
    /**
     * Any dice from an earlier throw are queued for removal first, then the new values get their
     * dice in list order.
     */
    public void throwDie(ArrayList<Integer> die) {
        this.clear();
    	this.die = die;
        ArrayList<Integer> asc = new ArrayList<Integer>();
        // Pool of animation numbers 1 to 6; removing each drawn number keeps two dice from sharing
        // a path.
        for (int j = 0; j < 6; j++) {
            asc.add(j + 1);
        }
        int pos;
        throwState = 1;
        // Reset before the loop so the finish check in draw measures only this throw.
        maxFrame = 0;
        frame = 0;
        
        for (int i = 0; i < die.size(); i++) {
        	pos = (int) Math.floor(Math.random() * asc.size());
            try {
                // each die gets a distinct ROLL_3_n animation, looked up by field name
                Field field = getClass().getDeclaredField("ROLL_3_" + String.valueOf(asc.get(pos)));
                float[] anim = (float[]) field.get(this);
                // Tracks the longest chosen array; if ROLL_3_6 (32 floats) is among them, maxFrame
                // ends as 16.
                maxFrame = Math.max(anim.length, maxFrame);
                Dice item = new Dice(die.get(i), i, anim, dieTR.deepCopy(), vbom, pivotX, pivotY);
                attachChild(item);
                // The listener is passed on only here, so setGameListener must run before throwDie
                // for the dice to receive it.
                item.setGameListener(gameListener);
                dice.add(item);
                asc.remove(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // animation arrays hold x/y pairs
        maxFrame /= 2;
    }
    
    public void clear() {
        toDetach.addAll(dice);
        dice.clear();
    }
    
    public void destroy() {
        
    }
    
    public void deselect(int pos) {
        dice.get(pos).deselect();
    }
    
    public void remove(Integer index) {
    	dice.get(index).remove();
    }
    
    /**
     * Frames are fractional, so the throw finishes on the first call where the running total
     * passes maxFrame.
     */
    public void draw(float frames) {
    	while (toDetach.size() != 0) {
    		this.detachChild(toDetach.remove(0));
    	}
    	
    	for (int i = 0; i < dice.size(); i++) {
    		dice.get(i).draw(frames);
    	}
    	
    	frame += frames;
    	// Requiring state 1 makes onThrowFinished fire once per throw; gameListener must be set by
    	// then.
    	if (throwState == 1 && frame > maxFrame) {
    		throwState = 2;
    		
            gameListener.onThrowFinished();
    	}
    }
    
    public void draw(float frames, Canvas canvas) {
	}
	
	public void draw(float frames, Canvas canvas, int shakerPosX, int shakerPosY) {
	}
	
	/**
	 * Only settled dice take touches, and the first die that claims the touch stops the search.
	 */
	public Boolean onTouch(float xPos, float yPos, int action) {
        if (throwState == 2) {
    		Iterator<Dice> iterator = dice.iterator();
    		
    		while (iterator.hasNext()) {			
    			Dice die = iterator.next();
    			if (die.onTouch(xPos, yPos, action)) {
    				return true;
    			}
    		}
        }
		return false;
	}
	
	public void setGameListener(IGameListener gameListener) {
		this.gameListener = gameListener;
	}
	
	public void loadBitmaps(BitmapManager bitmapManager) {

	}
    
    public Boolean isFinished() {
        return throwState == 2;
    }
    
    public void disable() {
        // State 3 blocks touches and keeps draw from finishing a throw; enable restores state 2.
        throwState = 3;
    }
    
    public void enable() {
        throwState = 2;
    }
}

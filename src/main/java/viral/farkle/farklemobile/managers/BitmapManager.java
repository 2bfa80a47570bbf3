/*
 * Caches decoded bitmaps by a string key so each resource is decoded once, with an optional scale
 * taken from the static scale field. A hit returns the stored bitmap whatever id or scale is
 * passed, and unload recycles every cached bitmap and empties the cache.
 */
package viral.farkle.farklemobile.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapManager {
	private Context ctx;
	
	private Map<String, Bitmap> dict;
	
	public static int height;
	public static float scale, vScale;
	
	public BitmapManager(Context ctx) {
		this.ctx = ctx;
		init();
	}
	
	private void init() {		
		dict = new HashMap<String, Bitmap>();
	}
	
	public Bitmap addBitmap(String hash, Bitmap bmp) {
    	dict.put(hash, bmp);
    	return bmp;
    }
	
	public Bitmap loadNonscaledBitmap(String hash, int id) {
		return loadBitmap(hash, id, false, 1.0f);
	}
	
	/**
	 * Declaring 72 as both source and base density makes the decoder resize by target/72: with
	 * scale 1.5 and multiplier 1 the target is 108, so the bitmap comes out 1.5 times its resource
	 * size. The product is truncated to int, and scale must be set before scaled loads.
	 */
	private Bitmap loadBitmap(String hash, int id, Boolean scaled, float multiplier) {
        Bitmap res;
        if (dict.get(hash) != null) {
        	res = dict.get(hash);
	    } else {
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inDensity = 72;
	        options.inTargetDensity = (int) (72*(scaled ? multiplier * scale : 1.0f));
	        res = BitmapFactory.decodeResource(ctx.getResources(), id, options);
	        dict.put(hash, res);
        }
        return res;
    }
    
    public Bitmap loadBitmap(String hash, int id, float scale) {
        return loadBitmap(hash, id, true, scale);
    }
    
    public Bitmap loadBitmap(String hash, int id) {
    	return loadBitmap(hash, id, true, 1.0f);
    }
    
    public Bitmap getBitmap(String hash) {
    	return dict.get(hash);
    }
    
    /**
     * Bitmaps handed out earlier are recycled too, so callers must not draw them after this.
     */
    public void unload() {
    	Collection<Bitmap> col = dict.values();
    	Iterator<Bitmap> it = col.iterator();
    	while (it.hasNext()) {
    		it.next().recycle();
    	}
    	dict.clear();
    }
}

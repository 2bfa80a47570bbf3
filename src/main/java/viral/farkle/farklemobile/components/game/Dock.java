package viral.farkle.farklemobile.components.game;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import viral.farkle.farklemobile.components.StyledFont;
import viral.farkle.farklemobile.managers.BitmapManager;
import viral.farkle.farklemobile.utils.FontManager;

/**
 * Game Dock class
 */
public class Dock extends Entity implements IGameComponent {
	
	
	/**
	 * Only the last item is live. It takes touches, kept and removed dice, and shows score lines;
	 * earlier items are deactivated.
	 */
	private ArrayList<DockItem> items; // List of available items
		
	/**
	 * The origin passed to every new DockItem. Items step up by V_GAP per row.
	 */
	private int dockX = 198, dockY = 440; // Origin point for items
	private float side = 47; // Size of item rectangle
	private IGameListener gameListener; // Game listener
	private TiledTextureRegion dieTR; // Die image to use
	private TiledTextureRegion scoresTR; // Scores image to use
	private Paint textPaint, strokePaint; // Paints
	private Paint scorePaint; // Paints
	private ArrayList<DockItem> toDetach = new ArrayList<DockItem>();
	private StyledFont font;
	private VertexBufferObjectManager vbom;
	
	
	/**
	 * Class constructor
	 */
	public Dock() {
		items = new ArrayList<DockItem>();
		textPaint = new Paint();
		textPaint.setColor(0xffa7a7a7);
		textPaint.setTextSize(26);
		textPaint.setTypeface(FontManager.getInstance().getFont());
		textPaint.setAntiAlias(true);
		
		scorePaint = new Paint();		
		scorePaint.setColor(0xffffffff);
		scorePaint.setAntiAlias(true);
		scorePaint.setTextSize(22);
		scorePaint.setTextAlign(Paint.Align.CENTER);
		scorePaint.setTypeface(FontManager.getInstance().getFont());

		strokePaint = new Paint(scorePaint);
		strokePaint.setColor(0xff000000);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);
	}
	
	
	/**
	 * Constructor. Sets all needed members
	 * @param dieTR Die image to use
	 * @param scoresTR Images to mark scores
	 * @param font Font to use
	 * @param vbom VBO Manager
	 */
	public Dock(TiledTextureRegion dieTR, TiledTextureRegion scoresTR, StyledFont font, VertexBufferObjectManager vbom) {
		// This constructor sets textures and the font but no paints. The no-argument constructor
		// sets paints but no textures.
		this.dieTR = dieTR; this.scoresTR = scoresTR;
		this.font = font; this.vbom = vbom;
		items = new ArrayList<DockItem>();
	}


	/**
	 * Adds Dock Item on existing list
	 */
	public void addDockItem() {
		// No new row is added while the last row has no kept dice, so repeated calls never stack
		// empty rows.
		if (items.size() != 0 && (items.get(items.size() - 1).getKeep() == null || items.get(items.size() - 1).getKeep().size() == 0)) return;
		
		// The previous row is deactivated first, so its score lines and texts are hidden.
		if (items.size() != 0)
			items.get(items.size() - 1).deactivate();
		
		// Row index is 1-based: the first row gets actPos 1.
		DockItem di = new DockItem(dieTR, items.size() + 1, 
				side, dockX, dockY, scoresTR, vbom, font);
		attachChild(di);
		di.setGameListener(gameListener);
		items.add(di);
	}
	
	
	/**
	 * Deactivates Last Die Item
	 */
	public void deactivate() {
		if (items.size() != 0)
			items.get(items.size() - 1).deactivate();
	}
	
	
	/**
	 * Passes kept dice to the last dock item
	 * @param d Kept dice values
	 */
	public void keepDie(ArrayList<Integer> d) {
		// Expects at least one item. With an empty list this throws IndexOutOfBoundsException.
		items.get(items.size() - 1).keepDie(d);
	}

	
	/**
	 * Passes the draw call to all items
	 */	
	public void draw(float pSecondsElapsed, Canvas canvas) {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).draw(pSecondsElapsed, canvas);
		}		
	}


	@Override
	public Boolean onTouch(float x, float y, int a) {
		// Touches go only to the last row.
		if (items.size() != 0)
			return items.get(items.size() - 1).onTouch(x, y, a);
		return false;
	}
	
	
	/**
	 * Method for setting game listener
	 */
	public void setGameListener(IGameListener l) {
		gameListener = l;
	}
	
	/**
	 * Nothing to destroy here for the moment
	 */
	public void destroy() {		
	}	
	
	/**
	 * No Bitmaps for the moment
	 */
	public void loadBitmaps(BitmapManager bmr) {
	}
	
	
	/**
	 * Dock clear public method
	 */
	public void clear() {
		// Items are destroyed now but detached only in the next onManagedUpdate, before children
		// are updated.
		for (int i = 0; i < items.size(); i++) {
			toDetach.add(items.get(i));
			items.get(i).destroy();
		}
		items.clear();
	}
	
	

	/**
	 * Scores for current dice set
	 * @return Score
	 */
	public int getScore() {
		// The total over all rows, including deactivated ones.
		int sc = 0;
		for (int i = 0; i < items.size(); i++) {
			sc += items.get(i).getScore();
		}
		return sc;
	}


	public void removeDie(Integer num) {		
		// Expects at least one item, like keepDie.
		items.get(items.size() - 1).removeDie(num);
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// Detaching happens before super.onManagedUpdate so removed rows are not updated again.
		while (toDetach.size() != 0) {
			detachChild(toDetach.remove(0));
		}
		super.onManagedUpdate(pSecondsElapsed);
	}
}

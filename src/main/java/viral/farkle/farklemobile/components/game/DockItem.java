/*
 * Shows one row of kept dice, scores them and marks which dice scored. All sprites and texts are
 * created once in the constructor and afterwards only moved, retiled or hidden. Each change to the
 * kept list runs updateScore, which rebuilds the lines and scores maps and the row total, and then
 * update, which lays the sprites out from those maps; update depends on maps that updateScore has
 * already filled. A press and release on the same die removes it and reports its face value
 * through the listener. Higher actPos values place the row V_GAP higher on screen.
 */
package viral.farkle.farklemobile.components.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import viral.farkle.farklemobile.components.StyledFont;
import viral.farkle.farklemobile.managers.SoundManager;
import viral.farkle.farklemobile.utils.FarkleUtils;
import viral.farkle.farklemobile.utils.ScoreFormatter;
import viral.farkle.farklemobile.utils.ScoreResult;

/**
 * Dock Row
 */
public class DockItem extends Entity implements IGameComponent {

	/**
	 * H_GAP is the width of one die column and V_GAP the height of one row; every position below
	 * is computed from these and dockX, dockY.
	 */
	private float H_GAP = 48, V_GAP = 50;
	private ArrayList<Integer> keep;
	private IGameListener gameListener;	
	private int dockX, dockY;
	private final float side;
	private int downPos = -1; // Indicated whether user pushed some rect
	private float textHeight;
	private int currentText, currentLine;
	private TiledTextureRegion dockTR;
	private int score = 0;
	private Boolean isDestroying = false;
		
	// Pure Android Paint
	private Paint textPaint, strokePaint; // Paints
	private Rect src, dst; // Paint Rects
	private Paint scorePaint, textStrokePaint; // Paints
	private Paint bitmapPnt; // Dock rect paint
	private final int actPos; // Position in list
	private final VertexBufferObjectManager vbom;
	private float scoreRowHeight = 10;
	private AnimatedSprite[] items; // Die items
	private AnimatedSprite[] lineItems; // Score items
	private Text[] scoreTexts; // Scores in each dice on row
	private Text totalScore;
	private float scorePosX, scorePosY;
	private boolean active = true;
	/**
	 * Indexed by face value 1..6 (slot 0 unused): the largest group size already announced for
	 * that face, so rescoring after each keep or removal does not replay glitters and sounds for a
	 * group that has not grown.
	 */
	private int[] nums = new int[7];
	//--SOUNDS
	private SoundManager sm;
	private TiledTextureRegion scoresTR;
		
	/**
	 * Constructor
	 */
	public DockItem(TiledTextureRegion dockTR, int actPos, final float side, 
			int dockX, int dockY,
			TiledTextureRegion scoresTR, VertexBufferObjectManager vbom,
			StyledFont font) {
		super();
		this.dockTR = dockTR;
		this.actPos = actPos;
		this.side = side;
		this.dockX = dockX;
		this.dockY = dockY;
		this.scoresTR = scoresTR;
		this.vbom = vbom;
		
		lines = new HashMap<Integer, Integer>();
		scores = new HashMap<Integer, Integer>();

		for (int i = 0; i < 7; i++) 
			nums[i] = 0;
				
		items = new AnimatedSprite[6];
		lineItems = new AnimatedSprite[6];
		scoreTexts = new Text[6];
		// Six slots each of dice, per-die score texts and score markers, the most a row can show.
		for (int i = 0; i < 6; i++) {
			AnimatedSprite as = new AnimatedSprite(0, 0, dockTR.deepCopy(), vbom);
			items[i] = as;
			attachChild(as);
			as.setVisible(false);
			
			Text t = new Text(0, 0, font, "", 5, vbom);
			scoreTexts[i] = t;
			attachChild(t);
			t.setVisible(false);
						
			AnimatedSprite lin = new AnimatedSprite(0, 0, scoresTR.deepCopy(), vbom);
			lineItems[i] = lin;
			attachChild(lin);
			lin.setVisible(false);
		}
		
		totalScore = new Text(0, 0, font, "" , 5, vbom);
		totalScore.setColor(0.65f, 0.65f, 0.65f);
		attachChild(totalScore);								
		
		// Total sits to the right of the dice and moves further right and higher for each row;
		// with dockX 198, dockY 440 and actPos 1 it is at 486, 405.
		scorePosX = dockX + H_GAP * (7 - actPos);
		scorePosY = dockY - V_GAP * actPos + V_GAP / 2 - 10;
		
		sm = SoundManager.getInstance();
	}
	
	
	/**
	 * Sets kept dice and refreshes the row
	 * @param k List of kept dice
	 */
	public void keepDie(ArrayList<Integer> k) {
		// Scoring must come before update, which reads the lines and scores maps it fills.
		keep = k;
		updateScore();
		update();
	}
	
	/**
	 * Both keyed by column: lines holds a marker code (1 scoring single, -1 non-scoring single, 3
	 * to 6 group size, 7 straight or three pairs), scores holds that column's points.
	 */
	private HashMap<Integer, Integer> lines, scores;
	private void updateScore() {
		ArrayList<ArrayList<Integer>> groups = FarkleUtils.toGroups(keep);
		lines.clear(); scores.clear();
		score = 0;
		Boolean isAsc = FarkleUtils.isAscending(groups);
		Boolean isPairs = FarkleUtils.isPairs(groups);
		
		ArrayList<Integer> tempArr = new ArrayList<Integer>();
		int scoresPos = 0;
		
		for (int i = 0; i < groups.size(); i++) {
			ArrayList<Integer> arr = new ArrayList<Integer>();
			
			// Without a straight or pairs, each die of a group under three is scored alone, one
			// column each.
			if (!isAsc && !isPairs) {
				for (int k = 0; k < groups.get(i).size(); k++) {
					arr.add(groups.get(i).get(k));					
					if (groups.get(i).size() < 3) {
						tempArr.add(groups.get(i).get(k));
						ScoreResult sr = FarkleUtils.score(tempArr);
						tempArr.clear();
						score += sr.score;						
						lines.put(scoresPos, sr.score == 0 ? -1 : 1);						
						scores.put(scoresPos, sr.score);						
						scoresPos++;
					}
				}
			}
			
			int size = groups.get(i).size();
			// A straight or three pairs takes this branch on the first group, scores the whole
			// kept list at once and returns, so later groups are never visited.
			if (size >= 3 || isAsc || isPairs) {
				int yPos = (int)(dockY - V_GAP * actPos - 20);
				
				ScoreResult sr = FarkleUtils.score(arr);
				score += sr.score;
				lines.put(scoresPos, (isAsc || isPairs ? 7 : size));				
				if (isAsc || isPairs) {
					// scoresPos is still 0 here, so effects sit at dockX plus 150, near the middle
					// of the row.
					Point point = new Point((int)(dockX + (scoresPos + 3) * V_GAP), yPos);
					gameListener.addGlitters(new Point(point));
					point.y -= 20;
					if (isAsc) {
						gameListener.addText(new Point(point), "Straight");
						gameListener.playSound(SoundManager.STRAIGHT);
					} else {
						gameListener.addText(new Point(point), "Three pair");
						gameListener.playSound(SoundManager.THREEPAIR);
					}
					this.score = FarkleUtils.score(keep).score;
					scores.put(scoresPos, this.score);
					return;
				}
												
				int v = groups.get(i).get(0);				
				scores.put(scoresPos, sr.score);				
				// Announces only growth: a triple the first time, then "x2" for four, "x3" for
				// five, "x4" for six of the same value.
				if (size == 3 && nums[v] < 3) {
										
					// Offset 1.5 columns centres the effect over the three dice, for example 198 +
					// 72 = 270 when the group starts at column 0.
					Point point = new Point((int)(dockX + (scoresPos + 1.5) * H_GAP), yPos);
					gameListener.addGlitters(new Point(point));
					point.y -= 20;
					gameListener.addText(new Point(point), "Three same");
					gameListener.playSound(SoundManager.THREESAME);
				} else if (nums[v] < size) {					
					Point point = new Point((int)(dockX + (scoresPos + size - 0.5f) * H_GAP), yPos);
					gameListener.addGlitters(new Point(point));
					point.y -= 20;
					gameListener.addText(new Point(point), "x" + (size - 2));
					switch (size - 2) {
					case 2: gameListener.playSound(SoundManager.THREESAME_X2); break;
					case 3: gameListener.playSound(SoundManager.THREESAME_X3); break;
					case 4: gameListener.playSound(SoundManager.THREESAME_X4); break;
					}					
				} 
				
				nums[v] = size;
				// The group used size columns, so the next column index starts after it.
				scoresPos += size;				
			}
		}		
	}
	
	public void update() {
		if (keep == null || isDestroying) return;
		for (int i = 0; i < 6; i++) {
			items[i].setVisible(false);
			scoreTexts[i].setVisible(false);
			lineItems[i].setVisible(false);
		}
		
		for (int i = 0; i < keep.size(); i++) {
			items[i].setCurrentTileIndex(keep.get(i) - 1);
			// Dice that scored nothing are drawn at half opacity.
			items[i].setAlpha(lines.get(i) != null && lines.get(i) == -1 ? 0.5f : 1);
			items[i].setVisible(true);
			items[i].setPosition(dockX + H_GAP * i - 3, dockY - V_GAP * actPos + 8);
		}
		
		totalScore.setPosition(scorePosX, scorePosY);
		totalScore.setText(ScoreFormatter.format(score));
		
		// These index the next free text and marker slot, so every update reuses the slots from
		// the start.
		currentText = 0;
		currentLine = 0;
		if (active) {
			for (Map.Entry<Integer, Integer> item : lines.entrySet()) {
			    int value = item.getValue();
			    int key = item.getKey();
			    switch (value) {
			    case 1: 
			    	drawItem(key, 0);
			    	drawText(key, scores.get(key), 1, true);
			    	break;
			    case 3:
			    	drawItem(key, 1);
			    	drawText(key + 1, scores.get(key), 1, true);
			    	break;
			    case 4: 
			    	drawItem(key, 2);
			    	drawText(key + 1, scores.get(key), 2, true);
			    	drawText(key + 3, scores.get(key), 2, true);
			    	break;
			    // Group scores are split evenly across the shown texts; a five-of-a-kind worth
			    // 3000 shows 1000 three times.
			    case 5: 
			    	drawItem(key, 3);
			    	drawText(key + 1, scores.get(key), 3, true);
			    	drawText(key + 3, scores.get(key), 3, true);
			    	drawText(key + 4, scores.get(key), 3, true);
			    	break;
			    case 6: 
			    	drawItem(key, 4);
			    	drawText(key + 1, scores.get(key), 4, true);
			    	drawText(key + 3, scores.get(key), 4, true);
			    	drawText(key + 4, scores.get(key), 4, true);
			    	drawText(key + 5, scores.get(key), 4, true);
			    	break;
			    case -1: 
			    	drawText(key, scores.get(key), 1, false);
			    	break;
			    // Straight or pairs: one marker and one text centred over all six columns, at x
			    // 340 with dockX 198.
			    case 7: 
			    	drawItem(key, 5);
			    	drawText(2.5f, scores.get(key), 1, true);
			    	break;
			    }
			}
		}
	}
	
	/**
	 * Canvas drawing is not used; sprites are updated in update()
	 */
	@Override
	public void draw(float pSecondsElapsed, Canvas canvas) {
	}
	
	private void drawText(float pos, Integer value, Integer num, Boolean transparent) {
		float xPos = (pos + 0.5f) * H_GAP + dockX - 2;
		float yPos = (dockY - V_GAP * actPos) - 37;
		Text txt = scoreTexts[currentText];
		txt.setAlpha(transparent ? 1 : 0.5f);
		// Zero is shown as "?"; the division is integer division.
		txt.setText((value == 0 ? "?" : ScoreFormatter.format(value / num)));
		txt.setVisible(true);
		txt.setPosition(xPos - txt.getWidth() / 2, yPos);	
		currentText++;
	}


	/**
	 * row selects the marker tile: 0 single die, 1 to 4 groups of three to six, 5 straight or
	 * pairs.
	 */
	private void drawItem(int pos, int row) {
		AnimatedSprite as = lineItems[currentLine];
		as.setCurrentTileIndex(row);
		as.setPosition(pos * H_GAP + dockX + 1, (dockY - V_GAP * actPos) - 5);
		as.setVisible(true);
		currentLine++;		
	}


	@Override
	public Boolean onTouch(float x, float y, int a) {		
		if (keep == null) return false;
		Boolean isInside = false;
		for (int i = 0; i < keep.size(); i++) {
			// Hit box is column i of this row, V_GAP tall, shifted 8 pixels down like the die
			// sprites.
			if (x > dockX + H_GAP * i && x < dockX + H_GAP * (i + 1) && y > (dockY - V_GAP * actPos) + 8 && 
					y < (dockY - V_GAP * (actPos - 1)) + 8) {
				isInside = true;
				if (downPos == -1 && a == MotionEvent.ACTION_DOWN) {
					downPos = i;
					return true;
				} else if (downPos != -1 && downPos == i && a == MotionEvent.ACTION_UP) {
					downPos = -1;					
					int num = keep.get(i).intValue();
					// Lowering the announced size lets a regrown group trigger its effect again.
					nums[num]--;
					nums[num] = Math.max(0, nums[num]);
					keep.remove(i);
					updateScore();
					update();
					gameListener.onRemoveFromDock(num);
					return true;					
				}
			}
		}		
		// A touch outside every die, or a release off the pressed one, cancels a pending press.
		if (!isInside || a == MotionEvent.ACTION_UP) downPos = -1;		
		return false;		
	}
	
	
	/**
	 * Setting Game Listener object
	 * @param l Game Listener
	 */
	public void setGameListener(IGameListener l) {
		gameListener = l;
	}
	
	
	/**
	 * Destructor
	 */
	public void destroy() {
		isDestroying = true;
		keep = null;
		dst = null;
		src = null;
		textPaint = null;
		gameListener = null;
		strokePaint = null;
		scorePaint = null;
		bitmapPnt = null;
		sm = null;
	}


	public int getScore() {		
		return score;
	}


	/**
	 * Deactivates item
	 */
	public void deactivate() {
		
		// Later updates skip markers and per-die texts; dice and the total stay visible.
		active = false;
		for (int i = 0; i < 6; i++) {					
			scoreTexts[i].setVisible(false);
			lineItems[i].setVisible(false);
		}	
	}
	
	
	/**
	 * Dock adds a new row only after this list is non-null and non-empty.
	 */
	public ArrayList<Integer> getKeep() {
		return keep;
	}


	public void removeDie(Integer num) {
		nums[num]--;
		nums[num] = Math.max(0, nums[num]);
		// With an Integer argument Java picks List.remove(Object), so this removes the first die
		// with that face value, not the die at that index.
		keep.remove(num);
		updateScore();
		update();
	}
}

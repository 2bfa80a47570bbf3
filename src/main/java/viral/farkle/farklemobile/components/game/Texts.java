/*
 * Floating score texts. addText places a gold, centred label at a point and moves it 50 units up
 * over one second. When the move finishes, the listener queues the label. The next update detaches
 * queued labels before updating the remaining children, so the child list is never changed while
 * it is being updated.
 */
package viral.farkle.farklemobile.components.game;

import android.graphics.Canvas;
import android.graphics.Point;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.modifier.IModifier;

public class Texts extends Entity implements IGameComponent {

	/**
	 * Labels whose move has finished; emptied on every update.
	 */
	private ArrayList<IEntity> toDetach = new ArrayList<IEntity>();
	private Font font;
	private VertexBufferObjectManager vbom;
	/**
	 * Shared by all labels so multi-line text is centred.
	 */
	private TextOptions to = new TextOptions(HorizontalAlign.CENTER);
	private IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener() {
		
		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			
		}
		
		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
			// Only queued here, since this runs while the children are being updated.
			toDetach.add(pItem);
		}
	};

	public Texts() {
		
	}
	
	public Texts(Font font, VertexBufferObjectManager vbom) {
		this.font = font;
		this.vbom = vbom;
	}

	public void addText(Point pos, String text) {
		Text txt = new Text(0, 0, font, text, to, vbom);
		txt.setColor(1.0f, 0.84f, 0.44f);
		// Shifts by half the label's size so pos is its centre.
		txt.setPosition(pos.x - txt.getWidth()/2, pos.y - txt.getHeight()/2);
		attachChild(txt);
		// Same x at both ends, so the label only rises, 50 units over one second.
		txt.registerEntityModifier(new MoveModifier(1.0f, txt.getX(), txt.getX(), txt.getY(), txt.getY() - 50, listener));
	}
	
	public void destroy() {
	}

	public void draw(float frames, Canvas c) {
	}

	public void clear() {
	}

	public Boolean onTouch(float x, float y, int action) {
		return null;
	}

	@Override
	public void setGameListener(IGameListener gameListener) {
		
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		int size = toDetach.size();
		// Detaches everything queued before this update's children run.
		for(int i = 0 ; i < size ; i++) {
			this.detachChild(toDetach.get(i));
		}
		toDetach.clear();
		super.onManagedUpdate(pSecondsElapsed);
	}
}

/*
 * An AndEngine entity that cycles through the wheel-of-fortune winners from StateManager, showing
 * each one's name and formatted score. The photo, border, name and chips all fade in and out on
 * the same 5.5 s loop. The name's loop calls showNext once per cycle to swap in the next winner.
 * When there are no winners, nothing is attached and no modifier is registered. The photo sprite
 * keeps the same texture throughout.
 */
package viral.farkle.farklemobile.components;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.models.UserModel;
import viral.farkle.farklemobile.utils.ScoreFormatter;

public class WheelOfFortuneWinnersPanel extends Entity {

	private Text name;
	private Text chips;
	private Sprite photo;
	private Sprite border;
	private ArrayList<UserModel> winners;
	private int pos = 0;
	private boolean started = false;
	private float total = 0f;

	/**
	 * One cycle is a 1 s fade-in, a 3 s hold, a 1 s fade-out and a 0.5 s pause, repeated without
	 * end. This loop is only a template: each entity gets its own deepCopy, so their states stay
	 * independent.
	 */
	private LoopEntityModifier sem = new LoopEntityModifier(new SequenceEntityModifier(new AlphaModifier(1f, 0.0f, 1.0f), new DelayModifier(3f), new AlphaModifier(1f, 1f, 0.0f), new DelayModifier(0.5f)));

	// Only this loop advances to the next winner, so the panel switches once per cycle
	private LoopEntityModifier sem2 = new LoopEntityModifier(new SequenceEntityModifier(new AlphaModifier(1f, 0.0f, 1.0f), new DelayModifier(3f), new AlphaModifier(1f, 1f, 0.0f), new DelayModifier(0.5f, new IEntityModifier.IEntityModifierListener() {

		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

		}

		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

			// This runs after the pause that follows the fade-out, so the text changes while it is
			// invisible.
			showNext();

		}
	})));

	public WheelOfFortuneWinnersPanel(VertexBufferObjectManager vbom, Font font, Font chipsFont, ITextureRegion petkoTR, ITextureRegion photoBorderTR) {
		// The list is read once here; later changes in StateManager are not picked up.
		winners = StateManager.getInstance().getWheelOfFortuneWinners();
		if (winners == null || winners.size() == 0) {
		} else {

			photo = new Sprite(0, 0, petkoTR, vbom);
		
			border = new Sprite(-6, -6, photoBorderTR, vbom);
			// Capacity is fixed at 15 characters, for the name and for the formatted chips.
			name = new Text(95, 2, font, "Player", 15, vbom);
			name.setColor(0.63f, 0.8f, 0.59f);
			chips = new Text(95, 35, chipsFont, "5,500", 15, vbom);
			attachChild(photo);
			attachChild(border);
			attachChild(name);
			attachChild(chips);
			
			name.registerEntityModifier(sem2);
			
			chips.registerEntityModifier(sem.deepCopy());
			
			photo.registerEntityModifier(sem.deepCopy());
			
			border.registerEntityModifier(sem.deepCopy());
			
			// This fills in the first winner before the first fade-in and leaves pos at 1.
			showNext();
		}
	}

	private void showNext() {

		// pos is wrapped before it is read. With 3 winners the indices shown are 0, 1, 2, 0 and so
		// on.
		if (pos == winners.size()) {
			pos = 0;
		}
		UserModel um = winners.get(pos);

		name.setText(um.name);
		chips.setText(ScoreFormatter.format(um.score));

		pos++;
	}
}

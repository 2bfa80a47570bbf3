/*
 * AndEngine text that is placed by its centre point instead of its top-left corner, and that
 * re-centres whenever its text changes.
 */
package viral.farkle.farklemobile.components;

import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class CenteredText extends Text {

	private float centerX;
	private float centerY;
	
	public CenteredText(float centerX, float centerY, Font pFont,
			String pText, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(0, 0, pFont, pText, pVertexBufferObjectManager);
		
		this.centerX = centerX;
		this.centerY = centerY;
		
		update();
	}

	public CenteredText(float centerX, float centerY, Font pFont,
			String pText, int maxChars,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(0, 0, pFont, pText, maxChars, pVertexBufferObjectManager);
		
		this.centerX = centerX;
		this.centerY = centerY;
		
		update();
	}
	
	/**
	 * The position is the top-left corner, so half the size is subtracted. For example, a 100 by
	 * 40 text centred at (400, 240) is placed at (350, 220).
	 */
	private void update() {
		this.setPosition(centerX - this.getWidth() / 2, 
				centerY - this.getHeight() / 2);
	}

	@Override
	public void setText(CharSequence pText) {
		// A new text changes the width, so the position is recomputed afterwards.
		super.setText(pText);
		update();
	}
}

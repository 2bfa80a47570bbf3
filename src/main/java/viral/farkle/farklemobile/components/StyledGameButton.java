/*
 * A ButtonSprite with a CenteredText label attached at its middle; the constructor treats pX and
 * pY as the button's centre rather than its corner.
 */
package viral.farkle.farklemobile.components;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class StyledGameButton extends ButtonSprite{

	public StyledGameButton(float pX, float pY, ITextureRegion pNormalTextureRegion, Font font, String text, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pNormalTextureRegion, pVertexBufferObjectManager);
		
		CenteredText ct = new CenteredText(getWidth()/2, getHeight()/2+1, font, text, pVertexBufferObjectManager);
		attachChild(ct);
		
		// The sprite is moved by half its size so the given point becomes its centre. Example: a
		// 100x40 sprite at (200, 300) ends with its top-left at (150, 280). The label is a child,
		// so it moves with the sprite.
		setPosition(pX-getWidth()/2, pY-getHeight()/2);
	}

}

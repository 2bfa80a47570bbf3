/*
 * Stand-in for AndEngine's SpriteBackground, written from this project's calls: the sprite a scene
 * shows behind its children.
 */
package org.andengine.entity.scene.background;

import org.andengine.entity.sprite.Sprite;

public class SpriteBackground {
	private final Sprite mSprite;

	public SpriteBackground(final Sprite pSprite) {
		this.mSprite = pSprite;
	}
}

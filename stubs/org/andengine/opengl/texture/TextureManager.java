/*
 * Stand-in for AndEngine's TextureManager, written from this project's calls. Textures are not
 * sent anywhere, so it holds nothing; textures and fonts only take it in their constructors.
 */
package org.andengine.opengl.texture;

public class TextureManager {
}

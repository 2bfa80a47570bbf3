/*
 * Stand-in for AndEngine's TexturePackParseException, written from this project's calls: a texture
 * pack that could not be read.
 */
package org.andengine.util.texturepack.exception;

public class TexturePackParseException extends Exception {
	public TexturePackParseException(final Throwable pCause) {
		super(pCause);
	}

	public TexturePackParseException(final String pMessage) {
		super(pMessage);
	}
}

/*
 * Stand-in for AndEngine's IInputStreamOpener: opens a texture's image data, written from this
 * project's calls.
 */
package org.andengine.util.adt.io.in;

import java.io.IOException;
import java.io.InputStream;

public interface IInputStreamOpener {
	public InputStream open() throws IOException;
}

/*
 * Stand-in for AndEngine's TexturePackLoader, written from this project's calls. It reads this
 * stand-in's own pack format from the assets:
 *
 *   <texture file="game.png">
 *     <region id="0" x="0" y="0" width="65" height="68" rotated="false"/>
 *     ...
 *   </texture>
 *
 * The image file and the pack share the base path; x, y, width and height are pixels of that
 * image; rotated is optional (false).
 */
package org.andengine.util.texturepack;

import android.content.res.AssetManager;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.texturepack.exception.TexturePackParseException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the pack XML at base path plus asset path into a texture and its regions by id. The pack
 * keeps the image of the last texture tag, while each region points at the texture tag read before
 * it. Any other error reaches the caller wrapped in TexturePackParseException.
 */
public class TexturePackLoader {
	private final AssetManager mAssetManager;
	private final TextureManager mTextureManager;

	public TexturePackLoader(final AssetManager pAssetManager, final TextureManager pTextureManager) {
		this.mAssetManager = pAssetManager;
		this.mTextureManager = pTextureManager;
	}

	public TexturePack loadFromAsset(final String pAssetPath, final String pAssetBasePath) throws TexturePackParseException {
		try {
			final InputStream in = this.mAssetManager.open(pAssetBasePath + pAssetPath);
			try {
				final XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, null);
				BitmapTexture texture = null;
				final TexturePackTextureRegionLibrary library = new TexturePackTextureRegionLibrary();
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					if ("texture".equals(parser.getName())) {
						final String file = pAssetBasePath + parser.getAttributeValue(null, "file");
						texture = new BitmapTexture(this.mTextureManager, new IInputStreamOpener() {
							@Override
							public InputStream open() throws IOException {
								return TexturePackLoader.this.mAssetManager.open(file);
							}
						});
					} else if ("region".equals(parser.getName())) {
						if (texture == null) {
							throw new TexturePackParseException("region outside texture");
						}
						library.put(new TexturePackTextureRegion(texture, this.intAttribute(parser, "x"), this.intAttribute(parser, "y"), this.intAttribute(parser, "width"), this.intAttribute(parser, "height"), this.intAttribute(parser, "id"), "true".equals(parser.getAttributeValue(null, "rotated"))));
					}
				}
				if (texture == null) {
					throw new TexturePackParseException("no texture");
				}
				return new TexturePack(texture, library);
			} finally {
				in.close();
			}
		} catch (final TexturePackParseException e) {
			throw e;
		} catch (final Exception e) {
			throw new TexturePackParseException(e);
		}
	}

	private int intAttribute(final XmlPullParser pParser, final String pName) throws TexturePackParseException {
		final String value = pParser.getAttributeValue(null, pName);
		if (value == null) {
			throw new TexturePackParseException(pName + " missing in region");
		}
		return Integer.parseInt(value);
	}
}

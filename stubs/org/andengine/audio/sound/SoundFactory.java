/*
 * Stand-in for AndEngine's SoundFactory, written from this project's calls: copies a sound from
 * the assets (under the base path set last) to the same path under the cache folder and loads
 * that file into the SoundManager's SoundPool. A missing asset is an IOException.
 */
package org.andengine.audio.sound;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoundFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		SoundFactory.sAssetBasePath = pAssetBasePath;
	}

	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext, final String pAssetPath) throws IOException {
		final String path = SoundFactory.sAssetBasePath + pAssetPath;
		final File file = new File(pContext.getCacheDir(), path);
		file.getParentFile().mkdirs();
		final InputStream in = pContext.getAssets().open(path);
		try {
			final OutputStream out = new FileOutputStream(file);
			try {
				final byte[] buffer = new byte[4096];
				for (int read; (read = in.read(buffer)) > 0;) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return new Sound(pSoundManager, pSoundManager.getSoundPool().load(file.getPath(), 1));
	}
}

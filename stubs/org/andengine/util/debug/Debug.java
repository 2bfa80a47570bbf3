/*
 * Stand-in for AndEngine's Debug logger, written from this project's calls.
 */
package org.andengine.util.debug;

import android.util.Log;

public class Debug {
	public static void e(final Throwable pThrowable) {
		Log.e("AndEngine", "", pThrowable);
	}
}

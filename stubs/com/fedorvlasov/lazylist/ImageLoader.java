/*
 * Stand-in for LazyList's ImageLoader, written from this project's calls: the app only takes the
 * shared instance and loads no images through it.
 */
package com.fedorvlasov.lazylist;

public class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}
}

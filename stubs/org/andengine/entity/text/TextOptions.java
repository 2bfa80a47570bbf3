/*
 * Stand-in for AndEngine's TextOptions, written from this project's calls. Lines are not aligned
 * (nothing is drawn), so the alignment is only kept.
 */
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

public class TextOptions {
	private final HorizontalAlign mHorizontalAlign;

	public TextOptions(final HorizontalAlign pHorizontalAlign) {
		this.mHorizontalAlign = pHorizontalAlign;
	}
}

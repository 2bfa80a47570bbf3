/*
 * Stand-in for AndEngine's Color, written from this project's calls: only the packed white.
 */
package org.andengine.util.color;

public class Color {
	public static final int WHITE_ARGB_PACKED_INT = 0xFFFFFFFF;
}

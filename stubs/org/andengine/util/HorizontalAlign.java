/*
 * Stand-in for AndEngine's HorizontalAlign, written from this project's calls.
 */
package org.andengine.util;

public enum HorizontalAlign {
	CENTER
}

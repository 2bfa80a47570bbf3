/*
 * Stand-in for Google Analytics v2's Tracker, written from this project's calls: it keeps the
 * events it is given and sends nothing.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
	public final List<String> hits = new ArrayList<String>();

	public synchronized void sendEvent(String category, String action, String label, Long value) {
		hits.add(category + "/" + action + "/" + label + "/" + value);
	}
}

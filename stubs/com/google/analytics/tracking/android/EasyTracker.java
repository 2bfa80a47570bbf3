/*
 * Stand-in for Google Analytics v2's EasyTracker, written from this project's calls: it keeps the
 * activities started and stopped as hits and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();
	public final List<String> hits = new ArrayList<String>();

	public static EasyTracker getInstance() {
		return instance;
	}

	public void activityStart(Activity activity) {
		hits.add("start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		hits.add("stop " + activity.getClass().getSimpleName());
	}
}

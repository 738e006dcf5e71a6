/*
 * Stand-in for Google Analytics v3's EasyTracker (not served by any registry).
 * It holds only what MainActivity calls and writes every hit to the log; nothing goes on the network.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
	public static final String TAG = "GAV3";

	private static EasyTracker instance = null;

	private EasyTracker() {}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "activityStop " + activity.getClass().getName());
	}

	public void send(Map<String, String> params) {
		Log.i(TAG, "hit " + params);
	}
}

// Stand-in for the analytics SDK's tracker, a reporting service that is not rebuilt here: one tracker per
// application, which logs each hit and activity call instead of sending it.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static EasyTracker instance;
	private final Context application;

	private EasyTracker(Context application) {
		this.application = application;
	}

	public static synchronized EasyTracker getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.application != application)
			instance = new EasyTracker(application);
		return instance;
	}

	public void send(Map<String, String> hit) {
		Log.i(TAG, "hit " + new TreeMap<String, String>(hit));
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "activityStop " + activity.getClass().getName());
	}
}

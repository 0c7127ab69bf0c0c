// Stand-in for the crash-report SDK, a reporting service that is not rebuilt here: logs its session calls.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {
	private static final String TAG = "BugSenseHandler";

	/**
	 * The key is ignored here; the real SDK starts crash reporting with it.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started for " + context.getPackageName());
	}

	public static void flush(Context context) {
		Log.i(TAG, "flush");
	}

	public static void closeSession(Context context) {
		Log.i(TAG, "session closed");
	}
}

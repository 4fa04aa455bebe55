// Stand-in for the Crashlytics crash reporter (not served here): reports go to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	private static final String TAG = "Crashlytics";

	public static void logException(Throwable throwable) {
		Log.w(TAG, "logged exception", throwable);
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void log(int priority, String tag, String msg) {
		Log.println(priority < Log.VERBOSE ? Log.VERBOSE : priority, tag, msg);
	}
}

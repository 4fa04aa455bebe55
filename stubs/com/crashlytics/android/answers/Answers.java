// Stand-in for Crashlytics Answers (not served here): content views go to the Android log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
	private static final Answers instance = new Answers();

	public static Answers getInstance() {
		return instance;
	}

	public void logContentView(ContentViewEvent event) {
		Log.i("Answers", "content view " + event);
	}
}

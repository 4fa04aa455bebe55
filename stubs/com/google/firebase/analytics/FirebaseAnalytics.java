// Stand-in for Firebase Analytics (not served here): events are logged and kept in memory, nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
	private static FirebaseAnalytics instance;
	/** Names of the events logged so far, oldest first. */
	public final List<String> loggedEvents = new ArrayList<>();

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) instance = new FirebaseAnalytics();
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		loggedEvents.add(name);
		Log.d("FirebaseAnalytics", name + " " + params);
	}
}

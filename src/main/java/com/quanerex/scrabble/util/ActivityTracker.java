/*
 * Sends one analytics screen-view hit per call, naming the screen by the activity's simple class
 * name, through the tracker kept by MyApplication.
 */
package com.quanerex.scrabble.util;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quanerex.scrabble.classicwords.MyApplication;

/**
 * Reports a screen view of each screen to the application's analytics tracker.
 */
public final class ActivityTracker {

	public static void track(Activity activity) {
		Application application = activity.getApplication();
		// Under any other Application class nothing is sent, so the call does nothing.
		if (application instanceof MyApplication) {
			Tracker tracker = ((MyApplication) application).getAnalyticsTracker();
			tracker.setScreenName(activity.getClass().getSimpleName());
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	private ActivityTracker() {
	}
}

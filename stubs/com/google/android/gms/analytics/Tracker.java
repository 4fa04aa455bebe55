// Stand-in for the Google Analytics tracker (not served here): hits are logged and counted, nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private String screenName;
	private int hitCount;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<>(params);
		if (screenName != null) hit.put("&cd", screenName);
		hitCount++;
		Log.d("GoogleAnalytics", "hit " + hitCount + ": " + hit);
	}
}

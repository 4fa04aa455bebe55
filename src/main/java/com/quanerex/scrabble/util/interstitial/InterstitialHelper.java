package com.quanerex.scrabble.util.interstitial;

import android.app.Activity;

import com.quanerex.scrabble.classicwords.StatsManager;

/**
 * Interstitial ads of the welcome screen, paced by the number of games played. This edition is
 * ad-free (AppFlags.noAds): no ad is loaded or shown.
 */
public final class InterstitialHelper {
	private static final InterstitialHelper instance = new InterstitialHelper();

	public static InterstitialHelper getInstance() {
		return instance;
	}

	public void onCreate(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void updateStats(StatsManager stats) {
	}

	private InterstitialHelper() {
	}
}

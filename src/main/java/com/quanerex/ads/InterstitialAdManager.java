/*
 * Provides an interstitial ad manager that never yields an instance, since getInstance returns
 * null; its instance methods do nothing, and isInterstitialReady always reports false.
 */
package com.quanerex.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;

public class InterstitialAdManager {

	public static final String TAG = "ERROR_ADS_IN_PLUS";

	private InterstitialAdManager() {

	}
	
	public static InterstitialAdManager getInstance() {
		return null;
	}
		
	public void initialize(final Activity activity) {
		
	}
	
	public void showInterstitialIfReady(final AdListener adListener, final Activity activity) {

	}
	
	public void requestNewInterstitial(final Activity activity) {
		
	}

	public boolean isInterstitialReady(final Activity activity) {
		return false;
	}
	
}

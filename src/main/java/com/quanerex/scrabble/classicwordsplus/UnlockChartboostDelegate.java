/*
 * Answers the ad SDK's callbacks for the unlock screen. Every should- query logs and returns true.
 * Most did- events only log. Four events touch the UnlockActivity. A failed interstitial load
 * shows a toast or a connectivity message, depending on network state. A failed more-apps or URL
 * load shows a toast. A click on the interstitial changes the status text, reveals the refresh
 * wrapper and records the click.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chartboost.sdk.ChartboostDelegate;
import com.quanerex.definition.NetworkUtils;

final class UnlockChartboostDelegate implements ChartboostDelegate {

	final UnlockActivity activity;
	
	UnlockChartboostDelegate(UnlockActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean shouldDisplayInterstitial(String arg0) {
		// Always true, so the SDK is never told to hold back an interstitial; the other should-
		// methods below return true in the same way.
		Log.i("CHARTBOOST", "SHOULD DISPLAY INTERSTITIAL? -> yes always");
		return true;
	}

	@Override
	public boolean shouldRequestInterstitial(String arg0) {
		Log.i("CHARTBOOST", "SHOULD REQUEST INTERSTITIAL? -> yes always");
		return true;
	}

	@Override
	public void didCacheInterstitial(String arg0) {
		Log.i("CHARTBOOST", "didCacheInterstitial");
	}

	@Override
	public void didFailToLoadInterstitial(String string) {
		Log.i("CHARTBOOST", "didFailToLoadInterstitial");
		// With a network available, the unlock_sorry_no_game toast is shown; without one, the
		// status text shows the HTML connectivity message instead.
		if(NetworkUtils.isNetworkAvailable(activity))
			NetworkUtils.showToast(R.string.unlock_sorry_no_game, activity);
		else ((TextView)activity.findViewById(R.id.tv_status)).setText(Html.fromHtml(activity.getString(R.string.unlock_connectivity_problem)));

	}

	@Override
	public void didDismissInterstitial(String arg0) {
		Log.i("CHARTBOOST", "didDismissInterstitial");
	}

	@Override
	public void didCloseInterstitial(String arg0) {
		Log.i("CHARTBOOST", "didCloseInterstitial");
	}

	@Override
	public void didClickInterstitial(String location) {
		Log.i("CHARTBOOST", "didClickInterstitial");
		((TextView)activity.findViewById(R.id.tv_status)).setText(Html.fromHtml(activity.getString(R.string.unlock_game_not_installed)));
		// Showing the refresh wrapper gives the user a way to run the unlock check after the
		// status has switched to the not-installed message.
		activity.findViewById(R.id.wrapper_refresh).setVisibility(View.VISIBLE);
		// The click is recorded after the UI update; UnlockCheckTask refuses without local
		// validation unless isClickRecorded returns true.
		activity.recordUnlockClick();
	}

	@Override
	public boolean shouldDisplayMoreApps() {
		Log.i("CHARTBOOST", "SHOULD DISPLAY MORE APPS? -> yes always");
		return true;
	}

	@Override
	public void didDismissMoreApps() {
		Log.i("CHARTBOOST", "didDismissMoreApps");		
	}

	@Override
	public void didCloseMoreApps() {
		Log.i("CHARTBOOST", "didCloseMoreApps");		
	}

	@Override
	public boolean shouldDisplayLoadingViewForMoreApps() {
		Log.i("CHARTBOOST", "SHOULD DISPLAY LoadingViewForMoreApps? -> yes always");
		return true;
	}

	@Override
	public boolean shouldRequestInterstitialsInFirstSession() {
		Log.i("CHARTBOOST", "SHOULD REQUEST INTERSTITIAL 1st session? -> yes always");
		return true;
	}

	@Override
	public void didCacheMoreApps() {
		Log.i("CHARTBOOST", "didCacheMoreApps");		
	}

	@Override
	public void didShowMoreApps() {
		Log.i("CHARTBOOST", "didShowMoreApps");	
	}

	@Override
	public void didFailToLoadMoreApps() {
		Log.i("CHARTBOOST", "didFailToLoadMoreApps");
		// Only this failure and didFailToLoadUrl show the toast unconditionally; the interstitial
		// failure checks the network first.
		NetworkUtils.showToast(R.string.unlock_sorry_no_game, activity);
	}

	@Override
	public void didClickMoreApps() {
		Log.i("CHARTBOOST", "didClickMoreApps");				
	}

	@Override
	public boolean shouldRequestMoreApps() {
		Log.i("CHARTBOOST", "SHOULD REQUEST MORE APPS? -> yes always");
		return true;
	}

	@Override
	public void didShowInterstitial(String location) {
		Log.i("CHARTBOOST", "didShowInterstitial");
	}

	@Override
	public void didFailToLoadUrl(String location) {
		Log.i("CHARTBOOST", "didFailToLoadUrl");
		NetworkUtils.showToast(R.string.unlock_sorry_no_game, activity);
	}

}

/*
 * Makes one background request that records, for this device's ANDROID_ID, the feature in
 * params[0] and the unlock method in params[1]; the reply is only logged.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.quanerex.definition.NetworkUtils;

public final class UnlockConfirmTask extends AsyncTask<String, Void, Void> {

	final UnlockActivity activity;

	public UnlockConfirmTask(UnlockActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Void doInBackground(String... params) {
		// Any failure, including fewer than two params, is printed and swallowed, and the task
		// returns null.
		try {
			String tmp = NetworkUtils.fetchText("https://callbacks.example/chartboost-callbacks/manager.php?pwd=PASSWORD_PLACEHOLDER&a=set&uuid="
					+ Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) 
					+ "&feature=" + params[0] + "&method="+ params[1], null);
			Log.d("UNLOCK", "Confirm unlock result:" + tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

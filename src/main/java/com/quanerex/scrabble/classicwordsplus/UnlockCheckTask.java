/*
 * Runs the unlock check off the UI thread. onPreExecute shows a spinner and disables refresh,
 * doInBackground calls checkUnlockStatus, and onPostExecute restores the controls and turns the
 * UnlockResult into a status message, applying code "N" or "L" when accepted. The check needs a
 * network, then asks a remote endpoint about this device's ANDROID_ID. If that does not answer
 * "OK", it falls back to a local test of a recorded click, a higher installed-app count and a
 * 12-hour window.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quanerex.definition.NetworkUtils;

import java.util.Date;

public final class UnlockCheckTask extends AsyncTask<Void, Void, UnlockResult> {

	final UnlockActivity activity;
	public UnlockCheckTask(UnlockActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.findViewById(R.id.spinner_status).setVisibility(View.VISIBLE);
		((TextView)activity.findViewById(R.id.tv_status)).setText(R.string.unlock_updating);
		activity.findViewById(R.id.btn_refresh).setEnabled(false);
	}

	@Override
	protected UnlockResult doInBackground(Void... params) {
		return checkUnlockStatus();
	}

	@Override
	protected void onPostExecute(UnlockResult result) {
		activity.findViewById(R.id.btn_refresh).setEnabled(true);
		activity.findViewById(R.id.spinner_status).setVisibility(View.GONE);
		// refused and network_error only replace the status text and leave the refresh wrapper as
		// it is, so another check can be started.
		switch(result) {
		case accepted:
			activity.applyUnlockCode("N");
			activity.findViewById(R.id.wrapper_refresh).setVisibility(View.GONE);
			((TextView)activity.findViewById(R.id.tv_status)).setText(Html.fromHtml(activity.getString(R.string.unlock_feature_unlocked)));
			break;
		case accepted_legacy:
			activity.applyUnlockCode("L");
			activity.findViewById(R.id.wrapper_refresh).setVisibility(View.GONE);
			((TextView)activity.findViewById(R.id.tv_status)).setText(Html.fromHtml(activity.getString(R.string.unlock_feature_unlocked)));
			break;
		case refused:
			((TextView)activity.findViewById(R.id.tv_status)).setText(Html.fromHtml(activity.getString(R.string.unlock_game_not_installed)), TextView.BufferType.SPANNABLE);
			break;
		case network_error:
			((TextView)activity.findViewById(R.id.tv_status)).setText(Html.fromHtml(activity.getString(R.string.unlock_connectivity_problem)));
			break;
		}
	}

	private UnlockResult checkUnlockStatus() {
		UnlockResult result = UnlockResult.refused;
		try {
			// An exception from the availability check also counts as network_error, so the remote
			// and local steps never run without a confirmed network.
			if(!NetworkUtils.isNetworkAvailable(activity))
				return UnlockResult.network_error;
		} catch (Exception ste) {
			ste.printStackTrace();
			return UnlockResult.network_error;
		}
		
		// First ask the server whether the install was confirmed for this device
		try {
			String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			String tmp = NetworkUtils.fetchText("https://callbacks.example/chartboost-callbacks/manager.php?pwd=PASSWORD_PLACEHOLDER&a=check_install&uuid="+deviceId, null);
			Log.d("UNLOCK", "INSTALL check for DeviceId="+deviceId+". result = "+ tmp);
			// Any other reply falls through to local validation; a null reply throws here and is
			// caught the same way as a request failure.
			if(tmp.equals("OK")) {
				return UnlockResult.accepted;
			}
		} catch (Exception e) {
			Log.d("UNLOCK", "Exception: we'll use LocalValidation");
		}

		// Not found, use local validation mechanism
		try {
			// This sleep runs on the background thread; an interrupt just cuts the wait short and
			// the check continues.
			Thread.sleep(2000);
			Log.d("UNLOCK", "Sleep 2s");
		} catch (InterruptedException e) {
		} 

		if(!activity.isClickRecorded()) {
			result = UnlockResult.refused;
		}
		else
		{
			try {
				int nbApps = activity.countInstalledApps();

				long now = new Date().getTime();
				SharedPreferences unlockSharedPrefs = activity.getSharedPreferences("UNLOCKED", 0);
				// Without a stored count the default 9999 applies, so the current app count would
				// have to exceed 9999 to pass.
				int oldNbApps = unlockSharedPrefs.getInt("NB_APPS", 9999); // 9999 when no count was stored
				// A missing click time defaults to now, which always satisfies the 12-hour
				// condition.
				long clickTime = unlockSharedPrefs.getLong("CLICK_TIME", now);
				// 12*60*60*1000 is 43,200,000 ms; with a click at time T, a check at T+11h passes,
				// since T+43.2M > T+39.6M, while a check at T+13h fails.
				long minLongDelay  =12*60*60*1000; // 12h
				
				// accepted only if more apps are installed and the click is less than 12h old
				if(nbApps > oldNbApps
						&& minLongDelay + clickTime > now
				){
					result = UnlockResult.accepted_legacy;
				}
				else {
					result = UnlockResult.refused;
				}
			} 
			catch(Exception e) {
				e.printStackTrace();
				result = UnlockResult.refused;
			}
		}
		return result;
	}

}

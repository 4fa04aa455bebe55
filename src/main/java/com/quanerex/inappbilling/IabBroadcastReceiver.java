/*
 * Declares a broadcast receiver whose onReceive ignores every intent it is handed.
 */
package com.quanerex.inappbilling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
	}
}

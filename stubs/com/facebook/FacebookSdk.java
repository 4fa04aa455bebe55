// Stand-in for the Facebook SDK (not served here): initialising only remembers the context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	private FacebookSdk() {
	}
}

// Stand-in for Google Play services' availability check (not served here): services count as
// available only when their package is installed, which it is not on this host.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public String getErrorString(int errorCode) {
		switch (errorCode) {
			case ConnectionResult.SUCCESS: return "SUCCESS";
			case ConnectionResult.SERVICE_MISSING: return "SERVICE_MISSING";
			case ConnectionResult.SERVICE_INVALID: return "SERVICE_INVALID";
			default: return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
		}
	}
}

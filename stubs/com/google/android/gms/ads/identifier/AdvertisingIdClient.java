// Stand-in for Google Play services' advertising id client (not served here): without Play
// services there is no advertising id, so the call fails as the real one does.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
	public static final class Info {
		private String id;

		public String getId() {
			return id;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		throw new IOException("Google Play services not available");
	}
}

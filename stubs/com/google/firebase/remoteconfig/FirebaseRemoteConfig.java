// Stand-in for Firebase Remote Config (not served here): there is no server, so the defaults are
// what is read back.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
	private static FirebaseRemoteConfig instance;
	private final Map<String, Object> defaults = new HashMap<>();

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (instance == null) instance = new FirebaseRemoteConfig();
		return instance;
	}

	public void setDefaults(Map<String, Object> values) {
		defaults.putAll(values);
	}

	/** No server: nothing is fetched. */
	public void fetch(long cacheExpirationSeconds) {
	}

	/** Returns whether fetched values were activated: never, nothing is fetched. */
	public boolean activateFetched() {
		return false;
	}

	public boolean getBoolean(String key) {
		Object value = defaults.get(key);
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}
}

// Stand-in for the Google Play Games API (not served here). Its calls need a connected client,
// which the client stand-in never is, so they fail as the real ones do without a connection.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final Snapshots Snapshots = new Snapshots();

	public static final class AchievementsApi {
		public Intent getAchievementsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public void unlock(GoogleApiClient client, String id) {
			checkConnected(client);
		}
	}

	public static void checkConnected(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	private Games() {
	}
}

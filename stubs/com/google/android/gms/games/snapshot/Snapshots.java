// Stand-in for the Google Play Games saved-games API (not served here): without a connected
// client nothing opens or commits.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public class Snapshots {
	public static final int DISPLAY_LIMIT_NONE = -1;

	public static class OpenSnapshotResult {
		private final Status status;
		private final Snapshot snapshot;

		OpenSnapshotResult(Status status, Snapshot snapshot) {
			this.status = status;
			this.snapshot = snapshot;
		}

		public Status getStatus() {
			return status;
		}

		public Snapshot getSnapshot() {
			return snapshot;
		}
	}

	/**
	 * This stub ignores allowAddButton, allowDelete and maxSnapshots, which Play Games uses to
	 * shape its picker.
	 */
	public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton,
			boolean allowDelete, int maxSnapshots) {
		Games.checkConnected(client);
		return new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT").putExtra("title", title);
	}

	/**
	 * Ignores fileName: each open gives a new, empty Snapshot.
	 */
	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
		boolean connected = client != null && client.isConnected();
		return new PendingResult<>(new OpenSnapshotResult(new Status(connected), connected ? new Snapshot() : null));
	}

	public PendingResult<Status> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		return new PendingResult<>(new Status(client != null && client.isConnected()));
	}
}

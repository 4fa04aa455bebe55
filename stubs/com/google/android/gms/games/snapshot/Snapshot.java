// Stand-in for a Google Play Games saved game (not served here): its contents stay in memory.
package com.google.android.gms.games.snapshot;

public class Snapshot {
	private final SnapshotContents contents = new SnapshotContents();

	public SnapshotContents getSnapshotContents() {
		return contents;
	}
}

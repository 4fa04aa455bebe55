// Stand-in for a Google Play Games saved game's contents (not served here): kept in memory.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
	private byte[] bytes = new byte[0];

	public boolean writeBytes(byte[] content) {
		bytes = content.clone();
		return true;
	}
}

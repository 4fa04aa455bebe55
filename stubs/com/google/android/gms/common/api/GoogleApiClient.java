// Stand-in for Google Play services' API client (not served here): there is no service to connect
// to, so a connection attempt ends at once, unconnected.
package com.google.android.gms.common.api;

public class GoogleApiClient {
	private boolean connecting;

	public void connect() {
		connecting = true;
		// No Play services: the attempt fails straight away.
		connecting = false;
	}

	public void disconnect() {
		connecting = false;
	}

	public boolean isConnected() {
		return false;
	}

	public boolean isConnecting() {
		return connecting;
	}
}

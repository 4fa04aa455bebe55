package com.quanerex.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Analytics events and the device's network address.
 */
public final class AnalyticsHelper {

	/** Logs a "select_content" event: which item (id and name) of which kind was used. */
	public static void logEvent(FirebaseAnalytics analytics, String itemId, String itemName, String contentType) {
		Bundle params = new Bundle();
		params.putString("item_id", itemId);
		params.putString("item_name", itemName);
		params.putString("content_type", contentType);
		analytics.logEvent("select_content", params);
	}

	/** The first IPv4 address of an interface that is up and not loopback, or null. */
	public static String getIpAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.isUp() || nif.isLoopback()) continue;
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (address instanceof Inet4Address) return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private AnalyticsHelper() {
	}
}

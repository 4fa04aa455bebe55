package com.quanerex.scrabble.util;

import android.os.SystemClock;

/**
 * Notes when the player last touched the screen.
 */
public final class ScreenHelper {
	private static volatile long lastUserInteraction;

	public static void notifyUserInteraction() {
		lastUserInteraction = SystemClock.uptimeMillis();
	}

	private ScreenHelper() {
	}
}

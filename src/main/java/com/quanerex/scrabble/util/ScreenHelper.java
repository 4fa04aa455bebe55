package com.quanerex.scrabble.util;

/**
 * Told when the player touches the screen; nothing here uses the time yet.
 */
public final class ScreenHelper {
	public static void notifyUserInteraction() {
	}

	private ScreenHelper() {
	}
}

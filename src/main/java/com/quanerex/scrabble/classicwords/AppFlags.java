package com.quanerex.scrabble.classicwords;

/**
 * Edition switches. This build is the ad-free Plus edition: paid, no ads, no debug tools.
 */
public final class AppFlags {
	public static final boolean IS_PLUS_VERSION = true;
	public static final boolean isPaid = true;
	public static final boolean noAds = true;
	public static final boolean debugToolsEnabled = false;

	private AppFlags() {
	}
}

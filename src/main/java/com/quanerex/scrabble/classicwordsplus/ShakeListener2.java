package com.quanerex.scrabble.classicwordsplus;

// Callback interface for the multiple-shake gesture
public interface ShakeListener2 {
	/**
	 * Called from onSensorChanged, at most once per 1000 ms.
	 */
	public void onShake();
}

/*
 * On a shake, vibrates 100 ms and shuffles the rack, but only while the activity's
 * shake-to-shuffle setting is on.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.os.Vibrator;

final class ShakeListener implements ShakeListener2 {

	final GameActivity activity;
	private final Vibrator vibrator;

	ShakeListener(GameActivity activity, Vibrator vibrator) {
		this.activity = activity;
		this.vibrator = vibrator;
	}

	@Override
	public final void onShake() {
		if (activity._shakeToShuffle) {
			vibrator.vibrate(100);
			activity.shuffleRack();
		}
	}

} // end class ShakeListener

/*
 * Shake callback that vibrates for 100 ms and shuffles the rack, but only while
 * activity.shakeToShuffle is true; the flag is checked on every shake.
 */
package com.quanerex.scrabble.classicwords;

import android.os.Vibrator;

import com.quanerex.scrabble.classicwordsplus.ShakeListener2;

final class ShuffleOnShakeListener implements ShakeListener2 {
	
	ShuffleOnShakeListener(GameActivity activity, Vibrator vibrator) {
		this.activity = activity;
		this.vibrator = vibrator;
	}

	final GameActivity activity;
	final Vibrator vibrator;

	@Override
	public final void onShake() {
		if(activity.shakeToShuffle) {
			vibrator.vibrate(100L);
			activity.shuffleRack();
		}
	}
}

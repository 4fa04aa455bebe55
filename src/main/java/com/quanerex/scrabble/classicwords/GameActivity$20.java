package com.quanerex.scrabble.classicwords;

import android.os.Vibrator;

import com.quanerex.scrabble.classicwordsplus.ShakeListener2;

final class GameActivity$20 implements ShakeListener2 {
	
	GameActivity$20(GameActivity activity, Vibrator vibrator) {
		this.activity = activity;
		this.vibrator = vibrator;
	}

	final GameActivity activity;
	final Vibrator vibrator;

	@Override
	public final void onShake() {
		// Shakes are ignored unless shakeToShuffle is set. A 100 ms vibration marks each shuffle.
		if(activity.shakeToShuffle) {
			vibrator.vibrate(100L);
			activity.shuffleRack();
		}
	}
}

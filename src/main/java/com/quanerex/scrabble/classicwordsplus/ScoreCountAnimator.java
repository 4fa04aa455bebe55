package com.quanerex.scrabble.classicwordsplus;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.TextSwitcher;
import com.quanerex.scrabble.classicwords.GameActivity;

/**
 * Counts one score text up or down one point per step, then sets both scores from the arbiter.
 */
public final class ScoreCountAnimator extends AsyncTask {

	final GameActivity activity;
	// TextSwitcher of player (ours or p1) or teacher (droid or p2)?
	TextSwitcher scoreSwitcher;

	// params: which score (1 = player or p1, 2 = teacher or droid), start value, target value
	protected final Object doInBackground(Object... params) {
		// execute must be given Integer arguments: [which score, start, target].
		Integer[] values = (Integer[]) params;
		if (values[0] == 2) {
			scoreSwitcher = activity._scoreDroidOrP2TextSwitcher;
		} else {
			scoreSwitcher = activity._scorePlayerOrP1TextSwitcher;
		}

		final int start = values[1];
		final int target = values[2];
		final int diff = Math.abs(target - start);

		// spread the count over about 300 ms, with at most 60 ms per step
		int ratio;
		// Example: diff 3 gives 60 ms steps (180 ms in all); diff 20 gives 15 ms steps (300 ms).
		// Diff 0 takes the first branch, so there is no division by zero. Above 300 the step
		// sleeps 0 ms.
		if (diff * 60 < 300)
			ratio = 60;
		else
			ratio = 300 / diff;

		if (target > start) {
			for (int incrementer = start + 1; incrementer <= target; incrementer++) {
				publishProgress(new Integer[] { incrementer });
				SystemClock.sleep(ratio);
			}
		} else
		{
			for (int decrementer = start - 1; decrementer >= target; decrementer--) {
				publishProgress(new Integer[] { decrementer });
				SystemClock.sleep(ratio);
			}
		}
		return null;
	}

	// at the end, show the final scores
	protected final void onPostExecute(Object result) {
		// Final texts come from the arbiter, not from the counted target.
		activity._scorePlayerOrP1TextSwitcher.invalidate();
		activity._scoreDroidOrP2TextSwitcher.invalidate();

		activity._scorePlayerOrP1TextSwitcher.requestLayout();
		activity._scoreDroidOrP2TextSwitcher.requestLayout();

		activity._scorePlayerOrP1TextSwitcher
				.setCurrentText("" + activity._arbitre.playerScore );
		activity._scoreDroidOrP2TextSwitcher
				.setCurrentText("" + activity._arbitre.droidScore );

	}

	protected final void onProgressUpdate(Object... progress) {
		final Integer[] values = (Integer[]) progress;

		// scoreSwitcher is set in doInBackground before the first publishProgress.
		scoreSwitcher.setText(values[0].toString());
	}

	public ScoreCountAnimator(GameActivity activity) {
		super();
		this.activity = activity;
	}

} // end class ScoreCountAnimator

package com.quanerex.scrabble.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quanerex.scrabble.classicwords.StatsManager;
import com.quanerex.scrabble.classicwords.WelcomeActivity;
import com.quanerex.scrabble.classicwordsplus.R;

/**
 * The first-game hint of the welcome screen: until a first game has been played and while no game
 * is in progress, a faded marker sits at the end of the New Game button. It is placed from the
 * laid-out views, so apply runs after a layout pass; the first touch brings it to full opacity
 * (WelcomeActivity.fadingImage).
 */
public final class TipsHelper {
	private final boolean showHint;

	public TipsHelper(WelcomeActivity activity) {
		StatsManager stats = new StatsManager(activity, true);
		stats.restoreRawStatsFromPrefs();
		showHint = stats._nbGamesPlayed <= 0
				&& !activity.getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE).getBoolean("isGameOngoing", false);
	}

	public void apply(WelcomeActivity activity) {
		ImageView hint = (ImageView) activity.findViewById(R.id.first_game_hint);
		View target = activity.findViewById(R.id.new_game_wrapper);
		if (!showHint || target.getVisibility() != View.VISIBLE || target.getWidth() == 0) {
			hint.setVisibility(View.GONE);
			return;
		}
		int[] targetPos = new int[2];
		int[] parentPos = new int[2];
		target.getLocationInWindow(targetPos);
		((View) hint.getParent()).getLocationInWindow(parentPos);
		int size = hint.getLayoutParams().width;
		hint.setX(targetPos[0] - parentPos[0] + target.getWidth() - size);
		hint.setY(targetPos[1] - parentPos[1] + (target.getHeight() - size) / 2f);
		hint.setAlpha(0.5f);
		hint.setVisibility(View.VISIBLE);
		activity.fadingImage = hint;
	}
}

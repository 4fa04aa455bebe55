/*
 * On a long press, captures a screenshot of the game window's root view and hands the resulting
 * Uri to the feedback mail helper under a fixed debug subject.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.net.Uri;
import android.view.View;

final class DebugImageLongClickListener implements View.OnLongClickListener {
	final GameActivity activity;
	
	DebugImageLongClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		Uri uri = FeedbackHomeActivity.captureScreenshot(activity.getWindow().getDecorView().getRootView(), activity);
		FeedbackHomeActivity.sendFeedbackMail(activity, "DEBUG IMAGE - Classic Words", uri);
		// Returning true marks the long press as consumed, so a click is not also delivered.
		return true;
	}

}

/*
 * On click, opens a feedback mail with the localized unlock subject and no attachment Uri, then
 * dismisses the dialog.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.app.Dialog;
import android.view.View;

final class UnlockMailClickListener implements View.OnClickListener {
	private final Dialog dialog;
	final UnlockActivity activity;
	
	UnlockMailClickListener(UnlockActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		FeedbackHomeActivity.sendFeedbackMail(activity, activity.getString(R.string.unlock_mail_subject), null);
		dialog.dismiss();
	}

}

/*
 * Dismisses its dialog on click and has no other effect.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.app.Dialog;
import android.view.View;

final class WelcomeCancelListener implements View.OnClickListener {
	private final Dialog dialog;
	final WelcomeActivity activity;
	
	WelcomeCancelListener(WelcomeActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}

package com.quanerex.scrabble.classicwordsplus;

import android.view.View;

/**
 * Dismissing keeps currentTip on the dialog object.
 */
final class TipsDismissListener implements View.OnClickListener {
	final TipsDialog dialog;
	
	// Reference to dialog that owns this button listener
	TipsDismissListener(final TipsDialog dialog_){
		dialog = dialog_;
	}
	
	@Override
	public final void onClick(final View v) {
		dialog.dismiss();
	}
	
}

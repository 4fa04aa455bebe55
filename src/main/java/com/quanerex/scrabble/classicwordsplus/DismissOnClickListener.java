/*
 * Click listener that only dismisses its dialog. The stored activity reference is not used when
 * the click is handled.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.app.Dialog;
import android.view.View;
import com.quanerex.scrabble.classicwords.GameActivity;

public final class DismissOnClickListener implements View.OnClickListener {

	final GameActivity activity;
	private final Dialog dialog;

	public DismissOnClickListener(GameActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}

} // end class

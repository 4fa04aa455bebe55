/*
 * Dialog button click listener that closes the dialog it was clicked in and holds the GameActivity
 * it was built with.
 */
package com.quanerex.scrabble.classicwords;

import android.content.DialogInterface;

final class OptionsCancelListener implements DialogInterface.OnClickListener {
	
	OptionsCancelListener(GameActivity activity) {
		this.activity = activity;
	}

	final GameActivity activity;

	public final void onClick(DialogInterface dialog, int id) {
		// Only closes the dialog; nothing else happens.
		dialog.dismiss();
	}
}

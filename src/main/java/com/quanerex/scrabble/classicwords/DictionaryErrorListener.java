/*
 * Handles the OK button of the dialog GameActivity shows when a dictionary asset cannot be opened,
 * leaving the game screen, which has no referee.
 */
package com.quanerex.scrabble.classicwords;

import android.content.DialogInterface;

final class DictionaryErrorListener implements DialogInterface.OnClickListener {
	
	DictionaryErrorListener(GameActivity activity) {
		this.activity = activity;
	}

	final GameActivity activity;

	public final void onClick(DialogInterface dialog, int id) {
		// Closes the dialog first, then finishes the activity.
		dialog.dismiss();
		activity.finish();
	}
}

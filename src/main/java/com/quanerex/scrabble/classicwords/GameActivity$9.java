package com.quanerex.scrabble.classicwords;

import android.content.DialogInterface;

final class GameActivity$9 implements DialogInterface.OnClickListener {
	
	GameActivity$9(GameActivity activity) {
		this.activity = activity;
	}

	final GameActivity activity;

	public final void onClick(DialogInterface dialog, int id) {
		// Closes the dialog first, then finishes the activity.
		dialog.dismiss();
		activity.finish();
	}
}

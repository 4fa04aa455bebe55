/*
 * Dialog handler that ends the current game. It sets activity._arbitre.state to GameState.QUIT,
 * closes the dialog, warns in solo mode that stats are ignored, then finishes the activity.
 */
package com.quanerex.scrabble.classicwords;

import android.content.DialogInterface;

import com.quanerex.scrabble.classicwordsplus.GameState;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.util.toast.AppToast;

final class QuitGameConfirmListener implements DialogInterface.OnClickListener {
	
	QuitGameConfirmListener(GameActivity activity) {
		this.activity = activity;
	}

	final GameActivity activity;

	public final void onClick(DialogInterface dialog, int id) {
		activity._arbitre.state = GameState.QUIT;
		dialog.dismiss();
		if(activity._isSoloMode)
			AppToast.make(activity, activity.getString(R.string.stats_ignored), 2000,  AppToast.Style.SECONDARY, true).show();
		activity.finish();
	}
}

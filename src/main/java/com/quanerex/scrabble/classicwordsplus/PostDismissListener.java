package com.quanerex.scrabble.classicwordsplus;

import android.content.DialogInterface;
import com.quanerex.scrabble.classicwords.GameActivity;

/**
 * After a dialog closes, refreshes the view for the active player and shows the last word's
 * definition when enabled.
 */
public final class PostDismissListener implements DialogInterface.OnDismissListener {
	
	final GameActivity activity;

	public PostDismissListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {

		activity.visualUpdateBasedOnActivePlayer();

		// show the definition of the last played word
		try {
			if ( activity._arbitre.lastCandidate != null && activity._autoDefinitions )
			{
				final DefinitionFetcher fetcher = new DefinitionFetcher(
						activity);
				fetcher.execute(new String[] { activity._arbitre.lastCandidate.word });
			}
		} catch( Exception e )
		{
			// definitions are an optional extra, failures are ignored
		}

		// showTheRightButtons runs after update() so it sees the updated arbiter state.
		if (activity._arbitre.needsUpdate()) {
			activity._arbitre.update();
			activity.showTheRightButtons();
		}
		
	} // end dismiss
	
} // end class

package com.quanerex.scrabble.classicwords;

import android.content.DialogInterface;

import com.quanerex.scrabble.classicwordsplus.LetterTile;
import com.quanerex.scrabble.classicwordsplus.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SwapConfirmListener implements DialogInterface.OnClickListener {
	
	SwapConfirmListener(GameActivity activity, List items) {
		this.activity = activity;
		this.items = items;
	}

	final GameActivity activity;
	final List items;

	/**
	 * Only tiles that are not fixed are passed on. If none remain, the dialog stays open with a
	 * message. Otherwise swapLetters receives the tiles and the dialog closes.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		List<LetterTile> tiles = new ArrayList();
		for(Iterator iterator = items.iterator(); iterator.hasNext();) {
			LetterTile tile = (LetterTile)iterator.next();
			if (!tile.isLocked()) 
				tiles.add(tile);
		}

		if (tiles.size() == 0)
			activity.toast(activity.getString(R.string.no_letter_selected));
		else {
			activity.swapLetters(tiles);
			dialog.dismiss();
		}
	}
}

/*
 * Advances the tips dialog to the next tip, wrapping from the last back to the first.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.view.View;
import android.widget.TextView;

// Button click behaviour
final class TipsNextListener implements View.OnClickListener {
	final TipsDialog dialog;
	
	TipsNextListener(final TipsDialog dialog_){
		dialog = dialog_;
	}
	
	@Override
	public final void onClick(final View v) {
		dialog.currentTip++;
		// Example: with 5 tips, pressing next on index 4 gives 5, which wraps to 0.
		if (dialog.currentTip >= dialog.titles.length){
			dialog.currentTip = 0;
		}
		((TextView)dialog.findViewById(R.id.tip_title)).setText(dialog.titles[dialog.currentTip]);
		((TextView)dialog.findViewById(R.id.tip_text)).setText(dialog.contents[dialog.currentTip]);
	}
	
}

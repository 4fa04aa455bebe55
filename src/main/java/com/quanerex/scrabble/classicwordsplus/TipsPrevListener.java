/*
 * Moves the tips dialog back one tip, wrapping from the first tip to the last.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.view.View;
import android.widget.TextView;

// Button click behaviour
final class TipsPrevListener implements View.OnClickListener {
	final TipsDialog dialog;
	
	TipsPrevListener(final TipsDialog dialog_){
		dialog = dialog_;
	}
	
	@Override
	public final void onClick(final View v) {
		dialog.currentTip--;
		// Example: with 5 tips, pressing previous on index 0 gives -1, which wraps to 4.
		if (dialog.currentTip < 0){
			dialog.currentTip = dialog.titles.length - 1;
		}
		((TextView)dialog.findViewById(R.id.tip_title)).setText(dialog.titles[dialog.currentTip]);
		((TextView)dialog.findViewById(R.id.tip_text)).setText(dialog.contents[dialog.currentTip]);
	}
	
}

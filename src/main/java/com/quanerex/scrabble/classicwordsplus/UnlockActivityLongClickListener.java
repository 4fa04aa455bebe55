/*
 * Long-press listener that opens UnlockActivity's manual unlock dialog.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.view.View;

final class UnlockActivityLongClickListener implements View.OnLongClickListener{
	final UnlockActivity activity;
	
	UnlockActivityLongClickListener(final UnlockActivity activity_){
		activity = activity_;
	}
	
	@Override
	public final boolean onLongClick(final View v) {
		activity.showManualUnlockDialog();
		// True marks the long press as handled, which suppresses the following click.
		return true;
	}
	
}

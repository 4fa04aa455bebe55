/*
 * Opens the manual unlock dialog of UnlockActivity when a view is long-pressed.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.view.View;

// Long-click listener for the activity
final class UnlockActivityLongClickHandler implements View.OnLongClickListener
{
	final UnlockActivity activity;
	
	UnlockActivityLongClickHandler(final UnlockActivity activity_)
	{
		activity = activity_;
	}
	
	@Override
	public final boolean onLongClick(final View v)
	{
		activity.showManualUnlockDialog();
		// Returning true consumes the long press, so no ordinary click fires afterwards.
		return true;
	}
	
}

package com.quanerex.scrabble.classicwordsplus;

import android.view.View;
import android.widget.AdapterView;

// Spinner item selection listener for the dictionary selection spinner
public final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener{
	final PassAndPlayActivity activity;

	public SpinnerItemSelectedListener(final PassAndPlayActivity activity_) {
		activity = activity_;
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
		// An item was selected. You can retrieve the selected item using
		// parent.getItemAtPosition(pos)
		activity.dictionaryId = pos;
	}

	/**
	 * dictionaryId keeps its previous value.
	 */
	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
		// Another interface callback
	}
}

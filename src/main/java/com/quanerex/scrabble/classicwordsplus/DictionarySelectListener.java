/*
 * Stores the selected spinner position in the welcome activity's _dicoId field; clearing the
 * selection leaves the last stored value unchanged.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.view.View;
import android.widget.AdapterView;

public final class DictionarySelectListener implements AdapterView.OnItemSelectedListener {

	final WelcomeActivity activity;
	
	public DictionarySelectListener(WelcomeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		activity._dicoId = pos;			
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {	}

}

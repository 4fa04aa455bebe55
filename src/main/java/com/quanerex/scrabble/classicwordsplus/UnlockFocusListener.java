/*
 * When the watched view gains focus, forces the soft keyboard open and sets the dialog window to
 * pan and keep the keyboard visible; losing focus changes nothing.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

final class UnlockFocusListener implements View.OnFocusChangeListener {
	
	private final Dialog dialog;
	final UnlockActivity activity;
	
	UnlockFocusListener(UnlockActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	    if (hasFocus) {
	        InputMethodManager inputMethodManager=(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        // If getSystemService yields null, the toggle is skipped, but the window's soft input
	        // mode is still set below.
	        if(inputMethodManager!=null) {
	        	inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	        }
	        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    }
	}

}

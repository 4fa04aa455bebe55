/*
 * Checks the code typed into the unlock dialog against UnlockActivity.makeUnlockKey applied either
 * to the device's ANDROID_ID or to the value from org.acra.e.e.a. A match applies unlock code "M",
 * hides the loading wrapper, shows the unlocked status and toasts success; otherwise it toasts
 * "Wrong code".
 */
package com.quanerex.scrabble.classicwordsplus;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

final class UnlockCodeSubmitListener implements View.OnClickListener {
	private final Dialog dialog;
	final UnlockActivity activity;
	
	UnlockCodeSubmitListener(UnlockActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		boolean unlock = false;
		EditText unlockCodeET = (EditText) dialog.findViewById(R.id.dialog_unlock_code);
		try {
			// Trimming and upper-casing make "ab12 " and "AB12" compare alike.
			String enteredUnlockCode = unlockCodeET.getText().toString().trim().toUpperCase();
			String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (enteredUnlockCode.equals(UnlockActivity.makeUnlockKey(androidId)) 
					|| enteredUnlockCode.equals(UnlockActivity.makeUnlockKey(org.acra.e.e.a(activity)))) {
				unlock = true;
			}
			if (unlock) {
				activity.applyUnlockCode("M");
				UnlockActivity act = activity;
				act.findViewById(R.id.wrapper_loading).setVisibility(View.GONE);
				((TextView)act.findViewById(R.id.tv_status)).setText(Html.fromHtml(act.getString(R.string.unlock_feature_unlocked)));
				act.findViewById(R.id.wrapper_status).setVisibility(View.VISIBLE);
				Toast.makeText(activity.getApplicationContext(), "Unlocked Successfully", Toast.LENGTH_LONG).show();	
				
			} else {
				Toast.makeText(activity.getApplicationContext(), "Wrong code", Toast.LENGTH_LONG).show();
			}	
		} 
		catch (Exception e) {
			// An exception here only prints a stack trace; no toast is shown, but the finally
			// block still runs.
			e.printStackTrace();
		}
		finally {
			// In every outcome, the keyboard is hidden and the dialog is dismissed.
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(unlockCodeET.getWindowToken(), 0);
			dialog.dismiss();
		}
	}

}

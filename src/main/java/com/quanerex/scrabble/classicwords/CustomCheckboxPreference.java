/*
 * Builds a checkbox preference that can be locked: while locked, its whole row is shown disabled
 * and a click shows a toast instead of toggling the value. onBindView applies the lock to the
 * bound view tree each time the row is bound. lock calls notifyChanged so that the row is rebound,
 * which makes the change visible. Summary text can wrap to ten lines.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.util.toast.AppToast;

public class CustomCheckboxPreference extends CheckBoxPreference {

    // Whether this item is available for use.
	protected boolean unlocked = true;

	public CustomCheckboxPreference(final Context context) {
		super(context);
	}

	public CustomCheckboxPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCheckboxPreference(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBindView(final View view) {
		super.onBindView(view);

		final TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
		summaryView.setMaxLines(10);
		
		// The row is enabled only when the preference is enabled and not locked.
		setViewTreeEnabled(view, isEnabled() && unlocked);
	}
	
 	/**
 	 * Recurses through every descendant, because disabling only the parent would leave child views
 	 * such as the checkbox drawn as enabled.
 	 */
 	private void setViewTreeEnabled(final View view, final boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup)view;
			for (int i=0; i < vg.getChildCount(); i++) {
				setViewTreeEnabled(vg.getChildAt(i), enabled);
			}
		}
	}

 	/**
 	 * Lock this item as unavailable for use and update view accordingly.
 	 */
 	public final void lock() {
 		this.unlocked = false;
 		// Redraw view
 		notifyChanged();
 	}
 	
	@Override
	protected void onClick() {
		// A locked item never reaches super.onClick, so its stored checked value cannot change.
		if (unlocked) {
			super.onClick();
		} else {
			AppToast.make(getContext(), getContext().getResources().getString(R.string.buy_plus_to_enable), 3500, AppToast.Style.STANDARD).show();
		}
	}

}

// Stand-in for MPAndroidChart (not served here): the box the chart draws over a touched point.
// The chart asks it for the text of the point and draws that text in a box.
package com.github.mikephil.charting.components;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView {
	protected final Context context;

	protected MarkerView(Context context) {
		this.context = context;
	}

	/** The text shown for an entry; xLabel is the chart's label at the entry's x index (or null). */
	public abstract String getText(Entry entry, String xLabel);

	/** The colour of the box. */
	public abstract int getBackgroundColor();
}

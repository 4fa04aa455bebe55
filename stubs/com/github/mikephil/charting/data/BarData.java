// Stand-in for MPAndroidChart (not served here): the data of a bar chart, with how the values
// written on the bars look.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Collections;
import java.util.List;

public class BarData extends ChartData<BarDataSet> {
	private int valueTextColor = Color.BLACK;
	private Typeface valueTypeface = Typeface.DEFAULT;
	private ValueFormatter valueFormatter;
	private boolean optionK;

	public BarData(List<String> xLabels, BarDataSet dataSet) {
		super(xLabels, Collections.singletonList(dataSet));
	}

	/** Sets the colour of the values written on the bars. */
	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	/** Sets the typeface of the values written on the bars. */
	public void setValueTypeface(Typeface typeface) {
		valueTypeface = typeface;
	}

	/** A setting whose meaning the callers do not tell: kept. */
	public void k() {
		optionK = true;
	}

	/** Sets how the values written on the bars are formatted (for every set). */
	public void setValueFormatter(ValueFormatter formatter) {
		valueFormatter = formatter;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}

	public Typeface getValueTypeface() {
		return valueTypeface;
	}

	/** The formatter of the set if it has one, else the data's, else null (plain number). */
	public ValueFormatter getValueFormatter(BarDataSet set) {
		return set.getValueFormatter() != null ? set.getValueFormatter() : valueFormatter;
	}
}

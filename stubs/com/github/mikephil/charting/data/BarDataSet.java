// Stand-in for MPAndroidChart (not served here): a set of bars (plain or stacked).
package com.github.mikephil.charting.data;

import android.content.Context;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
	private ValueFormatter valueFormatter;
	private String[] stackLabels;

	public BarDataSet(List<BarEntry> entries, String label) {
		super(entries, label);
	}

	/** A setting of the victories set whose meaning the caller does not tell: kept. */
	public void p() {
		options.add("p");
	}

	/** Sets how the values written on the bars are formatted. */
	public void setValueFormatter(ValueFormatter formatter) {
		valueFormatter = formatter;
	}

	/** Sets the colours from colour resource ids, read from the context's resources. */
	public void setColors(int[] colorResIds, Context context) {
		int[] resolved = new int[colorResIds.length];
		for (int i = 0; i < colorResIds.length; i++) {
			resolved[i] = context.getResources().getColor(colorResIds[i]);
		}
		colors = resolved;
	}

	/** Names the parts of the stacked bars (shown by the legend). */
	public void setStackLabels(String[] labels) {
		stackLabels = labels;
	}

	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	public String[] getStackLabels() {
		return stackLabels;
	}
}

// Stand-in for MPAndroidChart (not served here): what a bar set and a line set share: the
// entries, a label, the colours and the y axis they are read against.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class DataSet<T extends Entry> {
	private final List<T> entries;
	private final String label;
	protected int[] colors = {Color.rgb(64, 128, 192)};
	private YAxis.AxisDependency axisDependency;
	/** Settings switched on by calls whose meaning the callers do not tell: kept, not drawn. */
	protected final Set<String> options = new HashSet<>();

	protected DataSet(List<T> entries, String label) {
		this.entries = new ArrayList<>(entries);
		this.label = label;
	}

	/** Sets the y axis the values are read against. */
	public void setAxisDependency(YAxis.AxisDependency dependency) {
		axisDependency = dependency;
	}

	public List<T> getEntries() {
		return entries;
	}

	public String getLabel() {
		return label;
	}

	/** The colour of the n-th bar, stack part or line, repeating the colour list. */
	public int getColor(int n) {
		return colors[n % colors.length];
	}
}

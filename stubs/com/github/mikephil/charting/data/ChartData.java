// Stand-in for MPAndroidChart (not served here): what bar data and line data share: the x labels
// (one per x index) and the sets drawn against them.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<S> {
	private final List<String> xLabels;
	private final List<S> dataSets;

	protected ChartData(List<String> xLabels, List<? extends S> dataSets) {
		this.xLabels = new ArrayList<>(xLabels);
		this.dataSets = new ArrayList<>(dataSets);
	}

	public List<String> getXLabels() {
		return xLabels;
	}

	public List<S> getDataSets() {
		return dataSets;
	}
}

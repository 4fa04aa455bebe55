// Stand-in for MPAndroidChart (not served here): the data of a line chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class k extends ChartData<com.github.mikephil.charting.f.b.f> {

	public k(List<String> xLabels, List<com.github.mikephil.charting.f.b.f> dataSets) {
		super(xLabels, dataSets);
	}
}

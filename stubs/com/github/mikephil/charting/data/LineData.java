// Stand-in for MPAndroidChart (not served here): the data of a line chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData<ILineDataSet> {

	public LineData(List<String> xLabels, List<ILineDataSet> dataSets) {
		super(xLabels, dataSets);
	}
}

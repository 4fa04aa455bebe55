// Stand-in for MPAndroidChart (not served here): the type of the sets a line chart's data holds.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
	List<Entry> getEntries();

	String getLabel();

	int getColor(int n);
}

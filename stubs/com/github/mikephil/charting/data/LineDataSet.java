// Stand-in for MPAndroidChart (not served here): a set of points drawn as one line.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

	public LineDataSet(List<Entry> entries, String label) {
		super(entries, label);
	}

	// Line settings the activity switches on; its calls do not tell their meaning: kept.

	public void l() {
		options.add("l");
	}

	public void s() {
		options.add("s");
	}

	public void f() {
		options.add("f");
	}

	public void F() {
		options.add("F");
	}
}

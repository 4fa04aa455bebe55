// Stand-in for MPAndroidChart (not served here): a y axis (the chart has one on each side).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	/** The y axis a data set is read against. */
	public enum AxisDependency {
		/** The left one. */
		LEFT
	}

	// Settings the activity switches on (m for the victories chart, whose values go below zero,
	// n for the score charts); the calls do not tell their meaning: kept.

	public void m() {
		options.add("m");
	}

	public void n() {
		options.add("n");
	}

	public void F() {
		options.add("F");
	}
}

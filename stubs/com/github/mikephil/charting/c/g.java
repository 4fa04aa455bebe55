// Stand-in for MPAndroidChart (not served here): a y axis (the chart has one on each side).
package com.github.mikephil.charting.c;

public class g extends Axis {

	/** The y axis a data set is read against. */
	public enum a_2 {
		/** The left one. */
		a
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

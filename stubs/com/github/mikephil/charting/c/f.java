// Stand-in for MPAndroidChart (not served here): the x axis, whose labels are the data's x labels.
package com.github.mikephil.charting.c;

public class f extends Axis {

	/** Where the x labels go. */
	public enum a_2 {
		/** Under the chart. */
		b
	}

	private a_2 position = a_2.b;
	private int labelSetting;

	/** Sets where the x labels go. */
	public void b(a_2 position) {
		this.position = position;
	}

	/** A number setting of the labels whose meaning the caller does not tell: kept. */
	public void c(int value) {
		labelSetting = value;
	}

	public void x() {
		options.add("x");
	}

	public void y() {
		options.add("y");
	}
}

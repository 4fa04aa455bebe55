// Stand-in for MPAndroidChart (not served here): the x axis, whose labels are the data's x labels.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	/** Where the x labels go. */
	public enum XAxisPosition {
		/** Under the chart. */
		BOTTOM
	}

	private XAxisPosition position = XAxisPosition.BOTTOM;
	private int labelSetting;

	/** Sets where the x labels go. */
	public void setPosition(XAxisPosition position) {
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

// Stand-in for MPAndroidChart (not served here): turns a value into the text written on the chart.
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {
	String format(float value);
}

// Stand-in for MPAndroidChart (not served here): turns a value into the text written on the chart.
package com.github.mikephil.charting.c;

public interface ValueFormatter {
	String format(float value);
}

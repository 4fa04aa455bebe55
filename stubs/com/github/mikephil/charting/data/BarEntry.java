// Stand-in for MPAndroidChart (not served here): a bar's value, or the parts of a stacked bar
// (drawn one above the other, negative parts below the axis).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
	private final float[] values;

	public BarEntry(float value, int xIndex) {
		super(value, xIndex);
		this.values = null;
	}

	public BarEntry(float[] values, int xIndex) {
		super(sum(values), xIndex);
		this.values = values;
	}

	private static float sum(float[] values) {
		float sum = 0f;
		for (float v : values) {
			sum += v;
		}
		return sum;
	}

	/** The stacked parts, or null for a plain bar. */
	public float[] getValues() {
		return values;
	}
}

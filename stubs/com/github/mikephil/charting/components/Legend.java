// Stand-in for MPAndroidChart (not served here): the legend under the chart, a colour box and a
// label for each entry. Its entries are the ones set by hand, else the data's (the labels of the
// stacked parts, or one per set).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {
	private boolean enabled = true;
	private int textColor = Color.DKGRAY;
	private int[] customColors;
	private String[] customLabels;

	/** Shows or hides the legend. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Sets the entries by hand. */
	public void setCustom(int[] colors, String[] labels) {
		customColors = colors;
		customLabels = labels;
	}

	/** Drops the entries set by hand: the legend shows the data's again. */
	public void resetCustom() {
		customColors = null;
		customLabels = null;
	}

	/** Sets the colour of the labels. */
	public void setTextColor(int color) {
		textColor = color;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getTextColor() {
		return textColor;
	}

	public int[] getCustomColors() {
		return customColors;
	}

	public String[] getCustomLabels() {
		return customLabels;
	}
}

// Stand-in for MPAndroidChart (not served here): what the x axis and the y axes share: shown or
// not, label colour and typeface.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.HashSet;
import java.util.Set;

public abstract class AxisBase {
	private boolean enabled = true;
	private int textColor = Color.DKGRAY;
	private Typeface typeface = Typeface.DEFAULT;
	/** Settings switched on by calls whose meaning the callers do not tell: kept, not drawn. */
	protected final Set<String> options = new HashSet<>();

	/** Shows or hides the axis. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Sets the colour of the axis labels. */
	public void setTextColor(int color) {
		textColor = color;
	}

	/** Sets the typeface of the axis labels. */
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public void a() {
		options.add("a");
	}

	public void r() {
		options.add("r");
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getTextColor() {
		return textColor;
	}

	public Typeface getTypeface() {
		return typeface;
	}
}

// Stand-in for MPAndroidChart (not served here): the part of the chart on screen. The content
// area is the chart less its margins; scaled across by getScaleX() (1: all of the data fits),
// moved sideways by a shift that keeps it covering the content area.
package com.github.mikephil.charting.utils;

import android.graphics.PointF;
import android.graphics.RectF;

public class ViewPortHandler {
	private final RectF content = new RectF();
	private float scaleX = 1f;
	private float shiftX = 0f;

	/** The scale across (1 when the whole data is on screen). */
	public float getScaleX() {
		return scaleX;
	}

	/** The centre of the content area. */
	public PointF getContentCenter() {
		return new PointF(content.centerX(), content.centerY());
	}

	public RectF getContent() {
		return content;
	}

	/** How far the scaled data is moved left (0 or less). */
	public float getShiftX() {
		return shiftX;
	}

	public void setContent(float left, float top, float right, float bottom) {
		content.set(left, top, right, bottom);
		clampShift();
	}

	/** Scales across by factor about x, never below 1; x keeps showing the same data. */
	public void zoom(float factor, float x) {
		float newScale = Math.max(1f, scaleX * factor);
		float applied = newScale / scaleX;
		shiftX = (x - content.left) - ((x - content.left) - shiftX) * applied;
		scaleX = newScale;
		clampShift();
	}

	/** Back to scale 1, all the data on screen. */
	public void fit() {
		scaleX = 1f;
		shiftX = 0f;
	}

	/** Moves the scaled data sideways by dx. */
	public void translate(float dx) {
		shiftX += dx;
		clampShift();
	}

	private void clampShift() {
		float hidden = content.width() * (scaleX - 1f);
		shiftX = Math.max(-hidden, Math.min(0f, shiftX));
	}
}

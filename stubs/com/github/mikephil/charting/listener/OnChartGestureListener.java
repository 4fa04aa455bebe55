// Stand-in for MPAndroidChart (not served here): told of the chart's gestures.
// onChartGestureStart is called when a gesture starts (ChartTouchListener.ChartGesture names the
// gesture); onChartScale on each step of a pinch, with the factor of the whole pinch so far, and
// returns a further factor to scale the chart by (0: none).
package com.github.mikephil.charting.listener;

public interface OnChartGestureListener {
	void onChartGestureStart(int gesture);

	float onChartScale(float scale);
}

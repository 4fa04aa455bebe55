// Stand-in for MPAndroidChart (not served here): told of the chart's gestures. a(int) is called
// when a gesture starts (b.a_2 names the gesture); a(float) on each step of a pinch, with the
// factor of the whole pinch so far, and returns a further factor to scale the chart by (0: none).
package com.github.mikephil.charting.g;

public interface c {
	void a(int gesture);

	float a(float scale);
}

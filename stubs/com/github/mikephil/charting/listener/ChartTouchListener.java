// Stand-in for MPAndroidChart (not served here): the chart's touch handling: a pinch scales the
// chart across (telling the chart's gesture listener, see OnChartGestureListener), a drag moves a
// scaled chart sideways, a tap marks the point under the finger.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.github.mikephil.charting.charts.Chart;

public class ChartTouchListener implements ScaleGestureDetector.OnScaleGestureListener {

	/** The gestures told to the listener. */
	public static final class ChartGesture {
		/** A pinch. */
		public static final int PINCH_ZOOM = 1;

		private ChartGesture() {
		}
	}

	private final Chart chart;
	private final ScaleGestureDetector detector;
	private float pinchScale = 1f;
	private float lastX;
	private float downX;
	private boolean dragged;
	private boolean pinched;

	public ChartTouchListener(Chart chart) {
		this.chart = chart;
		this.detector = new ScaleGestureDetector(chart.getContext(), this);
	}

	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				lastX = downX;
				dragged = false;
				pinched = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!pinched && event.getPointerCount() == 1) {
					if (Math.abs(event.getX() - downX) > 10f) {
						dragged = true;
					}
					if (dragged) {
						chart.getViewPortHandler().translate(event.getX() - lastX);
						chart.invalidate();
					}
				}
				lastX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				if (!dragged && !pinched) {
					chart.highlightAt(event.getX());
				}
				break;
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		pinched = true;
		pinchScale = 1f;
		if (chart.getGestureListener() != null) {
			chart.getGestureListener().onChartGestureStart(ChartGesture.PINCH_ZOOM);
		}
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float step = detector.getScaleFactor();
		pinchScale *= step;
		chart.zoom(step, 1f, detector.getFocusX(), detector.getFocusY());
		if (chart.getGestureListener() != null) {
			float more = chart.getGestureListener().onChartScale(pinchScale);
			if (more != 0f) {
				chart.zoom(more, 1f, detector.getFocusX(), detector.getFocusY());
			}
		}
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}

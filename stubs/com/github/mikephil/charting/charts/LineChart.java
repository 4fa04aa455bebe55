// Stand-in for MPAndroidChart (not served here): a line chart: each set a line through its points,
// in x index order.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LineChart extends Chart<LineData> {

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the data and redraws. */
	public void setData(LineData data) {
		this.data = data;
		postInvalidate();
	}

	/** Sets the box shown over a tapped point. */
	public void setMarkerView(MarkerView marker) {
		this.marker = marker;
	}

	@Override
	protected float[] valueRange() {
		float low = 0f;
		float high = 0f;
		for (ILineDataSet set : data.getDataSets()) {
			for (Entry entry : set.getEntries()) {
				if (!Float.isNaN(entry.getValue()) && !Float.isInfinite(entry.getValue())) {
					low = Math.min(low, entry.getValue());
					high = Math.max(high, entry.getValue());
				}
			}
		}
		return new float[]{low, high};
	}

	@Override
	protected void drawData(Canvas canvas) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2f * density);
		for (ILineDataSet set : data.getDataSets()) {
			List<Entry> points = new ArrayList<>(set.getEntries());
			// This stub sorts a copy of each set's entries by x index before drawing, while
			// MPAndroidChart draws entries in the order the set holds them and expects them
			// already sorted.
			points.sort(Comparator.comparingInt(Entry::getXIndex));
			Path path = new Path();
			for (int i = 0; i < points.size(); i++) {
				float x = xFor(points.get(i).getXIndex());
				float y = yFor(points.get(i).getValue());
				if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
			}
			paint.setColor(set.getColor(0));
			canvas.drawPath(path, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0f);
	}

	@Override
	protected void dataLegend(List<Integer> colors, List<String> labels) {
		for (ILineDataSet set : data.getDataSets()) {
			colors.add(set.getColor(0));
			labels.add(set.getLabel());
		}
	}

	@Override
	protected Entry entryAt(int xIndex) {
		Entry nearest = null;
		for (ILineDataSet set : data.getDataSets()) {
			for (Entry entry : set.getEntries()) {
				if (nearest == null || Math.abs(entry.getXIndex() - xIndex) < Math.abs(nearest.getXIndex() - xIndex)) {
					nearest = entry;
				}
			}
		}
		return nearest;
	}
}

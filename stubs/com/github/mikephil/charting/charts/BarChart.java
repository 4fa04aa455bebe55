// Stand-in for MPAndroidChart (not served here): a bar chart: one bar per x index, a stacked bar's
// parts one above the other (negative parts below zero), each value written on its bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class BarChart extends Chart<BarData> {

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the data and redraws. */
	public void setData(BarData data) {
		this.data = data;
		postInvalidate();
	}

	public void z() {
		options.add("z");
	}

	public void d() {
		options.add("d");
	}

	/** The parts of a bar: its stacked values, or its one value. */
	private static float[] parts(BarEntry entry) {
		return entry.getValues() != null ? entry.getValues() : new float[]{entry.getValue()};
	}

	@Override
	protected float[] valueRange() {
		// values that are no number (e.g. 0 / 0) are not drawn and do not count
		float low = 0f;
		float high = 0f;
		for (BarDataSet set : data.getDataSets()) {
			for (BarEntry entry : set.getEntries()) {
				float below = 0f;
				float above = 0f;
				for (float v : parts(entry)) {
					if (v < 0 && !Float.isInfinite(v)) below += v; else if (v > 0 && !Float.isInfinite(v)) above += v;
				}
				low = Math.min(low, below);
				high = Math.max(high, above);
			}
		}
		return new float[]{low, high};
	}

	@Override
	protected void drawData(Canvas canvas) {
		float half = slotWidth() * 0.4f;
		for (BarDataSet set : data.getDataSets()) {
			ValueFormatter formatter = data.getValueFormatter(set);
			for (BarEntry entry : set.getEntries()) {
				float x = xFor(entry.getXIndex());
				float[] parts = parts(entry);
				float below = 0f;
				float above = 0f;
				for (int i = 0; i < parts.length; i++) {
					if (Float.isNaN(parts[i]) || Float.isInfinite(parts[i])) {
						continue;
					}
					float from = parts[i] < 0 ? below : above;
					float to = from + parts[i];
					if (parts[i] < 0) below = to; else above = to;
					// a plain bar takes its colour by x index, a stack part by its place in the stack
					paint.setColor(set.getColor(parts.length == 1 ? entry.getXIndex() : i));
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(x - half, Math.min(yFor(from), yFor(to)), x + half, Math.max(yFor(from), yFor(to)), paint);
					if (parts[i] != 0f) {
						paint.setColor(data.getValueTextColor());
						paint.setTypeface(data.getValueTypeface());
						paint.setTextAlign(Paint.Align.CENTER);
						String text = formatter != null ? formatter.format(parts[i]) : String.valueOf(parts[i]);
						canvas.drawText(text, x, (yFor(from) + yFor(to)) / 2f + paint.getTextSize() / 3f, paint);
					}
				}
			}
		}
	}

	@Override
	protected void dataLegend(List<Integer> colors, List<String> labels) {
		for (BarDataSet set : data.getDataSets()) {
			if (set.getStackLabels() != null) {
				for (int i = 0; i < set.getStackLabels().length; i++) {
					colors.add(set.getColor(i));
					labels.add(set.getStackLabels()[i]);
				}
			} else {
				colors.add(set.getColor(0));
				labels.add(set.getLabel());
			}
		}
	}

	@Override
	protected Entry entryAt(int xIndex) {
		Entry nearest = null;
		for (BarDataSet set : data.getDataSets()) {
			for (BarEntry entry : set.getEntries()) {
				if (nearest == null || Math.abs(entry.getXIndex() - xIndex) < Math.abs(nearest.getXIndex() - xIndex)) {
					nearest = entry;
				}
			}
		}
		return nearest;
	}
}

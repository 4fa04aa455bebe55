// Stand-in for MPAndroidChart (not served here): what the bar chart and the line chart share: the
// data, the axes, the legend, the scale across (ViewPortHandler) and a plain drawing: x labels
// under the data, the lowest and highest values at the left, the legend and the description under
// it all, the marker box over a tapped point. A chart without data shows its no-data text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Chart<D extends ChartData<?>> extends View {
	protected D data;
	private final ViewPortHandler viewport = new ViewPortHandler();
	private final Legend legend = new Legend();
	private final XAxis xAxis = new XAxis();
	private final YAxis leftAxis = new YAxis();
	private final YAxis rightAxis = new YAxis();
	private final ChartTouchListener touchHandler;
	private OnChartGestureListener gestureListener;
	private String description = "";
	private String noDataText = "";
	private boolean drawMarkers = true;
	protected MarkerView marker;
	private int highlighted = -1;
	/** valueRange() of the data being drawn, taken once per onDraw. */
	private float[] range;
	/** Settings switched on by calls whose meaning the callers do not tell: kept, not drawn. */
	protected final Set<String> options = new HashSet<>();
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final float density;

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(11f * density);
		touchHandler = new ChartTouchListener(this);
	}

	/*
	 * Members the callers use
	 */

	/** Removes the data (the chart shows its no-data text). */
	public void clear() {
		data = null;
		highlighted = -1;
		postInvalidate();
	}

	/** Back to scale 1 (all of the data on screen) and redrawn. */
	public void fitScreen() {
		viewport.fit();
		postInvalidate();
	}

	/** The centre of the view. */
	public PointF getCenterOfView() {
		return new PointF(getWidth() / 2f, getHeight() / 2f);
	}

	public ViewPortHandler getViewPortHandler() {
		return viewport;
	}

	/** Scales across by scaleX about (x, y); the chart does not scale up and down (scaleY). */
	public void zoom(float scaleX, float scaleY, float x, float y) {
		viewport.zoom(scaleX, x);
		postInvalidate();
	}

	/** The scale across of the data (see ViewPortHandler.getScaleX()). */
	@Override
	public float getScaleX() {
		return viewport.getScaleX();
	}

	/** Sets the description written under the chart. */
	public void setDescription(String description) {
		this.description = description;
		postInvalidate();
	}

	/** Sets the text shown while the chart has no data. */
	public void setNoDataText(String text) {
		noDataText = text;
		postInvalidate();
	}

	/** Sets who is told of the gestures. */
	public void setOnChartGestureListener(OnChartGestureListener listener) {
		gestureListener = listener;
	}

	/** Shows the marker box over a tapped point or not. */
	public void setDrawMarkerViews(boolean drawMarkers) {
		this.drawMarkers = drawMarkers;
	}

	public Legend getLegend() {
		return legend;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return leftAxis;
	}

	public YAxis getAxisRight() {
		return rightAxis;
	}

	public void u() {
		options.add("u");
	}

	public void x() {
		options.add("x");
	}

	public void D() {
		options.add("D");
	}

	public void R() {
		options.add("R");
	}

	public void Z() {
		options.add("Z");
	}

	/*
	 * Read back and used by the stand-in itself
	 */

	public D getData() {
		return data;
	}

	public String getNoDataText() {
		return noDataText;
	}

	public OnChartGestureListener getGestureListener() {
		return gestureListener;
	}

	/** Marks the x index under screen position x. */
	public void highlightAt(float x) {
		if (data == null || data.getXLabels().isEmpty()) {
			return;
		}
		int index = (int) Math.floor((x - viewport.getContent().left - viewport.getShiftX()) / slotWidth());
		highlighted = (index >= 0 && index < data.getXLabels().size()) ? index : -1;
		invalidate();
	}

	/** The lowest and the highest values the data reaches (0 always included). */
	protected abstract float[] valueRange();

	/** Draws the data in the content area. */
	protected abstract void drawData(Canvas canvas);

	/** The legend's colours and labels taken from the data. */
	protected abstract void dataLegend(List<Integer> colors, List<String> labels);

	/** The entry nearest to x index, or null when there is none. */
	protected abstract Entry entryAt(int xIndex);

	protected float slotWidth() {
		return viewport.getContent().width() * viewport.getScaleX() / Math.max(1, data.getXLabels().size());
	}

	/** The screen x of the middle of x index i. */
	protected float xFor(int i) {
		return viewport.getContent().left + viewport.getShiftX() + slotWidth() * (i + 0.5f);
	}

	/** The screen y of value v, while onDraw draws. */
	protected float yFor(float v) {
		RectF content = viewport.getContent();
		float span = (range[1] - range[0]) * 1.1f;
		if (span == 0f) {
			span = 1f;
		}
		return content.bottom - (v - range[0]) / span * content.height();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewport.setContent(40f * density, 8f * density, w - 8f * density, h - 44f * density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchHandler.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		if (data == null) {
			paint.setColor(Color.DKGRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
			return;
		}
		RectF content = viewport.getContent();
		range = valueRange();

		canvas.save();
		canvas.clipRect(content);
		drawData(canvas);
		canvas.restore();

		// zero line, and the lowest and highest values at the left
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(content.left, yFor(0f), content.right, yFor(0f), paint);
		if (leftAxis.isEnabled()) {
			paint.setColor(leftAxis.getTextColor());
			paint.setTypeface(leftAxis.getTypeface());
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(String.valueOf(Math.round(range[1])), content.left - 4f * density, yFor(range[1]), paint);
			canvas.drawText(String.valueOf(Math.round(range[0])), content.left - 4f * density, yFor(range[0]), paint);
		}

		// x labels, as many as have room
		List<String> labels = data.getXLabels();
		if (xAxis.isEnabled() && !labels.isEmpty()) {
			paint.setColor(xAxis.getTextColor());
			paint.setTypeface(xAxis.getTypeface());
			paint.setTextAlign(Paint.Align.CENTER);
			float widest = 0f;
			for (String label : labels) {
				widest = Math.max(widest, paint.measureText(label));
			}
			int step = Math.max(1, (int) Math.ceil((widest + 6f * density) / slotWidth()));
			for (int i = 0; i < labels.size(); i += step) {
				float x = xFor(i);
				if (x >= content.left && x <= content.right) {
					canvas.drawText(labels.get(i), x, content.bottom + 14f * density, paint);
				}
			}
		}

		// legend and description
		if (legend.isEnabled()) {
			List<Integer> colors = new ArrayList<>();
			List<String> names = new ArrayList<>();
			if (legend.getCustomColors() != null) {
				for (int i = 0; i < legend.getCustomColors().length; i++) {
					colors.add(legend.getCustomColors()[i]);
					names.add(legend.getCustomLabels()[i]);
				}
			} else {
				dataLegend(colors, names);
			}
			float x = content.left;
			float y = getHeight() - 10f * density;
			paint.setTypeface(null);
			paint.setTextAlign(Paint.Align.LEFT);
			for (int i = 0; i < colors.size(); i++) {
				paint.setColor(colors.get(i));
				canvas.drawRect(x, y - 9f * density, x + 9f * density, y, paint);
				x += 13f * density;
				paint.setColor(legend.getTextColor());
				canvas.drawText(names.get(i), x, y, paint);
				x += paint.measureText(names.get(i)) + 12f * density;
			}
		}
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(description, content.right, getHeight() - 10f * density, paint);

		// marker over the tapped point
		Entry entry = highlighted >= 0 ? entryAt(highlighted) : null;
		if (drawMarkers && marker != null && entry != null) {
			int index = entry.getXIndex();
			String text = marker.getText(entry, index < labels.size() ? labels.get(index) : null);
			float x = xFor(index);
			float y = yFor(entry.getValue());
			float half = paint.measureText(text) / 2f + 6f * density;
			paint.setColor(marker.getBackgroundColor());
			canvas.drawRect(x - half, y - 26f * density, x + half, y - 6f * density, paint);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text, x, y - 12f * density, paint);
		}
	}
}

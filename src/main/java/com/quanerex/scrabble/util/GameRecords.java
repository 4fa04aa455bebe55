package com.quanerex.scrabble.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.quanerex.scrabble.classicwordsplus.R;

import java.util.Locale;

/**
 * Helpers of the game history charts (HistoryChartActivity): the touch effect of its buttons, the
 * marker of the line chart and the formatter of the values written on the bars. The records
 * themselves are {@link GameRecord}.
 */
public final class GameRecords {

	/**
	 * Tints an image button while it is pressed. The touch is not consumed, so the button's click
	 * still happens.
	 */
	public static class ButtonTouchListener implements View.OnTouchListener {
		private final int pressedColor;

		public ButtonTouchListener(Context context) {
			pressedColor = context.getResources().getColor(R.color.games_history_button_pressed);
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					((ImageView) view).setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					((ImageView) view).clearColorFilter();
					break;
			}
			return false;
		}
	}

	/**
	 * Marker of the line chart: the day of the touched point and its moving average, one decimal.
	 */
	public static class ChartMarker extends MarkerView {

		public ChartMarker(Context context) {
			super(context);
		}

		@Override
		public String getText(Entry entry, String xLabel) {
			String value = String.format(Locale.getDefault(), "%.1f", entry.getValue());
			return (xLabel != null) ? xLabel + ": " + value : value;
		}

		@Override
		public int getBackgroundColor() {
			return context.getResources().getColor(R.color.games_history_marker_background);
		}
	}

	/**
	 * Writes chart values as whole numbers (scores and game counts): 41.6 gives "42".
	 */
	public static class WholeNumberFormatter implements ValueFormatter {
		@Override
		public String format(float value) {
			return String.valueOf(Math.round(value));
		}
	}

	private GameRecords() {
	}
}

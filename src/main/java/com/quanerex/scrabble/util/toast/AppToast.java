package com.quanerex.scrabble.util.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's toast: a rounded, coloured label. Durations of 3500 ms and more show as a long toast,
 * shorter ones as a short toast. A new toast replaces the one still on screen.
 */
public final class AppToast {

	/** Background colour of each style; the text is white. */
	public enum Style {
		STANDARD(0xEE424242),
		PRIMARY(0xEE2E7D32),
		SECONDARY(0xEE1565C0),
		INFO(0xEE00838F),
		ERROR(0xEEC62828);

		final int color;

		Style(int color) {
			this.color = color;
		}
	}

	/** Holds the application context and the toast on screen. */
	public static final class Manager {
		private static Context appContext;
		private static Toast current;

		public static void init(Context context) {
			appContext = context.getApplicationContext();
		}

		private Manager() {
		}
	}

	private final Context context;
	private final CharSequence text;
	private final int durationMs;
	private final Style style;
	private final boolean centered;
	private Toast toast;

	private AppToast(Context context, CharSequence text, int durationMs, Style style, boolean centered) {
		this.context = (Manager.appContext != null) ? Manager.appContext : context.getApplicationContext();
		this.text = text;
		this.durationMs = durationMs;
		this.style = style;
		this.centered = centered;
	}

	public static AppToast make(Context context, CharSequence text, int durationMs, Style style) {
		return make(context, text, durationMs, style, false);
	}

	/** centered: shown in the middle of the screen instead of near the bottom. */
	public static AppToast make(Context context, CharSequence text, int durationMs, Style style, boolean centered) {
		return new AppToast(context, text, durationMs, style, centered);
	}

	/** Builds the toast's view; show() does it when it was not done before. */
	public void prepare() {
		final float density = context.getResources().getDisplayMetrics().density;
		TextView label = new TextView(context);
		label.setText(text);
		label.setTextColor(Color.WHITE);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		label.setGravity(Gravity.CENTER);
		int padding = (int) (12 * density);
		label.setPadding(2 * padding, padding, 2 * padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(style.color);
		background.setCornerRadius(8 * density);
		label.setBackground(background);

		toast = new Toast(context);
		toast.setView(label);
		toast.setDuration(durationMs >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		if (centered) toast.setGravity(Gravity.CENTER, 0, 0);
	}

	public void show() {
		if (toast == null) prepare();
		if (Manager.current != null) Manager.current.cancel();
		Manager.current = toast;
		toast.show();
	}
}

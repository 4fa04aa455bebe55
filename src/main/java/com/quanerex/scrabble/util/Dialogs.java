package com.quanerex.scrabble.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.TextView;

import com.quanerex.scrabble.classicwordsplus.R;

/**
 * The app's dialogs: AppDialog (built with its DialogBuilderImpl from a title, a DialogContent and
 * up to two buttons) and the score type selector.
 */
public final class Dialogs {

	/** The body of an AppDialog: a text. */
	public static class DialogContent {
		private final Context context;
		private CharSequence text = "";

		public DialogContent(Context context) {
			this.context = context;
		}

		public DialogContent setText(CharSequence text) {
			this.text = text;
			return this;
		}

		TextView createView() {
			TextView view = new TextView(context);
			int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
			view.setPadding(padding, padding / 2, padding, 0);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			view.setText(text);
			return view;
		}
	}

	/** A dialog with a title, a content and positive/negative buttons; a button click hands the dialog to its listener. */
	public static class AppDialog extends AlertDialog {

		protected AppDialog(Context context) {
			super(context);
		}

		public static class DialogBuilderImpl {
			private final Context context;
			private CharSequence title;
			private DialogContent content;
			private CharSequence positiveText, negativeText;
			private DialogInterface.OnClickListener positiveListener, negativeListener;

			public DialogBuilderImpl(Context context) {
				this.context = context;
			}

			public DialogBuilderImpl setTitle(CharSequence title) {
				this.title = title;
				return this;
			}

			/** Sets a content that shows this message. */
			public DialogBuilderImpl setMessage(CharSequence message) {
				return setContent(new DialogContent(context).setText(message));
			}

			public DialogBuilderImpl setContent(DialogContent content) {
				this.content = content;
				return this;
			}

			public DialogBuilderImpl setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
				positiveText = text;
				positiveListener = listener;
				return this;
			}

			public DialogBuilderImpl setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
				negativeText = text;
				negativeListener = listener;
				return this;
			}

			public AppDialog build() {
				AppDialog dialog = new AppDialog(context);
				if (title != null) dialog.setTitle(title);
				if (content != null) dialog.setView(content.createView());
				if (positiveText != null) dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
				if (negativeText != null) dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
				return dialog;
			}
		}
	}

	/** Lets the player choose how the score of a move is shown; the choice (its index in score_type_entries, 0 = none) is stored under key_score_notif_type. */
	public static final class ScoreTypeSelector {
		public static void show(final Activity activity) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			final String key = activity.getString(R.string.key_score_notif_type);
			new AlertDialog.Builder(activity)
					.setTitle(R.string.pref_score_type_title)
					.setSingleChoiceItems(R.array.score_type_entries, prefs.getInt(key, 0), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							prefs.edit().putInt(key, which).apply();
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
		}

		private ScoreTypeSelector() {
		}
	}

	private Dialogs() {
	}
}

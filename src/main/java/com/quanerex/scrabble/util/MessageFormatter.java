package com.quanerex.scrabble.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * Builds the short styled texts of the stats and game-over screens, with the word in bold.
 */
public final class MessageFormatter {

	public enum Template {
		/** {score, word, extra or null}: "91 (WORD)", then " extra" when given. */
		BEST_MOVE,
		/** {word, score}: "WORD (91)". */
		HIGHLIGHT
	}

	public static SpannableStringBuilder format(String[] parts, Template template) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		switch (template) {
			case BEST_MOVE:
				text.append(parts[0]).append(" (");
				appendBold(text, parts[1]);
				text.append(")");
				if (parts.length > 2 && parts[2] != null) text.append(" ").append(parts[2]);
				break;
			case HIGHLIGHT:
				appendBold(text, parts[0]);
				text.append(" (").append(parts[1]).append(")");
				break;
		}
		return text;
	}

	private static void appendBold(SpannableStringBuilder text, String word) {
		int start = text.length();
		text.append(word);
		text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private MessageFormatter() {
	}
}

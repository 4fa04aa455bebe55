package com.quanerex.scrabble.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.AppFlags;
import com.quanerex.scrabble.classicwordsplus.R;

/**
 * A card of the welcome screen: its first child is the header, a tap on it folds or unfolds the
 * second, the body. Each card type has its title; whether it is folded is kept in the "CARDS"
 * preferences. The test card shows only when the debug tools are on.
 */
public class CollapsableCard extends LinearLayout {

	public enum CardType {
		SOLO(R.string.card_title_solo),
		PNP(R.string.card_title_pnp),
		SHOP(R.string.card_title_extras),
		STATS(R.string.card_title_stats),
		TEST(R.string.card_title_test);

		final int titleId;

		CardType(int titleId) {
			this.titleId = titleId;
		}
	}

	private SharedPreferences prefs;
	private CardType type;

	public CollapsableCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void bind(Activity activity, CardType cardType) {
		type = cardType;
		prefs = activity.getSharedPreferences("CARDS", Context.MODE_PRIVATE);
		if (cardType == CardType.TEST && !AppFlags.debugToolsEnabled) {
			setVisibility(GONE);
			return;
		}
		View header = getChildAt(0);
		if (header instanceof TextView) ((TextView) header).setText(cardType.titleId);
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCollapsed(!isCollapsed());
			}
		});
		setCollapsed(isCollapsed());
	}

	private boolean isCollapsed() {
		return prefs.getBoolean(type.name(), false);
	}

	private void setCollapsed(boolean collapsed) {
		prefs.edit().putBoolean(type.name(), collapsed).apply();
		getChildAt(1).setVisibility(collapsed ? GONE : VISIBLE);
	}
}

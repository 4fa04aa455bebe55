package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.quanerex.scrabble.classicwordsplus.DictionarySpinnerAdapter;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.util.toast.AppToast;

/**
 * The pass-and-play card of the welcome screen. Its game lives in the "GAME_STATE_2P"
 * preferences that PassAndPlayActivity and the game screen write; resume and discard show only
 * while that game is ongoing.
 */
public final class PnpGame {
	private final WelcomeActivity activity;
	private final SharedPreferences gameStatePrefs;

	public PnpGame(WelcomeActivity activity) {
		this.activity = activity;
		this.gameStatePrefs = activity.getSharedPreferences("GAME_STATE_2P", Context.MODE_PRIVATE);
	}

	/** Players and word list are chosen on the pass-and-play screen. */
	public void newGame() {
		activity.startActivity(new Intent(activity, PassAndPlayActivity.class));
	}

	public void resumeGame() {
		Intent intent = new Intent(activity, GameActivity.class);
		intent.putExtra("isSoloMode", false);
		intent.putExtra("dict_id", gameStatePrefs.getInt("dico_id", 0));
		intent.putExtra("p1Name", gameStatePrefs.getString("p1Name", activity.getString(R.string.pnp_default_p1_name)));
		intent.putExtra("p2Name", gameStatePrefs.getString("p2Name", activity.getString(R.string.pnp_default_p2_name)));
		// as on the pass-and-play screen: a stored dictionary past the list is not resumed
		if (gameStatePrefs.getInt("dico_id", 0) < DictionarySpinnerAdapter.dictionaryLabels.length) {
			activity.startActivity(intent);
		} else {
			AppToast.make(activity, "ERROR: Bad PNP dictionary. We are sorry for the inconvenience.", 3500, AppToast.Style.ERROR).show();
		}
	}

	public void discardGame() {
		gameStatePrefs.edit().putBoolean("isGameOngoing", false).apply();
		refresh();
	}

	public void refresh() {
		boolean ongoing = gameStatePrefs.getBoolean("isGameOngoing", false);
		activity.findViewById(R.id.pnp_resume_wrapper).setVisibility(ongoing ? View.VISIBLE : View.GONE);
		activity.findViewById(R.id.pnp_discard_wrapper).setVisibility(ongoing ? View.VISIBLE : View.GONE);
		if (ongoing) {
			((TextView) activity.findViewById(R.id.pnp_players)).setText(activity.getString(R.string.welcome_pnp_players,
					gameStatePrefs.getString("p1Name", activity.getString(R.string.pnp_default_p1_name)),
					gameStatePrefs.getString("p2Name", activity.getString(R.string.pnp_default_p2_name))));
		}
	}
}

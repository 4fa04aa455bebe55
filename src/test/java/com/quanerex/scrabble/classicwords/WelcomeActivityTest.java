/*
 * Exercises the welcome screen under Robolectric through the GAME_STATE, GAME_STATE_2P and stats
 * shared preferences. Each test writes preferences first, then starts the activity so that setup
 * reads them. start() marks the tips as seen so that no dialog opens by itself, while startAsIs()
 * leaves that to the stored state. confirm() answers the latest AlertDialog, which serves the
 * discard and reset confirmations. The tests cover restoring the spinners, new and resumed solo
 * games, discarding, the stats card, the tips dialog, the menu and the pass-and-play card.
 */
package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanerex.scrabble.classicwordsplus.DictionarySpinnerAdapter;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.classicwordsplus.SkillLevel;
import com.quanerex.scrabble.classicwordsplus.TipsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * Values written here are read by the activity, and what the activity writes can be read back
	 * here by the same name.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Starts the screen with the tips already seen, so no dialog opens by itself. */
	private static WelcomeActivity start() {
		// The value is written with commit(), not apply(), so it is stored before the activity
		// starts. Without it the tips dialog would open, and theMenuOpensTipsSettingsAndFeedback
		// expects no dialog at first.
		prefs("GAME_STATE").edit().putInt("tips_version", 1).commit();
		return startAsIs();
	}

	private static WelcomeActivity startAsIs() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Focus is given and the main looper drained before returning, so anything the activity
		// queued during setup or on focus has run before a test inspects it.
		activity.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void confirm(int button) {
		// The cast fails if the latest dialog is of another type, such as a TipsDialog. Idling
		// afterwards lets the button's handler finish before preferences are checked.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(WelcomeActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithTheSavedLevelAndDictionary() {
		// The level is stored as its SkillLevel ordinal and the dictionary as its spinner
		// position, so both come back as selected positions.
		prefs("GAME_STATE").edit().putInt("level_id", SkillLevel.very_expert.ordinal()).putInt("dict_id", 5).commit();
		WelcomeActivity activity = start();
		assertEquals(SkillLevel.very_expert.ordinal(), ((Spinner) activity.findViewById(R.id.level_spinner)).getSelectedItemPosition());
		assertEquals(5, ((Spinner) activity.findViewById(R.id.dictionary_spinner)).getSelectedItemPosition());
	}

	@Test
	public void aStoredDictionaryPastTheListSelectsTheFirstAndIsNotResumed() {
		// dictionaryFiles.length is one past the last valid index, the smallest value out of
		// range.
		prefs("GAME_STATE").edit().putInt("dict_id", DictionarySpinnerAdapter.dictionaryFiles.length).commit();
		WelcomeActivity activity = start();
		assertEquals(0, ((Spinner) activity.findViewById(R.id.dictionary_spinner)).getSelectedItemPosition());

		// an ongoing game with that dictionary shows the welcome screen, and resume refuses it
		prefs("GAME_STATE").edit().putBoolean("isGameOngoing", true).commit();
		// The second start keeps the out-of-range dict_id and adds an ongoing game. Resume then
		// starts nothing, so getNextStartedActivity returns null.
		activity = start();
		activity.findViewById(R.id.btn_resume_game_solo).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "fr")
	public void theLocalePicksTheFirstDefaultDictionary() {
		WelcomeActivity activity = start();
		// With no dict_id stored, the French locale selects position 3, and the level falls back
		// to normal.
		assertEquals(3, ((Spinner) activity.findViewById(R.id.dictionary_spinner)).getSelectedItemPosition());
		assertEquals(SkillLevel.normal.ordinal(), ((Spinner) activity.findViewById(R.id.level_spinner)).getSelectedItemPosition());
	}

	@Test
	public void newGameStoresTheChoiceAndStartsTheGame() {
		WelcomeActivity activity = start();
		((Spinner) activity.findViewById(R.id.level_spinner)).setSelection(SkillLevel.god.ordinal());
		((Spinner) activity.findViewById(R.id.dictionary_spinner)).setSelection(6);
		// Idling lets the spinner selections settle before the new game button reads them.
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.btn_new_game).performClick();

		// The -1 defaults make a missing key fail the check instead of passing as 0.
		assertEquals(SkillLevel.god.ordinal(), prefs("GAME_STATE").getInt("level_id", -1));
		assertEquals(6, prefs("GAME_STATE").getInt("dict_id", -1));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(SkillLevel.god.ordinal(), intent.getIntExtra("level_id", -1));
		assertEquals(6, intent.getIntExtra("dict_id", -1));
		assertTrue(intent.getBooleanExtra("isSoloMode", false));
		// no game played yet: the "droid played" explanation is still to be shown
		assertTrue(intent.getBooleanExtra("droid_played_shown", false));
	}

	@Test
	public void anOngoingGameShowsResumeAndDiscardAsksBeforeGoingBack() {
		prefs("GAME_STATE").edit().putBoolean("isGameOngoing", true).putInt("level_id", SkillLevel.expert.ordinal())
				.putInt("dict_id", 3).putInt("playerScore", 120).putInt("droidScore", 98).commit();
		WelcomeActivity activity = start();

		// An ongoing solo game swaps the new-game controls for the resume card and hides the level
		// spinner.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.resume_game_wrapper).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.new_game_wrapper).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.level_spinner).getVisibility());
		// The level name is read from levels_array at the stored ordinal, and the icon for dict_id
		// 3 is checked by its resource id.
		assertEquals(activity.getResources().getStringArray(R.array.levels_array)[SkillLevel.expert.ordinal()], text(activity, R.id.information_droid_level));
		assertEquals("120", text(activity, R.id.information_player_score));
		assertEquals("98", text(activity, R.id.information_droid_score));
		assertEquals(R.drawable.fr, shadowOf(((ImageView) activity.findViewById(R.id.information_dic_icon)).getDrawable()).getCreatedFromResId());

		activity.findViewById(R.id.btn_discard_game).performClick();
		// The negative answer comes first and must leave the game ongoing. The positive answer
		// then clears the flag and brings the new-game controls back without restarting the
		// activity.
		confirm(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(prefs("GAME_STATE").getBoolean("isGameOngoing", false));

		activity.findViewById(R.id.btn_discard_game).performClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs("GAME_STATE").getBoolean("isGameOngoing", true));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.new_game_wrapper).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dictionary_spinner).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.resume_game_wrapper).getVisibility());
	}

	@Test
	public void resumeStartsTheSavedGame() {
		prefs("GAME_STATE").edit().putBoolean("isGameOngoing", true).putInt("level_id", 1).putInt("dict_id", 2).commit();
		WelcomeActivity activity = start();
		activity.findViewById(R.id.btn_resume_game_solo).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("level_id", -1));
		assertEquals(2, intent.getIntExtra("dict_id", -1));
	}

	@Test
	public void theStatsCardShowsTheStatsAndResetZeroesThemAfterAsking() {
		// Worked figures: 3 won of 4 played shows as 3/4 (75.0%), and 250 summed over 10 moves
		// gives an average of 25.00.
		prefs(StatsManager.KEY_LOCAL_OFFLINE_DEVICE_STATS).edit().putInt("nbGamesPlayed", 4).putInt("nbGamesWon", 3)
				.putInt("sumOfAllMoves", 250).putInt("moveCounter", 10).putInt("nbBingos", 2).putInt("bestScore", 310)
				.putInt("bestMoveScore", 91).putString("bestMoveWord", "POLONIUM").commit();
		WelcomeActivity activity = start();

		assertEquals(activity.getString(R.string.offline_stats_title), text(activity, R.id.statsTitle));
		assertEquals("3/4 (75.0%)", text(activity, R.id.statsVictoriesFigure));
		assertEquals("25.00", text(activity, R.id.statsAvgScoreFigure));
		assertEquals("2", text(activity, R.id.statsNbBingosFigure));
		assertEquals("91 (POLONIUM)", text(activity, R.id.statsBestMoveFigure));
		assertEquals("310", text(activity, R.id.statsBestScoreFigure));

		activity.findViewById(R.id.btn_reset_stats).performClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		// After the reset, victories read 0/0 with no percentage and the best move reads a dash.
		// The counter is stored as 0, not removed, as the -1 default shows.
		assertEquals("0/0", text(activity, R.id.statsVictoriesFigure));
		assertEquals("-", text(activity, R.id.statsBestMoveFigure));
		assertEquals(0, prefs(StatsManager.KEY_LOCAL_OFFLINE_DEVICE_STATS).getInt("nbGamesPlayed", -1));
	}

	@Test
	public void theTipsOpenByThemselvesTheFirstTimeAndWrapAround() {
		// startAsIs leaves tips_version unset, so the tips dialog opens without any tap.
		WelcomeActivity activity = startAsIs();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TipsDialog && dialog.isShowing());
		String[] titles = activity.getResources().getStringArray(R.array.array_tips_titles);
		TextView title = dialog.findViewById(R.id.tip_title);
		assertEquals(titles[0], title.getText().toString());

		// Previous from the first tip shows the last tip, and next from the last tip returns to
		// the first.
		dialog.findViewById(R.id.tip_prev).performClick();
		assertEquals(titles[titles.length - 1], title.getText().toString());
		dialog.findViewById(R.id.tip_next).performClick();
		assertEquals(titles[0], title.getText().toString());

		dialog.findViewById(R.id.tip_close).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theMenuOpensTipsSettingsAndFeedback() {
		WelcomeActivity activity = start();
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(activity).clickMenuItem(R.id.menu_tips);
		assertTrue(ShadowDialog.getLatestDialog() instanceof TipsDialog);

		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		// getNextStartedActivity consumes each intent it returns, so the feedback check sees only
		// the launch that followed.
		assertEquals(MyPreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_feedback);
		assertEquals(FeedbackHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void thePassAndPlayCardStartsResumesAndDiscards() {
		WelcomeActivity activity = start();
		// With no saved two-player game the resume row is hidden, and a new pass-and-play game
		// goes to PassAndPlayActivity.
		assertEquals(View.GONE, activity.findViewById(R.id.pnp_resume_wrapper).getVisibility());
		activity.findViewById(R.id.btn_pnp_new_game).performClick();
		assertEquals(PassAndPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The two-player state has its own store and keeps the dictionary under dico_id, while the
		// resume intent passes it on as dict_id.
		prefs("GAME_STATE_2P").edit().putBoolean("isGameOngoing", true).putInt("dico_id", 4)
				.putString("p1Name", "Ann").putString("p2Name", "Bob").commit();
		activity = start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pnp_resume_wrapper).getVisibility());
		assertEquals("Ann vs. Bob", text(activity, R.id.pnp_players));

		activity.findViewById(R.id.btn_pnp_resume_game).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		// The true default makes the check fail unless the extra is present and false.
		assertFalse(intent.getBooleanExtra("isSoloMode", true));
		assertEquals(4, intent.getIntExtra("dict_id", -1));
		assertEquals("Bob", intent.getStringExtra("p2Name"));

		activity.findViewById(R.id.btn_pnp_discard_game).performClick();
		// Discarding hides both the resume row and the discard row without restarting the
		// activity.
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs("GAME_STATE_2P").getBoolean("isGameOngoing", true));
		assertEquals(View.GONE, activity.findViewById(R.id.pnp_resume_wrapper).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.pnp_discard_wrapper).getVisibility());
	}
}

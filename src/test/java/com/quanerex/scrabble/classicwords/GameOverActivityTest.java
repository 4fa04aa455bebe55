/*
 * Robolectric tests start the game-over screen from an intent carrying a GameOverData built by
 * gameOver, then check its title and cups, its four buttons, the score sheet dialog, the
 * achievement bubble, and what it writes to shared preferences and to two Realm databases. Both
 * @Before methods reset shared state, the choreographer's pause and GamesHelper's static Play
 * services flag, so earlier tests cannot change the outcome. Tests that check stored results or
 * the bubble call focus before asserting. collectTexts flattens a dialog's or toast's view tree
 * into a list of strings for the assertions.
 */
package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvara.core.Move;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.classicwordsplus.SkillLevel;
import com.quanerex.scrabble.util.GameRecord;
import com.quanerex.scrabble.util.games.GamesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;

@RunWith(RobolectricTestRunner.class)
public class GameOverActivityTest {

	@Before
	public void framesWaitForTheClock() {
		// A bubble holding achievements pulses without end: frames must not advance the clock themselves.
		ShadowChoreographer.setPaused(true);
	}

	/** Gives the screen the focus; the window takes it in a frame (which also attaches it). */
	private static void focus(ActivityController<GameOverActivity> controller) {
		// With the choreographer paused, frames run only when the looper clock moves, so idleFor
		// advances 20 ms before and after the focus change to let one frame pass each time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	@Before
	public void noPlayServices() {
		// As on this host, whatever an earlier test left in the helper's static state.
		GamesHelper.onPlayServicesUnavailable(null);
	}

	/**
	 * The move lists and the other fields are fixed for every test: the player's moves QUIZ 80 and
	 * CAT 10 sum to 90 and the droid's DOG 12 to 12, the totals the score sheet test expects; only
	 * the winner flag, the two scores and who played first vary.
	 */
	private static Intent gameOver(boolean playerWon, int playerScore, int droidScore, boolean playedFirst) {
		GameOverActivity.GameOverData data = new GameOverActivity.GameOverData(
				new ArrayList<Move>(Arrays.asList(new Move("QUIZ", 80), new Move("CAT", 10))),
				new ArrayList<Move>(Arrays.asList(new Move("DOG", 12))),
				playerWon, playerScore, droidScore, 10, 1, 80, "QUIZ", playedFirst, SkillLevel.expert, 0);
		return new Intent(RuntimeEnvironment.getApplication(), GameOverActivity.class)
				.putExtra("intent_key_game_over_data", data);
	}

	/**
	 * Opens the Realm named by the string resource, counts won expert games with the given player
	 * score, and reads the count before closing, because results from a closed Realm can no longer
	 * be read.
	 */
	private static int storedRecords(int nameId, int playerScore) {
		Context context = RuntimeEnvironment.getApplication();
		Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name(context.getString(nameId)).build());
		int count = realm.where(GameRecord.class).equalTo("playerScore", playerScore)
				.equalTo("droidLevel", "expert").equalTo("playerWin", true).findAll().size();
		realm.close();
		return count;
	}

	@Test
	public void wonGameShowsVictoryAndIsCountedAndStoredOnce() {
		// setup() takes the activity through create, start and resume, so the title and cups are
		// already set before focus.
		ActivityController<GameOverActivity> controller =
				Robolectric.buildActivity(GameOverActivity.class, gameOver(true, 350, 300, false)).setup();
		GameOverActivity activity = controller.get();
		focus(controller);
		// idle() runs whatever the focus queued for now, without moving the clock further.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(activity.getString(R.string.game_over_title_victory),
				((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.player_cup).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.droid_cup).getVisibility());

		// Re-created from its saved state (e.g. rotated) and focused again: not counted a second time.
		Bundle saved = new Bundle();
		// The bundle is filled before destroy; the second activity gets the same intent, so only
		// the restored state can tell it this game was already handled.
		controller.saveInstanceState(saved).pause().stop().destroy();
		focus(Robolectric.buildActivity(GameOverActivity.class, gameOver(true, 350, 300, false)).setup(saved));
		shadowOf(Looper.getMainLooper()).idle();

		// One, not two, after two focused activities: games played go to the synced stats, wins to
		// the offline device stats.
		assertEquals(1, activity.getSharedPreferences(StatsManager.KEY_LOCAL_SYNCED_ALL_DEVICES_STATS, 0).getInt("nbGamesPlayed", 0));
		assertEquals(1, activity.getSharedPreferences(StatsManager.KEY_LOCAL_OFFLINE_DEVICE_STATS, 0).getInt("nbGamesWon", 0));
		// Each database holds exactly one record with score 350, one written per game and not per
		// focus.
		assertEquals(1, storedRecords(R.string.realm_local_device_only_name, 350));
		assertEquals(1, storedRecords(R.string.realm_local_online_name, 350));
	}

	@Test
	public void lostGameShowsDefeat() {
		GameOverActivity activity =
				Robolectric.buildActivity(GameOverActivity.class, gameOver(false, 250, 300, true)).setup().get();

		assertEquals(activity.getString(R.string.game_over_title_defeat),
				((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.player_cup).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.droid_cup).getVisibility());
	}

	@Test
	public void rematchStartsAGameWithTheStoredLevelAndDictionary() {
		// commit() writes at once, so the activity started next reads these values; very_expert
		// differs from the expert level in the game data, so the rematch must take the stored
		// level rather than the finished game's.
		RuntimeEnvironment.getApplication().getSharedPreferences("GAME_STATE", 0).edit()
				.putInt("level_id", SkillLevel.very_expert.ordinal()).putInt("dict_id", 2).commit();
		GameOverActivity activity =
				Robolectric.buildActivity(GameOverActivity.class, gameOver(true, 350, 300, false)).setup().get();

		activity.findViewById(R.id.button_rematch).performClick();

		// getNextStartedActivity returns the intent the activity started without launching the
		// target.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(SkillLevel.very_expert.ordinal(), started.getIntExtra("level_id", -1));
		assertEquals(2, started.getIntExtra("dict_id", -1));
		assertTrue(started.getBooleanExtra("isSoloMode", false));
		// A win gives the player the first move.
		assertTrue(started.getBooleanExtra("intent_key_player_play_first", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void boardShowsTheFinishedBoardAndComesBackHere() {
		GameOverActivity activity =
				Robolectric.buildActivity(GameOverActivity.class, gameOver(true, 350, 300, false)).setup().get();

		activity.findViewById(R.id.button_board).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("intent_key_show_board", false));
		// Unlike the rematch, the game-over screen stays alive beneath the board.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void exitCloses() {
		GameOverActivity activity =
				Robolectric.buildActivity(GameOverActivity.class, gameOver(false, 250, 300, true)).setup().get();

		activity.findViewById(R.id.button_exit).performClick();

		assertTrue(activity.isFinishing());
	}

	@Test
	public void scoreSheetListsBothSidesInPlayingOrder() {
		GameOverActivity activity =
				Robolectric.buildActivity(GameOverActivity.class, gameOver(true, 350, 300, false)).setup().get();

		activity.findViewById(R.id.button_score_sheet).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		List<String> texts = new ArrayList<String>();
		// The decor view is walked in layout order, so the list mirrors the table read row by row.
		collectTexts(dialog.getWindow().getDecorView(), texts);
		// The droid played first: its column comes first, then each turn the droid's move and yours.
		assertEquals(Arrays.asList("", "Droid", "You", "1", "DOG 12", "QUIZ 80", "2", "", "CAT 10", "Total", "12", "90"),
				texts.subList(texts.indexOf("Droid") - 1, texts.indexOf("90") + 1));
		// The default true makes this fail unless opening the sheet wrote the flag as false.
		assertFalse(activity.getSharedPreferences("showcase_preference", 0)
				.getBoolean("key_score_sheet_tutorial_never_shown", true));
	}

	@Test
	public void signedOutTheBubbleShowsThePendingAchievementsAndTheButtonOpensTheSettings() {
		// Play services are installed (games support enabled), but the player is not signed in.
		PackageInfo gms = new PackageInfo();
		// A package with this name in the shadow package manager makes Play services look
		// installed, and gamesDisabled is cleared to enable games support.
		gms.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
		GamesHelper.gamesDisabled = false;
		// The welcome screen is set up first, as the app starts there, so its start-up checks run
		// with the package present.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		ActivityController<GameOverActivity> controller =
				Robolectric.buildActivity(GameOverActivity.class, gameOver(true, 350, 300, false)).setup();
		focus(controller);
		GameOverActivity activity = controller.get();

		// 350 points earn the 200 and 300 score achievements, a win at expert the hard one: held.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bubble).getVisibility());
		assertEquals("3", ((TextView) activity.findViewById(R.id.bubble_text)).getText().toString());
		TextView button = activity.findViewById(R.id.button_achievement);
		assertEquals(activity.getString(R.string.settings), button.getText().toString());
		// Not signed in, the achievement button reads Settings and opens MyPreferences.
		button.performClick();
		assertEquals(MyPreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Once the screen is gone the bubble stops pulsing.
		View bubble = activity.findViewById(R.id.bubble);
		// Lets the pulse run for 500 ms; the width is read only after destroy, and an unchanged
		// width 400 ms later shows no animation step ran once the screen was gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		controller.pause().stop().destroy();
		int width = bubble.getLayoutParams().width;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(width, bubble.getLayoutParams().width);
	}

	@Test
	public void withoutPlayServicesTheAchievementsButtonTriesToSignIn() {
		// The app starts on the welcome screen, which finds no Play services on this host.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		GameOverActivity activity =
				Robolectric.buildActivity(GameOverActivity.class, gameOver(true, 350, 300, false)).setup().get();

		TextView button = activity.findViewById(R.id.button_achievement);
		assertEquals(activity.getString(R.string.game_over_achievements), button.getText().toString());
		button.performClick();
		// Without Play services no activity starts; a toast carries the sign-in error instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		List<String> texts = new ArrayList<String>();
		// The toast's message sits in a TextView inside its view, so the tree is walked rather
		// than read directly.
		collectTexts(ShadowToast.getLatestToast().getView(), texts);
		assertTrue(texts.contains(activity.getString(R.string.signin_other_error)));
	}

	/**
	 * Depth-first and in child order; Buttons are TextViews, so their labels are collected too,
	 * and a TextView's subtree is not searched further.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

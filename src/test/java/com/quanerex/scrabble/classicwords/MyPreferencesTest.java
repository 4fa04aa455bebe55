/*
 * Drives the settings screen under Robolectric against the app's default shared preferences. The
 * tests check what each tapped row stores, which dialogs and toasts it raises, and which rows
 * exist. Tests seed preferences before start builds the activity, tap rows through click, and
 * answer any dialog through latestDialog and press. The main looper is idled after each step so
 * posted work lands before the assertions. GamesHelper.gamesDisabled is a static flag shared by
 * every test, so setUp and tearDown put it back to false.
 */
package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.util.games.GamesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPreferencesTest {
	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		GamesHelper.gamesDisabled = false;
	}

	@After
	public void tearDown() {
		GamesHelper.gamesDisabled = false;
	}

	private MyPreferences start() {
		// setup takes the activity through create, start and resume; the idle then runs whatever
		// those steps posted.
		MyPreferences activity = Robolectric.buildActivity(MyPreferences.class).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the preference's row in the screen's list, as a tap does. */
	private static void click(MyPreferences activity, int keyId) {
		Preference preference = activity.findPreference(activity.getString(keyId));
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Matches the row by identity with the found preference, so the click goes through the
			// list's item click as a real tap does, rather than calling the preference directly.
			if (adapter.getItem(i) == preference) {
				list.performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		// Reached when the preference is null or not among the listed rows, for example when its
		// category was removed.
		throw new AssertionError("not on screen: " + activity.getString(keyId));
	}

	private static AlertDialog latestDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Fails at once if the latest dialog is no longer showing, rather than pressing buttons on
		// a closed one.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	@Test
	public void advancedPreferencesAreLockedWhenNotUnlocked() {
		// commit, not apply, so the value is written before the screen reads it.
		prefs.edit().putBoolean("unlockAdvancedPref", false).commit();
		MyPreferences activity = start();

		click(activity, R.string.key_teacher);

		// The tap is refused, so both the box and the stored value stay false, and the toast shows
		// the buy_plus_to_enable string.
		assertFalse(((CheckBoxPreference) activity.findPreference(activity.getString(R.string.key_teacher))).isChecked());
		assertFalse(prefs.getBoolean(activity.getString(R.string.key_teacher), false));
		TextView toast = (TextView) ShadowToast.getLatestToast().getView();
		assertEquals(activity.getString(R.string.buy_plus_to_enable), toast.getText().toString());
	}

	@Test
	public void unlockedAdvancedPreferenceToggles() {
		prefs.edit().putBoolean("unlockAdvancedPref", true).commit();
		MyPreferences activity = start();

		click(activity, R.string.key_dynamic_button_bar);

		// When unlocked, one tap turns the option on and stores true, against a false default.
		assertTrue(prefs.getBoolean(activity.getString(R.string.key_dynamic_button_bar), false));
	}

	@Test
	public void turningGooglePlayGamesOffAsksFirst() {
		String key = context.getString(R.string.key_google_games_login);
		// the player agreed to sign in on the welcome screen: the box shows it
		prefs.edit().putBoolean("key_google_sign_in_agreed", true).commit();
		MyPreferences activity = start();
		CheckBoxPreference games = (CheckBoxPreference) activity.findPreference(key);
		assertTrue(games.isChecked());

		click(activity, R.string.key_google_games_login);
		AlertDialog dialog = latestDialog();
		// The dialog opens before any change: the box stays checked while it asks.
		assertTrue(games.isChecked());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(games.isChecked());
		// The negative answer keeps both the box and the stored value on.
		assertTrue(prefs.getBoolean(key, false));

		click(activity, R.string.key_google_games_login);
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(games.isChecked());
		// The default of true makes this pass only if false was really written.
		assertFalse(prefs.getBoolean(key, true));
	}

	@Test
	public void googlePlayGamesCategoryIsHiddenWhenGamesAreDisabled() {
		GamesHelper.gamesDisabled = true;
		MyPreferences activity = start();

		// With games disabled, the category and its sign-in row are both absent from the screen.
		assertNull(activity.findPreference(activity.getString(R.string.key_google_games_pref_category)));
		assertNull(activity.findPreference(activity.getString(R.string.key_google_games_login)));
	}

	@Test
	public void scoreTypeOpensTheSelectorAndStoresTheChoice() {
		MyPreferences activity = start();

		click(activity, R.string.key_pref_score_type);
		// Picks the third entry, at position 2, of the selector's list; the stored int must equal
		// that position.
		latestDialog().getListView().performItemClick(null, 2, 2);
		idle();

		assertEquals(2, prefs.getInt(activity.getString(R.string.key_score_notif_type), -1));
	}

	@Test
	public void resetStatisticsAsksThenResetsTheDeviceOnlyStatistics() {
		SharedPreferences local = context.getSharedPreferences(StatsManager.KEY_LOCAL_OFFLINE_DEVICE_STATS, 0);
		SharedPreferences synced = context.getSharedPreferences(StatsManager.KEY_LOCAL_SYNCED_ALL_DEVICES_STATS, 0);
		local.edit().putInt("nbGamesPlayed", 5).putInt("bestScore", 312).putString("bestMoveWord", "QUIZ").commit();
		// The synced file gets a different count, so a reset that touched it would show.
		synced.edit().putInt("nbGamesPlayed", 7).commit();
		MyPreferences activity = start();

		click(activity, R.string.key_reset_stats);
		press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		// Cancelling leaves the device statistics as they were.
		assertEquals(5, local.getInt("nbGamesPlayed", -1));

		click(activity, R.string.key_reset_stats);
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, local.getInt("nbGamesPlayed", -1));
		assertEquals(0, local.getInt("bestScore", -1));
		assertEquals("", local.getString("bestMoveWord", null));
		// Confirming zeroes the counters and empties the word in the device-only file, while the
		// file shared across devices keeps its 7.
		assertEquals(7, synced.getInt("nbGamesPlayed", -1));
	}

	@Test
	public void versionLineAndLicencesOpenTheLegalNotice() {
		MyPreferences activity = start();
		assertEquals("Classic Words - v1.0",
				activity.findPreference(activity.getString(R.string.key_version)).getSummary().toString());

		click(activity, R.string.key_open_source_licences);
		// The licences row starts an activity; its intent is then used to build that activity.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LegalNoticeActivity.class.getName(), next.getComponent().getClassName());

		LegalNoticeActivity notice = Robolectric.buildActivity(LegalNoticeActivity.class, next).setup().get();
		assertNotNull(notice.getSupportActionBar());
		// Relies on the notice layout's root holding the web view as its second child.
		ViewGroup layout = (ViewGroup) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0);
		WebView web = (WebView) layout.getChildAt(1);
		// The web view must have been told to load the legal notice page.
		assertEquals("http://app.example/legal-notice.htm", shadowOf(web).getLastLoadedUrl());
	}
}

package com.quanerex.scrabble.util.games;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.util.toast.AppToast;

/**
 * Google Play Games sign-in, achievements and saved games. The static methods follow the screens'
 * lifecycle; getInstance() is the games account, null while Play services are unavailable. The
 * player agrees to sign in once ("key_google_sign_in_agreed"); later starts then connect by
 * themselves. Play services are a stand-in here: a connection never succeeds, so the player stays
 * signed out.
 */
public final class GamesHelper {
	private static final String TAG = "CW_GoogleGamesServices";
	private static final String KEY_SIGN_IN_AGREED = "key_google_sign_in_agreed";
	private static final String KEY_PENDING_SIGN_IN = "instance_key_pending_sign_in";

	/** The app's default preferences, set by the first lifecycle call. */
	public static SharedPreferences prefs;
	/** Set when Play services are missing: no account, no games features. */
	public static boolean gamesDisabled = false;

	private static GamesHelper instance;

	public final GoogleApiClient googleApiClient = new GoogleApiClient();
	/** A sign-in was asked for and has not ended yet. */
	public boolean pendingSignIn = false;
	private boolean gameSaved = false;

	public static GamesHelper getInstance() {
		return instance;
	}

	private static void init(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		if (instance == null && !gamesDisabled) instance = new GamesHelper();
	}

	public static void onCreate(Bundle savedInstanceState, Activity activity) {
		init(activity);
		if (instance != null && savedInstanceState != null) {
			instance.pendingSignIn = savedInstanceState.getBoolean(KEY_PENDING_SIGN_IN, false);
		}
	}

	public static void onPlayServicesUnavailable(Activity activity) {
		Log.w(TAG, "Google Play services unavailable: games features off");
		gamesDisabled = true;
		instance = null;
	}

	/** Connects on its own when the player agreed to sign in before. */
	public static void onStart(Activity activity) {
		init(activity);
		if (instance != null && !instance.isSignedIn() && prefs.getBoolean(KEY_SIGN_IN_AGREED, false)) {
			instance.googleApiClient.connect();
		}
	}

	public static void onResume() {
	}

	public static void onWindowFocusChanged(Activity activity) {
	}

	public static void onSaveInstanceState(Bundle outState) {
		if (instance != null) outState.putBoolean(KEY_PENDING_SIGN_IN, instance.pendingSignIn);
	}

	public static void onDestroy(Activity activity) {
	}

	/** Results of the games screens (sign-in resolution, achievements, saved games). */
	public static void onActivityResult(int requestCode, int resultCode, Activity activity) {
		if (instance != null && instance.pendingSignIn && resultCode == Activity.RESULT_OK) {
			connect(activity);
		}
	}

	/** The player asks to sign in: remembered, then a connection is tried. */
	public static void signIn(Activity activity) {
		init(activity);
		prefs.edit().putBoolean(KEY_SIGN_IN_AGREED, true).apply();
		connect(activity);
	}

	public static void signOut(Context context) {
		init(context);
		prefs.edit().putBoolean(KEY_SIGN_IN_AGREED, false).apply();
		if (instance != null) {
			instance.pendingSignIn = false;
			instance.googleApiClient.disconnect();
		}
	}

	/** Tries to connect; a failed attempt tells the player. */
	public static void connect(Activity activity) {
		init(activity);
		if (instance == null) {
			AppToast.make(activity, activity.getString(R.string.signin_other_error), 3500, AppToast.Style.ERROR, false).show();
			return;
		}
		instance.pendingSignIn = true;
		instance.googleApiClient.connect();
		if (!instance.googleApiClient.isConnecting()) {
			instance.pendingSignIn = false;
			if (!instance.isSignedIn()) {
				Log.w(TAG, "[Fail] sign in failed");
				AppToast.make(activity, activity.getString(R.string.signin_other_error), 3500, AppToast.Style.ERROR, false).show();
			}
		}
	}

	/** The device-only stats were reset: the online copy is no longer its match. */
	public static void onStatsReset(Context context) {
		if (instance != null) instance.gameSaved = false;
	}

	public boolean isSignedIn() {
		return googleApiClient.isConnected();
	}

	public String getDisplayName() {
		return isSignedIn() ? "Player" : "";
	}

	/** Sends the stats and history to the saved game, when signed in. */
	public void sync() {
		if (isSignedIn()) saveGame();
	}

	public boolean isGameSaved() {
		return gameSaved;
	}

	public void saveGame() {
		gameSaved = isSignedIn();
	}

	private GamesHelper() {
	}
}

/*
 * Sets up and drives the start screen. onCreate builds the toolbar, the level and dictionary
 * spinners and the remote config defaults. In the free build it then starts the ad SDKs; in the
 * paid build it removes the ad area and creates a pass-and-play controller. onStart reads the
 * "GAME_STATE" preferences to restore the spinner choices and to show either the resume panel or
 * the new-game panel, and onResume fills the stats card. The spinner listeners keep selectedLevel
 * and selectedDictionary current, onClickNewGame stores them and passes them to GameActivity, and
 * onClickResumeGame reads the stored values back. tipsVersion is loaded in onStart, set to 1 by
 * showTips and written back in onPause.
 */
package com.quanerex.scrabble.classicwords;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quanerex.ads.AdsUtilities;
import com.quanerex.analytics.AnalyticsHelper;
import com.quanerex.scrabble.classicwordsplus.DictionarySpinnerAdapter;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.classicwordsplus.SkillLevel;
import com.quanerex.scrabble.classicwordsplus.TipsDialog;
import com.quanerex.scrabble.util.ActivityTracker;
import com.quanerex.scrabble.util.CollapsableCard;
import com.quanerex.scrabble.util.MyBaseActivity;
import com.quanerex.scrabble.util.ResourceManager;
import com.quanerex.scrabble.util.TipsHelper;
import com.quanerex.scrabble.util.Dialogs.AppDialog;
import com.quanerex.scrabble.util.games.GamesHelper;
import com.quanerex.scrabble.util.interstitial.InterstitialHelper;
import com.quanerex.scrabble.util.toast.AppToast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WelcomeActivity extends MyBaseActivity implements View.OnClickListener {
	/**
	 * Spinner position kept by LevelSelectionListener, used as an index into levels_array;
	 * onClickNewGame stores it as level_id.
	 */
	private int selectedLevel;
	/**
	 * Position of dictionarySpinner, kept by DictionarySelectionListener; onClickNewGame stores it
	 * as dict_id without a range check.
	 */
	private int selectedDictionary;

	private Spinner levelSpinner;
	private Spinner dictionarySpinner;

	public static final String[] adUnitIds = new String[] { "YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2", "YOUR_AD_UNIT_ID_3" };

	/**
	 * This class only pauses, resumes and destroys it, each behind a null check; it stays null
	 * unless assigned from outside the class.
	 */
	public  AdView			  adView = null;

	/**
	 * Assigned in onStart; onResume, onPause and the click handlers read it, so they rely on
	 * onStart having run first.
	 */
	private SharedPreferences gameStatePrefs;

	/**
	 * 0 means the tips dialog has not been shown yet; onWindowFocusChanged opens it while the
	 * value is 0 or less, and onPause persists it.
	 */
	private int tipsVersion;

	/**
	 * Computed in onResume and forwarded to GameActivity by both the new-game and resume handlers.
	 */
	private boolean droidPlayedShown;

	/**
	 * A public field set outside this class; dispatchTouchEvent restores it to full opacity on the
	 * next finger lift and then clears it.
	 */
	public ImageView fadingImage;

	/**
	 * Created only in the paid branch of onCreate and null in the free build, so every use is
	 * guarded by a null check.
	 */
	private PnpGame pnpGame;

	/**
	 * Created in each onStart and used once on the next window focus change, after which it is set
	 * back to null.
	 */
	private TipsHelper tipsHelper;

	FirebaseAnalytics analytics;

	/**
	 * Integer codes for the ad providers; the adNetwork constant below picks one of them and
	 * onCreate branches on it.
	 */
	public static final class AdNetwork {
		public static final int
		AdMob      = 1,
		InMobi     = 2,
		MMedia     = 3,
		AerServ    = 4,
		Inneractive =5,
		Mozoo      = 6,
		Standalone = 7;
		private static final int[] allValues = {
				AdMob, InMobi, MMedia, AerServ, Inneractive, Mozoo, Standalone
		};

		protected AdNetwork() {
		}
	}//EO SC AdNetwork


	/**
	 * Fixed to AdMob, so onCreate skips the InMobi, Inneractive and MMedia debug-log branches and
	 * inserts the AdMob banner.
	 */
	@SuppressWarnings("unused")
	public static final int adNetwork = AdNetwork.AdMob;
	
	
	/**
	 * Registered as remote config defaults before the fetch, so both flags read false until a
	 * fetched value has been activated.
	 */
	public static final Map<String, Object> remoteConfigDefaults = new HashMap<String, Object>();
	static {
		remoteConfigDefaults.put("use_mozoo_for_banners",        false);
		remoteConfigDefaults.put("use_mozoo_for_interstitials",  false);
	}

    /**
     * The order matters here: the layout must be set before any findViewById, and the spinners
     * must exist before onStart selects their stored positions.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("CW_WelcomeActivity", "onCreate:↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓");

		ActivityTracker.track(this);

		setContentView(R.layout.welcome);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Guarded because findViewById returns null when the layout has no toolbar; then no
		// support action bar is installed.
		if (toolbar != null) {
            toolbar.dismissPopupMenus();
			setSupportActionBar(toolbar);
		}

        try { Class.forName("android.os.AsyncTask");} catch(Throwable ignore) {} // forces the AsyncTask class to be loaded early
		
		setTitle(getString(R.string.app_name_short));
		
		// Fallback for when application-level setup has not run: it reports a non-fatal exception
		// and then does that setup here. Realm.init must come before the RealmConfiguration is
		// built and made the default.
		if (!ResourceManager.isInitialized()) {
			Crashlytics.logException(new Exception("Seems like MyApplication.onCreate was not called. Init things now."));
			io.realm.Realm.init(this);
			io.realm.RealmConfiguration realmConfig = new io.realm.RealmConfiguration.Builder().name(getResources().getString(R.string.realm_local_device_only_name)).build();
			io.realm.Realm.setDefaultConfiguration(realmConfig);
			ResourceManager.init(this);
			AppToast.Manager.init(this);
			com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
		}
		 
		levelSpinner  = (Spinner) findViewById(R.id.level_spinner);
		// The spinner rows come from levels_array, so a spinner position, the stored level_id and
		// the index used in onStart to show the level text all refer to the same array.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.levels_array, R.layout.level_spinner_row);
		adapter.setDropDownViewResource(R.layout.level_spinner_row);
		levelSpinner.setAdapter(adapter);
		levelSpinner.setOnItemSelectedListener(new LevelSelectionListener());
		
        dictionarySpinner = (Spinner) findViewById(R.id.dictionary_spinner);
		// A dictionary position is used as dict_id and is later checked against
		// DictionarySpinnerAdapter.dictionaryFiles.length before a game is launched.
		dictionarySpinner.setAdapter(new DictionarySpinnerAdapter(this));
		dictionarySpinner.setOnItemSelectedListener(new DictionarySelectionListener());

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(remoteConfigDefaults);
        // The cache expiration is 60*60*2 = 7200 seconds. fetch completes asynchronously, so the
        // activateFetched call right after it applies values from an earlier completed fetch; on a
        // first launch the logged values are the defaults.
        remoteConfig.fetch(/*cacheExpiration:*/60*60*2);
        remoteConfig.activateFetched();
        Log.i("CW_WelcomeActivity", String.format("SLC RemoteConfig activated: mozooBanners=%s, mozooForInters=%s",
        		remoteConfig.getBoolean("use_mozoo_for_banners"), remoteConfig.getBoolean("use_mozoo_for_interstitials")));
        
		// Free build only. The InMobi, Inneractive and AerServ setups each have their own try
		// block, so an exception in one is sent to Crashlytics and the next setup still runs.
		if (!AppFlags.isPaid) {
            AdsUtilities.initializeMozooSDK();

			try {
				AdsUtilities.initializeInMobiSDK(this);
				if (adNetwork == AdNetwork.InMobi) AdsUtilities.setInMobiLogLevelDebug();
			} catch (Exception e) {
				Log.e("CW_WelcomeActivity", "InMobi init failed");
				e.printStackTrace();
				Crashlytics.logException(e);
			}

			try {
				if (adNetwork == AdNetwork.Inneractive) AdsUtilities.setInneractiveLogLevelDebug();
				AdsUtilities.initializeInneractiveSDK(this);
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}

			try {
				AdsUtilities.initializeAerservSDK(this);
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}

			if (adNetwork == AdNetwork.MMedia) AdsUtilities.setMmediaLogLevelDebug();
			
			// With adNetwork set to AdMob the banner goes into the wrapper; any other value would
			// use the standalone debug banner.
			if (adNetwork == AdNetwork.AdMob) AdsUtilities.insertAdMobAdViewInWrapper(this);
			else AdsUtilities.debug_StandaloneBanner(this);

			// The unlock entry is made visible only in the free build; the paid branch leaves it
			// as the layout sets it.
			findViewById(R.id.unlock_wrapper).setVisibility(View.VISIBLE);
		} else {
			// Paid build: the ad wrapper is removed from the parent layout so it takes up no
			// space, and the pass-and-play controller is created.
			LinearLayout adViewWrapper = (LinearLayout) findViewById(R.id.adViewWrapper);
			RelativeLayout motherLayout = (RelativeLayout) findViewById(R.id.rl_motherlayout);
			motherLayout.removeView(adViewWrapper);
			pnpGame=new PnpGame (this);
		}


        // Hands GamesHelper the saved bundle so it can restore the state it wrote in
        // onSaveInstanceState.
        GamesHelper.onCreate(savedInstanceState, this);

        ((CollapsableCard) findViewById(R.id.card_solo_game)).bind(this, CollapsableCard.CardType.SOLO);
        ((CollapsableCard) findViewById(R.id.card_pass_and_play)).bind(this, CollapsableCard.CardType.PNP);
        ((CollapsableCard) findViewById(R.id.card_extras)).bind(this, CollapsableCard.CardType.SHOP);
        ((CollapsableCard) findViewById(R.id.card_game_statistic)).bind(this, CollapsableCard.CardType.STATS);
        ((CollapsableCard) findViewById(R.id.card_test)).bind(this, CollapsableCard.CardType.TEST);

            InterstitialHelper.getInstance().onCreate(WelcomeActivity.this);

        analytics = FirebaseAnalytics.getInstance(this);

        Log.d("CW_WelcomeActivity",  "[Google Play Services] Availablity: " + GoogleApiAvailability.getInstance().getErrorString(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(WelcomeActivity.this)));
        // Only SERVICE_MISSING and SERVICE_INVALID count as unavailable here. For those codes an
        // event with the device model is logged and GamesHelper is told; other result codes fall
        // through without either call.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(WelcomeActivity.this) == ConnectionResult.SERVICE_MISSING ||  GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(WelcomeActivity.this) == ConnectionResult.SERVICE_INVALID) {
            AnalyticsHelper.logEvent(analytics, "no_google_play_services", "Google Play Services Not Available", android.os.Build.MODEL);
            GamesHelper.onPlayServicesUnavailable(WelcomeActivity.this);
        }
		Log.i("CW_WelcomeActivity", "onCreate:↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑");
	}

	/**
	 * Tapping a label opens the matching spinner's dropdown, as if the spinner itself had been
	 * tapped.
	 */
	public void onClickLevelLabel(View view) {
		findViewById(R.id.level_spinner).performClick();
	}
	
	public void onClickDictionaryLabel(View view) {
		findViewById(R.id.dictionary_spinner).performClick();
	}

    @Override
	public void onDestroy() {

		Log.i("CW_WelcomeActivity", "onDestroy:↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓");
		super.onDestroy();
		// The ad view is destroyed after super.onDestroy and only when one was assigned.
		if (adView != null) adView.destroy();
        GamesHelper.onDestroy(WelcomeActivity.this);
        GamesHelper.onDestroy(this);
        InterstitialHelper.getInstance().onDestroy(this);
		Log.i("CW_WelcomeActivity", "onDestroy:↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑");
	}
	
	
	/**
	 * Runs before each onResume, so gameStatePrefs is ready there; it restores choices and picks
	 * which panel is visible.
	 */
	@Override
	public void onStart() {
		Log.i("CW_WelcomeActivity", "onStart:↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓");
		super.onStart();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// unlockAdvancedPref is worked out only once, when the key is missing. The paid build
		// always gets true; a free install gets true only if key_dynamic_button_bar or key_teacher
		// is stored as true. For example, a free install with key_teacher=true gets true, and a
		// fresh one with neither key gets false. commit writes it synchronously.
		if (!prefs.contains("unlockAdvancedPref")) {
			boolean unlockAdvancedPref=false;

			if (AppFlags.isPaid) { // Paid version => always unlock it
				unlockAdvancedPref=true;
			} else {
				if (prefs.contains(this.getString(R.string.key_dynamic_button_bar)) || prefs.contains(this.getString(R.string.key_teacher))) {
					if (prefs.getBoolean(this.getString(R.string.key_dynamic_button_bar), false) || prefs.getBoolean(this.getString(R.string.key_teacher), false)) {
						unlockAdvancedPref=true;
					}
				}
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("unlockAdvancedPref", unlockAdvancedPref);
			editor.commit();
		}

		// Portrait is forced when the setting is true; nothing here resets the orientation when it
		// is false.
		if (prefs.getBoolean(this.getString(R.string.key_force_portrait), false)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		gameStatePrefs = this.getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE);
		
		// Upgrade path
		int dico_id = gameStatePrefs.getInt("dico_id",-1);
		int dict_id = gameStatePrefs.getInt("dict_id",-1);
		// The legacy dico_id is copied into dict_id only when dict_id is absent. For example,
		// dico_id=3 with no dict_id gives dict_id=3; an existing dict_id is never overwritten.
		if (dict_id<0 && dico_id >=0 ) {
			SharedPreferences.Editor editor = gameStatePrefs.edit();
			editor.putInt("dict_id",dico_id);
			editor.commit();
		}
		

		// The stored level defaults to the ordinal of SkillLevel.normal; selectedLevel then
		// follows the selection through LevelSelectionListener.
		int levelId = gameStatePrefs.getInt("level_id", SkillLevel.normal.ordinal()); 
		levelSpinner.setSelection(levelId);
		
		// The device language picks the dictionary used only when no dict_id is stored; English
		// and every language not listed get 1. For example, a French device with no stored dict_id
		// selects 3.
		String lang = Locale.getDefault().getLanguage();
		int dfltDict_index = 1;
		if      (lang.equals("en")) dfltDict_index = 1;
		else if (lang.equals("fr")) dfltDict_index = 3; 
		else if (lang.equals("it")) dfltDict_index = 4;
		else if (lang.equals("es")) dfltDict_index = 5;
		else if (lang.equals("de")) dfltDict_index = 6;
		else if (lang.equals("nl")) dfltDict_index = 7;
		else if (lang.equals("pl")) dfltDict_index = 8;
		dict_id = gameStatePrefs.getInt("dict_id", dfltDict_index);

        // A stored index past the end of the dictionary list falls back to position 0 instead of
        // being passed to setSelection.
        if (dict_id < DictionarySpinnerAdapter.dictionaryFiles.length) dictionarySpinner.setSelection(dict_id);
        else dictionarySpinner.setSelection(0);

    	boolean isGameOngoing = gameStatePrefs.getBoolean("isGameOngoing", false);
        // With a game in progress, the resume, information and discard panels are shown and the
        // level/dictionary pickers and the new-game button are hidden, so a resume uses the stored
        // values rather than the spinners.
        if (isGameOngoing) {
			findViewById(R.id.resume_game_wrapper).setVisibility(View.VISIBLE);
			findViewById(R.id.information_wrapper).setVisibility(View.VISIBLE);
			findViewById(R.id.discard_game_wrapper).setVisibility(View.VISIBLE);
			findViewById(R.id.level_label).setVisibility(View.GONE);
			findViewById(R.id.level_spinner). setVisibility(View.GONE);
			findViewById(R.id.dico_label).setVisibility(View.GONE);
			findViewById(R.id.dictionary_spinner).setVisibility(View.GONE);
			findViewById(R.id.new_game_wrapper).setVisibility(View.GONE);

			ImageView diciconImageView =  (ImageView) findViewById(R.id.information_dic_icon);
			TextView  levelTextView    =  (TextView)  findViewById(R.id.information_droid_level);
			TextView  playerScoreTextView     =  (TextView)  findViewById(R.id.information_player_score);
			TextView  droidScoreTextView =  (TextView)  findViewById(R.id.information_droid_score);

			// Reads the dictionary and level that onClickNewGame stored for the game in progress.
			// An index past the list (refused by resume) leaves the icon empty.
			int ongoingDictId = gameStatePrefs.getInt("dict_id", 0);
			if (ongoingDictId < DictionarySpinnerAdapter.dictionaryFlags.length) diciconImageView.setImageResource(DictionarySpinnerAdapter.dictionaryFlags[ongoingDictId]);
			// The level text is looked up in levels_array with the stored level_id, using the same
			// index the spinner uses.
			levelTextView.setText(getResources().getStringArray(R.array.levels_array)[gameStatePrefs.getInt("level_id", 0)]);
			playerScoreTextView.setText(String.valueOf(gameStatePrefs.getInt("playerScore", 0)));
			droidScoreTextView.setText(String.valueOf(gameStatePrefs.getInt("droidScore", 0)));
		} else {
			// No game in progress: resetToNewGame writes isGameOngoing=false again and brings back
			// the pickers and the new-game button.
			resetToNewGame();
		}
		
		tipsVersion = gameStatePrefs.getInt("tips_version", 0);

		GamesHelper.onStart(this);
		Log.i("CW_WelcomeActivity", "onStart:↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑");

		// Only the paid build has a pass-and-play controller to refresh.
		if (pnpGame !=null)
            pnpGame.refresh();

		// The new helper is applied at the next focus change, when the restored layout is on
		// screen.
		tipsHelper = new TipsHelper(this);
		InterstitialHelper.getInstance().onStart(this);
	}
	
	/**
	 * Called on both gaining and losing focus. showTips sets tipsVersion to 1, so after the first
	 * showing the tips do not open again, even across restarts once onPause has saved the value.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i("CW_WelcomeActivity", "onWindowFocusChanged:↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓");
		// The dp value is pixels divided by density; for example, a 36px dimension at density 2.0
		// is logged as 18.00dp.
		Log.d("CW_WelcomeActivity", String.format("Density = %.2f | DialogTextSize(px) = %.2f | DialogTextSize(dp) = %.2f | Screen width(px) = %d",
				getResources().getDisplayMetrics().density, getResources().getDimension(R.dimen.default_dialog_title_text_size), getResources().getDimension(R.dimen.default_dialog_title_text_size)/getResources().getDisplayMetrics().density, getWindowManager().getDefaultDisplay().getWidth()));

		if (tipsVersion <= 0) {
			Log.i("CW_WelcomeActivity", "Now show the Tips!");
			showTips();
		}

			GamesHelper.onWindowFocusChanged(WelcomeActivity.this);

		// Applied once and then cleared, so later focus changes do nothing until onStart or a
		// configuration change creates a new helper.
		if (tipsHelper != null) {
			tipsHelper.apply(this);
			tipsHelper = null;
		}
		Log.i("CW_WelcomeActivity", "onWindowFocusChanged:↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑");
	}

	
	/**
	 * Copies five figures from the given StatsManager into the stats card; the caller chooses
	 * whether that manager holds device-only or online stats.
	 */
	private void showStats(StatsManager statsManager) {
		((TextView) findViewById(R.id.statsVictoriesFigure)).setText(statsManager.getVictories());
		((TextView) findViewById(R.id.statsAvgScoreFigure)).setText(statsManager.getAvgScorePerMove());
		((TextView) findViewById(R.id.statsNbBingosFigure)).setText(statsManager.getNbBingos());
		((TextView) findViewById(R.id.statsBestMoveFigure)).setText(statsManager.getBestMoveScoreAndWord());
		((TextView) findViewById(R.id.statsBestScoreFigure)).setText(statsManager.getBestScore());
	}
	
	/**
	 * Shows a confirmation dialog. Confirming resets and saves the device-only stats (second
	 * argument true) and shows them in the card, whichever set the card was showing before;
	 * cancelling only closes the dialog.
	 */
	public void resetStatsButtonHandler(View view) {
		AppDialog.DialogBuilderImpl dialogBuilderImpl = new AppDialog.DialogBuilderImpl(this);
		
		dialogBuilderImpl.setTitle(getString(R.string.confirm_reset_stats_title))
		.setMessage(getString(R.string.confirm_reset_stats_question))
		.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				StatsManager statsManager = new StatsManager(WelcomeActivity.this, true);
				statsManager.resetGlobalRawStatsAndSave();
				showStats(statsManager);
			}
		}
		)
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}
		)
		.build().show();
	}
	
	
	/**
	 * Shared by the solo and pass-and-play discard buttons. Solo confirms by switching back to the
	 * new-game panel. Pass-and-play calls discardGame only when a controller exists, which happens
	 * only in the paid build.
	 */
	private void confirmDiscardGame(final boolean isSoloMode) {
		AppDialog.DialogBuilderImpl dialogBuilderImpl = new AppDialog.DialogBuilderImpl(this);
		dialogBuilderImpl.setTitle(getString(R.string.confirm))
		.setMessage(getString(R.string.confirm_new_game))
		.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isSoloMode) {
					dialog.dismiss();
					resetToNewGame();
				} else {
					dialog.dismiss();
					if (pnpGame != null) {
						pnpGame.discardGame();
					}
				}
			}
		}
		)
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}
		)
		.build().show();
	}	

    /**
     * Resumes the ad and GamesHelper, then fills the stats card and works out the flag passed to
     * new games.
     */
    @Override
	public void onResume() {
		Log.i("CW_WelcomeActivity", "onResume:↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓");
		super.onResume();

		if (adView != null) adView.resume();

		GamesHelper.onResume();

		int nbGamesPlayedTemp = 0;
			// Online stats are shown when signed in or while a connection is still in progress; in
			// every other case, including a missing GamesHelper instance, device-only
			// stats are used.
			boolean isGooglePlayServicesConnected = GamesHelper.getInstance() != null && (GamesHelper.getInstance().isSignedIn() || GamesHelper.getInstance().googleApiClient.isConnecting());
			if (isGooglePlayServicesConnected) {
				nbGamesPlayedTemp = refreshStats(false);
			} else {
				nbGamesPlayedTemp = refreshStats(true);
			}
		// True only when droid_played_shown is not stored as true and the shown stats count no
		// games. For example, a fresh install with 0 games gives true; once 1 game is counted it
		// gives false.
		droidPlayedShown = !gameStatePrefs.getBoolean("droid_played_shown", false) && nbGamesPlayedTemp <=0;
		Log.i("CW_WelcomeActivity", "onResume:↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑");
	}

 /**
  * The ad is paused before super.onPause, and tipsVersion is saved with apply, which writes
  * asynchronously.
  */
 @Override
 public void onPause() {
	 Log.i("CW_WelcomeActivity", "onPause:↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓");

		 if ( adView != null )
			adView.pause();

	super.onPause();
	SharedPreferences.Editor editor = gameStatePrefs.edit();
	editor.putInt("tips_version", tipsVersion);
	editor.apply();
	
	 Log.i("CW_WelcomeActivity", "onPause:↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑");
 }

	/**
	 * Level and dictionary come from the stored game state, not from the spinners, which are
	 * hidden while a game is in progress. A stored dict_id outside the dictionary list shows an
	 * error toast and no activity is started.
	 */
	public void onClickResumeGame(View view) {
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("level_id", gameStatePrefs.getInt("level_id", SkillLevel.normal.ordinal())); 
		intent.putExtra("dict_id",  gameStatePrefs.getInt("dict_id", 0)); 
		intent.putExtra("droid_played_shown", droidPlayedShown);
		intent.putExtra("isSoloMode", true);
		if (gameStatePrefs.getInt("dict_id", 0) < DictionarySpinnerAdapter.dictionaryFiles.length) {
			Crashlytics.log(Log.DEBUG, "CW_WelcomeActivity", "GameActivity will be launched (resume solo game)");
			startActivity(intent);
		} else {
			Crashlytics.log("ERROR: word list not supported. Please contact the developer");
			AppToast.make(this, "ERROR: word list not supported. Please contact the developer", 3500, AppToast.Style.ERROR, true).show();
		}
	}
	
	/**
	 * Clears isGameOngoing and stores the chosen level and dictionary before the launch, so the
	 * resume handler and the information panel later read this game's values.
	 */
	public void onClickNewGame(View view) {
		SharedPreferences.Editor editor = gameStatePrefs.edit();
		editor.putBoolean("isGameOngoing", false);
		editor.putInt("level_id", selectedLevel);
		editor.putInt("dict_id", selectedDictionary);
		editor.apply();
		
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("level_id", selectedLevel); 
		intent.putExtra("dict_id",  selectedDictionary);
		intent.putExtra("isSoloMode", true);
		intent.putExtra("droid_played_shown", droidPlayedShown);		
		Crashlytics.log(Log.DEBUG, "CW_WelcomeActivity", "GameActivity will be launched (new solo game)");
		startActivity(intent);

        AnalyticsHelper.logEvent(analytics, "new_game_btn", "New Game", "button_clicked");
	}
	
	public void onClickDiscardOngoingGame(View view) {
		confirmDiscardGame(true);

        AnalyticsHelper.logEvent(analytics, "discard_game_btn", "Discard Ongoing Game", "button_clicked");
	}
	
	public void onClickUnlockActivity(View view) {
		startActivity(new Intent(this, UnlockActivity.class));
        AnalyticsHelper.logEvent(analytics, "open_unlock_actvt_btn", "Unlock Activity", "button_clicked");
	}
   	
    /**
     * Icons are assigned by position 0, 1 and 2, so they depend on the order of items in
     * options_menu; reordering the menu resource moves the icons.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        menu.getItem(0).setIcon(R.drawable.ic_settings_white_24dp);
        menu.getItem(1).setIcon(R.drawable.ic_help_outline_white_24dp);
        menu.getItem(2).setIcon(R.drawable.ic_comment_white_24dp);
        return true;
   }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean toBeReturned=false;
        // The tips, feedback and settings items return true as handled; any other item is passed
        // to the superclass.
        switch (item.getItemId()) {
        case R.id.menu_tips:
        	showTips();
            AnalyticsHelper.logEvent(analytics, "tips_toolbar_btn", "Tips", "button_clicked");
            toBeReturned=true;
            break;
            
        case R.id.menu_feedback:
        	Intent intent = new Intent(getBaseContext(), FeedbackHomeActivity.class);
            AnalyticsHelper.logEvent(analytics, "feedback_toolbar_btn", "Feedback", "button_clicked");
        	startActivity(intent);
        	toBeReturned=true;
            break;

        case R.id.menu_settings:
         	startActivity(new Intent(getBaseContext(), MyPreferences.class));
            AnalyticsHelper.logEvent(analytics, "prefs_toolbar_btn", "Prefs", "button_clicked");
            toBeReturned=true;
            break;

        default:
        	toBeReturned=super.onOptionsItemSelected(item);
            break;
        }
        return toBeReturned;
    }

	/**
	 * tipsVersion is set to 1 before the dialog is built, so a failure below still counts as
	 * shown. The content view size is passed in pixels together with the density and the paid
	 * flag; any exception is printed and swallowed.
	 */
	private void showTips() {
		try {
			tipsVersion=1;
			
			// Get display dimensions of the main activity view
			int viewRight  = this.getWindow().findViewById(android.R.id.content).getWidth();
			int viewBottom = this.getWindow().findViewById(android.R.id.content).getHeight();
			
			TipsDialog mainTipsDialogue = new TipsDialog(
					this,
					viewRight,
					viewBottom,
					getResources().getDisplayMetrics().density, // density
					AppFlags.isPaid                             // isPaidVersion
			);
			
			mainTipsDialogue.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// Only the hash of the last signature is compared
	@SuppressLint("PackageManagerGetSignatures")
	public static boolean isSignatureValid(Context context) {
		final int knownSignatureHash = 2065802037;
		int signatureHash = 1;
	    try {
	        Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_SIGNATURES).signatures;
	        for (Signature sig : signatures) {
	            signatureHash = sig.hashCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return signatureHash == knownSignatureHash;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("CW_WelcomeActivity", "onActivityResult requestCode: " + requestCode);
		GamesHelper.onActivityResult(requestCode, resultCode, this);
	}

    @Override
    protected void onStop() {
		Log.i("CW_WelcomeActivity", "onStop:↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓");
        super.onStop();
        InterstitialHelper.getInstance().onStop(this);
		Log.i("CW_WelcomeActivity", "onStop:↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GamesHelper.onSaveInstanceState(outState);
    }

	public void onClickThemeActivity(View view) {
		startActivity(new Intent(this, ThemeActivity.class));
	}
	
	
	
	/**
	 * Keeps selectedDictionary equal to the spinner position; onNothingSelected leaves the last
	 * value in place.
	 */
	public final class DictionarySelectionListener implements AdapterView.OnItemSelectedListener {

		@Override
		public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			selectedDictionary = position;
		}

		@Override
		public final void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * Keeps selectedLevel equal to the spinner position; onNothingSelected leaves the last value
	 * in place.
	 */
	public final class LevelSelectionListener implements AdapterView.OnItemSelectedListener {

		@Override
		public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			selectedLevel = position;
		}

		@Override
		public final void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	public final int refreshStats(boolean isDeviceOnly) {	// updates the stats card and returns the number of games played
		// Returns 0 without touching any view once the activity is destroyed, so a late call
		// cannot update views that have been torn down.
		if (isDestroyed()) return 0;

		Log.d("CW_WelcomeActivity", "Visually update stats with isDeviceOnly = + " + isDeviceOnly);
		StatsManager statsManager;
		
		// The argument picks both the card title and the StatsManager flavour (true for
		// device-only). Each manager reloads its figures from preferences before they are shown,
		// and the returned count comes from that reloaded manager.
		if (isDeviceOnly) {
			((TextView) this.findViewById(R.id.statsTitle)).setText(getResources().getString(R.string.offline_stats_title));
			statsManager = new StatsManager(this, true);
			statsManager.restoreRawStatsFromPrefs();
			showStats(statsManager);
		} else {
			((TextView) this.findViewById(R.id.statsTitle)).setText(getResources().getString(R.string.online_stats_title));
			statsManager = new StatsManager(this, false);
			statsManager.restoreRawStatsFromPrefs();
			showStats(statsManager);
		}

		return statsManager._nbGamesPlayed;
	}

    public void onClickGoogleSignIn(View view) {
        GamesHelper.signIn(WelcomeActivity.this);
        AnalyticsHelper.logEvent(analytics, "google_sign_in_btn", "Google Sign In", "button_clicked");
    }

    public void debug_onClickGoogleSignOut(View view) {
		GamesHelper.signOut(this);
    }

    /**
     * With no GamesHelper instance a connection is started. When signed in, the achievements
     * screen opens with request code 1002 and a failure shows a toast. When the instance exists
     * but is not signed in, only the sign-in error toast is shown.
     */
    public void onClickAchievements(View view) {
		if (GamesHelper.getInstance() == null) {
			GamesHelper.connect(WelcomeActivity.this);
			AnalyticsHelper.logEvent(analytics, "achievements_btn_disconnected", "Achievements-Disconnected", "button_clicked");
		} else {
			if (GamesHelper.getInstance().isSignedIn()) {
				if (GamesHelper.getInstance() != null && GamesHelper.getInstance().isSignedIn()) {
					try {
						startActivityForResult(Games.Achievements.getAchievementsIntent(GamesHelper.getInstance().googleApiClient),
								1002);
					} catch (Exception e) {
						Crashlytics.logException(e);
						AppToast.make(this, "Google Play Games Error.", 3500, AppToast.Style.INFO, false).show();
					}
				}
				AnalyticsHelper.logEvent(analytics, "achievements_btn_connected", "Achievements-Connected", "button_clicked");
			} else {
				AppToast.make(this, getString(R.string.signin_other_error), 3500, AppToast.Style.ERROR, false).show();
			}
		}
    }

	/**
	 * Any finger lift anywhere on the screen restores the faded image. The event is always passed
	 * on to super, so normal touch handling continues.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (fadingImage != null && event.getAction() == MotionEvent.ACTION_UP) {
			fadingImage.setAlpha(1.0f);
			fadingImage = null;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onClick(View view) {
		// Views passed here must use this activity as their listener; only the three ids below are
		// handled.
		switch (view.getId()) {
			case R.id.btn_history_chart:
				Log.i("CW_WelcomeActivity", "Click History Chart Button");
				startActivity(new Intent(this, HistoryChartActivity.class));
				AnalyticsHelper.logEvent(analytics, "open_history_actvt_btn", "History Activity", "button_clicked");
				break;
			case R.id.realm_test:
				Log.i("CW_WelcomeActivity", "Click Realm Test Button");
				startActivity(new Intent(this, RealmTest.class));
				break;
			// Adds fixed amounts to both the online and the device-only stats and saves them. For
			// example, a stored 10 games and 4 wins become 15 and 7. The best move (91,
			// "POLONIUM") and best score (200) are overwritten whatever they were before.
			case R.id.online_stats_test:
				StatsManager statsManager = new StatsManager(this, false);
				statsManager.restoreRawStatsFromPrefs();
				statsManager._nbGamesPlayed += 5;
				statsManager._nbGamesWon  += 3;
				statsManager._sumOfAllMoves += 500;
				statsManager._moveCounter += 50;
				statsManager._nbBingos += 2;
				statsManager._bestMoveScore = 91;
				statsManager._bestMoveWord = "POLONIUM";
				statsManager._bestScore = 200;
				statsManager.saveRawStatsToPrefs();

				StatsManager statsManager2 = new StatsManager(this, true);
				statsManager2.restoreRawStatsFromPrefs();
				statsManager2._nbGamesPlayed += 5;
				statsManager2._nbGamesWon  += 3;
				statsManager2._sumOfAllMoves += 500;
				statsManager2._moveCounter += 50;
				statsManager2._nbBingos += 2;
				statsManager2._bestMoveScore = 91;
				statsManager2._bestMoveWord = "POLONIUM";
				statsManager2._bestScore = 200;
				statsManager2.saveRawStatsToPrefs();
				AppToast.make(this, "Already Increase both TWO stats!", 3500, AppToast.Style.INFO, false).show();

				// The online set is shown when key_google_sign_in_agreed is true, otherwise the
				// device-only set.
				if (GamesHelper.prefs.getBoolean("key_google_sign_in_agreed", false)) {
					showStats(statsManager);
				} else  {
					showStats(statsManager2);
				}
				if (GamesHelper.getInstance() != null && GamesHelper.getInstance().isSignedIn()) {
					GamesHelper.getInstance().sync();
					AppToast.make(this, "Start to sync with Google Server!", 3500, AppToast.Style.INFO, false).show();
				}

				InterstitialHelper.getInstance().updateStats(statsManager);



			// The checks run in order and stop at the first one that fails: missing instance, then
			// missing client, then a client that is not connected. Only a connected client opens
			// the saved-games picker.
			if (GamesHelper.getInstance() == null) {
				AppToast.make(this, "ERROR: GoogleGamesServices.getInstance() is NULL)", 3500, AppToast.Style.ERROR, true).show();
			} else if (GamesHelper.getInstance().googleApiClient == null) {
				AppToast.make(this, "ERROR: _googleApiClient is not created yet)", 3500, AppToast.Style.ERROR, true).show();
			} else if (!GamesHelper.getInstance().googleApiClient.isConnected()) {
				AppToast.make(this, "ERROR: _googleApiClient is not connected)", 3500, AppToast.Style.ERROR, true).show();
			} else {
				// Results for this request code return through onActivityResult to GamesHelper.
				int RC_LIST_SAVED_GAMES = 9002;
				startActivityForResult(Games.Snapshots.getSelectSnapshotIntent(GamesHelper.getInstance().googleApiClient,
						"Saved Games", true, true, Snapshots.DISPLAY_LIMIT_NONE), RC_LIST_SAVED_GAMES);
			}
				break;
		}
	}

	/**
	 * Tips are reapplied after the next layout pass, once views have their sizes in the new
	 * configuration. The listener removes itself so it runs once per change;
	 * removeGlobalOnLayoutListener is used below Jelly Bean, where removeOnGlobalLayoutListener
	 * does not exist.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("CW_WelcomeActivity", "Change of configuration detected");
		final View motherLayout = findViewById(R.id.rl_motherlayout);
		@SuppressWarnings("deprecation")
		ViewTreeObserver vto = motherLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				tipsHelper = new TipsHelper(WelcomeActivity.this);
				tipsHelper.apply(WelcomeActivity.this);
				tipsHelper = null;

				int currentApiVersion = android.os.Build.VERSION.SDK_INT;
				if (currentApiVersion < Build.VERSION_CODES.JELLY_BEAN) {
					motherLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					motherLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}

	/**
	 * Does nothing in the free build, where pnpGame is null; the analytics event is logged only
	 * when a game is actually started.
	 */
	public void pnpNewGameHandler(View view) {
		if (pnpGame !=null) {
			pnpGame.newGame();
			AnalyticsHelper.logEvent(analytics, "pnp_new_game_btn", "PnP New Game", "button_clicked");
		}
	}

	public void pnpResumeGameHandler(View view) {
		if (pnpGame !=null) pnpGame.resumeGame();
	}
	
	/**
	 * Goes through the same confirmation dialog as solo, with isSoloMode false so confirming
	 * discards the pass-and-play game.
	 */
	public void pnpDiscardGameHandler(View view) {
		confirmDiscardGame(false);
	}
	
	/**
	 * The reverse of the ongoing-game branch in onStart: it clears the stored flag and shows the
	 * pickers and the new-game button while hiding the resume, information and discard panels.
	 */
	private void resetToNewGame() {
		gameStatePrefs.edit().putBoolean("isGameOngoing", false).apply();
		findViewById(R.id.resume_game_wrapper).setVisibility(View.GONE);
		findViewById(R.id.information_wrapper).setVisibility(View.GONE);
		findViewById(R.id.discard_game_wrapper).setVisibility(View.GONE);
		findViewById(R.id.level_label).setVisibility(View.VISIBLE);
		findViewById(R.id.level_spinner).setVisibility(View.VISIBLE);
		findViewById(R.id.dico_label).setVisibility(View.VISIBLE);
		findViewById(R.id.dictionary_spinner).setVisibility(View.VISIBLE);
		findViewById(R.id.new_game_wrapper).setVisibility(View.VISIBLE);
	}
}

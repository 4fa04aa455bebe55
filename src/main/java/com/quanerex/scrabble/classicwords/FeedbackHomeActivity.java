/*
 * Shows a feedback screen whose buttons switch between a home panel and two sub-panels, open a
 * store page, launch a share chooser, or compose a diagnostic email to the developer. The email
 * path goes through sendFeedbackMail, which builds an ACTION_SEND_MULTIPLE intent, attaches a
 * logcat dump file and an optional screenshot from captureScreenshot, then hands the intent to
 * EmailTask. EmailTask looks up the advertising ID and IP off the main thread. It then adds game
 * state, preferences, remote config flags and stats to the body and opens the chooser. The up
 * button undoes a panel switch before it finishes the activity.
 */
package com.quanerex.scrabble.classicwords;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quanerex.analytics.AnalyticsHelper;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.classicwordsplus.DictionarySpinnerAdapter;
import com.quanerex.scrabble.util.ActivityTracker;
import com.quanerex.scrabble.util.MyBaseActivity;
import com.quanerex.scrabble.util.ResourceManager;
import com.quanerex.scrabble.util.toast.AppToast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FeedbackHomeActivity extends MyBaseActivity {

	/**
	 * Assigned in onCreate; the button handlers log events through it, so they rely on onCreate
	 * having run first.
	 */
	private FirebaseAnalytics analytics;

	/**
	 * Static and driven only by its arguments, so any screen can call it; the context must be an
	 * Activity because EmailTask later calls startActivityForResult on it. A null screenshotUri
	 * leaves the screenshot out.
	 */
	public static void sendFeedbackMail(Context context, String subject, Uri screenshotUri) {
		try {
			Toast.makeText(context, R.string.preparing_email, Toast.LENGTH_SHORT).show();
			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "developer@feedback.example" });
			// Example: subject "Feedback", versionName "2.1", SDK 23 and model "X1" give "Feedback
			// v2.1 23(X1)".
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject
					+ " v" + getAppVersion(context) + " " + Build.VERSION.SDK_INT
					+ "(" + Build.MODEL + ")");
			ArrayList<Uri> uris = new ArrayList<>();
			// readLogcat returns a marker string instead of null when reading fails, so length()
			// always has a value here.
			String logs = readLogcat();
			Log.d("LOGS", "Logs size: " + logs.length());
			Uri uriFile = saveLogsFile(logs, context);

			// saveLogsFile returns null when the write fails, and the mail then goes out without
			// the log attachment.
			if (uriFile != null) {
				uris.add(uriFile);
			}
			if (screenshotUri != null) {
				uris.add(screenshotUri);
			}

			// The list is attached even when it is empty, when neither file exists.
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

			// No body is set yet; EmailTask adds EXTRA_TEXT in onPostExecute once the advertising
			// ID has been fetched on a background thread.
			AsyncTask<Void, Void, String[]> task = new EmailTask(context, emailIntent);
			task.execute(new Void[0]);

		} catch (Exception e) {
			Log.d("ERROR", "Error when sending mail to developer");
			e.printStackTrace();
			Toast.makeText(context, "Sorry, an ERROR occured", Toast.LENGTH_SHORT).show();
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_home);
		ResourceManager.init();
		Log.d("CW_FeedbackActivity", "onCreate");
		ActivityTracker.track(this);
		// Each icon goes in the left slot only; the three nulls leave the other drawable slots
		// empty.
		Button shareButton = (Button) findViewById(R.id.button_feedback_share);
		shareButton.setCompoundDrawablesWithIntrinsicBounds(ResourceManager.getDrawable(R.drawable.ic_share_white_38dp), null, null, null);
		Button likeButton = (Button) findViewById(R.id.button_feedback_like);
		likeButton.setCompoundDrawablesWithIntrinsicBounds(ResourceManager.getDrawable(R.drawable.ic_thumb_up_white_38dp), null, null, null);
		Button pbButton = (Button) findViewById(R.id.button_feedback_problem);
		pbButton.setCompoundDrawablesWithIntrinsicBounds(ResourceManager.getDrawable(R.drawable.ic_thumb_down_white_38dp), null, null, null);
		Button rateButton = (Button) findViewById(R.id.button_feedback_rate);
		rateButton.setCompoundDrawablesWithIntrinsicBounds(ResourceManager.getDrawable(R.drawable.ic_star_rate_white_38dp), null, null, null);
		Button mailButton = (Button) findViewById(R.id.button_feedback_mail);
		mailButton.setCompoundDrawablesWithIntrinsicBounds(ResourceManager.getDrawable(R.drawable.ic_mail_outline_white_38dp), null, null, null);

		// When the layout has no toolbar, no up arrow is shown, so only the system back key leaves
		// the sub-panels.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			ActionBar ab = getSupportActionBar();
			if(ab!=null)
				ab.setDisplayHomeAsUpEnabled(true);
		}

		analytics = FirebaseAnalytics.getInstance(this);
	}

	/**
	 * Hides the home panel in favour of the "like" panel; onOptionsItemSelected reverses this on
	 * up.
	 */
	public void ilikeButtonHandler(View v) {
		findViewById(R.id.home_scrollview).setVisibility(View.GONE);
		findViewById(R.id.like_scrollview).setVisibility(View.VISIBLE);
		AnalyticsHelper.logEvent(analytics, "feedback_i_like_btn", "I Like - feedback", "button_clicked");
	}

	public void problemButtonHandler(View v) {
		findViewById(R.id.home_scrollview).setVisibility(View.GONE);
		findViewById(R.id.problem_scrollview).setVisibility(View.VISIBLE);
		AnalyticsHelper.logEvent(analytics, "feedback_i_dont_like_btn", "I Dont Like - feedback", "button_clicked");
	}

	/**
	 * A null screenshot means only the logcat file is attached.
	 */
	public void mailDevButtonHandler(View v) {
		sendFeedbackMail(this, getString(R.string.mail_subject),null);
	}

	public void rateUsButtonHandler(View v) {
		try {
			final Intent intent = WelcomeActivity.isSignatureValid(this) ?
					new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quanerex.scrabble.classicwordsplus"))
					: new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.quanerex.scrabble.classicwordsplus"));
			// Throws when no app handles the URI; the catch then shows an error toast in place of
			// the thank-you.
			startActivity(intent);
			AppToast.make(getApplicationContext(), getString(R.string.thank_you),
					2000, AppToast.Style.PRIMARY).show();
		} catch ( Exception e ) {
			AppToast.make(getApplicationContext(), "ERROR: no Android Market?",
					2000, AppToast.Style.PRIMARY).show();
		}
		// Logged whether or not the store page opened.
		AnalyticsHelper.logEvent(analytics, "feedback_rate_us", "Rate us - feedback", "button_clicked");
	}

	public void shareButtonHandler(View v) {
		try {
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			final List<Intent> intents = new ArrayList<Intent>();
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.you_should_try_this_app));

			// Offer the Facebook apps (except those whose package mentions "page" or "work") as extra targets
			final List<ResolveInfo> otherShareApps = getBaseContext().getPackageManager().queryIntentActivities(emailIntent, 0);
			// The match is case-insensitive. Each matching app gets its own copy of the share
			// intent pinned with setPackage, and it is listed in addition to the normal chooser
			// targets.
			for (ResolveInfo info : otherShareApps) {
				if (info.activityInfo.packageName.toLowerCase().contains("facebook") && !info.activityInfo.packageName.toLowerCase().contains("page")
						 && !info.activityInfo.packageName.toLowerCase().contains("work") ) {
					Intent intent = new Intent(emailIntent);
					intent.setPackage(info.activityInfo.packageName);
					intents.add(intent);
				}
			}

			final Intent openInChooser = Intent.createChooser(emailIntent,
					getString(R.string.share));
			// EXTRA_INITIAL_INTENTS expects a Parcelable array; an empty list just adds no extra
			// entries.
			openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
			startActivity(openInChooser);

		} catch ( Exception e ) {
			AppToast.make(getApplicationContext(), "Sorry, an ERROR occured",
					2000, AppToast.Style.PRIMARY).show();
		}
		AnalyticsHelper.logEvent(analytics, "feedback_share", "Share - feedback", "button_clicked");
	}

	/**
	 * Returns versionName on success, "0" when the package isn't found and "-1" for any other
	 * exception; a null versionName shows as "vnull" in the subject.
	 */
	private static String getAppVersion(Context context) {
		String version = "0";
		try {
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {
			// keeps the default version
		} catch (Exception e) {
			version = "-1";
		}
		return version;
	}

	/** All-in-one retrieval of LogCat output */
	private static String readLogcat() {
		try {
			// "-d" dumps the current buffer and exits, so the read loop below ends; "-v time" puts
			// a timestamp on each line.
			java.lang.Process process = Runtime.getRuntime().exec("logcat -v time -d");
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			StringBuilder log = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// readLine strips line terminators, so each line gets "\n" back.
				log.append(line + "\n");
			}
			bufferedReader.close();
			process.destroy();
			return log.toString();
		} catch (IOException e) {
			Log.e("LOGS", "EXCEPTION catching logs: "+ e.toString());
		}
		// Reached only after an IOException, so callers always get a non-null string.
		return "LOGS_UNACCESSIBLE";
	}

	private static Uri saveLogsFile(String logs, Context context) {
		Uri uri = null;
		try {
			File file = new File(context.getExternalFilesDir(null), "logs.txt");
			final FileOutputStream outputStream = new FileOutputStream(file);
			outputStream.write(logs.getBytes());
			outputStream.close();
			file.setReadable(true, false);
			uri = Uri.fromFile(file);
		} catch (IOException e) {
			Log.e("Exception_SLC", "File write failed: " + e.toString());
		}
		return uri;
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	public static Uri captureScreenshot(View view, Context context) {
		Uri uri = null;
		try {
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
			view.setDrawingCacheEnabled(false);

			File file = new File(context.getExternalFilesDir(null), "screenshot.jpg");
			OutputStream outputStream = new FileOutputStream(file);
			BufferedOutputStream bufferedStream = new BufferedOutputStream(outputStream);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bufferedStream);
			// Flushes the buffered stream because the underlying stream is closed directly, which
			// would skip bytes still held in the buffer.
			bufferedStream.flush();
			outputStream.close();
			file.setReadable(true, false);
			uri = Uri.fromFile(file);
		} catch (FileNotFoundException e) {
			Log.e("SCREENSHOT_SLC", "FileNotFound exception");
			e.printStackTrace();
			Crashlytics.logException(e);
		} catch (IOException e) {
			Log.e("SCREENSHOT_SLC", "IOException");
			e.printStackTrace();
			Crashlytics.logException(e);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return uri;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// If the home panel is showing, up leaves the screen; otherwise both sub-panels
				// are hidden and home is shown again. Every item is reported as handled.
				if(findViewById(R.id.home_scrollview).getVisibility() == View.VISIBLE)
					finish();
				else {
					findViewById(R.id.problem_scrollview).setVisibility(View.GONE);
					findViewById(R.id.like_scrollview).setVisibility(View.GONE);
					findViewById(R.id.home_scrollview).setVisibility(View.VISIBLE);
				}
				break;
		}
		return true;
	}

	/**
	 * A static nested class, so it holds only the context and intent it is given and no hidden
	 * reference to the outer activity.
	 */
	private static final class EmailTask extends AsyncTask<Void, Void, String[]> {

		Context context;
		Intent intent;

		EmailTask(Context context, Intent intent) {
			this.context = context;
			this.intent = intent;
		}

		/**
		 * Returns [adId, ip]; any slot left null becomes "NULL". If the advertising ID lookup
		 * throws, the IP is never fetched and both slots read "NULL".
		 */
		private String[] fetchAdIds() {
			String[] strings = new String[2];
			try {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				String adId = adInfo.getId();
				String ip = AnalyticsHelper.getIpAddress();
				strings[0] = adId;
				strings[1] = ip;
			} catch ( Exception e ) {
				Log.e("CW_FeedbackActivity", e.toString());
			}
			if (strings[0]==null)
				strings[0]="NULL";
			if (strings[1]==null)
				strings[1]="NULL";
			return strings;
		}

		@Override
		protected final String[] doInBackground(Void... params) {
			// Runs on the background thread because the advertising ID lookup blocks.
			return fetchAdIds();
		}

		@Override
		protected final void onPostExecute(String[] ids) {
			try {
				// GAME infos
				SharedPreferences gameState = context.getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE);

				// A missing key (-1) or an index outside dictionaryLabels gives "NO_DIC"; for
				// example, dict_id 2 with five labels gives dictionaryLabels[2].
				int dictionary = gameState.getInt("dict_id", -1);
				String dictionaryName = (dictionary >= 0 && dictionary < DictionarySpinnerAdapter.dictionaryLabels.length) ?
						DictionarySpinnerAdapter.dictionaryLabels[dictionary] : "NO_DIC";
				int level = gameState.getInt("level_id", -1);

				// USER PREFERENCES
				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(context);
				// Each flag is reported as "Y"/"N", and these defaults are what the report shows
				// when the user never set the preference.
				String useBasicDic = sharedPref.getBoolean(
						context.getString(R.string.key_use_basic_dic), true) ? "Y" : "N";
				String specialTiles = sharedPref.getBoolean(
						context.getString(R.string.key_special_tiles), true) ? "Y" : "N";
				String autoZoom = sharedPref.getBoolean(
						context.getString(R.string.key_auto_zoom), true) ? "Y" : "N";
				String shake = sharedPref.getBoolean(
						context.getString(R.string.key_shake_to_shuffle), false) ? "Y" : "N";
				String autoDef = sharedPref.getBoolean(
						context.getString(R.string.key_auto_definition), true) ? "Y" : "N";
				String noBadDraw = sharedPref.getBoolean(
						context.getString(R.string.key_help_my_luck), true) ? "Y" : "N";
				String teacher = sharedPref.getBoolean(
						context.getString(R.string.key_teacher), false) ? "Y" : "N";
				String dynamicButtonBar = sharedPref.getBoolean(
						context.getString(R.string.key_dynamic_button_bar), false) ? "Y" : "N";
				String optsUsed = sharedPref.contains(context.getString(R.string.key_dynamic_button_bar)) ?
						"Y" : "N";
				String advOptsUnlocked = sharedPref.getBoolean(
						"unlockAdvancedPref", true) ? "Y" : "N";
				String gpgLogin = sharedPref.getBoolean(context.getString(
						R.string.key_google_games_login), false) ? "Y" : "N";
				String netSetting = sharedPref.getString(context.getString(
						R.string.key_sync_network_setting), "null");
				String shareLastMove = sharedPref.getBoolean(context.getString(
						R.string.key_share_last_move), true) ? "Y" : "N";
				// The default of NONE - 1 lets a missing preference be told apart from an explicit
				// NONE.
				int scoreNotifType = sharedPref.getInt(
						context.getString(R.string.key_score_notif_type), GameActivity.ScoreNotifType.NONE - 1);

                final String mozooBannersStr =
                        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean("use_mozoo_for_banners") ? "Y" : "N";
                final String mozooInterstitialStr =
                        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean("use_mozoo_for_interstitials") ? "Y" : "N";

                // retrieves STATS
				StatsManager statsS = new StatsManager(context, true);
				// Two StatsManager instances, built with true and false, each restore from
				// preferences and are printed on separate lines of the body.
				statsS.restoreRawStatsFromPrefs();
				String statsStr1 = statsS.toString();
				StatsManager statsM = new StatsManager(context, false);
				statsM.restoreRawStatsFromPrefs();
				String statsStr2 = statsM.toString();

				// ANDROID ID (=deviceId)
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

				// AD ID + IP
				String adsIdIp = ids[0] + " / "+ids[1];

				// Three leading newlines leave an empty area above the debug block; previewScore
				// is always reported as "Y".
				String body = "\n\n\n"
						+ context.getResources().getString(R.string.debug_info_msg_above)
						+ "\n dictionary: " + dictionaryName
				        + "\n device_id/adId/IP:" + androidId + " / " + adsIdIp
						+"\n | basic_dic:"+useBasicDic
						+" | specialTiles:"+specialTiles
						+" | autoDef:"+autoDef
						+" | noBadDrw:"+noBadDraw
						+" | autoZoom:"+autoZoom
						+" | shake:"+shake
						+" | previewScore:"+"Y"
						+" | level:"+level
						+" | teacher:"+teacher
						+" | dynBar:"+dynamicButtonBar
						+" | optsUsed:"+optsUsed
						+" | advOptsUnlckd:"+advOptsUnlocked
						+ "\n | Gpg:"+gpgLogin+" | sync:"+netSetting
						+" | shareLM:"+shareLastMove
						+" | scoreNotif:"+scoreNotifType
						+ " | mozB/I:"+mozooBannersStr+"/"+mozooInterstitialStr
						+ "\n | " + statsStr1 +"\n | "+statsStr2
						+ "\n-------------------------\n\n\n";

				// The body is set only now, when every value is ready. The cast below requires an
				// Activity context; any other context throws and ends in the error toast.
				intent.putExtra(Intent.EXTRA_TEXT, body);
				((Activity)context).startActivityForResult(Intent.createChooser(intent, context.getString(R.string.send_mail_title)), 1);

			} catch (Exception e) {
				Log.d("ERROR", "Error when sending mail to developer");
				e.printStackTrace();
				Toast.makeText(context, "Sorry, an ERROR occured", Toast.LENGTH_SHORT).show();
				Crashlytics.logException(e);
			}
		}
	}

}

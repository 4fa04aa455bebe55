/*
 * Debug screen for generating and managing game-record data in Realm, with two tabs. On the first
 * tab the user picks a device-only or an online Realm file and a record count. The user can then
 * bulk-create records in that file, clear it, compact both files, or upload a gzipped copy of the
 * chosen file to a Google Play Games saved-game snapshot. On the second tab, picking one of six
 * chart scenarios empties the default Realm and reseeds it with preset records. The choice is
 * persisted in shared preferences and re-checked on the next launch without reseeding. Both named
 * Realm files are opened in onStart and closed in onStop, and their change listeners keep the
 * count and size labels current.
 */
package com.quanerex.scrabble.classicwords;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.quanerex.scrabble.classicwordsplus.SkillLevel;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.util.MyBaseActivity;
import com.quanerex.scrabble.util.GameRecord;
import com.quanerex.scrabble.util.StreamCompressor;
import com.quanerex.scrabble.util.games.GamesHelper;
import com.quanerex.scrabble.util.toast.AppToast;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

public class RealmTest extends MyBaseActivity {
	/**
	 * Reference to the activity used inside the anonymous listener and task classes, where this
	 * would name the inner object; handed to AppToast and seedChartData.
	 */
	private RealmTest self = this;
	private Realm deviceRealm;
	private Realm onlineRealm;
	private RealmResults<GameRecord> deviceRecords;
	private RealmResults<GameRecord> onlineRecords;
	/**
	 * Records the create button generates, set by the size radio group to 100, 1000 or 10000; a
	 * tenth of it is used as a divisor when picking scores.
	 */
	private int recordCount;

	private TextView deviceText;
	private TextView onlineText;
	Button createButton;
	Button commitButton;
	Button resetButton;
	Button refreshButton;
	/**
	 * Null until a database panel is tapped; databaseChoiceHandler sets it, and only that method
	 * enables the commit and reset buttons and the size radios, so the click paths that read it
	 * run after a choice.
	 */
	Boolean deviceOnly = null;
	/**
	 * Scratch win flag for the record being built, overwritten per record by the instance seeders
	 * and the create action; seedChartData uses its own local instead.
	 */
	private Boolean bonus;

	/**
	 * Base instant in milliseconds parsed from a string resource; every record's timestamp is the
	 * number of whole minutes since it, and each record also stores it through setBaseEpochTime.
	 */
	private Long epochTime;

	/**
	 * Scratch SkillLevel name for the record being built, rewritten per record; seedChartData
	 * declares its own local.
	 */
	private String difficulty;
	private SharedPreferences prefs;
	/**
	 * Records a chart scenario writes, counting the one stamped at the current time; set by the
	 * scenario radio group just before seeding, and 0 for the two empty scenarios.
	 */
	private int gameCount;


	/**
	 * Builds the two tabs, restores the saved scenario radio, wires both radio groups and looks up
	 * the views; epochTime is parsed last, which still precedes any seeding because seeding only
	 * follows later user taps.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_realm_test);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
		// A TabHost found with findViewById needs setup() before addTab, otherwise adding tabs
		// fails.
		tabHost.setup();

		TabHost.TabSpec spec = tabHost.newTabSpec("Tab1");
		spec.setIndicator("Realm Test");
		spec.setContent(R.id.realmTest);
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("Tab2");
		spec.setIndicator("Prepare Data");
		spec.setContent(R.id.prepareData);
		tabHost.addTab(spec);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroup);
		RadioGroup rgPrepare = (RadioGroup)findViewById(R.id.radio_group_prepare_for_chart);

		RadioButton newUserRB = (RadioButton) findViewById(R.id.radio_new_user);
		RadioButton noDataRB = (RadioButton) findViewById(R.id.radio_no_data);
		RadioButton threeGamesEveryTwoDaysRB = (RadioButton) findViewById(R.id.radio_three_games_for_two_days);
		RadioButton threeDayPerDayRB = (RadioButton) findViewById(R.id.radio_three_games_per_day);
		RadioButton onceIn3WeeksRB = (RadioButton) findViewById(R.id.radio_one_game_per_three_week);
		RadioButton futureUsersRB = (RadioButton) findViewById(R.id.radio_future_users);

		// The stored scenario is re-checked before the scenario listener is attached below, so
		// restoring it does not clear and reseed the default realm; 0, the default when nothing
		// was stored, leaves every scenario radio unchecked.
		switch (prefs.getInt("key_type_of_chart_test", 0)) {
			case 0:
				break;
			case 1:
				newUserRB.setChecked(true);
				break;
			case 2:
				noDataRB.setChecked(true);
				break;
			case 3:
				threeGamesEveryTwoDaysRB.setChecked(true);
				break;
			case 4:
				threeDayPerDayRB.setChecked(true);
				break;
			case 5:
				onceIn3WeeksRB.setChecked(true);
				break;
			case 6:
				futureUsersRB.setChecked(true);
				break;
		}

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public final void onCheckedChanged(final RadioGroup group, final int i) {

				// Maps the three size radios to record counts; any other id leaves recordCount as
				// it was, yet the create button is still enabled.
				switch(i){
					case R.id.radioButton:
						recordCount = 100;
						break;
					case R.id.radioButton2:
						recordCount = 1000;
						break;
					case R.id.radioButton3:
						recordCount = 10000;
						break;
				}

				createButton.setEnabled(true);
			}
		});

		rgPrepare.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// whichRadio mirrors the value saved under key_type_of_chart_test, so this seeding
				// switch and the restore switch in onCreate share the same 1 to 6 numbering; an
				// unknown id keeps 0 and nothing is seeded after the clear.
				int whichRadio = 0;

				switch (checkedId) {
					case R.id.radio_no_data:
						gameCount = 0;
						prefs.edit().putInt("key_type_of_chart_test", 2).apply();
						whichRadio = 2;
						break;

					case R.id.radio_new_user:
						gameCount = 0;
						prefs.edit().putInt("key_type_of_chart_test", 1).apply();
						whichRadio = 1;
						break;

					case R.id.radio_three_games_for_two_days:
						gameCount = 3;
						prefs.edit().putInt("key_type_of_chart_test", 3).apply();
						whichRadio = 3;
						break;

					case R.id.radio_three_games_per_day:
						gameCount = 42;
						prefs.edit().putInt("key_type_of_chart_test", 4).apply();
						whichRadio = 4;
						break;

					case R.id.radio_one_game_per_three_week:
						gameCount = 10;
						prefs.edit().putInt("key_type_of_chart_test", 5).apply();
						whichRadio = 5;
						break;

					case R.id.radio_future_users:
						gameCount = 2340;
						prefs.edit().putInt("key_type_of_chart_test", 6).apply();
						whichRadio = 6;
						break;
				}

				// clear the default realm before seeding the chosen chart data
				Realm chartRealm = Realm.getDefaultInstance();
				chartRealm.beginTransaction();
				chartRealm.delete(GameRecord.class);
				chartRealm.commitTransaction();
				chartRealm.close();

				Random random = new Random();
				int[] gameScore = {20, 40, 60, 80, 100, 120, 140, 160, 180, 200};

				// Cases 1 and 2 write nothing, so both scenarios leave the default realm empty
				// after the clear; case 3 is built inline and cases 4 to 6 delegate to the seeding
				// methods.
				switch (whichRadio) {
					case 1:
						break;
					case 2:
						break;
					case 3:
						// Case 3 writes gameCount records, here 3: one stamped now, then one on
						// each of the next two days.
						chartRealm = Realm.getDefaultInstance();

						chartRealm.beginTransaction();

						Date tempDate = new Date(System.currentTimeMillis());

						// Whole minutes since epochTime, truncated by integer division and
						// narrowed to int; a gap of 150,000 ms gives 2.
						int timeStamp = (int) ((tempDate.getTime() - epochTime) / (1000 * 60));

						GameRecord firstGame = new GameRecord(timeStamp);
						// nextInt(4) + 3 picks indexes 3 to 6, so the base is 80 to 140 and the
						// score lands between 80 and 159.
						firstGame.setScore(gameScore[random.nextInt(4) + 3] + random.nextInt(20));
						firstGame.setMoveCount((byte) (5 + random.nextInt(10)));
						firstGame.setDictionaryName("debug_dictionary");
						// Weighted draw: below 20 beginner (20%), 20 to 59 normal (40%), 60 to 79
						// expert (20%), 80 to 94 very_expert (15%), 95 to 99 god (5%).
						int difficultyInt = random.nextInt(100);
						if (difficultyInt < 20) {
							difficulty = SkillLevel.beginner.name();
						} else if (difficultyInt < 60) {
							difficulty = SkillLevel.normal.name();
						} else if (difficultyInt < 80) {
							difficulty = SkillLevel.expert.name();
						} else if (difficultyInt < 95) {
							difficulty = SkillLevel.very_expert.name();
						} else if (difficultyInt < 100) {
							difficulty = SkillLevel.god.name();
						}
						// The difficulty stored for this first game is normal, assigned after the
						// draw above.
						difficulty = SkillLevel.normal.name();
						firstGame.setDifficulty(difficulty);
						firstGame.setPlayedFirst(true);
						// nextInt(10) yields 0 to 9; values 3 to 9 count as a win, about seven in
						// ten.
						if (random.nextInt(10) > 2) {
							bonus = true;
						} else {
							bonus = false;
						}
						firstGame.setPlayerWin(bonus);
						firstGame.setBingoCount((byte) 2);
						firstGame.setBestWord("debug_word");
						firstGame.setBestWordScore(10);
						firstGame.setBaseEpochTime(epochTime);
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						// Formatting gives yyyy-MM-dd text in the default time zone; splitting on
						// '-' yields year, month and day, and Integer.valueOf drops leading zeros,
						// so a month part of 03 becomes 3 with January as 1.
						firstGame.setYear(Integer.valueOf(simpleDateFormat.format(new Date()).split("-")[0]));
						firstGame.setMonth(Integer.valueOf(simpleDateFormat.format(new Date()).split("-")[1]));
						firstGame.setDay(Integer.valueOf(simpleDateFormat.format(new Date()).split("-")[2]));
						// clear() empties every field before setTime; WEEK_OF_YEAR then follows
						// the default locale's first-day-of-week and minimal-days rules.
						Calendar c = Calendar.getInstance();
						c.clear();
						c.setTime(new Date());
						firstGame.setWeekOfYear(c.get(Calendar.WEEK_OF_YEAR));
						chartRealm.copyToRealm(firstGame);
						chartRealm.commitTransaction();

						// The follow-up records go into a second transaction, after the first game
						// has already been committed on its own.
						long baseTime = System.currentTimeMillis();
						chartRealm.beginTransaction();
						for (int z = 1; z < gameCount; z++) {
							// Offsets are whole days after baseTime: z = 1 is 86,400,000 ms later
							// and z = 2 twice that.
							long recordTime = new Date(86400 * 1000L * z + baseTime).getTime();
							timeStamp = (int) ((recordTime - epochTime) / (1000 * 60));

							GameRecord lastGame = new GameRecord(timeStamp);

							lastGame.setScore(gameScore[random.nextInt(4) + 3] + random.nextInt(20));
							lastGame.setMoveCount((byte) (5 + random.nextInt(10)));
							lastGame.setDictionaryName("debug_dictionary_file_name");

							// This draw adds idiot_beginner: below 5 idiot_beginner, 5 to 19
							// beginner, 20 to 44 normal, 45 to 79 expert, 80 to 94 very_expert, 95
							// to 99 god.
							difficultyInt = random.nextInt(100);
							if (difficultyInt < 5) {
								difficulty = SkillLevel.idiot_beginner.name();
							} else if (difficultyInt < 20) {
								difficulty = SkillLevel.beginner.name();
							} else if (difficultyInt < 45) {
								difficulty = SkillLevel.normal.name();
							} else if (difficultyInt < 80) {
								difficulty = SkillLevel.expert.name();
							} else if (difficultyInt < 95) {
								difficulty = SkillLevel.very_expert.name();
							} else if (difficultyInt < 100) {
								difficulty = SkillLevel.god.name();
							}

							// The stored difficulty ends up beginner for z equal to 1 and expert
							// for every later record, set after the draw above.
							if (z == 1) {
								difficulty = SkillLevel.beginner.name();
							} else {
								difficulty = SkillLevel.expert.name();
							}

							lastGame.setDifficulty(difficulty);
							lastGame.setPlayedFirst(true);

							if (random.nextInt(10) > 2) {
								bonus = true;
							} else {
								bonus = false;
							}

							lastGame.setPlayerWin(bonus);
							lastGame.setBingoCount((byte) 2);
							lastGame.setBestWord("debug_word");
							lastGame.setBestWordScore(20);
							lastGame.setBaseEpochTime(epochTime);

							simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

							// Date parts here come from recordTime, not the current time, so each
							// record's year, month, day and week match its own timestamp in the
							// default zone.
							lastGame.setYear(Integer.valueOf(simpleDateFormat.format(new Date(recordTime)).split("-")[0]));
							lastGame.setMonth(Integer.valueOf(simpleDateFormat.format(new Date(recordTime)).split("-")[1]));
							lastGame.setDay(Integer.valueOf(simpleDateFormat.format(new Date(recordTime)).split("-")[2]));

							c = Calendar.getInstance();
							c.clear();
							c.setTime(new Date(recordTime));
							lastGame.setWeekOfYear(c.get(Calendar.WEEK_OF_YEAR));

							chartRealm.copyToRealm(lastGame);
						}
						chartRealm.commitTransaction();
						chartRealm.close();

						break;

					case 4:
						seedRecentRecords();
						break;

					case 5:
						// seedChartData is static and reads the epoch resource through the passed
						// activity instead of the epochTime field.
						seedChartData(self);
						break;

					case 6:
						seedSpreadRecords();
						break;
				}
			}
		});

		deviceText = (TextView) findViewById(R.id.realm_test_device_only);

		onlineText = (TextView) findViewById(R.id.realm_test_online);

		createButton = (Button) findViewById(R.id.createRealm);
		commitButton = (Button) findViewById(R.id.commitToGoogle);

		resetButton = (Button) findViewById(R.id.reset);

		refreshButton = (Button) findViewById(R.id.refresh);

		// Parsed with Long.valueOf, so a non-numeric resource throws NumberFormatException and
		// onCreate fails.
		epochTime = Long.valueOf(getString(R.string.complete_data_offset_base_epoch_time));
	}

	/**
	 * Opens both realms, which fills the labels and attaches listeners. It then returns the create
	 * panel to its locked state: size radios cleared and disabled, labels reset, and create,
	 * commit and reset disabled until databaseChoiceHandler runs again.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		openRealms();

		((RadioButton) findViewById(R.id.radioButton)).setChecked(false);
		((RadioButton) findViewById(R.id.radioButton2)).setChecked(false);
		((RadioButton) findViewById(R.id.radioButton3)).setChecked(false);

		((RadioButton) findViewById(R.id.radioButton)).setEnabled(false);
		((RadioButton) findViewById(R.id.radioButton2)).setEnabled(false);
		((RadioButton) findViewById(R.id.radioButton3)).setEnabled(false);

		createButton.setText("[Default] Create Realm Data");
		commitButton.setText("[Default] Commit to Google");
		resetButton.setText("[Default] Reset");

		createButton.setEnabled(false);
		commitButton.setEnabled(false);
		resetButton.setEnabled(false);

	}

	/**
	 * Closes the two instances opened in onStart, so every getInstance from openRealms is matched
	 * by a close; this happens before super.onStop.
	 */
	@Override
	public void onStop() {
		deviceRealm.close();
		onlineRealm.close();
		super.onStop();
	}

	/**
	 * Each flag maps to a fixed file name, so every call with the same flag yields a configuration
	 * for the same Realm file; all other builder settings stay at their defaults.
	 */
	private static RealmConfiguration realmConfig(final boolean deviceOnly) {

		if (deviceOnly) {
			return new RealmConfiguration.Builder().name("GameRecordsDeviceOnly.realm").build();
		}
		else {
			return new RealmConfiguration.Builder().name("GameRecordsOnline.realm").build();
		}
	}

	/**
	 * Opens both files, queries every GameRecord in each and shows counts and sizes. The change
	 * listeners rewrite a label whenever its result set changes, for example after create or reset
	 * on that file.
	 */
	private void openRealms() {
		deviceRealm = Realm.getInstance(realmConfig(true));
		onlineRealm = Realm.getInstance(realmConfig(false));

		deviceRecords = deviceRealm.where(GameRecord.class).findAll();
		onlineRecords = onlineRealm.where(GameRecord.class).findAll();

		// String.format uses the default locale, so the decimal separator in the size follows
		// device settings.
		deviceText.setText(String.format("Device Only\nRecords: %d\nFile: %.2fMB", deviceRecords.size(), fileSizeMb(true)));
		onlineText.setText(String.format("Online\nRecords: %d\nFile: %.2fMB", onlineRecords.size(), fileSizeMb(false)));

		deviceRecords.addChangeListener(new RealmChangeListener<RealmResults<GameRecord>>() {
			@Override
			public void onChange(RealmResults<GameRecord> results) {
				deviceText.setText(String.format("Device Only\nRecords: %d\nFile: %.2fMB", deviceRecords.size(), fileSizeMb(true)));
			}
		});

		onlineRecords.addChangeListener(new RealmChangeListener<RealmResults<GameRecord>>() {
			@Override
			public void onChange(RealmResults<GameRecord> results) {
				onlineText.setText(String.format("Online\nRecords: %d\nFile: %.2fMB", onlineRecords.size(), fileSizeMb(false)));
			}
		});
	}

	/**
	 * Opens the app-private file named by a string resource and divides the byte count reported by
	 * available() by 1,048,576, so 3,145,728 bytes reads as 3.00. A missing file or read error is
	 * printed and 0 is returned.
	 */
	private float fileSizeMb(final boolean deviceOnly) {
		float size = 0;

		String dataBaseName;

		if (deviceOnly) {
			dataBaseName = getString(R.string.realm_local_device_only_name);
		}
		else {
			dataBaseName = getString(R.string.realm_local_online_name);
		}

		try {
			FileInputStream sizeStream = openFileInput(dataBaseName);
			size = ((float) sizeStream.available() / (1024 * 1024));
			sizeStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return size;
	}

	/**
	 * Dispatches on the tapped view's id: create and reset use deviceOnly to pick the file,
	 * refresh compacts both files, and commit uploads in the background.
	 */
	public void onClick(final View v) {

		switch (v.getId()) {
			case R.id.createRealm:
				Random random = new Random();

				int[] gameScore = {20, 40, 60, 80, 100, 120, 140, 160, 180, 200};

				// A separate instance for the chosen file, closed at the end of this case
				// whichever branch runs.
				Realm realm = Realm.getInstance(realmConfig(deviceOnly));

				/** Fail Safe */
				if (realm.where(GameRecord.class).findAll().size() != 0) {
					AppToast.make(
							self, "Please Reset before generate new Realm Database!", 3500,
							AppToast.Style.STANDARD, false).show();
				}
				else {

					long baseTime = System.currentTimeMillis();

					realm.beginTransaction();
					// All inserts share one transaction, so listeners on that file see a single
					// change after commit rather than one per record.
					for (int z = 0; z < recordCount; z++) {
						// Records are 5 hours apart plus a random 0 to just under 30 minutes; with
						// 1000 records the last lies about 4,995 hours after baseTime.
						long recordTime = new Date(baseTime + 5 * 3600 * 1000L * z + random.nextInt(30 * 60 * 1000)).getTime();

						int timeStamp = (int) ((recordTime - epochTime) / (1000 * 60));

						GameRecord genRecord = new GameRecord(timeStamp);
						// Each block of recordCount / 10 records shares a score base: with 100
						// records, z = 57 gives index 57 / 10 = 5, base 120, score 120 to 139, so
						// scores rise in ten steps over the batch.
						genRecord.setScore(gameScore[z / (recordCount / 10)] + random.nextInt(20));
						genRecord.setMoveCount((byte) (5 + random.nextInt(10)));
						genRecord.setDictionaryName("debug_dictionary_name");

						int difficultyInt = random.nextInt(100);
						if (difficultyInt < 20) {
							difficulty = SkillLevel.beginner.name();
						} else if (difficultyInt < 60) {
							difficulty = SkillLevel.normal.name();
						} else if (difficultyInt < 80) {
							difficulty = SkillLevel.expert.name();
						} else if (difficultyInt < 95) {
							difficulty = SkillLevel.very_expert.name();
						} else if (difficultyInt < 100) {
							difficulty = SkillLevel.god.name();
						}

						genRecord.setDifficulty(difficulty);
						genRecord.setPlayedFirst(true);

						if (random.nextInt(10) > 2) {
							bonus = true;
						} else {
							bonus = false;
						}

						genRecord.setPlayerWin(bonus);

						genRecord.setBingoCount((byte) 5);
						genRecord.setBestWord("debug_best_word");

						genRecord.setBestWordScore(10);

						genRecord.setBaseEpochTime(epochTime);

						// Unlike the chart seeders, this path formats dates and computes weeks in
						// GMT with an English locale, so the stored date parts follow UTC rather
						// than the device zone.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
						simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

						genRecord.setYear(Integer.valueOf(simpleDateFormat.format(new Date(recordTime)).split("-")[0]));
						genRecord.setMonth(Integer.valueOf(simpleDateFormat.format(new Date(recordTime)).split("-")[1]));
						genRecord.setDay(Integer.valueOf(simpleDateFormat.format(new Date(recordTime)).split("-")[2]));

						Calendar c = Calendar.getInstance();
						c.clear();
						c.setTimeZone(TimeZone.getTimeZone("GMT"));
						c.setTime(new Date(recordTime));
						genRecord.setWeekOfYear(c.get(Calendar.WEEK_OF_YEAR));

						realm.copyToRealm(genRecord);
					}

					realm.commitTransaction();

					// Elapsed time covers the whole insert loop and commit, measured from
					// baseTime, which also anchors the record times.
					AppToast.make
							(self, "Time Consumed: " + ((float) (System.currentTimeMillis() - baseTime) / 1000) + " seconds",
									2000,
									AppToast.Style.STANDARD, false).show();

				}

				realm.close();
				break;

			case R.id.refresh:
				// Both instances are closed first because Realm only compacts a file with no open
				// instances; openRealms afterwards reopens them, reattaches listeners and shows
				// the new sizes.
				deviceRealm.close();
				onlineRealm.close();

				// The && short-circuits: if the device file does not compact, the online file is
				// not attempted and no toast appears.
				if (Realm.compactRealm(realmConfig(true)) && Realm.compactRealm(realmConfig(false))) {
					AppToast.make(this, "Successfully refresh the database",
							2000,
							AppToast.Style.STANDARD, false).show();
				}

				openRealms();

				break;

			case R.id.reset:
				// Clears whichever file deviceOnly selects; the label updates through that file's
				// change listener.
				clearRecords(deviceOnly);

				break;

			case R.id.commitToGoogle:
				// The snapshot calls block on await(), so the work runs in doInBackground.
				// onPreExecute and onPostExecute run on the main thread to lock and unlock the
				// four buttons, and the returned string is not used.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						return syncToGoogle();
					}

					@Override
					protected void onPostExecute(String o) {
						// Re-enabled whatever the outcome, since syncToGoogle returns an empty
						// string on every path.
						createButton.setEnabled(true);
						commitButton.setEnabled(true);
						resetButton.setEnabled(true);
						refreshButton.setEnabled(true);
					}

					@Override
					protected void onPreExecute() {

						createButton.setEnabled(false);
						commitButton.setEnabled(false);
						resetButton.setEnabled(false);
						refreshButton.setEnabled(false);
					}

					// Returns at once when no helper exists or the player is not signed in.
					// Otherwise it opens the cw_history snapshot without creating it, so a missing
					// snapshot takes the failure branch and is only logged.
					private String syncToGoogle() {
						GamesHelper gamesHelper = GamesHelper.getInstance();
						if (gamesHelper == null || !gamesHelper.isSignedIn()) {
							return "";
						}

						Log.d("CW_GoogleGamesServices", "Start blocking call to read from Google Server");
						Snapshots.OpenSnapshotResult result = Games.Snapshots.open
								(gamesHelper.googleApiClient, "cw_history", false).await();

						if (result.getStatus().isSuccess()) {
							Log.d("CW_GoogleGamesServices", "[Success] get the snapshot from Google Server");
							Snapshot snapshot = result.getSnapshot();

							Log.d("CW_GoogleGamesServices", "Start to read from local Realm, compress and write to Google");
							try {

								FileInputStream fis;


								// The same deviceOnly choice that drives create and reset decides
								// which local file is uploaded.
								if (deviceOnly) {
									fis = RealmTest.this.getApplicationContext()
											.openFileInput
													(
															RealmTest.this.getApplicationContext().getResources().getString
																	(R.string.realm_local_device_only_name)
													);
								} else {
									fis = RealmTest.this.getApplicationContext()
											.openFileInput
													(
															RealmTest.this.getApplicationContext().getResources().getString
																	(R.string.realm_local_online_name)
													);
								}

								Log.d("CW_GoogleGamesServices", "Size Before Zip: " + (float) fis.available() / (1024.0f * 1024.0f));

								ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

								// The whole file is compressed into an in-memory buffer, which is
								// why OutOfMemoryError is caught below alongside the I/O errors.
								GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);

								StreamCompressor.copy(fis, gzipOutputStream);
								fis.close();

								// Closing the gzip stream writes its trailer into the byte buffer;
								// calling toByteArray before this would yield an incomplete
								// archive.
								gzipOutputStream.close();


								byte[] temp = byteArrayOutputStream.toByteArray();

								byteArrayOutputStream.close();

								Log.d("CW_GoogleGamesServices", "Size After Zip: " + (float) temp.length / (1024.0f * 1024.0f));

								// The compressed bytes replace the snapshot contents, and
								// commitAndClose sends them with the new description.
								snapshot.getSnapshotContents().writeBytes(temp);

								Log.i("CW_GoogleGamesServices", "Snapshot is successfully prepared and start to write to Google Server");

								SnapshotMetadataChange metadata = new SnapshotMetadataChange.Builder()
										.setDescription("Sample Studio").build();

								Games.Snapshots.commitAndClose(GamesHelper.getInstance().googleApiClient, snapshot, metadata);

							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							catch (OutOfMemoryError e) {
								e.printStackTrace();
							}

						} else {
							Log.e("CW_GoogleGamesServices", "[Fail] cannot get the snapshot from Google Server");
						}
						return "";
					}
				}.execute();

				break;
		}
	}

	/**
	 * Handles taps on the two database panels: it records the choice in deviceOnly, highlights the
	 * chosen panel, relabels the buttons and unlocks the size radios with none checked. Create
	 * stays disabled until a size radio fires its listener, while commit and reset become usable
	 * at once. A view with another id leaves deviceOnly unchanged.
	 */
	public void databaseChoiceHandler(final View v) {
		final int id = v.getId();

		if (id == R.id.realm_test_device_only) {
			deviceOnly = true;

			findViewById(R.id.realm_test_device_only).setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_in_use_background));
			findViewById(R.id.realm_test_online).setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_normal_background));
		}
		else if (id == R.id.realm_test_online) {
			deviceOnly = false;

			findViewById(R.id.realm_test_online).setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_in_use_background));
			findViewById(R.id.realm_test_device_only).setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_normal_background));
		}

		if (deviceOnly) {
			createButton.setText("[Device Only] Create Realm Data");
			commitButton.setText("[Device Only] Commit to Google");
			resetButton.setText("[Device Only] Reset");
		}
		else {
			createButton.setText("[Online] Create Realm Data");
			commitButton.setText("[Online] Commit to Google");
			resetButton.setText("[Online] Reset");
		}

		((RadioButton) findViewById(R.id.radioButton)).setChecked(false);
		((RadioButton) findViewById(R.id.radioButton2)).setChecked(false);
		((RadioButton) findViewById(R.id.radioButton3)).setChecked(false);

		((RadioButton) findViewById(R.id.radioButton)).setEnabled(true);
		((RadioButton) findViewById(R.id.radioButton2)).setEnabled(true);
		((RadioButton) findViewById(R.id.radioButton3)).setEnabled(true);
		createButton.setEnabled(false);
		commitButton.setEnabled(true);
		resetButton.setEnabled(true);
	}

	/**
	 * Static so seedChartData can call it. It opens its own instance for the chosen file, deletes
	 * every GameRecord in one transaction only when at least one exists, and always closes the
	 * instance.
	 */
	private static void clearRecords(final boolean deviceOnly) {
		Realm realm = Realm.getInstance(realmConfig(deviceOnly));

		if (realm.where(GameRecord.class).findAll().size() > 0) {
				realm.beginTransaction();
				realm.delete(GameRecord.class);
				realm.commitTransaction();
		}

		realm.close();
	}

	/**
	 * Scenario 4 writes one game stamped now to the default realm in its own transaction, then
	 * gameCount - 1 more spaced eight hours apart in a second transaction, with scores rising
	 * across the run. With gameCount 42 the last record is 328 hours, about 13.7 days, after
	 * baseTime.
	 */
	private void seedRecentRecords() {

		Random random = new Random();

		int[] gameScore = {20, 40, 60, 80, 100, 120, 140, 160, 180, 200};

		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();

		Date tempDate = new Date(System.currentTimeMillis());

		int timeStamp = (int) ((tempDate.getTime() - epochTime) / (1000 * 60));

		GameRecord firstGame = new GameRecord(timeStamp);
		firstGame.setScore(gameScore[0] + random.nextInt(20));
		firstGame.setMoveCount((byte) (5 + random.nextInt(10)));
		firstGame.setDictionaryName("debug_dictionary");
		int difficultyInt = random.nextInt(100);
		// Only two levels occur here: below 40 very_expert, otherwise expert, roughly a 40 to 60
		// split.
		if (difficultyInt < 40) {
			difficulty = SkillLevel.very_expert.name();
		}
		else {
			difficulty = SkillLevel.expert.name();
		}
		firstGame.setDifficulty(difficulty);
		firstGame.setPlayedFirst(true);
		if (random.nextInt(10) > 2) {
			bonus = true;
		} else {
			bonus = false;
		}
		firstGame.setPlayerWin(bonus);
		firstGame.setBingoCount((byte) 2);
		firstGame.setBestWord("debug_word");
		firstGame.setBestWordScore(10);
		firstGame.setBaseEpochTime(epochTime);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		firstGame.setYear(Integer.valueOf(simpleDateFormat.format(new Date()).split("-")[0]));
		firstGame.setMonth(Integer.valueOf(simpleDateFormat.format(new Date()).split("-")[1]));
		firstGame.setDay(Integer.valueOf(simpleDateFormat.format(new Date()).split("-")[2]));
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTime(new Date());
		firstGame.setWeekOfYear(c.get(Calendar.WEEK_OF_YEAR));
		realm.copyToRealm(firstGame);
		realm.commitTransaction();

		long baseTime = System.currentTimeMillis();
		realm.beginTransaction();
		for (int z = 1; z < this.gameCount; z++) {
			long recordTime = new Date(28800 * 1000L * z + baseTime).getTime();
			timeStamp = (int) ((recordTime - epochTime) / (1000 * 60));

			GameRecord lastGame = new GameRecord(timeStamp);

			// The score base climbs with position through index z * 10 / gameCount: with 42 games,
			// z = 1 gives 0 (base 20) and z = 41 gives 410 / 42 = 9 (base 200).
			lastGame.setScore(gameScore[z * 10 / this.gameCount] + random.nextInt(20));
			lastGame.setMoveCount((byte) (5 + random.nextInt(10)));
			lastGame.setDictionaryName("debug_dictionary_file_name");

			difficultyInt = random.nextInt(100);
			if (difficultyInt < 40) {
				difficulty = SkillLevel.very_expert.name();
			}
			else {
				difficulty = SkillLevel.expert.name();
			}

			lastGame.setDifficulty(difficulty);
			lastGame.setPlayedFirst(true);

			if (random.nextInt(10) > 2) {
				bonus = true;
			} else {
				bonus = false;
			}

			lastGame.setPlayerWin(bonus);
			lastGame.setBingoCount((byte) 2);
			lastGame.setBestWord("debug_word");
			lastGame.setBestWordScore(20);
			lastGame.setBaseEpochTime(epochTime);

			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

			lastGame.setYear(Integer.valueOf(simpleDateFormat.format(new Date(recordTime)).split("-")[0]));
			lastGame.setMonth(Integer.valueOf(simpleDateFormat.format(new Date(recordTime)).split("-")[1]));
			lastGame.setDay(Integer.valueOf(simpleDateFormat.format(new Date(recordTime)).split("-")[2]));

			c = Calendar.getInstance();
			c.clear();
			c.setTime(new Date(recordTime));
			lastGame.setWeekOfYear(c.get(Calendar.WEEK_OF_YEAR));

			realm.copyToRealm(lastGame);
		}
		realm.commitTransaction();
		realm.close();
	}

	/**
	 * Scenario 5 writes deterministic records with no randomness to the default realm. It first
	 * clears the device-only file through clearRecords, then writes z = 1 to 39 in one transaction
	 * with computed scores, 100 moves, and difficulty and win set by z.
	 */
	private static void seedChartData (Activity activity) {
		clearRecords(true);

		Long epochTime = Long.valueOf(activity.getString(R.string.complete_data_offset_base_epoch_time));
		Realm realm = Realm.getDefaultInstance();

		long baseTime = System.currentTimeMillis();
		realm.beginTransaction();
		for (int z = 1; z < 40; z++) {
			// 39 games spread evenly over twelve weeks
			long recordTime = new Date(z * 7 * 24 * 3600 * 1000L * 12 / 40 + baseTime).getTime();

			// The time step is 604,800,000 × 12 / 40 = 181,440,000 ms, which is 2.1 days, so z =
			// 39 falls about 81.9 days after baseTime.
			int timeStamp = (int) ((recordTime - epochTime) / (1000 * 60));

			GameRecord lastGame = new GameRecord(timeStamp);

			// z / 2 is integer division before the square root, so scores rise in steps: z = 9
			// gives sqrt(4) = 2 and a score of 1900, and z = 39 gives sqrt(19) and 2371 after the
			// int cast.
			lastGame.setScore((int) (1500 + 200 * Math.sqrt(z / 2)));
			lastGame.setMoveCount((byte) (100));
			lastGame.setDictionaryName("debug_dictionary_file_name");
			lastGame.setPlayedFirst(true);

			String difficulty;
			boolean bonus;

			// Bands by z: 1 to 7 normal win, 8 to 21 expert win, 22 to 29 expert loss, 30 to 33
			// very_expert win, 34 to 39 very_expert loss.
			if (z < 8) {
				difficulty = SkillLevel.normal.name();
				bonus = true;
			}
			else if (z < 22) {
				difficulty = SkillLevel.expert.name();
				bonus = true;
			}
			else if (z < 30) {
				difficulty = SkillLevel.expert.name();
				bonus = false;
			}
			else if (z < 34) {
				difficulty = SkillLevel.very_expert.name();
				bonus = true;
			}
			else {
				difficulty = SkillLevel.very_expert.name();
				bonus = false;
			}

			lastGame.setDifficulty(difficulty);
			lastGame.setPlayerWin(bonus);

			lastGame.setBingoCount((byte) 2);
			lastGame.setBestWord("debug_word");
			lastGame.setBestWordScore(20);
			lastGame.setBaseEpochTime(epochTime);

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

			lastGame.setYear(Integer.valueOf(simpleDateFormat.format(new Date(recordTime)).split("-")[0]));
			lastGame.setMonth(Integer.valueOf(simpleDateFormat.format(new Date(recordTime)).split("-")[1]));
			lastGame.setDay(Integer.valueOf(simpleDateFormat.format(new Date(recordTime)).split("-")[2]));

			Calendar c = Calendar.getInstance();
			c.clear();
			c.setTime(new Date(recordTime));
			lastGame.setWeekOfYear(c.get(Calendar.WEEK_OF_YEAR));

			realm.copyToRealm(lastGame);
		}
		realm.commitTransaction();
		realm.close();
	}

	/**
	 * Scenario 6 follows seedRecentRecords: one game now, then gameCount - 1 more eight hours
	 * apart. The later records are split into six blocks, each pushed a further 60 days, which
	 * spreads 2340 games over roughly three years.
	 */
	private void seedSpreadRecords() {
		Random random = new Random();

		int[] gameScore = {20, 40, 60, 80, 100, 120, 140, 160, 180, 200};

		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();

		Date tempDate = new Date(System.currentTimeMillis());

		int timeStamp = (int) ((tempDate.getTime() - epochTime) / (1000 * 60));

		GameRecord firstGame = new GameRecord(timeStamp);
		firstGame.setScore(gameScore[0] + random.nextInt(20));
		firstGame.setMoveCount((byte) (5 + random.nextInt(10)));
		firstGame.setDictionaryName("debug_dictionary");
		int difficultyInt = random.nextInt(100);
		if (difficultyInt < 5) {
			difficulty = SkillLevel.idiot_beginner.name();
		}
		else if (difficultyInt < 20) {
			difficulty = SkillLevel.beginner.name();
		} else if (difficultyInt < 45) {
			difficulty = SkillLevel.normal.name();
		} else if (difficultyInt < 80) {
			difficulty = SkillLevel.expert.name();
		} else if (difficultyInt < 95) {
			difficulty = SkillLevel.very_expert.name();
		} else if (difficultyInt < 100) {
			difficulty = SkillLevel.god.name();
		}
		firstGame.setDifficulty(difficulty);
		firstGame.setPlayedFirst(true);
		if (random.nextInt(10) > 2) {
			bonus = true;
		} else {
			bonus = false;
		}
		firstGame.setPlayerWin(bonus);
		firstGame.setBingoCount((byte) 2);
		firstGame.setBestWord("debug_word");
		firstGame.setBestWordScore(10);
		firstGame.setBaseEpochTime(epochTime);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		firstGame.setYear(Integer.valueOf(simpleDateFormat.format(new Date()).split("-")[0]));
		firstGame.setMonth(Integer.valueOf(simpleDateFormat.format(new Date()).split("-")[1]));
		firstGame.setDay(Integer.valueOf(simpleDateFormat.format(new Date()).split("-")[2]));
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTime(new Date());
		firstGame.setWeekOfYear(c.get(Calendar.WEEK_OF_YEAR));
		realm.copyToRealm(firstGame);
		realm.commitTransaction();

		long baseTime = System.currentTimeMillis();
		realm.beginTransaction();
		for (int z = 1; z < this.gameCount; z++) {
			// Block index z * 6 / gameCount runs 0 to 5 and is added to z × 8 hours: with 2340
			// games, z = 390 gives 1 (60 extra days), z = 1170 gives 3 (180 days) and z = 2339
			// gives 5 (300 days).
			long recordTime = new Date(28800 * 1000L * z + baseTime + 24 * 3600 * 1000L * 60 * (z * 6 / this.gameCount)).getTime();
			timeStamp = (int) ((recordTime - epochTime) / (1000 * 60));

			GameRecord lastGame = new GameRecord(timeStamp);

			// Same rising score scheme as the recent scenario: z = 2339 gives 23390 / 2340 = 9,
			// base 200.
			lastGame.setScore(gameScore[z * 10 / this.gameCount] + random.nextInt(20));
			lastGame.setMoveCount((byte) (5 + random.nextInt(10)));
			lastGame.setDictionaryName("debug_dictionary_file_name");

			difficultyInt = random.nextInt(100);
			if (difficultyInt < 5) {
				difficulty = SkillLevel.idiot_beginner.name();
			}
			else if (difficultyInt < 20) {
				difficulty = SkillLevel.beginner.name();
			} else if (difficultyInt < 45) {
				difficulty = SkillLevel.normal.name();
			} else if (difficultyInt < 80) {
				difficulty = SkillLevel.expert.name();
			} else if (difficultyInt < 95) {
				difficulty = SkillLevel.very_expert.name();
			} else if (difficultyInt < 100) {
				difficulty = SkillLevel.god.name();
			}

			lastGame.setDifficulty(difficulty);
			lastGame.setPlayedFirst(true);

			if (random.nextInt(10) > 2) {
				bonus = true;
			} else {
				bonus = false;
			}

			lastGame.setPlayerWin(bonus);
			lastGame.setBingoCount((byte) 2);
			lastGame.setBestWord("debug_word");
			lastGame.setBestWordScore(20);
			lastGame.setBaseEpochTime(epochTime);

			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

			lastGame.setYear(Integer.valueOf(simpleDateFormat.format(new Date(recordTime)).split("-")[0]));
			lastGame.setMonth(Integer.valueOf(simpleDateFormat.format(new Date(recordTime)).split("-")[1]));
			lastGame.setDay(Integer.valueOf(simpleDateFormat.format(new Date(recordTime)).split("-")[2]));

			c = Calendar.getInstance();
			c.clear();
			c.setTime(new Date(recordTime));
			lastGame.setWeekOfYear(c.get(Calendar.WEEK_OF_YEAR));

			realm.copyToRealm(lastGame);
		}
		realm.commitTransaction();
		realm.close();
	}

	/**
	 * The toolbar's up arrow, android.R.id.home, finishes the activity; true is returned for every
	 * item, so none is passed on to default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}


}

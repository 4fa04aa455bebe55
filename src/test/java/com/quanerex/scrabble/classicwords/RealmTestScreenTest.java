package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.util.GameRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

@RunWith(RobolectricTestRunner.class)
public class RealmTestScreenTest {

	private static RealmConfiguration deviceOnly() {
		return new RealmConfiguration.Builder().name("GameRecordsDeviceOnly.realm").build();
	}

	@Test
	public void createAddsRecordsThatTheScreenCounts() {
		RealmTest activity = Robolectric.buildActivity(RealmTest.class).setup().get();

		activity.findViewById(R.id.realm_test_online).performClick();
		activity.findViewById(R.id.radioButton).performClick();
		activity.findViewById(R.id.createRealm).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(((TextView) activity.findViewById(R.id.realm_test_online)).getText().toString().contains("Records: 100"));
		assertTrue(((TextView) activity.findViewById(R.id.realm_test_device_only)).getText().toString().contains("Records: 0"));
	}

	@Test
	public void resetEmptiesTheChosenDatabase() {
		Realm realm = Realm.getInstance(deviceOnly());
		realm.beginTransaction();
		realm.copyToRealm(new GameRecord(1));
		realm.copyToRealm(new GameRecord(2));
		realm.commitTransaction();
		realm.close();

		RealmTest activity = Robolectric.buildActivity(RealmTest.class).setup().get();
		TextView deviceText = activity.findViewById(R.id.realm_test_device_only);
		assertTrue(deviceText.getText().toString().contains("Records: 2"));

		deviceText.performClick();
		activity.findViewById(R.id.reset).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(deviceText.getText().toString().contains("Records: 0"));
	}

	@Test
	public void threeGamesPerDayFillsTheDefaultDatabaseForTheChart() {
		RealmTest activity = Robolectric.buildActivity(RealmTest.class).setup().get();

		activity.findViewById(R.id.radio_three_games_per_day).performClick();

		// What HistoryChartActivity reads: the default database, by date offset, level and result.
		Realm realm = Realm.getDefaultInstance();
		RealmResults<GameRecord> records = realm.where(GameRecord.class).findAll();
		assertEquals(42, records.size());
		GameRecord first = records.sort("completeDateOffset", Sort.ASCENDING).first();
		GameRecord last = records.sort("completeDateOffset", Sort.DESCENDING).first();
		// Eight hours apart: 41 steps after the first game.
		assertEquals(41 * 8 * 60, last.getCompleteDateOffset() - first.getCompleteDateOffset(), 1);
		assertTrue(records.sum("playerScore").intValue() >= 20 * 42);
		int expert = realm.where(GameRecord.class).equalTo("droidLevel", "expert").findAll().size();
		int veryExpert = realm.where(GameRecord.class).equalTo("droidLevel", "very_expert").findAll().size();
		assertEquals(42, expert + veryExpert);
		realm.close();
	}
}

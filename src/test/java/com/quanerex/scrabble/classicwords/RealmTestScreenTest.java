/*
 * Exercises the Realm test screen under Robolectric, which creates, counts and empties game
 * records in two Realm files. It also checks that records the screen generates feed the history
 * chart. Tests tap the screen's views to pick a database and an action, idle the main looper, then
 * read the record counts from the screen's text or query Realm directly. The last test opens
 * HistoryChartActivity on the generated records and polls its loading flag.
 */
package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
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
		// Opens the device-only file by name; the two records written to it later show up in the
		// screen's device-only count.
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
		// Creation fills only the chosen database: 100 records online, none on the device.
		assertTrue(((TextView) activity.findViewById(R.id.realm_test_device_only)).getText().toString().contains("Records: 0"));
	}

	@Test
	public void resetEmptiesTheChosenDatabase() {
		Realm realm = Realm.getInstance(deviceOnly());
		realm.beginTransaction();
		// Two records with keys 1 and 2, so a reset shows as the count dropping from 2 to 0.
		realm.copyToRealm(new GameRecord(1));
		realm.copyToRealm(new GameRecord(2));
		realm.commitTransaction();
		realm.close();

		RealmTest activity = Robolectric.buildActivity(RealmTest.class).setup().get();
		TextView deviceText = activity.findViewById(R.id.realm_test_device_only);
		assertTrue(deviceText.getText().toString().contains("Records: 2"));

		// Tapping the device-only line makes it the database that reset empties.
		deviceText.performClick();
		activity.findViewById(R.id.reset).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(deviceText.getText().toString().contains("Records: 0"));
	}

	@Test
	public void threeGamesPerDayFillsTheDefaultDatabaseForTheChart() throws InterruptedException {
		RealmTest activity = Robolectric.buildActivity(RealmTest.class).setup().get();

		// No idle or create press follows, so the records must already be written when the click
		// returns.
		activity.findViewById(R.id.radio_three_games_per_day).performClick();

		// What HistoryChartActivity reads: the default database, by date offset, level and result.
		Realm realm = Realm.getDefaultInstance();
		RealmResults<GameRecord> records = realm.where(GameRecord.class).findAll();
		assertEquals(42, records.size());
		GameRecord first = records.sort("completeDateOffset", Sort.ASCENDING).first();
		GameRecord last = records.sort("completeDateOffset", Sort.DESCENDING).first();
		// Eight hours apart: 41 steps after the first game.
		assertEquals(41 * 8 * 60, last.getCompleteDateOffset() - first.getCompleteDateOffset(), 1);
		int expert = realm.where(GameRecord.class).equalTo("droidLevel", "expert").findAll().size();
		int veryExpert = realm.where(GameRecord.class).equalTo("droidLevel", "very_expert").findAll().size();
		// Every generated game is at one of the two levels.
		assertEquals(42, expert + veryExpert);
		int total = records.sum("playerScore").intValue();
		realm.close();

		// The history screen charts them: its total-score bars add up to the games' scores.
		HistoryChartActivity chart = Robolectric.buildActivity(HistoryChartActivity.class).setup().windowFocusChanged(true).get();
		waitForChart(chart);
		assertEquals("Total score", ((TextView) chart.findViewById(R.id.title_games_history_chart)).getText().toString());
		chart.findViewById(R.id.zoom_in).performClick(); // per day
		waitForChart(chart);
		float bars = 0;
		for (BarEntry entry : ((BarChart) chart.findViewById(R.id.barChart)).getData().getDataSets().get(0).getEntries()) {
			bars += entry.getValue();
		}
		// The per-day bars are summed as floats, so they must match the integer score total within
		// 0.5.
		assertEquals(total, bars, 0.5f);
	}

	/**
	 * Polls the same way as HistoryChartActivityTest, for about ten seconds at most, idling the
	 * main looper each pass, but without asserting that loading ended.
	 */
	private static void waitForChart(HistoryChartActivity chart) throws InterruptedException {
		for (int i = 0; i < 1000 && chart.loading; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}

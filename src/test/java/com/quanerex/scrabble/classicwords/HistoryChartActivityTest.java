/*
 * Drives the history chart screen under Robolectric. Game records are written straight into the
 * default Realm database, then the chart views' data sets, labels, scale and button states are
 * read back. Each test first stores games with play, then opens the screen with open, which
 * focuses the window and polls until the background load ends. click does the same after each
 * button press. The activity's loading field is the signal shared between the screen and these
 * helpers, and each wait idles the main looper so the load's result reaches the views before any
 * assertion.
 */
package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.util.Dialogs;
import com.quanerex.scrabble.util.GameRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class HistoryChartActivityTest {

	/** Midnight GMT, 1 March 2024 (a Friday): the records count their minutes from it. */
	private static final long ORIGIN = 1709251200000L;

	/** Stores a game played at noon GMT, the given number of days after ORIGIN, as GameOverActivity does. */
	private static void play(int day, int score, int moves, String level, boolean won) {
		// Noon keeps each game inside its GMT day. The multiplication by a long literal widens
		// day, so large day counts cannot overflow int. For day 2 the time is ORIGIN plus
		// 216,000,000 ms.
		long time = ORIGIN + day * 86400000L + 12 * 3600000L;
		// A GMT calendar matches the noon offset, so the stored year, month, day and week agree
		// with the day argument whatever the machine's time zone.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.ENGLISH);
		calendar.setTimeInMillis(time);
		// The record's key is the minute offset from ORIGIN: day 2 gives 2 × 1440 + 720 = 3600.
		GameRecord record = new GameRecord((int) ((time - ORIGIN) / 60000));
		record.setBaseEpochTime(ORIGIN);
		record.setScore(score);
		record.setMoveCount((byte) moves);
		record.setDifficulty(level);
		record.setPlayerWin(won);
		record.setYear(calendar.get(Calendar.YEAR));
		// Calendar months count from 0, so March, stored as 3, needs the +1.
		record.setMonth(calendar.get(Calendar.MONTH) + 1);
		record.setDay(calendar.get(Calendar.DAY_OF_MONTH));
		record.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
		// Each call opens its own Realm instance, writes in one transaction and closes the
		// instance, so the record is committed before the screen queries it.
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		realm.copyToRealm(record);
		realm.commitTransaction();
		realm.close();
	}

	/** Opens the screen, gives it the focus (which draws the chart) and waits for the chart. */
	private static HistoryChartActivity open() throws InterruptedException {
		HistoryChartActivity activity = Robolectric.buildActivity(HistoryChartActivity.class).setup().windowFocusChanged(true).get();
		waitForChart(activity);
		return activity;
	}

	/** The chart loads in an AsyncTask: waits for its end and its onPostExecute. */
	private static void waitForChart(HistoryChartActivity activity) throws InterruptedException {
		// Polls at most 1000 times with a 10 ms sleep each, about ten seconds. Each pass idles the
		// main looper so a posted onPostExecute can run and clear loading.
		for (int i = 0; i < 1000 && activity.loading; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A last idle drains work posted after loading cleared. The assertion turns a timeout into
		// a clear failure instead of checks on stale views.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("chart still loading", activity.loading);
	}

	private static void click(HistoryChartActivity activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		waitForChart(activity);
	}

	private static String text(HistoryChartActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads only the first data set; the victories test reads stacked values separately through
	 * getValues.
	 */
	private static List<Float> barValues(BarChart chart) {
		List<Float> values = new ArrayList<>();
		for (BarEntry entry : chart.getData().getDataSets().get(0).getEntries()) {
			values.add(entry.getValue());
		}
		return values;
	}

	@Test
	public void fewerThanTwoGamesShowTheNotEnoughDataState() throws InterruptedException {
		// Runs twice: first with no games, then with the single game stored at the end of the
		// first pass. Both passes expect the empty state.
		for (int games = 0; games < 2; games++) {
			HistoryChartActivity activity = open();

			assertEquals("Not enough data", text(activity, R.id.title_games_history_chart));
			BarChart chart = activity.findViewById(R.id.barChart);
			assertNull(chart.getData());
			assertEquals(activity.getString(R.string.history_chart_hint_no_enough_data), chart.getNoDataText());
			// With no data, paging to the next chart and zooming in both stay disabled.
			assertFalse(activity.findViewById(R.id.next_chart).isEnabled());
			assertFalse(activity.findViewById(R.id.zoom_in).isEnabled());

			play(0, 120, 10, "normal", true);
		}
	}

	@Test
	public void totalScoreBarsHoldTheDaySumsAndZoomingOutMovesToWeeks() throws InterruptedException {
		play(0, 100, 10, "normal", true);
		play(0, 50, 10, "normal", false);
		play(2, 200, 10, "normal", true);
		play(11, 300, 10, "normal", true);
		HistoryChartActivity activity = open();
		BarChart chart = activity.findViewById(R.id.barChart);

		// 12 days (more than 10 bars) open on weeks: 1-2, 3-9 and 10-12 March
		assertEquals("Total score", text(activity, R.id.title_games_history_chart));
		assertEquals("Per week", text(activity, R.id.chart_unit_description));
		// Week sums: 100 + 50 on 1 March, 200 on 3 March and 300 on 12 March.
		assertEquals(Arrays.asList(150f, 200f, 300f), barValues(chart));

		click(activity, R.id.zoom_in);
		assertEquals("Per day", text(activity, R.id.chart_unit_description));
		// Zoomed in, there is one bar per day from the first game to the last, with 0 for days
		// without games: 12 bars for days 0 to 11.
		assertEquals(Arrays.asList(150f, 0f, 200f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 300f), barValues(chart));
		assertEquals("1/Mar/24", chart.getData().getXLabels().get(0));
		// The expected horizontal scale is the bar count divided by 9.95, here about 1.21.
		assertEquals(12 / 9.95f, chart.getViewPortHandler().getScaleX(), 0.01f);

		click(activity, R.id.zoom_out);
		assertEquals("Per week", text(activity, R.id.chart_unit_description));
		assertEquals(Arrays.asList(150f, 200f, 300f), barValues(chart));
		// Back on weeks the scale returns to 1, and zooming out further is disabled.
		assertEquals(1f, chart.getViewPortHandler().getScaleX(), 0.001f);
		assertFalse(activity.findViewById(R.id.zoom_out).isEnabled());
	}

	@Test
	public void victoriesChartCountsWinsAndLossesPerLevel() throws InterruptedException {
		play(0, 100, 10, "beginner", true);
		play(0, 90, 10, "beginner", false);
		play(1, 110, 10, "beginner", true);
		play(11, 80, 10, "expert", false);
		HistoryChartActivity activity = open();

		// from the line chart: the victories chart comes as bars, with no zoom
		click(activity, R.id.type_switcher);
		click(activity, R.id.previous_chart);

		assertEquals("Victories and losses", text(activity, R.id.title_games_history_chart));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.barChartContainer).getVisibility());
		assertFalse(activity.findViewById(R.id.zoom_in).isEnabled());
		BarChart chart = activity.findViewById(R.id.barChart);
		// Only levels that have games get a bar, in the order shown.
		assertEquals(Arrays.asList("Beginner", "Expert"), chart.getData().getXLabels());
		List<BarEntry> bars = chart.getData().getDataSets().get(0).getEntries();
		// Each bar stacks losses below zero and wins above. Beginner has one loss and two wins;
		// expert has one loss and no wins.
		assertTrue(Arrays.equals(new float[]{-1f, 2f}, bars.get(0).getValues()));
		assertTrue(Arrays.equals(new float[]{-1f, 0f}, bars.get(1).getValues()));
		// The line/bar switcher is disabled while the victories chart shows.
		assertFalse(activity.findViewById(R.id.type_switcher).isEnabled());
	}

	@Test
	public void lineChartShowsTheMovingAverageOfTheDailyAverages() throws InterruptedException {
		play(0, 100, 10, "normal", true);
		play(0, 200, 10, "normal", true);
		play(2, 300, 10, "normal", true);
		play(3, 60, 10, "normal", true);
		HistoryChartActivity activity = open();

		click(activity, R.id.type_switcher);

		assertEquals(View.VISIBLE, activity.findViewById(R.id.lineChartContainer).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.barChartContainer).getVisibility());
		LineChart chart = activity.findViewById(R.id.lineChart);
		List<Entry> points = chart.getData().getDataSets().get(0).getEntries();
		// daily averages 150, 300, 60: running means 150, 225, 170, at days 0, 2 and 3
		assertEquals(3, points.size());
		assertEquals(150f, points.get(0).getValue(), 0.01f);
		assertEquals(225f, points.get(1).getValue(), 0.01f);
		assertEquals(170f, points.get(2).getValue(), 0.01f);
		// Points sit at their day's index, so the day-2 mean is at x 2. Day 1 has no games and no
		// point but keeps its label, giving four labels for days 0 to 3.
		assertEquals(2, points.get(1).getXIndex());
		assertEquals(4, chart.getData().getXLabels().size());
	}

	@Test
	public void aLoadCancelledByLeavingTheScreenIsDoneOnReturn() throws InterruptedException {
		play(0, 100, 10, "normal", true);
		play(1, 50, 10, "normal", true);
		ActivityController<HistoryChartActivity> controller = Robolectric.buildActivity(HistoryChartActivity.class).setup();
		HistoryChartActivity activity = controller.get();
		// Calling onWindowFocusChanged directly, without polling, leaves the load running, so the
		// progress dialog is still up when the screen is left.
		activity.onWindowFocusChanged(true);
		assertTrue(progressShowing());
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		// After stop and an idle, no progress dialog may still be showing.
		assertFalse(progressShowing());

		controller.restart().resume();
		// Only restart and resume are driven here, yet the chart must finish loading, with the
		// paging button enabled and no progress dialog left.
		waitForChart(activity);
		assertEquals("Total score", text(activity, R.id.title_games_history_chart));
		assertTrue(activity.findViewById(R.id.next_chart).isEnabled());
		assertFalse(progressShowing());
	}

	private static boolean progressShowing() {
		// getShownDialogs lists every dialog shown during the test, including dismissed ones, so
		// isShowing tells whether one is still up.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
		}
		return false;
	}

	@Test
	public void inconsistentStatisticsAreWarnedOfOnce() throws InterruptedException {
		// the statistics count no games while the history holds two
		play(0, 100, 10, "normal", true);
		play(1, 100, 10, "normal", true);

		open();
		// The second opening is a new activity instance, so the one-time warning must be
		// remembered outside the activity.
		assertEquals(1, appDialogsShown());
		open();
		assertEquals(1, appDialogsShown());
	}

	/**
	 * Counts each app dialog shown since the test began, dismissed or not.
	 */
	private static int appDialogsShown() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof Dialogs.AppDialog) count++;
		}
		return count;
	}
}

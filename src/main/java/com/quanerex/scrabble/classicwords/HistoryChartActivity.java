package com.quanerex.scrabble.classicwords;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.classicwordsplus.SkillLevel;
import com.quanerex.scrabble.util.ActivityTracker;
import com.quanerex.scrabble.util.Dialogs;
import com.quanerex.scrabble.util.GameRecords;
import com.quanerex.scrabble.util.GameRecord;
import com.quanerex.scrabble.util.games.GamesHelper;
import com.quanerex.scrabble.util.MyBaseActivity;
import com.quanerex.scrabble.util.toast.AppToast;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * This activity shows the player's game history as a bar or line chart of total score or score per
 * move, and as a stacked bar chart of victories and losses per droid level. Score bar charts
 * change time unit (year, quarter, month, week, day) as the player zooms, and ZoomLevel LEVEL_1 to
 * LEVEL_5 map to chartData indexes 0 to 4. The static instance points at the last created activity
 * and is used as the context for dialogs and chart listeners.
 */
public class HistoryChartActivity  extends MyBaseActivity implements OnChartGestureListener {

    /**
     * Tag for logging purposes
     */
    private static final String TAG = "CW_HistoryChartActivity";

    /**************************************
     * DATA FIELDS
     **************************************/

    /*
     * General data
     */

    /**
     * Flag indicating whether the chart must be (re)loaded the next time the window gains focus
     */
    public boolean needsReload = true;

    /**
     * Field holding a reference to the activity to avoid having to pass it as argument to some widgets
     */
    private static HistoryChartActivity instance;

    /*
     * User interface elements
     */

    /**
     * Field bound to the coordinator layout for the display of SnackBar messages.
     */
    private CoordinatorLayout coordinatorLayout;

    /**
     * Snackbar displayed when there is not enough data to draw a chart
     */
    private Snackbar snackbar;

    /**
     * Loading dialog shown while the games helper connects
     */
    private Dialog loadingDialog;

    /**
     * Field bound to the app resources
     */
    private Resources resources;

    /**
     * Field bound to the bar chart widget
     */
    private BarChart barChart;

    /**
     * Field bound to the line chart widget
     */
    private LineChart lineChart;

    /**
     * Field bound to the textview displaying the chart title
     */
    private TextView titleView;

    /**
     * Field bound to the textview displaying the chart subtitle
     */
    private TextView subtitleView;

    /**
     * Field bound to bar chart container
     */
    private LinearLayout barChartContainer;

    /**
     * Field bound to line chart container
     */
    private LinearLayout lineChartContainer;

    /**
     * Field bound to the imagebutton used to change the type of chart displayed
     */
    private ImageButton chartTypeSwitcher;

    /**
     * Field bound to the imagebutton used to access the help dialog
     */
    private ImageButton helpButton;

    /**
     * Field bound to the button used to zoom in the chart
     */
    private ImageButton zoomInButton;

    /**
     * Field bound to the button used to zoom out the chart
     */
    private ImageButton zoomOutButton;

    RelativeLayout titleContainer;

    ImageButton previousChartButton;

    ImageButton nextChartButton;

    /*
     * Chart values
     */

    /**
     * Bar chart values for each time unit (indexes: yearly 0, quarterly 1, monthly 2, weekly 3 and daily 4)
     */
    private List<LinkedHashMap<String, Float>> chartData;

    /**
     * Field representing the level at which the bar chart is zoomed
     */
    private int barZoomLevel = ZoomLevel.LEVEL_5;

    /**
     * Field representing the length of the line chart in days
     */
    private int lineChartDays;


    /*
     * Miscellaneous fields
     */

    /**
     * Currently displayed chart type
     */
    public int chartType = ChartType.TOTAL_SCORE;

    /**
     * Flag indicating if the bar chart is currently showing (line chart is displayed otherwise)
     */
    private boolean barChartShown = true;

    /**
     * Field used to detect the need for updating the zoom level of the chart shown
     */
    private float lastScale = 1.0f;

    /**
     * Chart scale when the last scale gesture started
     */
    private float initialScale = 1.0f;

    /**
     * Flag indicating if a chart is being loaded
     */
    public boolean loading = false;

    /**
     * Task used to load and display the data asynchronously
     */
    private AsyncTask<Void, Void, Void> dataTask;

    /**
     * Flag indicating if the data used for the display of the charts is inconsistent with the one available in the sharedpreferences registry
     */
    private boolean dataInconsistent = false;

    /*********************************
     * ACTIVITY LIFECYCLE METHODS
     *********************************/

    /**
     * Inflates all GUI elements and either opens the local realm file or starts the games helper sign in
     * @param savedBundle           Bundle saved in the last onSavedInstanceState() call
     */
    @Override
    protected void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);

        //set content view
        setContentView(R.layout.activity_games_history_chart);

        //inflate coordinatorlayout
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.motherlayout);

        //set app resources references
        resources = getResources();

        //save reference to app context
        instance = this;

        //add activity to the list of app's activities
        ActivityTracker.track(this);

        //inflate app toolbar, set title and enable home return arrow
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        // Without a signed-in helper the title marks the data as device-only. Otherwise it carries
        // the player's display name.
        if ((GamesHelper.getInstance() == null) || (!GamesHelper.getInstance().isSignedIn())) {
            bar.setTitle(getString(R.string.history_chart_activity_title_device_only));
        } else {
            bar.setTitle(getString(R.string.btn_my_history) + ": " + GamesHelper.getInstance().getDisplayName());
        }

        //inflate charts objects
        barChart = (BarChart) findViewById(R.id.barChart);
        lineChart = (LineChart) findViewById(R.id.lineChart);

        //inflate others
        titleView = (TextView) findViewById(R.id.title_games_history_chart);
        subtitleView = (TextView) findViewById(R.id.chart_unit_description);
        barChartContainer = (LinearLayout) findViewById(R.id.barChartContainer);
        lineChartContainer = (LinearLayout) findViewById(R.id.lineChartContainer);
        chartTypeSwitcher = (ImageButton) findViewById(R.id.type_switcher);
        helpButton = (ImageButton) findViewById(R.id.games_history_chart_button_help);
        zoomInButton = (ImageButton) findViewById(R.id.zoom_in);
        zoomOutButton = (ImageButton) findViewById(R.id.zoom_out);

        //set local references
        titleContainer = (RelativeLayout) findViewById(R.id.title_container);
        previousChartButton = (ImageButton) findViewById(R.id.previous_chart);
        nextChartButton = (ImageButton) findViewById(R.id.next_chart);

        //set previous chart button size
        previousChartButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // The title row has height 0 until it has been laid out. The listener stays
                // registered until a layout gives it a height, then removes itself so the size is
                // set only once.
                if (titleContainer.getHeight() != 0) {
                    //removeOnGlobalLayoutListener is not available before API 16
                    if (Build.VERSION.SDK_INT < 16) {
                        previousChartButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        previousChartButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    ViewGroup.LayoutParams params = previousChartButton.getLayoutParams();
                    params.height = titleContainer.getHeight();
                    // The button is 80% as wide as the title row is tall, e.g. 60 px high gives 48
                    // px wide.
                    params.width = (int) (1f * titleContainer.getHeight() * 0.8f);
                    previousChartButton.setLayoutParams(params);
                }
            }
        });

        //set next chart button size
        nextChartButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // This uses the same one-time sizing as the previous chart button, also taken from
                // titleContainer.
                if (titleContainer.getHeight() != 0) {
                    //removeOnGlobalLayoutListener is not available before API 16
                    if (Build.VERSION.SDK_INT < 16) {
                        nextChartButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        nextChartButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    ViewGroup.LayoutParams params = nextChartButton.getLayoutParams();
                    params.height = titleContainer.getHeight();
                    params.width = (int) (1f * titleContainer.getHeight() * 0.8f);
                    nextChartButton.setLayoutParams(params);
                }
            }
        });

        //add on touch effects to buttons
        GameRecords.ButtonTouchListener listener = new GameRecords.ButtonTouchListener(this);
        zoomInButton.setOnTouchListener(listener);
        zoomOutButton.setOnTouchListener(listener);
        previousChartButton.setOnTouchListener(listener);
        nextChartButton.setOnTouchListener(listener);
        helpButton.setOnTouchListener(listener);

        //open local or online table based of helper state
        if ((GamesHelper.getInstance() != null) && (GamesHelper.getInstance().pendingSignIn)) {
            //keep the reload flag off while the helper connects
            needsReload = false;

            //start the helper connecting process
            GamesHelper.getInstance().connect(this);

            //show loading dialog
            loadingDialog = ProgressDialog.show(HistoryChartActivity.instance, this.getString(R.string.history_chart_progressdialog_title), this.getString(R.string.history_chart_progressdialog_content));
        } else {
            // No sign-in is pending, so the next focus gain draws from the local file.
            needsReload = true;

            //open local realm file
            Realm.compactRealm(new RealmConfiguration.Builder().name(getResources().getString(R.string.realm_local_device_only_name)).build());
        }
    }

    /**
     * Mark the activity as loading and disable various gui elements
     */
    public final void startLoading() {
        //tell the app a loading is needed or has already started
        loading = true;

        //disable gui elements
        disableButton(nextChartButton);
        // loading and the disabled controls are only restored in onPostExecute of a task that was
        // not cancelled; a cancelled one is loaded again in onStart.
        disableButton(previousChartButton);
        disableButton(helpButton);
        disableZoomButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
        // a load cancelled in onStop (loading still set) starts again
        if (loading) loadChart(chartType);
    }

    /**
     * Draws the default chart if a reload is needed and warns the player if the data is inconsistent
     * @param hasFocus      Boolean indicating if the activity has gained or lost focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        //manually reload the chart if statistics have changed
        if (needsReload) {
            //set needsreload to false
            needsReload = false;

            //open the realm file and draw the chart
            try {
                // needsReload is cleared before drawing so that later focus changes do not reload
                // again. At least two game records are needed; with 0 or 1 the chart stays empty
                // and every control is disabled.
                Realm realm = Realm.getDefaultInstance();

                //check that there is enough data to draw the chart
                if (realm.where(GameRecord.class).findAll().size() <= 1) {

                    //close the realm file
                    realm.close();

                    //display the snackbar warning
                    snackbar = Snackbar.make(coordinatorLayout, getString(R.string.history_chart_hint_no_enough_data), Snackbar.LENGTH_LONG);
                    snackbar.show();

                    //indicate the user needs to play more games
                    titleView.setText(getString(R.string.history_chart_title_no_enough_data));

                    //disable navigation buttons
                    disableButton(nextChartButton);
                    disableButton(previousChartButton);
                    disableButton(helpButton);
                    disableZoomButtons();

                    //show warning message
                    barChart.setNoDataText(getString(R.string.history_chart_hint_no_enough_data));
                } else {

                    //close realm file
                    realm.close();

                    //draw the total score chart by default
                    loadChart(ChartType.TOTAL_SCORE);
                }

                //check the online data if the player is signed in, the local data otherwise
                boolean popUpDialog = GamesHelper.getInstance() != null && GamesHelper.getInstance().isSignedIn() ? checkDataConsistency(false) : checkDataConsistency(true);

                //pop up the warning dialog if suited (the player was not warned before)
                if (popUpDialog) {
                    //disable warning flag in sharedpreferences for correct state management
                    getSharedPreferences("key_history_chart_preferences", Context.MODE_PRIVATE).edit().putBoolean("key_should_pop_up_dialog_inconsistent_data", false).apply();

                    //content
                    Dialogs.DialogContent content = new Dialogs.DialogContent(this).setText(getString(R.string.history_chart_dialog_inconsistent_data_content));

                    //dialogbuilder
                    Dialogs.AppDialog.DialogBuilderImpl builder = new Dialogs.AppDialog.DialogBuilderImpl(this);
                    builder.setTitle(getString(R.string.history_chart_dialog_inconsistent_data_title));
                    builder.setPositiveButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setContent(content);

                    //show dialog
                    builder.build().show();
                }
            } catch (Exception e) {
                // Any failure while opening the file, drawing or checking consistency ends the
                // activity after an error toast.
                e.printStackTrace();
                Crashlytics.logException(e);

                //show warning toast
                AppToast.make(this, getResources().getString(R.string.history_chart_realm_exception), 3500, AppToast.Style.ERROR, true).show();

                //finish the activity
                finish();
            }
        }
    }

    /**
     * Cancel the data task if it is still running
     */
    @Override
    protected void onStop() {
        super.onStop();
        // A running load is cancelled with interruption so that its onPostExecute skips the UI
        // work after the activity stops; loading stays set, so onStart loads the chart again.
        if ((dataTask != null) && (dataTask.getStatus() != AsyncTask.Status.FINISHED)) {
            dataTask.cancel(true);
            dataTask = null;
        }
    }

    /*
     * User interface callbacks
     */

    /**
     * Listener for the help, navigation, chart type and zoom buttons
     * @param view      The view that has been clicked
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.games_history_chart_button_help:
                Dialogs.AppDialog.DialogBuilderImpl builder = new Dialogs.AppDialog.DialogBuilderImpl(this);

                builder.setPositiveButton(getString(R.string.history_chart_help_dialog_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                Dialogs.DialogContent content = new Dialogs.DialogContent(this);

                // Each chart type has its own help text. The inconsistency warning is appended
                // once checkDataConsistency has found a mismatch.
                switch (chartType) {
                    case ChartType.TOTAL_SCORE:
                        builder.setTitle(getString(R.string.history_chart_help_dialog_total_score_title));

                        if (dataInconsistent) {
                            content.setText(getString(R.string.history_chart_help_dialog_total_score_score_content) + getString(R.string.history_chart_help_dialog_data_inconsistency_warning));
                        } else {
                            content.setText(getString(R.string.history_chart_help_dialog_total_score_score_content));
                        }

                        break;
                    case ChartType.SCORE_PER_MOVE:
                        builder.setTitle(getString(R.string.history_chart_help_dialog_score_per_move_title));

                        if (dataInconsistent) {
                            content.setText(getString(R.string.history_chart_help_dialog_score_per_move_content) + getString(R.string.history_chart_help_dialog_data_inconsistency_warning));
                        } else {
                            content.setText(getString(R.string.history_chart_help_dialog_score_per_move_content));
                        }

                        break;
                    case ChartType.VICTORIES:
                        builder.setTitle(getString(R.string.history_chart_help_dialog_victories_per_level_title));

                        if (dataInconsistent) {
                            content.setText(getString(R.string.history_chart_help_dialog_victories_per_level_content) + getString(R.string.history_chart_help_dialog_data_inconsistency_warning));
                        } else {
                            content.setText(getString(R.string.history_chart_help_dialog_victories_per_level_content));
                        }

                        break;
                }
                builder.setContent(content);

                builder.build().show();
                break;

            case R.id.next_chart:

                // Chart types cycle TOTAL_SCORE, SCORE_PER_MOVE, VICTORIES and wrap around.
                // Previous walks the same cycle backwards.
                switch (chartType) {
                    case ChartType.TOTAL_SCORE:
                        chartType = ChartType.SCORE_PER_MOVE;
                        break;
                    case ChartType.SCORE_PER_MOVE:
                        chartType = ChartType.VICTORIES;
                        break;
                    case ChartType.VICTORIES:
                        chartType = ChartType.TOTAL_SCORE;
                        break;
                }

                loadChart(chartType);
                break;

            case R.id.previous_chart:

                switch (chartType) {
                    case ChartType.TOTAL_SCORE:
                        chartType = ChartType.VICTORIES;
                        break;

                    case ChartType.SCORE_PER_MOVE:
                        chartType = ChartType.TOTAL_SCORE;
                        break;

                    case ChartType.VICTORIES:
                        chartType = ChartType.SCORE_PER_MOVE;
                        break;
                }

                loadChart(chartType);
                break;

            case R.id.type_switcher:
                toggleChartType();
                break;

            case R.id.zoom_out:
                enableButton(zoomInButton);

                if (barChartShown) {
                    // barZoomLevel - 1 indexes chartData: LEVEL_1 (years) reads index 0 and
                    // LEVEL_5 (days) reads index 4. Only a level with more than 10 bars moves to a
                    // coarser unit. With 10 or fewer, the chart is brought back to full width
                    // instead (1 / lastScale, e.g. 0.4 from 2.5) and the button is disabled. At
                    // LEVEL_1, changeBarZoomLevel returns 0 and nothing is rescaled.
                    if (chartData.get(barZoomLevel - 1).size() > 10.0f) {
                        //move to a coarser time unit
                        float scale = changeBarZoomLevel(false);

                        if (scale != 0.0f) {
                            PointF centerPointF = barChart.getCenterOfView();
                            barChart.zoom(scale, 1f, centerPointF.x, centerPointF.y);
                        }
                    } else {
                        float lastScale = barChart.getScaleX();
                        PointF centerPointF = barChart.getCenterOfView();
                        barChart.zoom(1f / lastScale, 1f, centerPointF.x, centerPointF.y);

                        //disable the button
                        disableButton(zoomOutButton);
                    }
                } else {
                    PointF centerPointF = lineChart.getCenterOfView();
                    // Each zoom-out step multiplies by 0.7. When that brings the reading to 1.0 or
                    // below, the whole line is visible and the button is disabled before the step.
                    // Example: 1.3 * 0.7 = 0.91.
                    if (lineChart.getViewPortHandler().getScaleX() * 0.7f <= 1.0f) {
                        //disable the button
                        disableButton(zoomOutButton);
                    }
                    lineChart.zoom(0.7f, 1f, centerPointF.x, centerPointF.y);
                }
                break;

            case R.id.zoom_in:
                enableButton(zoomOutButton);

                if (barChartShown) {
                    //move to a finer time unit
                    float scale = changeBarZoomLevel(true);

                    // At LEVEL_5 changeBarZoomLevel returns 0, and the else branch zooms to the
                    // day cap instead.
                    if (scale != 0.0f) {
                        PointF centerPointF = barChart.getCenterOfView();
                        barChart.zoom(scale, 1f, centerPointF.x, centerPointF.y);
                    } else {
                        float lastScale = barChart.getViewPortHandler().getScaleX();
                        PointF centerPointF = barChart.getViewPortHandler().getContentCenter();
                        // At the day level there is no finer unit, so zooming in jumps straight to
                        // day count / 3.95. That is just past the count / 4 cap used by the pinch
                        // handler and updateZoomButtons, so the chart then counts as fully zoomed
                        // in. Example: 79 day buckets give 20. Dividing by lastScale turns the
                        // target into a relative factor.
                        float newMaxXScale = (chartData.get(4).size()) / 3.95f;
                        barChart.zoom(newMaxXScale / lastScale, 1.0f, centerPointF.x, centerPointF.y);

                        //disable the button
                        disableButton(zoomInButton);
                    }
                } else {
                    // The line chart zooms in by steps of 1.4 until the next step would pass
                    // lineChartDays / 4. The last step lands on lineChartDays / 3.95 instead, just
                    // past that cap. Example: with 30 days the cap is 7.5 and the last step lands
                    // on about 7.59.
                    if (lineChart.getViewPortHandler().getScaleX() * 1.4f <= lineChartDays / 4.0f) {
                        PointF centerPointF = lineChart.getCenterOfView();
                        lineChart.zoom(1.4f, 1f, centerPointF.x, centerPointF.y);
                    } else {
                        float lastScale = lineChart.getViewPortHandler().getScaleX();
                        float newMaxXScale = lineChartDays / 3.95f;
                        PointF centerPointF = lineChart.getCenterOfView();
                        lineChart.zoom(newMaxXScale / lastScale, 1.0f, centerPointF.x, centerPointF.y);

                        //disable the button
                        disableButton(zoomInButton);
                    }
                }
                break;
        }
    }

    /*
     * Loading methods
     */

    /**
     * Loads the data of the given chart type in the background and displays it
     * @param chartType     The chart type to load
     */
    private void loadChart(final int chartType) {
        //set up the loading task
        this.dataTask = new AsyncTask<Void, Void, Void>() {

            /**
             * Realm reference
             */
            private Realm realm;

            /**
             * Variable containing all game records
             */
            private RealmResults<GameRecord> results;

            /**
             * Game records grouped by year, quarter, month, week and day
             */
            private List<LinkedHashMap<String, RealmResults<GameRecord>>> groupedResults;

            /**
             * Modal dialog showing to the player the chart is loading
             */
            private Dialog progressDialog;

            /**
             * Loads the data in the background thread
             * @param params        Task parameters (none)
             * @return              null
             */
            @Override
            protected final Void doInBackground(Void... params) {
                return loadInBackground();
            }

            /**
             * Displays the loaded chart, updates the buttons and removes the progress dialog
             * @param whocares      Void
             */
            @Override
            protected final void onPostExecute(Void whocares) {
                // A task cancelled in onStop skips all of these UI updates.
                if (!isCancelled()) {
                    barChart.fitScreen();
                    lineChart.fitScreen();

                    // VICTORIES is drawn only as a bar chart, so the line chart is swapped out if
                    // it was showing.
                    if ((HistoryChartActivity.this.chartType == ChartType.VICTORIES) && (!barChartShown)) {
                        toggleChartType();
                    }

                    //reset the loading flag
                    loading = false;

                    //re enable buttons
                    enableButton(nextChartButton);
                    enableButton(previousChartButton);
                    enableButton(helpButton);
                    // For VICTORIES the chart switcher and the zoom buttons stay disabled from
                    // startLoading, since that chart has neither a line form nor zoom levels.
                    if (HistoryChartActivity.this.chartType != ChartType.VICTORIES) {
                        enableButton(chartTypeSwitcher);
                        enableButton(zoomInButton);
                        enableButton(zoomOutButton);
                    }

                    //disable the zoom out button
                    disableButton(zoomOutButton);

                    //update zoom buttons
                    if (HistoryChartActivity.this.chartType != ChartType.VICTORIES) {
                        // This re-checks both zoom buttons against the current limits and can
                        // override the disable above. It is skipped for VICTORIES, whose zoom
                        // buttons stay disabled.
                        updateZoomButtons();
                    }

                    switch (HistoryChartActivity.this.chartType) {
                        case ChartType.TOTAL_SCORE:
                            //set the graph title
                            titleView.setText(resources.getString(R.string.history_chart_title_total_score));
                            break;
                        case ChartType.SCORE_PER_MOVE:
                            //set the graph title
                            titleView.setText(resources.getString(R.string.history_chart_title_score_per_move));
                            break;
                        case ChartType.VICTORIES:
                            //set the graph title
                            titleView.setText(resources.getString(R.string.history_chart_title_victories_and_losses));
                            break;
                    }

                    //set description
                    updateSubtitle();

                    //dismiss the progress dialog
                    progressDialog.dismiss();
                }
            }

            /**
             * Removes the progress dialog of a task cancelled in onStop
             */
            @Override
            protected final void onCancelled() {
                progressDialog.dismiss();
            }

            /**
             * Preparation before executing the task in the background thread
             */
            @Override
            protected final void onPreExecute() {
                //mark loading and disable buttons
                startLoading();

                // HistoryChartActivity.instance is assigned in onCreate before any load can start,
                // and it serves as the dialog context.
                progressDialog = ProgressDialog.show(HistoryChartActivity.instance, HistoryChartActivity.this.getString(R.string.history_chart_progressdialog_title), HistoryChartActivity.this.getString(R.string.history_chart_progressdialog_content));

                //clear previous data
                barChart.clear();
                lineChart.clear();

                //delete previous legend
                barChart.setDescription("");
                lineChart.setDescription("");
            }

            /**
             * Load the data in the background thread
             * @return              null
             */
            private Void loadInBackground() {

                //get hold of the realm file for this thread
                try {
                    realm = Realm.getDefaultInstance();
                } catch (Exception e) {
                    Log.e(TAG, "Error during Realm access: " + e.getMessage());
                }

                // The whole record set is read once here and reused by the line chart and period
                // helpers. The victory chart queries by level instead.
                results = realm.where(GameRecord.class).findAll();

                //load data
                if (chartType == ChartType.VICTORIES) {
                    drawVictoriesChart();
                } else {
                    // Both charts are built for the score types, so toggleChartType can switch
                    // between them without a reload.
                    drawLineChart(chartType);

                    //build groups before collecting data
                    groupedResults = buildPeriodGroups();

                    //collect score values into maps
                    chartData = collectScores(chartType);

                    //reset the default zoom level
                    barZoomLevel = ZoomLevel.LEVEL_5;

                    //set default zoom level based on the amount of data
                    if (chartData.get(4).size() > 10.0f) {
                        // These checks run from the finest unit to the coarsest, and each later
                        // hit overrides the earlier one, so their order matters. The chosen level
                        // is one step coarser than the coarsest unit with more than 10 buckets.
                        // Example: 40 days and 6 weeks give LEVEL_4 (6 weekly bars). With 14
                        // months as well it becomes LEVEL_2 (quarterly).
                        barZoomLevel = ZoomLevel.LEVEL_4;
                    }
                    if (chartData.get(3).size() > 10.0f) {
                        barZoomLevel = ZoomLevel.LEVEL_3;
                    }
                    if (chartData.get(2).size() > 10.0f) {
                        barZoomLevel = ZoomLevel.LEVEL_2;
                    }
                    if (chartData.get(1).size() > 10.0f) {
                        barZoomLevel = ZoomLevel.LEVEL_1;
                    }

                    //create data
                    BarData barData = buildBarData(barZoomLevel);

                    //set graph parameters
                    barChart.z();
                    barChart.getAxisLeft().setEnabled(true);
                    barChart.getAxisLeft().n();
                    barChart.getAxisLeft().F();
                    barChart.getAxisRight().setEnabled(false);
                    barChart.getAxisLeft().a();
                    barChart.getAxisLeft().setTextColor(resources.getColor(R.color.secondary_text_color));
                    barChart.getAxisLeft().r();
                    barChart.getXAxis().setEnabled(true);
                    barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                    barChart.getXAxis().a();
                    barChart.getXAxis().r();
                    barChart.getXAxis().setTypeface(Typeface.DEFAULT_BOLD);
                    barChart.getXAxis().setTextColor(resources.getColor(R.color.secondary_text_color));
                    barChart.getXAxis().y();
                    barChart.getXAxis().c(1);
                    barChart.Z();
                    barChart.getLegend().setEnabled(true);
                    barChart.getLegend().setCustom(new int[]{resources.getColor(R.color.games_history_legend_color)}, new String[]{""});
                    barChart.d();
                    barChart.setDrawMarkerViews(true);
                    barChart.u();
                    barChart.x();
                    barChart.D();
                    barChart.R();

                    //draw it all
                    barChart.setData(barData);

                    //set touch listener
                    barChart.setOnChartGestureListener(HistoryChartActivity.instance);
                }

                // Everything read from the realm has been turned into chart data by now. Zoom
                // changes later use only chartData.
                realm.close();
                return null;
            }

            /**
             * Helper method used to draw and display the line chart
             * @param chartType     Can be either ChartType.TOTAL_SCORE, or ChartType.SCORE_PER_MOVE at this point
             */
            private void drawLineChart(final int chartType) {
                // This builds one point per day that has games and one label per calendar day
                // between the first and the last game.
                ArrayList<Entry> entries = new ArrayList<Entry>();
                ArrayList<String> labels = new ArrayList<String>();

                //helper method used to compute average values
                LinkedHashMap<Integer, Float> averageValues = computeAverages(chartType);

                //store the first day
                int firstDay = -1;

                //find the offset of the first day recorded
                for (Map.Entry<Integer, Float> entry : averageValues.entrySet()) {
                    // averageValues is already in ascending key order, but the minimum is taken
                    // anyway, so the result does not depend on that order.
                    if (firstDay == -1) {
                        //found the first day
                        firstDay = entry.getKey();
                    }

                    //compare key with lowest
                    firstDay = (firstDay > entry.getKey()) ? entry.getKey() : firstDay;
                }

                //build entry for each day offset
                for (Map.Entry<Integer, Float> entry : averageValues.entrySet()) {
                    // x is the number of days since the first recorded day, so that day sits at 0
                    // and days without games leave gaps in the line.
                    entries.add(new Entry(entry.getValue(), (entry.getKey() - firstDay)));
                }

                //build labels from first day offset
                //search for latest game record
                GameRecord lastRecord = results.sort("completeDateOffset", Sort.DESCENDING).first();

                //store last day
                int lastDay = lastRecord.getCompleteDateOffset() / 1440;

                //base timestamp the day offsets are counted from
                long originMillis = lastRecord.getOriginTime();

                // There is one label per calendar day from the first recorded day to the last, so
                // label index n matches the x value n of the entries. firstDay is used as the loop
                // counter and ends past lastDay. The entries were built before it changes.
                for (; firstDay <= lastDay; firstDay++) {
                    //build the real date out of the offset
                    Long offset = Long.valueOf(firstDay);
                    // This turns the day number back into milliseconds: 1440 minutes of 60000 ms
                    // each, so day 3 is 259,200,000 ms after originMillis. offset is a Long, so
                    // the product is computed in long and does not wrap, as int arithmetic would
                    // after about 24 days.
                    Long realOffset = offset * 1440 * 60000;
                    Date tsDate = new Date(realOffset + originMillis);
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yy", Locale.getDefault());
                    // The label is formatted in GMT so it does not shift with the device time
                    // zone. The day numbers come from whole-day arithmetic on a millisecond
                    // timestamp.
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                    labels.add(formatter.format(tsDate));
                }

                //build dataset
                lineChartDays = lastDay + 1;
                // lineChartDays, set just above, counts days from day 0 of originMillis up to
                // lastDay. It therefore also includes days before firstDay, and it sets the
                // zoom-in cap of lineChartDays / 4.
                LineDataSet lineDataSet = new LineDataSet(entries, "Average Total Score");
                lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

                //build an arraylist of datasets
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                dataSets.add(lineDataSet);

                //build chart data
                LineData lineData = new LineData(labels, dataSets);

                //sets parameters
                lineDataSet.l();
                lineDataSet.s();
                lineDataSet.f();
                lineDataSet.F();

                //set graph parameters
                lineChart.getLegend().setEnabled(true);
                lineChart.getLegend().setCustom(new int[]{resources.getColor(R.color.games_history_legend_color)}, new String[]{""});
                lineChart.getXAxis().r();
                lineChart.getXAxis().setTypeface(Typeface.DEFAULT_BOLD);
                lineChart.getXAxis().a();
                lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                lineChart.getXAxis().setTextColor(resources.getColor(R.color.secondary_text_color));
                lineChart.Z();
                lineChart.getAxisLeft().n();
                lineChart.getAxisRight().setEnabled(false);
                lineChart.getAxisLeft().a();
                lineChart.getAxisLeft().setTextColor(resources.getColor(R.color.secondary_text_color));
                lineChart.getAxisLeft().r();
                lineChart.setDrawMarkerViews(true);
                lineChart.u();
                lineChart.D();
                lineChart.x();
                lineChart.R();

                //add a marker view
                lineChart.setMarkerView(new GameRecords.ChartMarker(instance));

                //draw it
                lineChart.setData(lineData);

                //set touch listener
                lineChart.setOnChartGestureListener(HistoryChartActivity.instance);
            }

            /**
             * Helper method used to compute average values before generating the line chart
             * @param chartType     Can be either ChartType.TOTAL_SCORE or ChartType.SCORE_PER_MOVE
             * @return              A map of day offsets to the moving average of the daily values
             */
            private LinkedHashMap<Integer, Float> computeAverages(final int chartType) {
                //define return linkedhashmap
                LinkedHashMap<Integer, Float> hashMap = new LinkedHashMap<Integer, Float>();

                //define the counter hashmap used to build the average
                Map<Integer, Integer> countHashMap = new HashMap<Integer, Integer>();

                //sort the records
                RealmResults<GameRecord> sortedResults = results.sort("completeDateOffset", Sort.ASCENDING);

                //daily values used for the moving average (last 10 days)
                ArrayList<Float> nextGamesArray = new ArrayList<Float>();

                //variable to hold the offset of the current game
                int offset;

                //variable to hold currently iterated score
                float tmpFloat;

                //iterate in each game record
                switch (chartType) {
                    // Records are read in ascending completeDateOffset order, so the keys are
                    // inserted as ascending day numbers, and the moving average below depends on
                    // that order. completeDateOffset / 1440 gives a whole day number, the same
                    // unit drawLineChart turns back into milliseconds with 1440 * 60000.
                    case ChartType.TOTAL_SCORE:
                        for (GameRecord record : sortedResults) {
                            offset = record.getCompleteDateOffset() / 1440;
                            tmpFloat = record.getPlayerScore();

                            // The first game of a day starts its sum and its count. Later games of
                            // that day add to both, and the loop after the records divides the one
                            // by the other.
                            if (hashMap.containsKey(offset)) {
                                //increment count
                                countHashMap.put(offset, countHashMap.get(offset) + 1);

                                //increment sum
                                hashMap.put(offset, hashMap.get(offset) + tmpFloat);
                            } else {
                                //initialize count at 1
                                countHashMap.put(offset, 1);

                                //initialize new linkedhashmap value
                                hashMap.put(offset, tmpFloat);
                            }
                        }
                        //for each key, replace sum by average
                        for (Map.Entry<Integer, Float> entry : hashMap.entrySet()) {
                            //compute average
                            hashMap.put(entry.getKey(), entry.getValue() / countHashMap.get(entry.getKey()));
                        }
                        break;

                    case ChartType.SCORE_PER_MOVE:
                        for (GameRecord record : sortedResults) {
                            offset = record.getCompleteDateOffset() / 1440;
                            // The move count is narrowed to a byte before dividing. The division
                            // is done in float, so a count of 0 yields Infinity or NaN rather than
                            // an exception.
                            tmpFloat = ((float) record.getPlayerScore()) / record.getPlayerMoveCount().byteValue();

                            if (hashMap.containsKey(offset)) {
                                //increment count
                                countHashMap.put(offset, countHashMap.get(offset) + 1);

                                //increment sum
                                hashMap.put(offset, hashMap.get(offset) + tmpFloat);
                            } else {
                                //initialize count at 1
                                countHashMap.put(offset, 1);

                                //initialize new linkedhashmap value
                                hashMap.put(offset, tmpFloat);
                            }
                        }
                        // Overwriting existing keys while iterating is not a structural change for
                        // a LinkedHashMap, so the iteration goes on and the insertion order is
                        // kept.
                        for (Map.Entry<Integer, Float> entry : hashMap.entrySet()) {
                            //compute average
                            hashMap.put(entry.getKey(), entry.getValue() / countHashMap.get(entry.getKey()));
                        }
                        break;
                }

                //iterate in insertion order (ascending day offset)
                for (Map.Entry<Integer, Float> entry : hashMap.entrySet()) {
                    //add element to size 10
                    if (nextGamesArray.size() < 10) {
                        // The window holds the daily averages of up to the last 10 days that have
                        // games, not 10 calendar days, because days without games have no key.
                        // entry.getValue() is still the daily average here, since only the current
                        // key is overwritten further down. Example: daily averages 100, 200, 300
                        // become 100, 150, 200.
                        nextGamesArray.add(entry.getValue());
                    } else {
                        //remove first element and add new one (push)
                        nextGamesArray.remove(0);
                        nextGamesArray.add(entry.getValue());
                    }

                    //sum previous and reset to 0
                    float sum = 0;

                    //loop in the nextGamesArray and sum floats
                    for (float f : nextGamesArray) {
                        sum += f;
                    }

                    //overwrite current entry with the average value
                    hashMap.put(entry.getKey(), sum / nextGamesArray.size());
                }

                //return linkedhashmap
                return hashMap;
            }

            /**
             * Helper method used to group the game records by period, from year buckets to day buckets
             * @return      A list of LinkedHashMap: year to realmresults, quarter to realmresults, month to realmresults, week to realmresults and day to realmresults
             */
            private List<LinkedHashMap<String, RealmResults<GameRecord>>> buildPeriodGroups() {
                //initialize important variables
                String[] possibleQuarterNames = {getString(R.string.quarter_letter) + "1", getString(R.string.quarter_letter) + "2", getString(R.string.quarter_letter) + "3", getString(R.string.quarter_letter) + "4"};

                //initialize return list
                List<LinkedHashMap<String, RealmResults<GameRecord>>> returnList = new ArrayList<LinkedHashMap<String, RealmResults<GameRecord>>>();

                /*
                 * Sort the realmresults by descending dateoffset as we need to know the date of the last game
                 */

                RealmResults<GameRecord> reversedResults = results.sort("completeDateOffset", Sort.DESCENDING);

                /*
                 * Retrieve the last game record
                 */

                GameRecord lastGameRecord = reversedResults.first();

                /*
                 * Retrieve the first game record
                 */

                GameRecord firstGameRecord = reversedResults.last();

                /*
                 * Instantiate the group linkedhashmaps
                 */

                LinkedHashMap<String, RealmResults<GameRecord>> yearGroups = new LinkedHashMap<String, RealmResults<GameRecord>>();
                // Buckets cover every period between the first and the last game, empty ones
                // included, so the bars form a continuous time axis. Four cases depend on whether
                // the year is the only one, the first, the last or one in between. Each case trims
                // the quarter, week, month and day ranges at the ends that hold records.
                LinkedHashMap<String, RealmResults<GameRecord>> quarterGroups = new LinkedHashMap<String, RealmResults<GameRecord>>();
                LinkedHashMap<String, RealmResults<GameRecord>> monthGroups = new LinkedHashMap<String, RealmResults<GameRecord>>();
                LinkedHashMap<String, RealmResults<GameRecord>> weekGroups = new LinkedHashMap<String, RealmResults<GameRecord>>();
                LinkedHashMap<String, RealmResults<GameRecord>> dayGroups = new LinkedHashMap<String, RealmResults<GameRecord>>();

                /*
                 * Loop from first year to last year
                 */

                for (int year = firstGameRecord.getYear(); year <= lastGameRecord.getYear(); year++) {
                    //put results in year buckets
                    yearGroups.put(String.valueOf(year), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).findAll());

                    //check if first and last games were played in the same year
                    if (firstGameRecord.getYear() == lastGameRecord.getYear()) {
                        /*
                         * Case 1: all games were played in the same year
                         */

                        //put results in quarter buckets
                        for (int quarter = (firstGameRecord.getMonth() - 1) / 3; quarter <= (lastGameRecord.getMonth() - 1) / 3; quarter++) {
                            // The quarter index is (month - 1) / 3: months 1 to 3 give 0, 4 to 6
                            // give 1, and 10 to 12 give 3. Each bucket queries the months quarter
                            // * 3 + 1 to quarter * 3 + 3, so quarter 1 covers months 4 to 6.
                            quarterGroups.put(possibleQuarterNames[quarter] + "/" + String.valueOf(year), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).between("month", quarter * 3 + 1, quarter * 3 + 3).findAll());
                        }

                        //put results in week buckets
                        for (int week = firstGameRecord.getWeek(); week <= lastGameRecord.getWeek(); week++) {
                            weekGroups.put(getString(R.string.week_letter) + String.valueOf(week) + "/" + String.valueOf(year), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("week", Integer.valueOf(week)).findAll());
                        }

                        //put results in month buckets
                        for (int month = firstGameRecord.getMonth(); month <= lastGameRecord.getMonth(); month++) {
                            monthGroups.put(monthAbbreviation(month) + "/" + String.valueOf(year), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("month", Integer.valueOf(month)).findAll());

                            //get the last day of month
                            Calendar calendar = Calendar.getInstance();
                            // clear() drops the current date, so getActualMaximum depends only on
                            // the year and month set here. Calendar.MONTH is zero-based, hence
                            // month - 1. A February in a leap year gives 29.
                            calendar.clear();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month - 1);
                            int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                            //put results in day buckets
                            if (firstGameRecord.getMonth() == lastGameRecord.getMonth()) {
                                /*
                                 * All games were played in the same month: from the first to the last recorded day
                                 */

                                for (int day = firstGameRecord.getDay(); day <= lastGameRecord.getDay(); day++) {
                                    // Day keys are day/month/two-digit year. substring(2, 4) keeps
                                    // the last two digits and needs a year of at least four
                                    // digits.
                                    dayGroups.put(String.valueOf(day) + "/" + monthAbbreviation(month) + "/" + String.valueOf(year).substring(2, 4), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("month", Integer.valueOf(month)).equalTo("day", Integer.valueOf(day)).findAll());
                                }
                            } else if (month == firstGameRecord.getMonth()) {
                                /*
                                 * First recorded month: from the first recorded day to the end of the month
                                 */

                                for (int day = firstGameRecord.getDay(); day <= lastDay; day++) {
                                    dayGroups.put(String.valueOf(day) + "/" + monthAbbreviation(month) + "/" + String.valueOf(year).substring(2, 4), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("month", Integer.valueOf(month)).equalTo("day", Integer.valueOf(day)).findAll());
                                }
                            } else if (month == lastGameRecord.getMonth()) {
                                /*
                                 * Last recorded month: from the first day of the month to the last recorded day
                                 */

                                for (int day = 1; day <= lastGameRecord.getDay(); day++) {
                                    dayGroups.put(String.valueOf(day) + "/" + monthAbbreviation(month) + "/" + String.valueOf(year).substring(2, 4), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("month", Integer.valueOf(month)).equalTo("day", Integer.valueOf(day)).findAll());
                                }
                            } else {
                                /*
                                 * Month in between: every day of the month
                                 */

                                for (int day = 1; day <= lastDay; day++) {
                                    dayGroups.put(String.valueOf(day) + "/" + monthAbbreviation(month) + "/" + String.valueOf(year).substring(2, 4), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("month", Integer.valueOf(month)).equalTo("day", Integer.valueOf(day)).findAll());
                                }
                            }
                        }
                    } else if (year == firstGameRecord.getYear()) {
                        /*
                         * Case 2: games span several years and the iterated year is the first recorded year
                         */

                        //put results in quarter buckets
                        for (int quarter = (firstGameRecord.getMonth() - 1) / 3; quarter <= 3; quarter++) {
                            quarterGroups.put(possibleQuarterNames[quarter] + "/" + String.valueOf(year), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).between("month", quarter * 3 + 1, quarter * 3 + 3).findAll());
                        }

                        //put results in week buckets
                        Calendar calendar_ = Calendar.getInstance();
                        calendar_.set(Calendar.YEAR, year);
                        // The weeks run up to the week count Calendar reports for this year under
                        // the default locale.
                        for (int week = firstGameRecord.getWeek(); week <= calendar_.getActualMaximum(Calendar.WEEK_OF_YEAR); week++) {
                            weekGroups.put(getString(R.string.week_letter) + String.valueOf(week) + "/" + String.valueOf(year), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("week", Integer.valueOf(week)).findAll());
                        }

                        //put results in month buckets
                        for (int month = firstGameRecord.getMonth(); month <= 12; month++) {
                            monthGroups.put(monthAbbreviation(month) + "/" + String.valueOf(year), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("month", Integer.valueOf(month)).findAll());

                            //put results in day buckets
                            Calendar calendar = Calendar.getInstance();
                            calendar.clear();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month - 1);
                            if (month == firstGameRecord.getMonth()) {
                                for (int day = firstGameRecord.getDay(); day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
                                    dayGroups.put(String.valueOf(day) + "/" + monthAbbreviation(month) + "/" + String.valueOf(year).substring(2, 4), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("month", Integer.valueOf(month)).equalTo("day", Integer.valueOf(day)).findAll());
                                }
                            } else {

                                for (int day = 1; day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
                                    dayGroups.put(String.valueOf(day) + "/" + monthAbbreviation(month) + "/" + String.valueOf(year).substring(2, 4), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("month", Integer.valueOf(month)).equalTo("day", Integer.valueOf(day)).findAll());
                                }
                            }
                        }


                    } else if (year == lastGameRecord.getYear()) {
                        /*
                         * Case 3: games span several years and the iterated year is the last recorded year
                         */

                        //put results in quarter buckets
                        for (int quarter = 0; quarter <= (lastGameRecord.getMonth() - 1) / 3; quarter++) {
                            quarterGroups.put(possibleQuarterNames[quarter] + "/" + String.valueOf(year), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).between("month", quarter * 3 + 1, quarter * 3 + 3).findAll());
                        }

                        //put results in week buckets
                        for (int week = 1; week <= lastGameRecord.getWeek(); week++) {
                            weekGroups.put(getString(R.string.week_letter) + String.valueOf(week) + "/" + String.valueOf(year), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("week", Integer.valueOf(week)).findAll());
                        }

                        //put results in month buckets
                        for (int month = 1; month <= lastGameRecord.getMonth(); month++) {
                            monthGroups.put(monthAbbreviation(month) + "/" + String.valueOf(year), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("month", Integer.valueOf(month)).findAll());

                            //put results in day buckets
                            Calendar calendar = Calendar.getInstance();
                            calendar.clear();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month - 1);
                            if (month == lastGameRecord.getMonth()) {
                                for (int day = 1; day <= lastGameRecord.getDay(); day++) {
                                    dayGroups.put(String.valueOf(day) + "/" + monthAbbreviation(month) + "/" + String.valueOf(year).substring(2, 4), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("month", Integer.valueOf(month)).equalTo("day", Integer.valueOf(day)).findAll());
                                }
                            } else {
                                for (int day = 1; day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
                                    dayGroups.put(String.valueOf(day) + "/" + monthAbbreviation(month) + "/" + String.valueOf(year).substring(2, 4), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("month", Integer.valueOf(month)).equalTo("day", Integer.valueOf(day)).findAll());
                                }
                            }
                        }
                    } else {
                        /*
                         * Case 4: the iterated year lies between the first and the last recorded years
                         */

                        //put results in quarter buckets
                        for (int quarter = 0; quarter <= 3; quarter++) {
                            quarterGroups.put(possibleQuarterNames[quarter] + "/" + String.valueOf(year), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).between("month", quarter * 3 + 1, quarter * 3 + 3).findAll());
                        }

                        //put results in week buckets
                        Calendar calendar_ = Calendar.getInstance();
                        calendar_.set(Calendar.YEAR, year);
                        for (int week = 1; week <= calendar_.getActualMaximum(Calendar.WEEK_OF_YEAR); week++) {
                            weekGroups.put(getString(R.string.week_letter) + String.valueOf(week) + "/" + String.valueOf(year), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("week", Integer.valueOf(week)).findAll());
                        }

                        //put results in month buckets
                        for (int month = 1; month <= 12; month++) {
                            monthGroups.put(monthAbbreviation(month) + "/" + String.valueOf(year), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("month", Integer.valueOf(month)).findAll());

                            //put results in day buckets
                            Calendar calendar = Calendar.getInstance();
                            calendar.clear();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month - 1);
                            for (int day = 1; day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
                                dayGroups.put(String.valueOf(day) + "/" + monthAbbreviation(month) + "/" + String.valueOf(year).substring(2, 4), realm.where(GameRecord.class).equalTo("year", Integer.valueOf(year)).equalTo("month", Integer.valueOf(month)).equalTo("day", Integer.valueOf(day)).findAll());
                            }
                        }
                    }
                }

                //add final groups to arraylist
                returnList.add(yearGroups);
                // The list order year, quarter, month, week, day is the index order that
                // chartData, buildBarData and the zoom code rely on, index = zoom level - 1.
                returnList.add(quarterGroups);
                returnList.add(monthGroups);
                returnList.add(weekGroups);
                returnList.add(dayGroups);

                //return
                return returnList;
            }

            /**
             * Utility method used to return the three first letters of a month
             * @param month     The month based on calendar.month starting at 1
             * @return          A string containing the three first letters of the month
             */
            private String monthAbbreviation(final int month) {
                //get months names
                DateFormatSymbols dateFormat = new DateFormatSymbols(Locale.getDefault());
                String[] months = dateFormat.getMonths();
                // month is 1-based while the array is 0-based. Names of three letters or fewer are
                // returned whole, and longer ones are cut, e.g. September becomes Sep in English.
                String monthName = months[month - 1];

                if (monthName.length() > 3) {
                    //return the first three letters
                    return monthName.substring(0, 3);
                } else {
                    return monthName;
                }
            }

            /**
             * Helper method used to build string-keyed linkedhashmaps of x-values with bucket scores as float y-values, used by the bar chart
             * @param chartMode         One of the chart type values
             * @return                  A list of linkedhashmaps (indexes: yearly 0, quarterly 1, monthly 2, weekly 3 and daily 4) storing the score of each individual bar
             */
            private List<LinkedHashMap<String, Float>> collectScores(final int chartMode) {
                //define the return list of linkedhashmaps
                List<LinkedHashMap<String, Float>> LinkedHashMapList = new ArrayList<LinkedHashMap<String, Float>>();

                // Each period map becomes a score map with the same keys in the same order, so
                // chartData keeps the year-to-day index layout of groupedResults. Only TOTAL_SCORE
                // and SCORE_PER_MOVE fill the list, and any other mode returns it empty.
                switch (chartMode) {
                    case ChartType.TOTAL_SCORE:
                        for (LinkedHashMap<String, RealmResults<GameRecord>> dateHashMap : groupedResults)
                        {   //define the linkedhashmap for the unit
                            LinkedHashMap<String, Float> scoreHashMap = new LinkedHashMap<String, Float>();

                            //iterate in the current linkedhashmap
                            for (Map.Entry<String, RealmResults<GameRecord>> entry : dateHashMap.entrySet())
                            {
                                //store the sum of scores
                                scoreHashMap.put(entry.getKey(), entry.getValue().sum("playerScore").floatValue());
                            }

                            //add current linkedhashmap to return value
                            LinkedHashMapList.add(scoreHashMap);
                        }
                        break;
                    case ChartType.SCORE_PER_MOVE:
                        for (LinkedHashMap<String, RealmResults<GameRecord>> dateHashMap : groupedResults)
                        {   //define the linkedhashmap for the unit
                            LinkedHashMap<String, Float> scoreHashMap = new LinkedHashMap<String, Float>();

                            //iterate in the current linkedhashmap
                            for (Map.Entry<String, RealmResults<GameRecord>> entry : dateHashMap.entrySet())
                            {
                                //store the sum of scores divided by the sum of moves
                                scoreHashMap.put(entry.getKey(), entry.getValue().sum("playerScore").floatValue() / entry.getValue().sum("playerMoveCount").floatValue());
                            }

                            //add current linkedhashmap to return value
                            LinkedHashMapList.add(scoreHashMap);
                        }
                        break;
                }

                //return the list of linkedhashmaps
                return LinkedHashMapList;
            }

            /**
             * Helper method used to generate a barchart showing victories and losses for each difficulty level
             */
            private void drawVictoriesChart() {
                //initialize variables used for storing all calculated values
                LinkedHashMap<String, float[]> finalData = new LinkedHashMap<String, float[]>();

                //iterate through droid levels
                for (int i = 0; i < SkillLevel.values().length; i++) {
                    //get total amount of lost games at this level
                    float lostGames = realm.where(GameRecord.class).equalTo("droidLevel", SkillLevel.values()[i].name()).equalTo("playerWin", Boolean.valueOf(false)).findAll().size();

                    //get total amount of won games at this level
                    float wonGames = realm.where(GameRecord.class).equalTo("droidLevel", SkillLevel.values()[i].name()).equalTo("playerWin", Boolean.valueOf(true)).findAll().size();

                    //fill entry if there is data
                    if ((lostGames != 0) || (wonGames != 0)) {
                        //fill entry
                        finalData.put(SkillLevel.values()[i].name(), new float[]{0.0f - lostGames, wonGames});
                    }
                }

                //initialize bardata
                ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
                // Loss and win counts come from two queries per difficulty level. A level with no
                // games at all gets no bar.
                ArrayList<String> xValues = new ArrayList<String>();

                //initialize dataset
                int i = 0;
                for (Map.Entry<String, float[]> entry : finalData.entrySet()) {
                    String key = entry.getKey();

                    //get state
                    String state = key.equals(SkillLevel.idiot_beginner.name()) ? resources.getStringArray(R.array.history_chart_victories_and_losses_x_axis)[0] : (key.equals(SkillLevel.beginner.name()) ? resources.getStringArray(R.array.history_chart_victories_and_losses_x_axis)[1] : (key.equals(SkillLevel.normal.name()) ? resources.getStringArray(R.array.history_chart_victories_and_losses_x_axis)[2] : (key.equals(SkillLevel.expert.name()) ? resources.getStringArray(R.array.history_chart_victories_and_losses_x_axis)[3] : (key.equals(SkillLevel.very_expert.name()) ? resources.getStringArray(R.array.history_chart_victories_and_losses_x_axis)[4] : (key.equals(SkillLevel.god.name()) ? resources.getStringArray(R.array.history_chart_victories_and_losses_x_axis)[5] : "Unknown")))));

                    // The label array is indexed in Difficulty order from idiot_beginner (0) to
                    // god (5). Any other name is labelled Unknown.
                    xValues.add(state);
                    // Each level adds one stacked bar of {-lost, won}, so losses hang below the
                    // axis: 3 losses and 5 wins give {-3, 5}. Levels without games were skipped,
                    // so i counts only the bars shown and stays in step with xValues.
                    yValues.add(new BarEntry(entry.getValue(), i));
                    i++;
                }

                //initialize data
                BarDataSet bds = new BarDataSet(yValues, "");
                barChart.getAxisLeft().setEnabled(true);
                barChart.getAxisLeft().m();
                barChart.getAxisLeft().F();
                bds.setAxisDependency(YAxis.AxisDependency.LEFT);
                bds.p();
                bds.setValueFormatter(new GameRecords.WholeNumberFormatter());
                bds.setColors(new int[]{R.color.orange, R.color.action_bar_background}, instance);
                bds.setStackLabels(new String[]{getString(R.string.history_chart_victories_and_losses_lose), getString(R.string.history_chart_victories_and_losses_win)});

                //generate dataset with the settings
                BarData barData = new BarData(xValues, bds);
                barData.setValueTextColor(HistoryChartActivity.this.getResources().getColor(android.R.color.white));
                barData.setValueTypeface(Typeface.DEFAULT_BOLD);
                barData.k();

                //set graphic specific settings
                barChart.R();
                barChart.getAxisRight().setEnabled(false);
                barChart.getAxisLeft().a();
                barChart.getAxisLeft().r();
                barChart.getAxisLeft().setTextColor(resources.getColor(R.color.secondary_text_color));

                //format chart
                barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                barChart.getXAxis().a();
                barChart.getXAxis().setTypeface(Typeface.DEFAULT_BOLD);
                barChart.getXAxis().r();
                barChart.getXAxis().setTextColor(resources.getColor(R.color.secondary_text_color));
                barChart.getXAxis().x();

                //remove marker
                barChart.setDrawMarkerViews(false);

                barChart.u();
                barChart.D();
                barChart.x();
                barChart.d();

                //set legend
                barChart.Z();
                barChart.getLegend().setEnabled(true);
                barChart.getLegend().resetCustom();
                barChart.getLegend().setTextColor(resources.getColor(R.color.secondary_text_color));

                //draw it all
                barChart.setData(barData);
            }
        };
        dataTask.execute();
    }

    /**
     * Helper method used to build the bar chart data
     * @param barZoomLevel  Value representing the current zoom level
     * @return              The bar chart data
     */
    private BarData buildBarData(final int barZoomLevel) {
        //build the x and y values out of the corresponding bucket
        List<BarEntry> yValues = new ArrayList<BarEntry>();
        // A level reads the chartData index one lower: LEVEL_1 (years) reads 0 and LEVEL_5 (days)
        // reads 4. chartData must already be filled by collectScores, which happens only for the
        // two score charts. Bars are placed at x = 0, 1, 2 and so on, in key order.
        List<String> xValues = new ArrayList<String>();

        //fill in x and y values according the currently displayed linked hashmap
        switch (barZoomLevel) {
            case ZoomLevel.LEVEL_1:
                int index1 = 0;
                for (Map.Entry<String, Float> entry : chartData.get(0).entrySet()) {
                    yValues.add(new BarEntry(entry.getValue(), index1));
                    xValues.add(entry.getKey());
                    index1++;
                }
                break;

            case ZoomLevel.LEVEL_2:
                int index2 = 0;
                for (Map.Entry<String, Float> entry : chartData.get(1).entrySet()) {
                    yValues.add(new BarEntry(entry.getValue(), index2));
                    xValues.add(entry.getKey());
                    index2++;
                }
                break;

            case ZoomLevel.LEVEL_3:
                int index3 = 0;
                for (Map.Entry<String, Float> entry : chartData.get(2).entrySet()) {
                    yValues.add(new BarEntry(entry.getValue(), index3));
                    xValues.add(entry.getKey());
                    index3++;
                }
                break;

            case ZoomLevel.LEVEL_4:
                int index4 = 0;
                for (Map.Entry<String, Float> entry : chartData.get(3).entrySet()) {
                    yValues.add(new BarEntry(entry.getValue(), index4));
                    xValues.add(entry.getKey());
                    index4++;
                }
                break;

            case ZoomLevel.LEVEL_5:
                int index5 = 0;
                for (Map.Entry<String, Float> entry : chartData.get(4).entrySet()) {
                    yValues.add(new BarEntry(entry.getValue(), index5));
                    xValues.add(entry.getKey());
                    index5++;
                }
                break;
        }

        //Y-Values
        BarDataSet bds = new BarDataSet(yValues, "BarData");
        bds.setColors(new int[] { R.color.light_blue_caro, R.color.dark_blue_def}, instance);

        //generate chart data
        BarData barData = new BarData(xValues, bds);
        barData.setValueTextColor(getResources().getColor(android.R.color.white));
        barData.setValueTypeface(Typeface.DEFAULT_BOLD);
        barData.k();
        barData.setValueFormatter(new GameRecords.WholeNumberFormatter());

        //return chart data
        return barData;
    }

    /**
     * Helper method used for updating the chart subtitle when the zoom level changes
     */
    private void updateSubtitle() {
        if (chartType == ChartType.VICTORIES) {
            subtitleView.setText(getString(R.string.history_chart_victories_and_losses_subtitle));
        } else {
            if (barChartShown) {
                switch (barZoomLevel) {
                    case ZoomLevel.LEVEL_1:
                        // The subtitle array runs the other way from chartData: index 0 is the
                        // daily subtitle for LEVEL_5 and index 4 is the yearly one for LEVEL_1.
                        subtitleView.setText(getResources().getStringArray(R.array.history_chart_generic_bar_chart_subtitle)[4]);
                        break;
                    case ZoomLevel.LEVEL_2:
                        subtitleView.setText(getResources().getStringArray(R.array.history_chart_generic_bar_chart_subtitle)[3]);
                        break;
                    case ZoomLevel.LEVEL_3:
                        subtitleView.setText(getResources().getStringArray(R.array.history_chart_generic_bar_chart_subtitle)[2]);
                        break;
                    case ZoomLevel.LEVEL_4:
                        subtitleView.setText(getResources().getStringArray(R.array.history_chart_generic_bar_chart_subtitle)[1]);
                        break;
                    case ZoomLevel.LEVEL_5:
                        subtitleView.setText(getResources().getStringArray(R.array.history_chart_generic_bar_chart_subtitle)[0]);
                        break;
                }
            } else {
                subtitleView.setText(getString(R.string.history_chart_generic_line_chart_subtitle));
            }
        }
    }

    /*
     * Gesture detection methods
     */

    /**
     * Memorize the scale of the chart when a scale gesture starts
     * @param gesture          The synthesized gesture
     */
    @Override
    public final void onChartGestureStart(int gesture) {
        if (gesture == ChartTouchListener.ChartGesture.PINCH_ZOOM) {
            // Each pinch factor is compared with lastScale, so lastScale restarts at 1.0 with
            // every new gesture of this kind. initialScale keeps the chart's reading at the start
            // so the total scale can be worked out during the gesture.
            lastScale = 1.0f;

            if (barChartShown) {
                initialScale = barChart.getViewPortHandler().getScaleX();
            } else {
                initialScale = lineChart.getViewPortHandler().getScaleX();
            }
        }
    }

    /**
     * Dynamically updates the current zoom level of the chart if the player pinches into it
     * @param newScale          The scale value of the canvas
     * @return                  The scale value at which the canvas should be resized
     */
    @Override
    public final float onChartScale(final float newScale) {
        //variable representing the scaling value of the canvas
        float scale;

        if (barChartShown) {
            // The day buckets set the zoom-in cap. Once the reading reaches their count / 4 (about
            // 4 bars across) while the pinch keeps growing, returning lastScale / newScale cancels
            // the growth. Example: lastScale 1.2 and newScale 1.5 return 0.8. lastScale is not
            // updated here, so every later event of the gesture is measured against the same base.
            if ((barChart.getViewPortHandler().getScaleX() >= chartData.get(4).size() / 4.0f) && (newScale >= lastScale)) {
                disableButton(zoomInButton);

                // get the new scale
                scale = lastScale / newScale;
            } else {
                // A bar level is kept while the chart's reading stays between its bucket count /
                // 10 and count / 4. Above the upper bound during a growing pinch it moves to the
                // next finer unit, and below the lower bound to the next coarser one. Example:
                // with 40 weekly bars it moves to days past 10 and to months below 4. barZoomLevel
                // - 1 is the chartData index of the current level.
                if ((barChart.getViewPortHandler().getScaleX() >= chartData.get(barZoomLevel - 1).size() / 4.0f) && (newScale > lastScale)) {
                    //move to a finer time unit
                    scale = changeBarZoomLevel(true);
                } else {
                    if (barChart.getViewPortHandler().getScaleX() <= chartData.get(barZoomLevel - 1).size() / 10.0f) {
                        //move to a coarser time unit
                        scale = changeBarZoomLevel(false);
                    } else {
                        //remember the scale of the gesture
                        lastScale = newScale;

                        enableButton(zoomInButton);
                        // initialScale times the gesture factor is the total scale. At 1.0 or
                        // below the whole chart is visible, so zoom out has nothing left to do.
                        if ((initialScale * newScale) <= 1.0f)
                            disableButton(zoomOutButton);
                        else
                            enableButton(zoomOutButton);

                        //no extra scaling to apply
                        scale = 0.0f;
                    }
                }
            }
        } else {
            // The line chart has no time units to switch. It only caps zooming in at lineChartDays
            // / 4, about 4 days across, and otherwise follows the gesture.
            if ((lineChart.getViewPortHandler().getScaleX() >= lineChartDays / 4.0f) && (newScale >= lastScale)) {
                //cancel scaling events
                disableButton(zoomInButton);

                //set the display scale value of the canvas
                scale = lastScale / newScale;
            } else {
                //remember the scale of the gesture
                lastScale = newScale;

                enableButton(zoomInButton);
                if ((initialScale * newScale) <= 1.0f)
                    disableButton(zoomOutButton);
                else
                    enableButton(zoomOutButton);

                //return default scaling
                scale = 0.0f;
            }
        }

        // return the scale (if there must be a refresh, the canvas will be refreshed after this method is called)
        return scale;
    }

    /**
     * Helper method used for changing the level at which the chart is zoomed
     * @param increase          True to move to a finer time unit (zoom in, ex: week to day), false to move to a coarser one (zoom out)
     * @return                  The scale at which the canvas should be resized, 0 if the level did not change
     */
    private float changeBarZoomLevel(final boolean increase) {
        //boolean indicating if the zoom level has changed
        boolean hasChanged;

        //chart data
        BarData data = null;

        //disable boolean
        hasChanged = false;

        /*
         * Increase moves to the next finer time unit (year to quarter, ..., week to day)
         * Otherwise moves to the next coarser time unit (day to week, ..., quarter to year)
         */
        if (increase) {
            // LEVEL_5 has no finer unit and falls through, leaving hasChanged false, so the method
            // returns 0. Callers read 0 as "do not rescale".
            switch (barZoomLevel) {
                case ZoomLevel.LEVEL_1:

                    //zoom 2
                    barZoomLevel = ZoomLevel.LEVEL_2;

                    //re-generate bars
                    data = buildBarData(barZoomLevel);

                    //enable flag
                    hasChanged = true;
                    break;

                case ZoomLevel.LEVEL_2:

                    //zoom 3
                    barZoomLevel = ZoomLevel.LEVEL_3;

                    //re-generate chart bars
                    data = buildBarData(barZoomLevel);

                    //enable flag
                    hasChanged = true;
                    break;

                case ZoomLevel.LEVEL_3:

                    //zoom 4
                    barZoomLevel = ZoomLevel.LEVEL_4;

                    //re-generate chart bars
                    data = buildBarData(barZoomLevel);

                    //enable flag
                    hasChanged = true;
                    break;

                case ZoomLevel.LEVEL_4:

                    //zoom 5
                    barZoomLevel = ZoomLevel.LEVEL_5;

                    //re-generate chart bars
                    data = buildBarData(barZoomLevel);

                    //enable flag
                    hasChanged = true;
                    break;
            }

            //update subtitle of the chart
            updateSubtitle();

            //only rescale if the level has changed
            if (hasChanged) {
                //clear previous data
                barChart.clear();

                //set the new data
                barChart.setData(data);

                //re-display data
                barChart.invalidate();

                //update chart display (maximum scale values)
                float scale = computeBarScale(increase);

                //return scale
                return scale;
            }
        } else {
            // LEVEL_1 has no coarser unit and falls through the same way.
            switch (barZoomLevel) {
                case ZoomLevel.LEVEL_5:

                    //zoom 4
                    barZoomLevel = ZoomLevel.LEVEL_4;

                    //re-generate chart bars
                    data = buildBarData(barZoomLevel);

                    //enable flag
                    hasChanged = true;
                    break;

                case ZoomLevel.LEVEL_4:

                    //zoom 3
                    barZoomLevel = ZoomLevel.LEVEL_3;

                    //re-generate chart bars
                    data = buildBarData(barZoomLevel);

                    //enable flag
                    hasChanged = true;
                    break;

                case ZoomLevel.LEVEL_3:

                    //zoom 2
                    barZoomLevel = ZoomLevel.LEVEL_2;

                    //re-generate chart bars
                    data = buildBarData(barZoomLevel);

                    //enable flag
                    hasChanged = true;
                    break;


                case ZoomLevel.LEVEL_2:

                    //zoom 1
                    barZoomLevel = ZoomLevel.LEVEL_1;

                    //re-generate chart bars

                    data = buildBarData(barZoomLevel);

                    //enable flag
                    hasChanged = true;
                    break;
            }

            //update subtitle of the chart
            updateSubtitle();

            //only rescale if the level has changed
            if (hasChanged) {
                //clear previous data
                barChart.clear();

                //set the new data
                barChart.setData(data);

                //redisplay all the data
                barChart.invalidate();

                //update chart display (maximum scale values)
                float scale = computeBarScale(increase);

                //return scale
                return scale;
            }
        }
        // This is reached only when the level could not change. The subtitle was refreshed anyway.
        return 0.0f;
    }

    /**
     * Private method used for calculating the amount of scale that should be applied on the axis after a zoom level change
     * @param increase          Boolean indicating if the chart moved to a finer time unit (ex: week to day)
     * @return                  The amount of scale that should be applied
     */
    private float computeBarScale(final boolean increase) {
        //get scale
        float oldScale = barChart.getViewPortHandler().getScaleX();

        //calculate the scale at which the new level should be displayed
        float newScale = (chartData.get(barZoomLevel - 1).size()) / (increase ? 9.95f : 4.05f);

        //disable zoom out if the chart cannot be zoomed out any further
        if (newScale <= 1.0f) {
            // newScale aims at about 10 bars on screen after moving to a finer unit (count / 9.95)
            // and about 4 bars after moving to a coarser one (count / 4.05). Both sit just inside
            // the band where the pinch handler keeps a level (count / 10 up to count / 4), so the
            // new level does not switch again at once. Example: 60 daily bars give 6.03, and with
            // oldScale at 3 the returned factor is about 2.01. A result of 1 or less, such as 3
            // bars giving 0.74, means the whole level already fits, so zooming out is disabled.
            disableButton(zoomOutButton);
        }

        //compute the scaling to apply on the axis
        float scale = (newScale / oldScale);

        //return the scale by which the canvas should be resized
        return scale;
    }

    /*
     * Translation methods
     */

    /**
     * Helper method for switching between bar and line charts
     */
    private void toggleChartType() {
        // Switching does not reload data. For the score types both charts were built by the last
        // loadChart.
        if (barChartShown) {
            //turn boolean off
            barChartShown = false;

            //hide the bar chart and show the line chart
            barChartContainer.setVisibility(View.GONE);
            lineChartContainer.setVisibility(View.VISIBLE);
        } else {
            //turn boolean on
            barChartShown = true;

            //hide the line chart and show the bar chart
            lineChartContainer.setVisibility(View.GONE);
            barChartContainer.setVisibility(View.VISIBLE);
        }

        //update subtitle
        updateSubtitle();

        //update image switcher display
        if (barChartShown) {
            chartTypeSwitcher.setImageDrawable(getResources().getDrawable(R.drawable.linechart_icon));
            chartTypeSwitcher.setBackgroundDrawable(getResources().getDrawable(R.drawable.games_history_switch_linechart_background));
        } else {
            chartTypeSwitcher.setImageDrawable(getResources().getDrawable(R.drawable.barchart_icon));
            chartTypeSwitcher.setBackgroundDrawable(getResources().getDrawable(R.drawable.games_history_switch_barchart_backgound));
        }
        // updateZoomButtons reads chartData while the bar chart is shown, so this must run only
        // after a score chart has been loaded. The victories chart keeps its zoom buttons off.
        if (chartType != ChartType.VICTORIES) updateZoomButtons();
    }

    /**
     * Utility method used to disable an imagebutton and set the appropriate transparency
     * @param button        The button to disable
     */
    private static void disableButton(ImageButton button) {
        button.setEnabled(false);
        button.setAlpha(0.2f);
    }

    /**
     * Utility method used to enable an imagebutton and set the appropriate transparency
     * @param button        The button to enable
     */
    private static void enableButton(ImageButton button) {
        button.setEnabled(true);
        button.setAlpha(1f);
    }

    /**
     * Disables the chart type switcher and the zoom buttons
     */
    private void disableZoomButtons() {
        disableButton(chartTypeSwitcher);
        disableButton(zoomInButton);
        disableButton(zoomOutButton);
    }

    /**
     * Enables or disables zoom buttons depending on the level of scaling the user applied to the canvas
     */
    private void updateZoomButtons() {
        //first enable all the buttons, as they will be disabled according to the current scale
        enableButton(zoomInButton);
        enableButton(zoomOutButton);

        // These limits match the pinch handler. Zoom in stops at the day bucket count / 4 or at
        // lineChartDays / 4, about 4 bars or days across. Zoom out stops at 1.0, full width.
        // Example: 30 days cap the line chart at 7.5.
        if (barChartShown)
        {
            //if the scaling is max, disable the relevant button
            if (barChart.getViewPortHandler().getScaleX() >= chartData.get(4).size() / 4.0f)
                disableButton(zoomInButton);

            //if the scaling is low, disable the relevant button
            if (barChart.getViewPortHandler().getScaleX() <= 1.0f)
                disableButton(zoomOutButton);
        }
        else
        {
            //if the scaling is max, disable the relevant button
            if (lineChart.getViewPortHandler().getScaleX() >= lineChartDays / 4.0f)
                disableButton(zoomInButton);

            //if the scaling is low, disable the relevant button
            if (lineChart.getViewPortHandler().getScaleX() <= 1.0f)
                disableButton(zoomOutButton);
        }
    }

    /**
     * Go back to parent activity when the home item is clicked
     * @param item  The menu item that was clicked
     * @return      Always true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Every item is reported as handled, not only home.
        return true;
    }

    /*
     * Utility methods used for switching between local and remote databases
     */

    /**
     * Switches back to the local realm file, asks for a chart reload and dismisses the loading dialog
     */
    public final void resetToLocalData() {
        //indicate the activity needs to reset
        needsReload = true;

        //open the local realm file
        Realm.compactRealm(new RealmConfiguration.Builder().name(getResources().getString(R.string.realm_local_device_only_name)).build());

        //dismiss the loading dialog
        loadingDialog.dismiss();
    }

    /**
     * Utility method used to check if there is any difference between the shared preferences and the realm value
     * @param usesLocalData         True to check the local realm file, false for the online one
     * @return                      True if data is inconsistent and the player should be warned
     */
    private boolean checkDataConsistency(final boolean usesLocalData) {
        //inconsistency counter
        int inconsistencies = 0;

        //get registry values
        StatsManager manager = new StatsManager(this, usesLocalData);
        // This compares the games count kept in the preferences with the number of records in the
        // matching realm file.
        manager.restoreRawStatsFromPrefs();

        //restore realm data
        try {
            //get realm values
            Realm realm = usesLocalData ? Realm.getInstance(new RealmConfiguration.Builder().name(getString(R.string.realm_local_device_only_name)).build()) : Realm.getInstance(new RealmConfiguration.Builder().name(getString(R.string.realm_local_online_name)).build());
            RealmResults<GameRecord> results = realm.where(GameRecord.class).findAll();

            //check differences
            if (manager._nbGamesPlayed != results.size()) {
                inconsistencies++;
            }
            // close connection
            realm.close();
        } catch (Exception e) {
            // A failure to open the file is logged and the data counts as consistent.
            e.printStackTrace();

            //add exception to crashlytics
            Crashlytics.logException(e);
        }

        // One mismatch is enough. dataInconsistent then stays true for the rest of the activity
        // and adds the warning to the help texts. The dialog is asked for only while
        // key_should_pop_up_dialog_inconsistent_data, true by default, is still set.
        if (inconsistencies != 0) {
            //set local flag
            dataInconsistent = true;

            //fetch values from shared preferences
            SharedPreferences prefs = getSharedPreferences("key_history_chart_preferences", Context.MODE_PRIVATE);
            if (prefs.getBoolean("key_should_pop_up_dialog_inconsistent_data", true)) {
                return true;
            }
        }

        return false;
    }

    /*
     * Enum-like classes
     */

    /**
     * Static class enclosing the various zoom levels (year, quarter, month, week and day)
     */
    public static final class ZoomLevel {
        /**
         * Constants enclosed in this class
         */
        public static final int LEVEL_1 = 1;
        public static final int LEVEL_2 = 2;
        public static final int LEVEL_3 = 3;
        public static final int LEVEL_4 = 4;
        public static final int LEVEL_5 = 5;

        /**
         * Array of constants
         */
        private static final int[] ALL_LEVELS = {LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5};

        /**
         * @return          A copy of all possible values
         */
        public static int[] values() {
            // A clone is returned so callers cannot change the shared array.
            return ALL_LEVELS.clone();
        }

        protected ZoomLevel() {
        }
    }

    /**
     * Enum-like class holding one integer constant for each possible type of chart
     */
    public static final class ChartType {
        /**
         * Constants enclosed in this class
         */
        public static final int TOTAL_SCORE = 1;
        public static final int SCORE_PER_MOVE = 2;
        public static final int VICTORIES = 3;

        /**
         * Array of constants
         */
        private static final int[] ALL_TYPES = {TOTAL_SCORE, SCORE_PER_MOVE, VICTORIES};

        /**
         * @return          A copy of all possible values
         */
        public static int[] values() {
            // A clone is returned so callers cannot change the shared array.
            return ALL_TYPES.clone();
        }

        protected ChartType() {
        }
    }
}

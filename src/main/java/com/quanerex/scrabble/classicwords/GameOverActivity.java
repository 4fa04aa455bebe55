/*
 * Shows the end-of-game summary for a solo game and records its results once. onCreate reads a
 * GameOverData from the launching intent, fills the score views and compares this game with the
 * stored stats. onWindowFocusChanged then adds the game to the stats, writes a history record to
 * two Realm databases, saves the cloud game and checks achievements. It runs this only once,
 * guarded by a flag that survives recreation. The achievement tracker listener is added in
 * onCreate, listens between onStart and onStop, and is removed in onDestroy, which also stops the
 * looping bubble animation built by showBubble.
 */
package com.quanerex.scrabble.classicwords;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvara.core.Move;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanerex.analytics.AnalyticsHelper;
import com.quanerex.ads.AdsUtilities;
import com.quanerex.ads.InterstitialAdManager;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.classicwordsplus.DictionarySpinnerAdapter;
import com.quanerex.scrabble.classicwordsplus.SkillLevel;
import com.quanerex.scrabble.util.ActivityTracker;
import com.quanerex.scrabble.util.MessageFormatter;
import com.quanerex.scrabble.util.MyBaseActivity;
import com.quanerex.scrabble.util.ScoreSheetDialog;
import com.quanerex.scrabble.util.AchievementTracker;
import com.quanerex.scrabble.util.games.GamesHelper;
import com.quanerex.scrabble.util.GameRecord;
import com.quanerex.scrabble.util.toast.AppToast;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GameOverActivity extends MyBaseActivity
{

    /**
     * Snapshot of a finished game, passed to this activity as a Serializable intent extra.
     * Serializing it also serializes both Move lists, so their elements must be Serializable as
     * well.
     */
    public static final class GameOverData implements Serializable
    {

        /**
         * Moves in play order. There is no getter for either list, so launchScoreSheet reads these
         * fields directly.
         */
        private final List<Move> playerTiles;
        private final List<Move> droidTiles;
        private final boolean playerWon;
        private final int playerScore;
        private final int droidScore;
        private final int moveCount;
        private final int bingoCount;
        private final int bestMoveScore;
        /**
         * Not final because onCreate replaces a null word with an empty string before showing and
         * storing it.
         */
        private String bestWord;
        private final boolean playedFirst;
        /**
         * Drives the achievement switch and the record's difficulty name. A null level makes both
         * throw inside their try blocks in onWindowFocusChanged.
         */
        private final SkillLevel level;
        /**
         * Used as an index into DictionarySpinnerAdapter.dictionaryLabels when the history record
         * is built.
         */
        private final int dictionaryId;

        /**
         * @param playerTiles the ordered player tiles played as Move
         * @param droidTiles the ordered droid tiles played as Move
         * @param playerWon true if player won the game
         * @param playerScore the score of the player
         * @param droidScore the score of the droid
         * @param moveCount the number of move of the player
         * @param bingoCount the number of bingo of the player
         * @param bestMoveScore the best move of the player
         * @param bestWord the corresponding word of the best move
         * @param playedFirst true if player played first
         * @param level the Difficulty of the game
         * @param dictionaryId the dictionary id
         */
        public GameOverData(
                List<Move> playerTiles,
                List<Move> droidTiles,
                boolean playerWon,
                int playerScore,
                int droidScore,
                int moveCount,
                int bingoCount,
                int bestMoveScore,
                String bestWord,
                boolean playedFirst,
                SkillLevel level,
                int dictionaryId)
        {
            // The lists are stored by reference; nothing here copies them.
            this.playerTiles = playerTiles;
            this.droidTiles = droidTiles;
            this.playerWon = playerWon;
            this.playerScore = playerScore;
            this.droidScore = droidScore;
            this.moveCount = moveCount;
            this.bingoCount = bingoCount;
            this.bestMoveScore = bestMoveScore;
            this.bestWord = bestWord;
            this.playedFirst = playedFirst;
            this.level = level;
            this.dictionaryId = dictionaryId;
        }

        /**
         * @return true if player won
         */
        public final boolean isPlayerWinner() {
            return playerWon;
        }

        /**
         * @return the player score
         */
        public final int getPlayerScore() {
            return playerScore;
        }

        /**
         * @return the droid score
         */
        public final int getDroidScore() {
            return droidScore;
        }

        /**
         * @return the number of move played by the player
         */
        public final int getMoveCount() {
            return moveCount;
        }

        /**
         * @return the number of bingo played by the player
         */
        public final int getBingoCount() {
            return bingoCount;
        }

        /**
         * @return the best move that the player played
         */
        public final int getBestMoveScore() {
            return bestMoveScore;
        }

        /**
         * Set the best word
         * @param word the best word
         */
        public final void setBestWord(String word) {
            // onCreate calls this to turn a null best word into an empty string.
            bestWord = word;
        }

        /**
         * @return the best word the player played
         */
        public final String getBestWord() {
            return bestWord;
        }

        /**
         * @return the level used during the game
         */
        public final SkillLevel getLevel() {
            return level;
        }

        /**
         * @return true is player played first in the game
         */
        public final boolean isPlayedFirst() {
            return playedFirst;
        }

        /**
         *
         * @return the dictionary id used during the game
         */
        public final int getDictionaryId() {
            return dictionaryId;
        }
    }

    /**************************************************/
    /******************* Preferences ******************/
    /**************************************************/

    private SharedPreferences gameStatePrefs;

    /**************************************************/
    /***************** Other data *********************/
    /**************************************************/
    public GameOverData gameOverData;
    /**
     * Both animators are created together on the first non-zero showBubble call, so shrink is
     * non-null whenever grow is. Each one starts the other when it ends.
     */
    private ValueAnimator bubbleGrowAnimator;
    private ValueAnimator bubbleShrinkAnimator;
    /**
     * Created lazily by launchScoreSheet, reused for later taps and released in onDestroy.
     */
    private ScoreSheetDialog scoreSheetTutorial;
    /**
     * True until onWindowFocusChanged has done its one-time stats, history and achievement work.
     * It is saved in the instance state so that a recreated activity, for example after rotation,
     * does not count the same game twice.
     */
    private boolean shouldDoGameOverStuffs = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityTracker.track(this);

        if (savedInstanceState != null) {
            Log.d("CW_GameOverActivity", "[Load] load the instance");

            // The default true applies when the bundle has no such key.
            shouldDoGameOverStuffs = savedInstanceState.getBoolean("instance_key_should_do_game_over_stuffs", true);
        }

        setContentView(R.layout.activity_game_over);

        // onClick reads level_id and dict_id from this same preferences file for a rematch.
        gameStatePrefs = getSharedPreferences("GAME_STATE", MODE_PRIVATE);

        // Not being signed in passes true to the StatsManager below, the same value
        // onWindowFocusChanged uses for its local-scale store. The comparisons then read that
        // store.
        boolean isSignedIn = GamesHelper.getInstance() != null
                && GamesHelper.getInstance().isSignedIn();

        Bundle intentToGetExtras = getIntent().getExtras();

        // Precondition: the launching intent carries this extra. Without extras, or with the key
        // absent, the following lines fail on a null.
        gameOverData = (GameOverData)intentToGetExtras.getSerializable("intent_key_game_over_data");

        //// Player and droid hand scores

        ((TextView) findViewById(R.id.player_score)).setText(String.valueOf(gameOverData.getPlayerScore()));
        ((TextView) findViewById(R.id.droid_score)).setText(String.valueOf(gameOverData.getDroidScore()));

        //// Current stats for this game

        // Final score
        ((TextView) findViewById(R.id.final_score_value)).
                setText(String.valueOf(gameOverData.getPlayerScore()));

        // Score per move
        ((TextView) findViewById(R.id.score_per_move_value)).
                setText(String.format("%.2f", (float) gameOverData.getPlayerScore() / Math.max(1, gameOverData.getMoveCount())));

        // Total bingo
        ((TextView) findViewById(R.id.bingo_value)).
                setText(String.valueOf(gameOverData.getBingoCount()));

        // Best move
        if(gameOverData.getBestWord() == null) {
            // This empty string is also what the stats update and the history record receive
            // later.
            gameOverData.setBestWord("");
        }
        // The word and its score are handed to the formatter as a two-element array, in that
        // order.
        SpannableStringBuilder bestWordText = MessageFormatter.format(new String[] {
                        gameOverData.getBestWord(),
                        String.valueOf(gameOverData.getBestMoveScore())},
                MessageFormatter.Template.HIGHLIGHT);
        ((TextView)findViewById(R.id.best_word_value)).
                setText(bestWordText);

        // The winner flag, not a score comparison, picks the title text, its colour and which cup
        // is visible.
        if(gameOverData.isPlayerWinner())
        {
            ((TextView)findViewById(R.id.title)).
                    setText(getString(R.string.game_over_title_victory));
            ((TextView)findViewById(R.id.title)).
                    setTextColor(getResources().getColor(R.color.score_sheet_player_color));

            findViewById(R.id.player_cup).setVisibility(View.VISIBLE);
            findViewById(R.id.droid_cup).setVisibility(View.INVISIBLE);
        }
        else
        {
            ((TextView)findViewById(R.id.title)).
                    setText(getString(R.string.game_over_title_defeat));
            ((TextView)findViewById(R.id.title)).
                    setTextColor(getResources().getColor(R.color.score_sheet_droid_color));


            findViewById(R.id.player_cup).setVisibility(View.INVISIBLE);
            findViewById(R.id.droid_cup).setVisibility(View.VISIBLE);
        }

        //// Looking backward
        StatsManager mStatsManager = new StatsManager(this, !isSignedIn);
        // These are the totals stored before this game. onWindowFocusChanged adds the game only
        // later, so on first display the checks below compare it with earlier games.
        mStatsManager.restoreRawStatsFromPrefs();

        // Final Score < Best Final Score
        if(gameOverData.getPlayerScore() < mStatsManager._bestScore) {
            // Hides the final-score row when the score is below the stored best. A score equal to
            // the best stays visible.
            findViewById(R.id.final_score_separator).setVisibility(View.GONE);
            findViewById(R.id.final_score).setVisibility(View.GONE);
        }

        // The average shown above was divided by max(1, moveCount), so 0 moves with 0 points reads
        // "0.00". String.format uses the default locale, so the separator may be a comma. The test
        // below colours it red only when stored moves exist and this game's average is below the
        // stored sum over the stored count. For example, 300 over 20 moves (15.0) against 1200
        // over 100 (12.0) stays green.
        ImageView ivPerMoveIncreaseIcon = (ImageView) findViewById(R.id.score_per_move_increase_icon);
        // Score per move < Average score per move
        if (mStatsManager._moveCounter != 0
                && !((float) gameOverData.getPlayerScore() / gameOverData.getMoveCount()
                >= (float) mStatsManager._sumOfAllMoves / mStatsManager._moveCounter))
        {
            ((TextView) findViewById(R.id.score_per_move_value)).
                    setTextColor(getResources().getColor(R.color.Red));
            ivPerMoveIncreaseIcon
                    .setImageResource(
                            R.drawable.ic_arrow_forward_red
                    );
        }
        else {
            ((TextView) findViewById(R.id.score_per_move_value)).
                    setTextColor(getResources().getColor(R.color.Green));
            ivPerMoveIncreaseIcon
                    .setImageResource(
                            R.drawable.ic_arrow_forward_green
                    );
        }

        // Best move score < Best All move score
        if (gameOverData.getBestMoveScore() <= mStatsManager._bestMoveScore)
        {
            // Unlike the final-score check, an equal best move also hides the new-record marker,
            // so only a strict improvement shows it.
            findViewById(R.id.best_word_new_record).setVisibility(View.GONE);
        }

        // hide the bubble
        showBubble(0);

        // Added once per instance here and removed in onDestroy. onStart and onStop only switch
        // listening on and off.
        AchievementTracker.getInstance().addListener(this);

        // With games enabled, this button becomes a settings button, and onClick branches on the
        // same flag.
        if (!GamesHelper.gamesDisabled) {
            ((Button) findViewById(R.id.button_achievement)).setText(getString(R.string.settings));
        }

    }//end onCreate()

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("CW_GameOverActivity", "[Save] Save the instance");

        super.onSaveInstanceState(outState);

        // onCreate reads this key back, with true as its default.
        outState.putBoolean("instance_key_should_do_game_over_stuffs", shouldDoGameOverStuffs);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening covers only the period between onStart and onStop.
        AchievementTracker.getInstance().startListening(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        AchievementTracker.getInstance().stopListening(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // update the stats and achievements
        if (shouldDoGameOverStuffs) {
            // Cleared before any work, so regaining focus later, for example after a dialog or
            // another screen, does not apply the game again.
            shouldDoGameOverStuffs = false;

            // Two stores: false for the main stats and true for the local-scale copy. Both are
            // loaded before either is updated.
            StatsManager mStatsManager = new StatsManager(this, false);
            StatsManager mStatsManagerLocal = new StatsManager(this, true);

            mStatsManager.restoreRawStatsFromPrefs();
            mStatsManagerLocal.restoreRawStatsFromPrefs();

            // Update stats data
            boolean statsAreUpdated = mStatsManager.updateGlobalRawStatsFromStatsOfLastGameAndSave(
                    gameOverData.isPlayerWinner(),
                    gameOverData.getPlayerScore(),
                    (byte) gameOverData.getMoveCount(),
                    (byte) gameOverData.getBingoCount(),
                    gameOverData.getBestMoveScore(),
                    gameOverData.getBestWord(),
                    gameOverData.getLevel());
            // The main store decides whether the game counts. Only when it reports an update do
            // the local copy, history record, cloud save and achievement check run; otherwise the
            // stats_ignored toast is shown.
            if (statsAreUpdated) {
                //Update stats for local scale
                mStatsManagerLocal.updateGlobalRawStatsFromStatsOfLastGameAndSave(
                        gameOverData.isPlayerWinner(),
                        gameOverData.getPlayerScore(),
                        (byte) gameOverData.getMoveCount(),
                        (byte) gameOverData.getBingoCount(),
                        gameOverData.getBestMoveScore(),
                        gameOverData.getBestWord(),
                        gameOverData.getLevel());

                Log.d("CW_GameOverActivity", "Stats have been updated");

                // Update the charting data
                try {
                    // Derived from the two scores rather than from isPlayerWinner, so a tie is
                    // stored as not won.
                    final Boolean playerWon = gameOverData.playerScore > gameOverData.droidScore;

                    // Two separate Realm files, named by string resources, each receive a copy of
                    // the same record.
                    RealmConfiguration deviceOnlyConfig = new RealmConfiguration.Builder()
                            .name(getString(R.string.realm_local_device_only_name))
                            .build();

                    RealmConfiguration onlineConfig = new RealmConfiguration.Builder()
                            .name(getString(R.string.realm_local_online_name))
                            .build();

                    Log.d("CW_HistoryChartActivity", "Start to construct GameRecord");
                    Date current = new Date();

                    // Parsed from a string resource. A non-numeric value throws
                    // NumberFormatException, which the catch below handles, and then nothing is
                    // stored.
                    long COMPLETE_DATA_OFFSET_BASE_EPOCH_TIME =
                            Long.valueOf(getString(R.string.complete_data_offset_base_epoch_time));

                    // Whole minutes since the base: the millisecond difference divided by 60000,
                    // truncated, then narrowed to int. A game 90 seconds after the base gives 1.
                    final int minutesSinceBase = (int) ((current.getTime() - COMPLETE_DATA_OFFSET_BASE_EPOCH_TIME) /
                            (1000 * 60));

                    // Everything from here to the Realm writes is inside the try. A dictionary id
                    // outside DictionarySpinnerAdapter.dictionaryLabels or a null level throws, and then neither database
                    // receives the record.
                    final GameRecord record = new GameRecord(minutesSinceBase);

                    // dictionary
                    record.setDictionaryName(DictionarySpinnerAdapter.dictionaryLabels[gameOverData.getDictionaryId()]);

                    // level
                    record.setDifficulty(gameOverData.getLevel().name());

                    // played first
                    record.setPlayedFirst(gameOverData.isPlayedFirst());

                    // Player is winner or not
                    record.setPlayerWin(playerWon);

                    // Player score
                    record.setScore(gameOverData.getPlayerScore());

                    // Move count
                    record.setMoveCount((byte) gameOverData.getMoveCount());

                    // Bingo count
                    record.setBingoCount((byte) gameOverData.getBingoCount());

                    // Best move score
                    record.setBestWordScore(gameOverData.getBestMoveScore());

                    // best word
                    record.setBestWord(gameOverData.getBestWord());

                    // Base epoch time of the offset
                    record.setBaseEpochTime(COMPLETE_DATA_OFFSET_BASE_EPOCH_TIME);

                    // Year, month, and day
                    SimpleDateFormat yearMonthDaySDF = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    // Formatting in GMT makes year, month and day the UTC calendar date, which can
                    // differ from the device's local date near midnight.
                    yearMonthDaySDF.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Log.d("CW_HistoryChartActivity", "Date: " + new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH).format(current));
                    // The same Date is formatted for each part, so the three parts agree.
                    // Integer.valueOf drops leading zeros, so a month written "03" is stored as 3.
                    record.setYear(Integer.valueOf(yearMonthDaySDF.format(current).split("-")[0]));
                    record.setMonth(Integer.valueOf(yearMonthDaySDF.format(current).split("-")[1]));
                    record.setDay(Integer.valueOf(yearMonthDaySDF.format(current).split("-")[2]));

                    // Week

                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    // Cleared, then set to GMT before setTime, so the week number is for the same
                    // UTC instant as the date fields. The ENGLISH locale fixes which day starts a
                    // week and how week 1 is counted.
                    calendar.clear();
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                    calendar.setTime(current);
                    record.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
                    Log.d("CW_HistoryChartActivity", "GameRecord construction is done");

                    // Save record in Realm on device only

                    final Realm deviceOnlyRealm = Realm.getInstance(deviceOnlyConfig);
                    deviceOnlyRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(@NonNull Realm realm) {
                            realm.copyToRealm(new GameRecord(record));
                        }
                    }, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            Log.d("CW_HistoryChartActivity",
                                    "[Success] GameRecords have been successfully stored into Local Realm Device Only Database");

                            deviceOnlyRealm.close();
                        }
                    }, new Realm.Transaction.OnError() {
                        @Override
                        public void onError(@NonNull Throwable error) {
                            Log.e("CW_HistoryChartActivity",
                                    "[Fail] Error while saving GameRecord to Local Realm Device Only Database");
                            error.printStackTrace();
                            // Failures are logged and reported to Crashlytics; nothing retries the
                            // write.
                            Crashlytics.logException(error);

                            deviceOnlyRealm.close();
                        }
                    });

                    // Same pattern for the online file. This write starts without waiting for the
                    // device-only one, and a failure in one does not stop the other.
                    final Realm onlineRealm = Realm.getInstance(onlineConfig);
                    onlineRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(@NonNull Realm realm) {
                            realm.copyToRealm(new GameRecord(record));
                        }
                    }, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            Log.d("CW_HistoryChartActivity",
                                    "[Success] GameRecords have been successfully stored into Local Realm Online Database");

                            onlineRealm.close();
                        }
                    }, new Realm.Transaction.OnError() {
                        @Override
                        public void onError(@NonNull Throwable error) {
                            Log.e("CW_HistoryChartActivity",
                                    "[Fail] Error while saving GameRecord to Local Realm Online Database");
                            error.printStackTrace();
                            Crashlytics.logException(error);

                            onlineRealm.close();
                        }
                    });

                } catch (Exception e) {
                    // Reached after the stats were already saved, so in that case the stats
                    // include this game while the history does not.
                    e.printStackTrace();
                    Log.e("CW_HistoryChartActivity",
                            "[Fail] Error while saving GameRecord to RealmDatabase. No new GameRecord is added to Realm");
                    Crashlytics.logException(e);
                }

                // Save game variables
                if (GamesHelper.getInstance() != null && GamesHelper.getInstance().isSignedIn()) {
                    if (!GamesHelper.getInstance().isGameSaved()) {
                        GamesHelper.getInstance().saveGame();
                    }
                }

                // show achievement popup
                try {
                    // Achievements are checked only when GamesHelper has an instance. The score is
                    // set for every counted game, and the difficulty tier only after a win.
                    if (GamesHelper.getInstance() != null) {
                        AchievementTracker mTracker = AchievementTracker.getInstance();

                        // check achievements
                        final int score = gameOverData.getPlayerScore();

                        mTracker.setScore(score);

                        if (gameOverData.isPlayerWinner()) {
                            // Maps each skill level to an achievement tier. Any other level
                            // triggers no difficulty achievement.
                            switch (gameOverData.getLevel()) {
                                case normal:
                                    mTracker.checkDifficulty(AchievementTracker.AchievementDifficulty.NORMAL);
                                    break;
                                case expert:
                                    mTracker.checkDifficulty(AchievementTracker.AchievementDifficulty.HARD);
                                    break;
                                case very_expert:
                                    mTracker.checkDifficulty(AchievementTracker.AchievementDifficulty.VERYHARD);
                                    break;
                                case god:
                                    mTracker.checkDifficulty(AchievementTracker.AchievementDifficulty.EXTREMELYHARD);
                                    break;
                                default:
                                    break;
                            }
                            Log.d("CW_GoogleGamesServices", "[Success] Achievements have been checked and triggered");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("CW_GoogleGamesServices", "[Fail] Error while trying to check and trigger achievements");
                    Crashlytics.logException(e);
                }
            } else {
                // Toast warning
                AppToast mToast = AppToast.make(this,
                        getString(R.string.stats_ignored),
                        3500,
                        AppToast.Style.INFO, true);
                mToast.prepare();
                mToast.show();
            }

            // Runs in both branches: it shows the pending achievement count, or hides the bubble
            // when the count is 0.
            showBubble(
                            AchievementTracker.getInstance().getPendingCount()
            );

        } // end if should do game over stuffs
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        // super.onActivityResult is not called here.
        GamesHelper.onActivityResult(requestCode, responseCode, this);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Destroy the tutorial to prevent mem leaks
        if (scoreSheetTutorial != null) {
            scoreSheetTutorial.release();
        }

        // remove listener
        AchievementTracker.getInstance().removeListener(this);

        // stop the bubble's pulse; without their listeners the animators do not restart each other
        if (bubbleGrowAnimator != null) {
            // cancel() also delivers onAnimationEnd, so the listeners are removed first. Otherwise
            // the end callback would start the other animator.
            bubbleGrowAnimator.removeAllListeners();
            bubbleShrinkAnimator.removeAllListeners();
            bubbleGrowAnimator.cancel();
            bubbleShrinkAnimator.cancel();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_rematch:
                Intent intentGo = new Intent(this, GameActivity.class);

                // A rematch reuses the level and dictionary saved in GAME_STATE, falling back to
                // the normal level and dictionary 0.
                intentGo.putExtra("level_id", gameStatePrefs.getInt("level_id", SkillLevel.normal.ordinal()));
                intentGo.putExtra("dict_id", gameStatePrefs.getInt("dict_id", 0));

                intentGo.putExtra("isSoloMode", true);

                // The player opens the rematch after winning or when they opened this game. After
                // a loss while playing second, the extra is left out.
                if(gameOverData.isPlayerWinner() || gameOverData.isPlayedFirst()) {
                    intentGo.putExtra("intent_key_player_play_first", true);
                }

                // Launch the interstitial page if it exists
                if (!AppFlags.noAds && InterstitialAdManager.getInstance().isInterstitialReady(this)) {

                    Crashlytics.log(Log.DEBUG, "CW_GameOverActivity", "GameActivity will be launched for rematch on interstitial close");
                    // The intent goes to the listener built by AdsUtilities instead of being
                    // started here. This branch neither starts GameActivity nor finishes itself.
                    AdListener mCustomAdListener = AdsUtilities.buildCustomAdListener(intentGo, this);

                    InterstitialAdManager.getInstance().showInterstitialIfReady(mCustomAdListener, this);
                }
                // Otherwise, launch the game play activity if the interstitial page is not ready or deactivated
                else {
                    Crashlytics.log(Log.DEBUG, "CW_GameOverActivity", "GameActivity will be launched for rematch now");
                    // Without an ad, the rematch starts at once and this screen is finished.
                    startActivity(intentGo);

                    finish();
                }
                break;

            case R.id.button_board:
                Intent intentBoard = new Intent(this, GameActivity.class);

                intentBoard.putExtra("level_id", gameStatePrefs.getInt("level_id", SkillLevel.normal.ordinal()));
                intentBoard.putExtra("dict_id", gameStatePrefs.getInt("dict_id", 0));

                intentBoard.putExtra("isSoloMode", true);

                intentBoard.putExtra("intent_key_show_board", true);

                // This activity is not finished, so it stays on the back stack under the board
                // view.
                startActivity(intentBoard);
                break;


            case R.id.button_exit:
                // The interstitial is requested with no listener, and finish runs right after
                // whether or not an ad showed.
                if(!AppFlags.noAds) {
                    AdListener mAdListener = null;

                    // Launch the interstitial page if it exists
                    InterstitialAdManager.getInstance().showInterstitialIfReady(mAdListener, this);
                }

                this.finish();
                break;

            // Shows the settings when enabled, otherwise the achievements
            case R.id.button_achievement:
                // With games enabled, the button opens preferences and logs an analytics event.
                // The break inside skips the achievements path.
                if (!GamesHelper.gamesDisabled) {

                    startActivity(new Intent(getBaseContext(), MyPreferences.class));

                    AnalyticsHelper.logEvent(FirebaseAnalytics.getInstance(this),"prefs_toolbar_btn", "Prefs","button_clicked");

                    break;
                }

                // Without a GamesHelper instance, a sign-in is started instead. With an instance
                // but not signed in, only a toast is shown.
                if (GamesHelper.getInstance() != null) {
                    // if the user is signed in
                    if (GamesHelper.getInstance().isSignedIn()) {
                        // show achievement if signed
                        try {
                            // Request code 1002. Its result reaches onActivityResult, which passes
                            // every result to GamesHelper.
                            startActivityForResult(
                                    Games.Achievements.getAchievementsIntent(GamesHelper.getInstance().googleApiClient),
                                    1002);
                        } catch (Exception ex) {
                            // Any failure while building or launching the achievements intent is
                            // reported and shown as an error toast.
                            Crashlytics.logException(ex);

                            // Play service error
                            AppToast mToast = AppToast.make(this, "Google Play Games Error.",
                                    3500, AppToast.Style.ERROR, false);
                            mToast.show();
                        }
                    } else {
                        // Unknown error
                        AppToast mToast = AppToast.make(this, getString(R.string.signin_other_error),
                                3500, AppToast.Style.INFO, false);

                        mToast.show();
                    }
                }
                else {
                    // try sign in
                    GamesHelper.signIn(this);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Launches the score sheet.
     *
     * @param view Reference to the view that is clicked.
     */
    public void launchScoreSheet(final View view)
    {
        // Built on the first tap, so one dialog serves all taps until onDestroy releases it.
        if (scoreSheetTutorial == null) {
            scoreSheetTutorial = new ScoreSheetDialog(this);
        }

        // Droid tiles go first, then player tiles, then who played first. The boolean result
        // decides whether the tutorial flag is cleared.
        boolean shown = scoreSheetTutorial.show(
                gameOverData.droidTiles,
                gameOverData.playerTiles,
                gameOverData.isPlayedFirst());

        // mark the tutorial as shown
        if (shown) {
            // Setting key_score_sheet_tutorial_never_shown to false records that the tutorial has
            // now been seen.
            getSharedPreferences("showcase_preference", MODE_PRIVATE)
                    .edit()
                    .putBoolean("key_score_sheet_tutorial_never_shown", false)
                    .apply();
        }
    }

    /**
     * Shows the bubble with the given count, or hides it when the count is 0
     * @param count the count
     */
    public final void showBubble(int count) {
        Log.d("CW_GameOverActivity", "Show Bubble");

        // A count of 0 hides both views and leaves any running animation as it is.
        if (count == 0) {
            findViewById(R.id.bubble).setVisibility(View.GONE);
            findViewById(R.id.bubble_text).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bubble).setVisibility(View.VISIBLE);
            findViewById(R.id.bubble_text).setVisibility(View.VISIBLE);

            // The animators are built and started once. Later non-zero calls only update the text.
            if (bubbleGrowAnimator == null) {

                // Animates the bubble's side length in pixels from the base size up to the max
                // over 800 ms.
                bubbleGrowAnimator = ValueAnimator.ofInt(
                        getResources().getDimensionPixelOffset(R.dimen.game_over_bubble_size),
                        getResources().getDimensionPixelOffset(R.dimen.game_over_bubble_size_max));
                bubbleGrowAnimator.setDuration(800);

                bubbleGrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator)
                    {
                        int currentSize = (Integer) valueAnimator.getAnimatedValue();

                        // Dimensions are read again on every animation frame.
                        int SIZE_MIN = getResources().getDimensionPixelSize(R.dimen.game_over_bubble_size);
                        int SIZE_MAX = getResources().getDimensionPixelSize(R.dimen.game_over_bubble_size_max);

                        int MARGIN_RIGHT = getResources().getDimensionPixelOffset(R.dimen.game_over_bubble_margin_right);
                        int MARGIN_TOP = getResources().getDimensionPixelOffset(R.dimen.game_over_bubble_margin_top);

                        // Text size follows the bubble size linearly. With sizes 40 to 60 px and
                        // text 12 to 18 px, a size of 50 gives (10/20)*6+12 = 15 px.
                        int TEXT_SIZE_MIN = getResources().getDimensionPixelSize(R.dimen.game_over_bubble_text_size);
                        int TEXT_SIZE_MAX = getResources().getDimensionPixelSize(R.dimen.game_over_bubble_text_size_max);


                        // Set text size
                        int currentTextSize =
                                (int) ((float) (currentSize - SIZE_MIN) / (SIZE_MAX - SIZE_MIN) *
                                        (TEXT_SIZE_MAX - TEXT_SIZE_MIN) + TEXT_SIZE_MIN);
                        ((TextView) findViewById(R.id.bubble_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                currentTextSize);

                        // Set bubble param
                        ImageView bubble = (ImageView) findViewById(R.id.bubble);
                        RelativeLayout.LayoutParams params =
                                (RelativeLayout.LayoutParams) bubble.getLayoutParams();

                        params.width = currentSize;
                        params.height = currentSize;

                        // Growing by d pixels moves the top and right margins back by d/2 with
                        // integer division, keeping the bubble centred. A size of 50 with base 40
                        // subtracts 5 from each margin.
                        params.topMargin = MARGIN_TOP - (currentSize - SIZE_MIN) / 2;
                        params.rightMargin = MARGIN_RIGHT - (currentSize - SIZE_MIN) / 2;
                        bubble.setLayoutParams(params);
                    }
                });

                // The reverse range over the same 800 ms.
                bubbleShrinkAnimator = ValueAnimator.ofInt(
                        getResources().getDimensionPixelOffset(R.dimen.game_over_bubble_size_max),
                        getResources().getDimensionPixelOffset(R.dimen.game_over_bubble_size));
                bubbleShrinkAnimator.setDuration(800);

                bubbleShrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator)
                    {
                        int currentSize = (Integer) valueAnimator.getAnimatedValue();

                        int SIZE_MIN = getResources().getDimensionPixelSize(R.dimen.game_over_bubble_size);
                        int SIZE_MAX = getResources().getDimensionPixelSize(R.dimen.game_over_bubble_size_max);

                        // Shrink starts from the max-size margins, so its offsets are relative to
                        // SIZE_MAX. A size of 50 with max 60 adds 5 to each margin.
                        int MARGIN_RIGHT = getResources().getDimensionPixelOffset(R.dimen.game_over_bubble_margin_right_max);
                        int MARGIN_TOP = getResources().getDimensionPixelOffset(R.dimen.game_over_bubble_margin_top_max);

                        int TEXT_SIZE_MIN = getResources().getDimensionPixelSize(R.dimen.game_over_bubble_text_size);
                        int TEXT_SIZE_MAX = getResources().getDimensionPixelSize(R.dimen.game_over_bubble_text_size_max);

                        // The same linear map written from the top end: SIZE_MAX gives
                        // TEXT_SIZE_MAX. With 40..60 and 12..18, a size of 50 gives 18 - 0.5*6 =
                        // 15.
                        int currentTextSize =
                                (int) (TEXT_SIZE_MAX -
                                        (float) (SIZE_MAX - currentSize) / (SIZE_MAX - SIZE_MIN) *
                                                (TEXT_SIZE_MAX - TEXT_SIZE_MIN));
                        ((TextView) findViewById(R.id.bubble_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                currentTextSize);

                        // Set bubble param
                        ImageView bubble = (ImageView) findViewById(R.id.bubble);
                        RelativeLayout.LayoutParams params =
                                (RelativeLayout.LayoutParams) bubble.getLayoutParams();

                        params.width = currentSize;
                        params.height = currentSize;

                        params.topMargin = MARGIN_TOP - (currentSize - SIZE_MAX) / 2;
                        params.rightMargin = MARGIN_RIGHT - (currentSize - SIZE_MAX) / 2;
                        bubble.setLayoutParams(params);
                    }
                });

                // Grow and shrink start each other when they end, so the pulse loops until
                // onDestroy stops it.
                bubbleGrowAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animator) {
                        // Once onDestroy removes this listener, ending or cancelling no longer
                        // starts the shrink.
                        bubbleShrinkAnimator.start();
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animator) {
                    }
                });

                bubbleShrinkAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animator) {
                        // Restarting grow here closes the loop, so the pulse never ends on its
                        // own.
                        bubbleGrowAnimator.start();
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animator) {
                    }
                });

                // start animation
                bubbleGrowAnimator.start();
            }// end if bubble grow not null

            // set text
            ((TextView) findViewById(R.id.bubble_text)).setText(
                    String.valueOf(count));
        } // end else if count != 0
    }

}//end class

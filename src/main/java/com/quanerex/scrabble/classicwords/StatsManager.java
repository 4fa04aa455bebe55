/*
 * Keeps a player's lifetime game statistics in memory and stores them in one of two
 * SharedPreferences files, chosen at construction: a device-only file or the synced one. The
 * counters hold -1 until restoreRawStatsFromPrefs, resetGlobalRawStatsAndSave or
 * initializeLocalOfflineDeviceStats loads them. After that,
 * updateGlobalRawStatsFromStatsOfLastGameAndSave folds each finished game into the totals and
 * writes them back through saveRawStatsToPrefs. The per-level win map must hold every level the
 * save code reads before any save runs. The getters turn raw values into display strings, with "-"
 * where there is nothing to show.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quanerex.scrabble.classicwordsplus.SkillLevel;
import com.quanerex.scrabble.util.MessageFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatsManager{
    public static final String KEY_LOCAL_OFFLINE_DEVICE_STATS = "LOCAL_BACKUP_STATS_PREFS";
    public static final String KEY_LOCAL_SYNCED_ALL_DEVICES_STATS = "STATS_PREFS";
    /**
     * The file that save and restore use. It is set by the constructor and replaced by
     * initializeLocalOfflineDeviceStats. As a transient field, it is left out of Java
     * serialization.
     */
    transient SharedPreferences _prefs = null;
    /**
     * Kept so initializeLocalOfflineDeviceStats can open both prefs files later.
     */
    private transient Context _context= null;
    private transient boolean _isDeviceOnly = true;
    public int _version = 1;
    /**
     * -1 means not yet loaded. saveRawStatsToPrefs writes nothing while any checked counter is
     * still negative.
     */
    public int _nbGamesPlayed = -1;
    public int _nbGamesWon = -1;
    public int _sumOfAllMoves = -1;
    public int _moveCounter = -1;
    public int _nbBingos = -1;
    public int _bestScore = -1;
    public int _bestMoveScore = -1;
    public String _bestMoveWord = "";
    /**
     * Wins per level, stored in prefs under each level's enum name. Saving unboxes each entry, so
     * all six levels must be keys before a save, or get returns null and the unboxing throws.
     */
    public Map<SkillLevel, Integer> _nbGamesWonPerLevelSinceVersion2 = new HashMap<>();

    public ArrayList<String> _consumedStats;



    // Selects the prefs file: device-only backup or the synced stats
    public StatsManager(Context context, boolean isDeviceOnly) {
        this._context = context;
        this._isDeviceOnly = isDeviceOnly;
        if(_isDeviceOnly) {
            this._prefs = _context.getSharedPreferences(KEY_LOCAL_OFFLINE_DEVICE_STATS, Context.MODE_PRIVATE);
        }
        else {
            this._prefs = _context.getSharedPreferences(KEY_LOCAL_SYNCED_ALL_DEVICES_STATS, Context.MODE_PRIVATE);
        }
    }

    /**
     * Writes every field as one batch, but only once the checked counters are non-negative. It
     * returns false, without touching prefs, while any of them still holds -1. Keys match the ones
     * restoreRawStatsFromPrefs reads.
     */
    public boolean saveRawStatsToPrefs(){
        boolean allValuesAreSet = false;
        // Saving raw values
        if(_nbGamesPlayed >= 0 && _nbGamesWon >= 0 && _sumOfAllMoves >= 0 && _moveCounter >= 0 && _nbBingos >= 0 && _bestMoveScore >= 0) {
            // Save values
            SharedPreferences.Editor editor = _prefs.edit();
            editor.putInt("nbGamesPlayed", _nbGamesPlayed);
            editor.putInt("nbGamesWon", _nbGamesWon);
            editor.putInt("sumOfAllMoves", _sumOfAllMoves);
            editor.putInt("moveCounter", _moveCounter);
            editor.putInt("nbBingos", _nbBingos);
            editor.putInt("bestScore", _bestScore);
            editor.putInt("bestMoveScore", _bestMoveScore);
            editor.putString("bestMoveWord", _bestMoveWord);

            editor.putInt(SkillLevel.idiot_beginner.name(), _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.idiot_beginner));
            editor.putInt(SkillLevel.beginner.name(), _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.beginner));
            editor.putInt(SkillLevel.normal.name(), _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.normal));
            editor.putInt(SkillLevel.expert.name(), _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.expert));
            editor.putInt(SkillLevel.very_expert.name(), _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.very_expert));
            editor.putInt(SkillLevel.god.name(), _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.god));
            // Saved synchronously
            editor.commit();
            allValuesAreSet = true;
        }
        return allValuesAreSet;
    }

    // Ensure that the _prefs are initiated beforehand
    public void restoreRawStatsFromPrefs(){
        // A missing key reads as 0, so a fresh prefs file yields all zeros. Those values pass the
        // non-negative check in saveRawStatsToPrefs.
        _nbGamesPlayed  = _prefs.getInt("nbGamesPlayed", 0);
        _nbGamesWon  = _prefs.getInt("nbGamesWon", 0);
        _sumOfAllMoves  = _prefs.getInt("sumOfAllMoves", 0);
        _moveCounter  = _prefs.getInt("moveCounter", 0);
        _nbBingos  = _prefs.getInt("nbBingos", 0);
        _bestScore  = _prefs.getInt("bestScore", 0);
        _bestMoveScore  = _prefs.getInt("bestMoveScore", 0);
        _bestMoveWord  = _prefs.getString("bestMoveWord", "");

        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.idiot_beginner, _prefs.getInt(SkillLevel.idiot_beginner.name(), 0));
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.beginner, _prefs.getInt(SkillLevel.beginner.name(), 0));
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.normal, _prefs.getInt(SkillLevel.normal.name(), 0));
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.expert, _prefs.getInt(SkillLevel.expert.name(), 0));
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.very_expert, _prefs.getInt(SkillLevel.very_expert.name(), 0));
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.god, _prefs.getInt(SkillLevel.god.name(), 0));
    }

    /**
     * Seeds the device-only file with a copy of the synced stats. The fields are filled from the
     * synced file, and then the same values are written to the device-only file.
     */
    public void initializeLocalOfflineDeviceStats(){
        Log.d("CW_GoogleGamesServices", "[Local Stats] Initialize Local offline stats");
        // Get the current saved stats
        SharedPreferences prefs = this._context.getSharedPreferences(KEY_LOCAL_SYNCED_ALL_DEVICES_STATS, Context.MODE_PRIVATE);
        // Restore raw values
        _nbGamesPlayed  = prefs.getInt("nbGamesPlayed", 0);
        _nbGamesWon  = prefs.getInt("nbGamesWon", 0);
        _sumOfAllMoves  = prefs.getInt("sumOfAllMoves", 0);
        _moveCounter  = prefs.getInt("moveCounter", 0);
        _nbBingos  = prefs.getInt("nbBingos", 0);
        _bestScore  = prefs.getInt("bestScore", 0);
        _bestMoveScore  = prefs.getInt("bestMoveScore", 0);
        _bestMoveWord  = prefs.getString("bestMoveWord", "");

        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.idiot_beginner, prefs.getInt(SkillLevel.idiot_beginner.name(), 0));
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.beginner, prefs.getInt(SkillLevel.beginner.name(), 0));
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.normal, prefs.getInt(SkillLevel.normal.name(), 0));
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.expert, prefs.getInt(SkillLevel.expert.name(), 0));
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.very_expert, prefs.getInt(SkillLevel.very_expert.name(), 0));
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.god, prefs.getInt(SkillLevel.god.name(), 0));

        Log.d("CW_GoogleGamesServices", "[Local Stats] Legacy stats at first launch: " + this.toString());

        // From here on, this object's saves go to the device-only file, whatever was chosen in the
        // constructor.
        _prefs = this._context.getSharedPreferences(KEY_LOCAL_OFFLINE_DEVICE_STATS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = _prefs.edit();
        editor.putInt("nbGamesPlayed", _nbGamesPlayed);
        editor.putInt("nbGamesWon", _nbGamesWon);
        editor.putInt("sumOfAllMoves", _sumOfAllMoves);
        editor.putInt("moveCounter", _moveCounter);
        editor.putInt("nbBingos", _nbBingos);
        editor.putInt("bestScore", _bestScore);
        editor.putInt("bestMoveScore", _bestMoveScore);
        editor.putString("bestMoveWord", _bestMoveWord);

        editor.putInt(SkillLevel.idiot_beginner.name(), _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.idiot_beginner));
        editor.putInt(SkillLevel.beginner.name(), _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.beginner));
        editor.putInt(SkillLevel.normal.name(), _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.normal));
        editor.putInt(SkillLevel.expert.name(), _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.expert));
        editor.putInt(SkillLevel.very_expert.name(), _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.very_expert));
        editor.putInt(SkillLevel.god.name(), _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.god));

        // apply writes asynchronously, unlike the commit in saveRawStatsToPrefs.
        editor.apply();
    }

    public String getNbBingos(){
        // Shows the raw count, 0 included, with no "-" placeholder.
        return String.format("%d", _nbBingos);
    }

    public String getAvgScorePerMove(){
        // Average of _sumOfAllMoves over _moveCounter: 450 over 20 gives "22.50". The float cast
        // avoids integer division, and the guard avoids dividing by zero. The decimal separator
        // follows the default locale.
        return (_moveCounter > 0) ? String.format("%.2f", (float)_sumOfAllMoves/_moveCounter) : "-";
    }

    public String getVictories(){
        // Won 3 of 8 played gives "3/8 (37.5%)". With 0 played, the percentage is left off.
        String s = String.format("%d/%d", _nbGamesWon, _nbGamesPlayed);
        if(_nbGamesPlayed > 0){
            s += String.format(" (%.1f%%)", _nbGamesWon*100.0f/_nbGamesPlayed);
        }
        return s;
    }

    public CharSequence getBestMoveScoreAndWord(){
        // Passes the score, the word and a null third argument to the BEST_MOVE template. It shows
        // "-" until some move has scored above 0.
        return (_bestMoveScore > 0) ? MessageFormatter.format(new String[]{String.valueOf(_bestMoveScore), _bestMoveWord, null}, MessageFormatter.Template.BEST_MOVE) : "-";
    }

    public String getBestScore(){
        return (_bestScore > 0) ? String.format("%d", _bestScore) : "-";
    }

    /**
     * score is the game total and feeds both the move sum and the best game score. bestMoveScore
     * and bestMoveWord are the game's best move and its word. The level must already be a key in the map.
     */
    public boolean updateGlobalRawStatsFromStatsOfLastGameAndSave(boolean isWon, int score, byte moveCounter, byte nbBingos, int bestMoveScore, String bestMoveWord, SkillLevel level){
        // Raw fields must already be loaded, since each counter is incremented in place.
        _nbGamesPlayed++;
        if(isWon) _nbGamesWon++;
        _sumOfAllMoves += score;
        // The byte arguments widen to int before adding: 20 moves so far plus 15 gives 35.
        _moveCounter += moveCounter;
        _nbBingos += nbBingos;
        // Add the last game best parameters to the global ones
        if(bestMoveScore >= _bestMoveScore){
            _bestMoveScore = bestMoveScore;
            _bestMoveWord = bestMoveWord;
        }
        if(score >= _bestScore){
            _bestScore = score;
        }
        if(isWon){
            // Unboxing needs level to be present in the map, which is the precondition in the doc
            // comment.
            int currentNb = _nbGamesWonPerLevelSinceVersion2.get(level);
            _nbGamesWonPerLevelSinceVersion2.put(level, ++currentNb);
        }
        // Its result is returned, so the caller learns whether the batch was written.
        return saveRawStatsToPrefs();
    }

    /**
     * Zeroes every value, so the following save always passes the non-negative check. Its result
     * is discarded.
     */
    public void resetGlobalRawStatsAndSave(){
        _nbGamesPlayed = 0;
        _nbGamesWon = 0;
        _sumOfAllMoves = 0;
        _moveCounter = 0;
        _nbBingos = 0;
        _bestScore = 0;
        _bestMoveScore = 0;
        _bestMoveWord = "";

        // put replaces the existing entries, so the map object stays the same.
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.idiot_beginner, 0);
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.beginner, 0);
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.normal, 0);
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.expert, 0);
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.very_expert, 0);
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.god, 0);

        saveRawStatsToPrefs();
    }

    public void initializeNbOfGameWonOfEachLevelSinceVersion2(){
        Log.d("CW_GoogleGamesServices", "[Warning] Initialize NbOfGameWonOfEachLevelSinceVersion2");
        // Replaces the map with a new one holding all six levels at 0, so later saves can unbox
        // every entry. The caller must save to persist it.
        _nbGamesWonPerLevelSinceVersion2 = new HashMap<>();
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.idiot_beginner, 0);
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.beginner, 0);
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.normal, 0);
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.expert, 0);
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.very_expert, 0);
        _nbGamesWonPerLevelSinceVersion2.put(SkillLevel.god, 0);
        // Not saved here
    }

    @Override
    public String toString(){
        // "best:" shows the best move score, not the best game score. Sample output: "Local |
        // won/played:3/8 | avg:22.50 | bingos:2 | best:60 | wonV2:0-1-2-0-0-0".
        return ((_isDeviceOnly) ? "Local" : "Cloud")+" | won/played:"+_nbGamesWon+"/"+_nbGamesPlayed+" | avg:"+getAvgScorePerMove()+" | bingos:"+_nbBingos+" | best:"+_bestMoveScore
        + " | wonV2:"
        + _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.idiot_beginner)+"-"
        + _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.beginner)+"-"
        + _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.normal)+"-"
        + _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.expert)+"-"
        + _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.very_expert)+"-"
        + _nbGamesWonPerLevelSinceVersion2.get(SkillLevel.god)
        ;
    }

}

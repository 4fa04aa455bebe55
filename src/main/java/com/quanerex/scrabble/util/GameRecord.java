/*
 * Realm persists each private field of this model, so renaming or retyping a field changes the
 * stored schema, while the getters and setters use other names. Records are filled setter by
 * setter after construction, and the copy constructor copies all fifteen fields one by one.
 */
package com.quanerex.scrabble.util;

import io.realm.RealmObject;

/**
 * One finished solo game, as kept in the game-history Realm files and charted by
 * HistoryChartActivity. The field names are the ones its queries name.
 */
public class GameRecord extends RealmObject {

    /** Minutes from originTime to the end of the game. */
    private int completeDateOffset;
    /** Epoch time in ms that completeDateOffset counts from. */
    private long originTime;
    private int playerScore;
    /**
     * Boxed, unlike bingoCount, so it stays null until setMoveCount runs, and getPlayerMoveCount
     * then returns null.
     */
    private Byte playerMoveCount;
    /**
     * A byte holds at most 127.
     */
    private byte bingoCount;
    private int bestMoveScore;
    private String bestWord;
    private String dictionary;
    /** DroidLevels.Difficulty name. */
    private String droidLevel;
    private boolean playerWin;
    private boolean playedFirst;
    private int year;
    /** 1 to 12. */
    private int month;
    private int week;
    private int day;

    /**
     * Realm needs a public no-argument constructor to create the records it reads back.
     */
    public GameRecord() {
    }

    /**
     * The other fields keep Java defaults: 0, false, or null for the strings and the move count.
     */
    public GameRecord(int completeDateOffset) {
        this.completeDateOffset = completeDateOffset;
    }

    public GameRecord(GameRecord other) {
        completeDateOffset = other.completeDateOffset;
        originTime = other.originTime;
        playerScore = other.playerScore;
        playerMoveCount = other.playerMoveCount;
        bingoCount = other.bingoCount;
        bestMoveScore = other.bestMoveScore;
        bestWord = other.bestWord;
        dictionary = other.dictionary;
        droidLevel = other.droidLevel;
        playerWin = other.playerWin;
        playedFirst = other.playedFirst;
        year = other.year;
        month = other.month;
        week = other.week;
        day = other.day;
    }

    public int getCompleteDateOffset() {
        return completeDateOffset;
    }

    public long getOriginTime() {
        return originTime;
    }

    /**
     * Sets originTime; the game's end in ms is originTime + completeDateOffset × 60,000, so an
     * offset of 90 minutes adds 5,400,000 ms.
     */
    public void setBaseEpochTime(long originTime) {
        this.originTime = originTime;
    }

    public int getPlayerScore() {
        return playerScore;
    }

    public void setScore(int playerScore) {
        this.playerScore = playerScore;
    }

    public Byte getPlayerMoveCount() {
        return playerMoveCount;
    }

    public void setMoveCount(byte playerMoveCount) {
        this.playerMoveCount = playerMoveCount;
    }

    public void setBingoCount(byte bingoCount) {
        this.bingoCount = bingoCount;
    }

    /**
     * Stored in bestMoveScore; queries go by the field name, not by this setter's.
     */
    public void setBestWordScore(int bestMoveScore) {
        this.bestMoveScore = bestMoveScore;
    }

    public void setBestWord(String bestWord) {
        this.bestWord = bestWord;
    }

    public void setDictionaryName(String dictionary) {
        this.dictionary = dictionary;
    }

    public void setDifficulty(String droidLevel) {
        this.droidLevel = droidLevel;
    }

    /** Whether the player won the game. */
    public void setPlayerWin(boolean playerWin) {
        this.playerWin = playerWin;
    }

    /** Whether the player played the first move. */
    public void setPlayedFirst(boolean playedFirst) {
        this.playedFirst = playedFirst;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getWeek() {
        return week;
    }

    /**
     * Stored in week.
     */
    public void setWeekOfYear(int week) {
        this.week = week;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}

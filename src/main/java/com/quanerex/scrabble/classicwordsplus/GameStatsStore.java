/*
 * Holds lifetime game statistics in memory and persists them to the private "STATS_PREFS"
 * preferences file. The counters start at -1, so save() refuses to write until load() or reset()
 * has filled them. load() reads every key with a default of 0. reset() zeroes the fields and then
 * saves, which passes the check.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.content.Context;
import android.content.SharedPreferences;

public final class GameStatsStore {


	
	
	
	
	
	
	
	/************************************************
	 * 			Local variables						*
	 ************************************************/
	private Context context;
	// Preference storage objects
	SharedPreferences prefs = null;
	
	
	
	
	
	
	
	/************************************************
	 * 			Stats properties					*
	 ************************************************/
	public int gamesPlayed = -1;
	/**
	 * Each counter uses -1 to mean "not yet loaded"; load() and reset() replace it with 0 or the
	 * stored value.
	 */
	public int gamesWon = -1;
	int sumOfAllMoves = -1;
	int moveCounter = -1;
	public int bingoCount = -1;
	public int bestScore = -1;
	public int bestMoveScore = -1;
	public String bestMoveWord = "";

	
	
	
	/************************************************
	 * 				Methods							*
	 ************************************************/
	public GameStatsStore ( final Context context_ ){
		context = context_;
	}
	
	
	// Commits game states to preferences store. Returns false if the state currently has invalid (negative) values.
	public final boolean save () {
		// bestScore and bestMoveWord are not part of this check, so only the six counters listed
		// here decide whether a write happens.
		if ( gamesPlayed >= 0 && gamesWon >= 0 && sumOfAllMoves >= 0 && moveCounter >= 0 && bingoCount >= 0 && bestMoveScore >= 0 ){
			
			// Load preferences from system
	    	prefs = context.getSharedPreferences("STATS_PREFS", Context.MODE_PRIVATE);
	        SharedPreferences.Editor prefsEditor = prefs.edit();
	        
	        // Save each property in preference manager
	        prefsEditor.putInt( "nbGamesPlayed", this.gamesPlayed);
	        prefsEditor.putInt( "nbGamesWon", this.gamesWon);
	        prefsEditor.putInt( "sumOfAllMoves", this.sumOfAllMoves);
	        prefsEditor.putInt( "moveCounter", this.moveCounter);
	        prefsEditor.putInt( "nbBingos", this.bingoCount);
	        prefsEditor.putInt( "bestScore", this.bestScore);
	        prefsEditor.putInt( "bestMoveScore", this.bestMoveScore);
	        prefsEditor.putString( "bestMoveWord", this.bestMoveWord);
	        
	        // commit() writes synchronously before returning; its boolean result is ignored, so
	        // true means "valid state", not "written to disk".
	        prefsEditor.commit();
	        return true;
	    } else {
	        return false;
	    }
	}
	
	
	public final void load () {
		// Load from preferences store
    	prefs = context.getSharedPreferences("STATS_PREFS", Context.MODE_PRIVATE);
    	// Keys missing from the file, as on a first run, read as 0 and an empty word, so every
    	// counter ends up non-negative after this method.
    	this.gamesPlayed = prefs.getInt("nbGamesPlayed", 0);
    	this.gamesWon = prefs.getInt("nbGamesWon", 0);
    	this.sumOfAllMoves = prefs.getInt("sumOfAllMoves", 0);
    	this.moveCounter = prefs.getInt("moveCounter", 0);
    	this.bingoCount = prefs.getInt("nbBingos", 0);
    	this.bestScore = prefs.getInt("bestScore", 0);
    	this.bestMoveScore = prefs.getInt("bestMoveScore", 0);
    	this.bestMoveWord = prefs.getString("bestMoveWord", "");
	}
	
	
	public final void reset () {
		this.gamesPlayed = 0;
    	this.gamesWon = 0;
    	this.sumOfAllMoves = 0;
    	this.moveCounter = 0;
    	this.bingoCount = 0;
    	this.bestScore = 0;
    	this.bestMoveScore = 0;
    	this.bestMoveWord = "";
    	// Runs after all fields are zeroed, so the validity check in save() always passes here.
    	this.save();
	}
	
	
	
	
	

}

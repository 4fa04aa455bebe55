package com.quanerex.scrabble.classicwordsplus;

// Possible States of a Game
public enum GameState {
	/**
	 * Declaration order fixes ordinal() and compareTo results.
	 */
	beforeStart, ongoing, finished, QUIT;
};

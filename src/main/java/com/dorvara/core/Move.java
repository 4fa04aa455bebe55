package com.dorvara.core;

import java.io.Serializable;

/**
 * One play of a game, kept for the score sheet: the word and the points it scored.
 */
public class Move implements Serializable {
	public String word;
	public int score;

	public Move(String word, int score) {
		this.word = word;
		this.score = score;
	}
}

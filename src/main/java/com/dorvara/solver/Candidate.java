package com.dorvara.solver;

/**
 * A word placed down column col, with the anchor cell at row and offset letters of the word
 * before the anchor.
 */
public final class Candidate {
	public String word;
	public byte row;
	public byte col;
	public byte offset;
	public short score;
	// WordFinder sets false on the words it found on the transposed board.
	public boolean fixed = true;
	// Placed tiles that formed no cross word, set by WordDictionary.scoreWord.
	public byte spare;

	public Candidate(String word, byte row, byte col, byte offset) {
		this.word = word;
		this.row = row;
		this.col = col;
		this.offset = offset;
	}

	// The row of the first letter.
	public final byte startIndex() {
		return (byte) (row - offset);
	}
}

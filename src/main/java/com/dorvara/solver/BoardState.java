package com.dorvara.solver;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A board to search or score on: rows.get(r).get(c) is the Character at row r, column c, '_' for
 * an empty cell. The constructor points the dictionary at this board, so the dictionary searches
 * and scores on the last BoardState made with it.
 */
public final class BoardState {
	public ArrayList rows;
	public BoardLayout layout;
	public WordDictionary dictionary;
	/**
	 * allowedLetters.get(r).get(c) lists the letters that may be placed on that cell: for an empty
	 * cell the letters that make a dictionary word with the tiles left and right of it, for a tile
	 * its own letter. Filled by computeAnchors.
	 */
	public ArrayList allowedLetters = new ArrayList();
	// anchors.get(c) lists the anchor rows of column c. Filled by computeAnchors.
	private ArrayList anchors = new ArrayList();

	public BoardState(ArrayList rows, BoardLayout layout, WordDictionary dictionary) {
		this.rows = rows;
		this.layout = layout;
		this.dictionary = dictionary;
		dictionary.rows = rows;
		dictionary.allowedLetters = allowedLetters;
		dictionary.board = this;
	}

	private char cell(int r, int c) {
		return ((Character) ((ArrayList) rows.get(r)).get(c)).charValue();
	}

	// The trie letter of a tile: a tile played with a blank is in lower case.
	private char trieLetter(char tile) {
		if (dictionary.hasLetter(tile)) return tile;
		return (char) (tile - WordDictionary.blankChar);
	}

	private boolean isTile(int r, int c) {
		if (r < 0 || c < 0 || r >= WordDictionary.gridSize || c >= WordDictionary.gridSize) return false;
		return cell(r, c) != '_';
	}

	/**
	 * Anchors are the empty cells next to a tile, or the centre cell on an empty board. Also fills
	 * allowedLetters.
	 */
	public final void computeAnchors() {
		byte size = WordDictionary.gridSize;
		boolean empty = true;
		anchors.clear();
		for (byte c = 0; c < size; c++) {
			ArrayList columnAnchors = new ArrayList();
			for (byte r = 0; r < size; r++) {
				if (cell(r, c) != '_') {
					empty = false;
				} else if (isTile(r - 1, c) || isTile(r + 1, c) || isTile(r, c - 1) || isTile(r, c + 1)) {
					columnAnchors.add(new Byte(r));
				}
			}
			anchors.add(columnAnchors);
		}
		if (empty) {
			((ArrayList) anchors.get(size / 2)).add(new Byte((byte) (size / 2)));
		}

		ArrayList allLetters = new ArrayList(dictionary.letterValues.keySet());
		allowedLetters.clear();
		for (int r = 0; r < size; r++) {
			ArrayList row = new ArrayList();
			for (int c = 0; c < size; c++) {
				if (cell(r, c) != '_') {
					ArrayList own = new ArrayList();
					own.add(new Character(trieLetter(cell(r, c))));
					row.add(own);
				} else if (!isTile(r, c - 1) && !isTile(r, c + 1)) {
					row.add(allLetters);
				} else {
					String left = "";
					for (int k = c - 1; isTile(r, k); k--) {
						left = trieLetter(cell(r, k)) + left;
					}
					String right = "";
					for (int k = c + 1; isTile(r, k); k++) {
						right = right + trieLetter(cell(r, k));
					}
					ArrayList allowed = new ArrayList();
					Iterator it = allLetters.iterator();
					while (it.hasNext()) {
						Character letter = (Character) it.next();
						String word = left + letter.charValue() + right;
						boolean[] result = new boolean[1];
						dictionary.matchPrefix(word, 0, dictionary.letterValue(word.charAt(0)), result);
						if (result[0]) allowed.add(letter);
					}
					row.add(allowed);
				}
			}
			allowedLetters.add(row);
		}
	}

	// The anchor rows of column col, as Byte. computeAnchors must have run.
	public final ArrayList anchorRows(byte col) {
		return (ArrayList) anchors.get(col);
	}
}

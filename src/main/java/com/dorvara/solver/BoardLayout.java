package com.dorvara.solver;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The rules of one language's game: its tiles, their values, and the premium squares of the
 * 15x15 board.
 */
public final class BoardLayout {
	public int boardSize = 15;
	/**
	 * bonuses.get(r).get(c) is the premium of the cell at row r, column c. The board is symmetric,
	 * so the transposed reading gives the same squares.
	 */
	public ArrayList<ArrayList<BonusType>> bonuses = new ArrayList<ArrayList<BonusType>>();
	private String language;
	private String letters = "";
	private TreeMap letterValues = new TreeMap();

	// The upper-left quarter of the board, mirrored to the other three.
	// T triple word, D double word, t triple letter, d double letter
	private static String[] premiumSquares = {
			"T..d...T",
			".D...t..",
			"..D...d.",
			"d..D...d",
			"....D...",
			".t...t..",
			"..d...d.",
			"T..d...D"
	};

	/**
	 * @param language "en", "fr", "it", "es", "de" or "nl"; anything else gets the English tiles
	 */
	public BoardLayout(String language) {
		this.language = language;
		if (language.equals("fr")) {
			addLetters("ABCDEFGHIJKLMNOPQRSTUVWXYZ",
					new int[] {1, 3, 3, 2, 1, 4, 2, 4, 1, 8, 10, 1, 2, 1, 1, 3, 8, 1, 1, 1, 1, 4, 10, 10, 10, 10},
					new int[] {9, 2, 2, 3, 15, 2, 2, 2, 8, 1, 1, 5, 3, 6, 6, 2, 1, 6, 6, 6, 6, 2, 1, 1, 1, 1});
		} else if (language.equals("it")) {
			addLetters("ABCDEFGHILMNOPQRSTUVZ",
					new int[] {1, 5, 2, 5, 1, 5, 8, 8, 1, 3, 3, 3, 1, 5, 10, 2, 2, 2, 3, 5, 8},
					new int[] {14, 3, 6, 3, 11, 3, 2, 2, 12, 5, 5, 5, 15, 3, 1, 6, 6, 6, 5, 3, 2});
		} else if (language.equals("es")) {
			// The game's CH, LL and RR tiles have no letter of their own here.
			addLetters("ABCDEFGHIJLMNOPQRSTUVXYZ\u00D1",
					new int[] {1, 3, 3, 2, 1, 4, 2, 4, 1, 8, 1, 3, 1, 1, 3, 5, 1, 1, 1, 1, 4, 8, 4, 10, 8},
					new int[] {12, 2, 4, 5, 12, 1, 2, 2, 6, 1, 4, 2, 5, 9, 2, 1, 5, 6, 4, 5, 1, 1, 1, 1, 1});
		} else if (language.equals("de")) {
			addLetters("ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00C4\u00D6\u00DC",
					new int[] {1, 3, 4, 1, 1, 4, 2, 2, 1, 6, 4, 2, 3, 1, 2, 4, 10, 1, 1, 1, 1, 6, 3, 8, 10, 3, 6, 8, 6},
					new int[] {5, 2, 2, 4, 15, 2, 3, 4, 6, 1, 2, 3, 4, 9, 3, 1, 1, 6, 7, 6, 6, 1, 1, 1, 1, 1, 1, 1, 1});
		} else if (language.equals("nl")) {
			addLetters("ABCDEFGHIJKLMNOPQRSTUVWXYZ",
					new int[] {1, 3, 5, 2, 1, 4, 3, 4, 1, 4, 3, 3, 3, 1, 1, 3, 10, 2, 2, 2, 4, 4, 5, 8, 8, 4},
					new int[] {6, 2, 2, 5, 18, 2, 3, 2, 4, 2, 3, 3, 3, 10, 6, 2, 1, 5, 5, 5, 3, 2, 2, 1, 1, 2});
		} else {
			addLetters("ABCDEFGHIJKLMNOPQRSTUVWXYZ",
					new int[] {1, 3, 3, 2, 1, 4, 2, 4, 1, 8, 5, 1, 3, 1, 1, 3, 10, 1, 1, 1, 1, 4, 4, 8, 4, 10},
					new int[] {9, 2, 2, 4, 12, 2, 3, 2, 9, 1, 1, 4, 2, 6, 8, 2, 1, 6, 4, 6, 4, 2, 2, 1, 2, 1});
		}
		// two blanks
		letters = letters + "??";

		for (int r = 0; r < boardSize; r++) {
			ArrayList<BonusType> row = new ArrayList<BonusType>();
			for (int c = 0; c < boardSize; c++) {
				char square = premiumSquares[Math.min(r, boardSize - 1 - r)].charAt(Math.min(c, boardSize - 1 - c));
				if (square == 'T') row.add(BonusType.TW);
				else if (square == 'D') row.add(BonusType.DW);
				else if (square == 't') row.add(BonusType.TL);
				else if (square == 'd') row.add(BonusType.DL);
				else row.add(BonusType.NL);
			}
			bonuses.add(row);
		}
	}

	private void addLetters(String alphabet, int[] values, int[] counts) {
		for (int i = 0; i < alphabet.length(); i++) {
			letterValues.put(new Character(alphabet.charAt(i)), new Integer(values[i]));
			for (int n = 0; n < counts[i]; n++) {
				letters = letters + alphabet.charAt(i);
			}
		}
	}

	/**
	 * The value of a tile. A blank, '?' or a letter played with a blank (lower case), is worth 0.
	 */
	public final int letterScore(char letter) {
		Integer value = (Integer) letterValues.get(new Character(letter));
		if (value == null) return 0;
		return value.intValue();
	}

	public final String getLanguage() {
		return language;
	}

	// The tiles of a full bag, blanks as '?'.
	public final char[] getLetters() {
		return letters.toCharArray();
	}
}

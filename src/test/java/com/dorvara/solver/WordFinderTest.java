package com.dorvara.solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class WordFinderTest {
	private WordDictionary dictionary;
	private BoardLayout layout;

	@Before
	public void setUp() throws Exception {
		dictionary = new WordDictionary(new FileInputStream("src/main/assets/wwf.dawg"), "en");
		layout = new BoardLayout("en");
	}

	private boolean inDictionary(String word) {
		boolean[] result = new boolean[1];
		word = word.toUpperCase();
		dictionary.matchPrefix(word, 0, dictionary.letterValue(word.charAt(0)), result);
		return result[0];
	}

	// An empty 15x15 board, rows.get(r).get(c)
	private static ArrayList emptyBoard() {
		ArrayList rows = new ArrayList();
		for (int r = 0; r < 15; r++) {
			ArrayList row = new ArrayList();
			for (int c = 0; c < 15; c++) row.add(new Character('_'));
			rows.add(row);
		}
		return rows;
	}

	private static void across(ArrayList rows, String word, int row, int col) {
		for (int i = 0; i < word.length(); i++) {
			((ArrayList) rows.get(row)).set(col + i, new Character(word.charAt(i)));
		}
	}

	// Scores word played down column col from row start.
	private short scoreDown(ArrayList rows, String word, int start, int col, String[] errorWord) {
		new BoardState(rows, layout, dictionary);
		Candidate candidate = new Candidate(word, (byte) start, (byte) col, (byte) 0);
		return dictionary.scoreWord(candidate, true, true, errorWord, false, null);
	}

	@Test
	public void bestWordOnEmptyBoardCrossesCentreAndScoresHighest() {
		ArrayList all = new ArrayList();
		Candidate best = new WordFinder(layout, dictionary).bestWord(emptyBoard(), "ERASTIN", all);

		assertTrue(inDictionary(best.word));
		assertEquals(7, best.col);
		assertTrue(best.startIndex() <= 7 && 7 < best.startIndex() + best.word.length());
		Iterator it = ((ArrayList) all.get(0)).iterator();
		while (it.hasNext()) {
			assertTrue(((Candidate) it.next()).score <= best.score);
		}
		// seven letters of 1, one on the double letter, twice for the centre, plus 50
		assertEquals(66, best.score);
	}

	@Test
	public void invalidCrossWordScoresMinusThreeAndIsNamed() {
		ArrayList rows = emptyBoard();
		across(rows, "CAT", 7, 6);
		String[] errorWord = new String[1];

		assertEquals(-3, scoreDown(rows, "AT", 6, 9, errorWord));
		assertEquals("CATT", errorWord[0]);
	}

	@Test
	public void premiumsCrossWordsAndSevenTileBonus() {
		ArrayList rows = emptyBoard();
		across(rows, "CAT", 4, 1);
		// ASH down column 4 from row 3: S on the double word at (4, 4) makes CATS.
		// ASH (1 + 1 + 4) * 2 = 12, CATS (3 + 1 + 1 + 1) * 2 = 12
		assertEquals(24, scoreDown(rows, "ASH", 3, 4, new String[1]));

		rows = emptyBoard();
		across(rows, "CAT", 7, 3);
		// C stands on a double letter but was there before: CATS 6, ASH 2 + 1 + 8
		assertEquals(17, scoreDown(rows, "ASH", 6, 6, new String[1]));

		// RETAINS down the centre column from row 1: T on the double letter at (3, 7)
		assertEquals(66, scoreDown(emptyBoard(), "RETAINS", 1, 7, new String[1]));
	}

	@Test
	public void blankStandsForAnyLetterAndScoresNothing() {
		ArrayList all = new ArrayList();
		new WordFinder(layout, dictionary).bestWord(emptyBoard(), "C?T", all);
		String words = "";
		Iterator it = ((ArrayList) all.get(0)).iterator();
		while (it.hasNext()) {
			Candidate candidate = (Candidate) it.next();
			words += candidate.word + " ";
			if (candidate.word.startsWith("C") && candidate.word.endsWith("T") && candidate.word.length() == 3) {
				// (3 + 0 + 1) * 2 for the centre
				assertEquals(8, candidate.score);
			}
		}
		assertTrue(words.contains("CaT "));
		assertTrue(words.contains("CuT "));
		assertTrue(words.contains("CoT "));

		// RETAINs: the blank s scores 0 of the 66
		assertEquals(64, scoreDown(emptyBoard(), "RETAINs", 1, 7, new String[1]));
	}
}

package com.dorvara.solver;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Selects the best word for a rack using dictionary search and best-score selection.
 */
public final class WordFinder {
	public InputStream input = null;
	private WordDictionary dictionary = null;
	public BoardLayout layout;

	/**
	 * @param layout  the board layout
	 * @param dictionary the dictionary trie
	 */
	public WordFinder(BoardLayout layout, WordDictionary dictionary) {
		this.layout = layout;
		this.dictionary = dictionary;
	}

	/**
	 * Finds the best playable word for the given rack.
	 * @param rows           the board rows
	 * @param rack           letters in hand
	 * @param allCandidates  if not null, receives the sorted list of all scored candidates
	 * @return the highest-scoring word, or null if none found
	 */
	public final Candidate bestWord(ArrayList rows, String rack, ArrayList allCandidates) {
		// Down words on the transposed board are the across words of the real board. They are
		// marked fixed = false to set them apart from the down words found next.
		ArrayList transposed = BoardUtils.transpose(rows);
		BoardState acrossBoard = new BoardState(transposed, layout, dictionary);
		ArrayList result = acrossBoard.dictionary.findWords(rack);
		Iterator it = result.iterator();
		while (it.hasNext()) {
			((Candidate) it.next()).fixed = false;
		}
		BoardState downBoard = new BoardState(rows, layout, dictionary);
		result.addAll(downBoard.dictionary.findWords(rack));
		// The sort is ascending, so the comparator must put the best candidate last.
		Collections.sort(result, new CandidateComparator());

		if (allCandidates != null) {
			// Adds the whole sorted list as one element.
			allCandidates.add(result);
		}

		if (result.size() > 0) {
			return (Candidate) result.get(result.size() - 1);
		} else {
			return null;
		}
	}
}

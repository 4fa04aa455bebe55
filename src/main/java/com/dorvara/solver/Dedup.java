package com.dorvara.solver;

import java.util.ArrayList;

/**
 * A square grid of Character, '_' for an empty cell, held as cells.get(col).get(row). Given as
 * it is to BoardState, a word down one of its lines is a word along a row of the board;
 * copyCells gives the grid where the columns of the board are its lines.
 */
public final class Dedup {
	public ArrayList cells;
	private int size;

	public Dedup(int size) {
		this.size = size;
		cells = new ArrayList();
		for (int col = 0; col < size; col++) {
			ArrayList line = new ArrayList();
			for (int row = 0; row < size; row++) {
				line.add(new Character('_'));
			}
			cells.add(line);
		}
	}

	// A transposed copy of cells, indexed [row][col].
	public static ArrayList copyCells(ArrayList cells) {
		return BoardUtils.transpose(cells);
	}

	public final Character get(int col, int row) {
		return (Character) ((ArrayList) cells.get(col)).get(row);
	}

	// As get, but '_' for a cell outside the grid.
	public final Character getSafe(int col, int row) {
		if (col < 0 || row < 0 || col >= size || row >= size) return new Character('_');
		return get(col, row);
	}

	public final void set(int col, int row, char letter) {
		((ArrayList) cells.get(col)).set(row, new Character(letter));
	}

	public final void clear() {
		for (int col = 0; col < size; col++) {
			for (int row = 0; row < size; row++) {
				set(col, row, '_');
			}
		}
	}

	public final Dedup copy() {
		Dedup result = new Dedup(size);
		for (int col = 0; col < size; col++) {
			for (int row = 0; row < size; row++) {
				result.set(col, row, get(col, row).charValue());
			}
		}
		return result;
	}

	/**
	 * Writes a candidate that WordFinder found on cells (fixed: along a row of the board) or on
	 * copyCells(cells) (not fixed: down a column). The cells it fills are added to cols and rows.
	 */
	public final void placeCandidate(Candidate candidate, ArrayList cols, ArrayList rows) {
		byte start = candidate.startIndex();
		for (int i = 0; i < candidate.word.length(); i++) {
			int col = candidate.col;
			int row = start + i;
			if (candidate.fixed) {
				col = start + i;
				row = candidate.col;
			}
			if (get(col, row).charValue() == '_') {
				set(col, row, candidate.word.charAt(i));
				cols.add(Integer.valueOf(col));
				rows.add(Integer.valueOf(row));
			}
		}
	}
}

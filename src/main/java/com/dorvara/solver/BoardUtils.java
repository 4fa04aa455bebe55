package com.dorvara.solver;

import java.util.ArrayList;

public final class BoardUtils {

	/**
	 * Returns a new grid t with t.get(c).get(r) == grid.get(r).get(c). The cells themselves are
	 * shared, not copied.
	 */
	public static ArrayList transpose(ArrayList grid) {
		ArrayList result = new ArrayList();
		int size = ((ArrayList) grid.get(0)).size();
		for (int c = 0; c < size; c++) {
			ArrayList line = new ArrayList();
			for (int r = 0; r < grid.size(); r++) {
				line.add(((ArrayList) grid.get(r)).get(c));
			}
			result.add(line);
		}
		return result;
	}
}

package com.quanerex.scrabble.classicwords;

import com.quanerex.scrabble.classicwordsplus.BonusLabelTile;

/**
 * The board as laid out on the screen: what must follow a change of the cell size.
 */
final class BoardLayout {

	/**
	 * Call after the cell size has changed, before the tiles are laid out again.
	 */
	static void refresh() {
		BonusLabelTile.updateTextMetrics();
	}
}

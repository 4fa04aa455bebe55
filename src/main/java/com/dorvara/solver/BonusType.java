package com.dorvara.solver;

/**
 * Premium of a board square: none, double or triple letter, double or triple word.
 */
public enum BonusType {
	NL, DL, TL, DW, TW
}

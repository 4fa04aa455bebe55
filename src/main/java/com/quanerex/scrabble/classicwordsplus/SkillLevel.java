/*
 * Player skill levels in increasing order, so the ordinal gives the numeric level.
 */
package com.quanerex.scrabble.classicwordsplus;

public enum SkillLevel {
	idiot_beginner, // 0
	beginner,       // 1	
	normal,         // 2
	expert,         // 3
	very_expert,    // 4
	god             // 5
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.quanerex.scrabble.classicwords;

public class UnlockActivity {
}

/*
 * Stores a word list as a flat array of bit-packed trie nodes read from a binary stream. It uses
 * that trie to generate and score words placed down the columns of a gridSize by gridSize grid
 * held in rows and allowedLetters. findWords asks board for anchor cells. For each anchor,
 * searchTrie either places rack letters above it through extendLeft or continues a run of tiles
 * already above it, and both paths hand off to extendAcross, which follows the trie down the
 * column through empty cells and existing tiles. Every recursion takes a letter out of the shared
 * sorted rack with removeAt and restores it with insertAt, and scoreWord scores each found word
 * plus the crossing words its new tiles form. The rows, allowedLetters and board fields must be
 * set before findWords runs.
 */
package com.dorvara.solver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Trie-based dictionary and search engine for finding valid words on the board.
 */
public final class WordDictionary {

	/**
	 * rows.get(r).get(c) is the board char at row r, column c, with '_' for an empty cell.
	 * allowedLetters has the same shape and holds the letters allowed in each cell.
	 */
	public ArrayList rows;
	/**
	 * TreeMap orders keys by char, so values() yields 1..N in the same ascending order as a sorted
	 * sibling chain; a char that is not a key is treated elsewhere as a letter played with a
	 * blank.
	 */
	public TreeMap letterValues = new TreeMap();
	/**
	 * extendAcross only lets a node's letter sit in a cell whose list contains that uppercase
	 * letter, and it runs this check on cells that already hold a tile too.
	 */
	public ArrayList allowedLetters;
	/**
	 * Supplies anchor rows per column after computeAnchors, plus the bonus layout and letter
	 * scores read by scoreWord.
	 */
	public BoardState board;

	// Bit-packed trie storage
	private int nodeCount;
	/**
	 * Index 0 is never a usable node: a child field or sibling result of 0 means none, and
	 * searches of the first trie level start at index 1.
	 */
	private int[] nodes;

	// Node bit-field masks
	private static int firstChildMask = 0xFFFFFC00;   // bits [31..10]
	/**
	 * firstChild masks bits 31..10 and shifts right by this amount, which allows child indices up
	 * to 2^22 - 1; the unsigned shift keeps a set bit 31 from making the index negative.
	 */
	private static int shiftBits = 10;
	/**
	 * Letters occupy one byte, so only chars up to 0xFF, which covers the accented letters of the
	 * es and de tables, can appear in the trie.
	 */
	private static int letterMask = 0x000000FF;        // bits [7..0]
	private static int wordEndFlag = 0x00000200;       // bit 9
	/**
	 * Set on the last node of a sibling chain, where nextSibling returns 0; otherwise the next
	 * sibling is the following array slot, so siblings sit contiguously in ascending letter order.
	 */
	private static int siblingFlag = 0x00000100;       // bit 8
	/**
	 * Sizes the rack and word buffers in searchTrie; rack.getChars throws for a rack longer than
	 * this.
	 */
	private static int maxWordLength = 15;

	// Offset added to a letter that was played with a blank tile
	public static char blankChar = ' ';
	/**
	 * Bounds both rows and columns in every loop, so the board is treated as gridSize by gridSize.
	 */
	public static byte gridSize = 15;

	/**
	 * Loads the dictionary trie from an input stream and initializes letter values for the given language.
	 * @param dictionaryStream the binary trie data
	 * @param language         board language: "es", "de", "jp", or anything else for the default alphabet
	 */
	public WordDictionary(InputStream dictionaryStream, String language) throws IOException {
		// language must be non-null; each branch numbers its alphabet 1..N in ascending char
		// order, e.g. in es the letter Ñ sorts after Z and gets 25, keeping values aligned with
		// the first trie level.
		if (language.equals("es")) {
			letterValues.put(new Character('A'), new Integer(1));
			letterValues.put(new Character('B'), new Integer(2));
			letterValues.put(new Character('C'), new Integer(3));
			letterValues.put(new Character('D'), new Integer(4));
			letterValues.put(new Character('E'), new Integer(5));
			letterValues.put(new Character('F'), new Integer(6));
			letterValues.put(new Character('G'), new Integer(7));
			letterValues.put(new Character('H'), new Integer(8));
			letterValues.put(new Character('I'), new Integer(9));
			letterValues.put(new Character('J'), new Integer(10));
			letterValues.put(new Character('L'), new Integer(11));
			letterValues.put(new Character('M'), new Integer(12));
			letterValues.put(new Character('N'), new Integer(13));
			letterValues.put(new Character('O'), new Integer(14));
			letterValues.put(new Character('P'), new Integer(15));
			letterValues.put(new Character('Q'), new Integer(16));
			letterValues.put(new Character('R'), new Integer(17));
			letterValues.put(new Character('S'), new Integer(18));
			letterValues.put(new Character('T'), new Integer(19));
			letterValues.put(new Character('U'), new Integer(20));
			letterValues.put(new Character('V'), new Integer(21));
			letterValues.put(new Character('X'), new Integer(22));
			letterValues.put(new Character('Y'), new Integer(23));
			letterValues.put(new Character('Z'), new Integer(24));
			letterValues.put(new Character('\u00D1'), new Integer(25));
		} else if (language.equals("de")) {
			letterValues.put(new Character('A'), new Integer(1));
			letterValues.put(new Character('B'), new Integer(2));
			letterValues.put(new Character('C'), new Integer(3));
			letterValues.put(new Character('D'), new Integer(4));
			letterValues.put(new Character('E'), new Integer(5));
			letterValues.put(new Character('F'), new Integer(6));
			letterValues.put(new Character('G'), new Integer(7));
			letterValues.put(new Character('H'), new Integer(8));
			letterValues.put(new Character('I'), new Integer(9));
			letterValues.put(new Character('J'), new Integer(10));
			letterValues.put(new Character('K'), new Integer(11));
			letterValues.put(new Character('L'), new Integer(12));
			letterValues.put(new Character('M'), new Integer(13));
			letterValues.put(new Character('N'), new Integer(14));
			letterValues.put(new Character('O'), new Integer(15));
			letterValues.put(new Character('P'), new Integer(16));
			letterValues.put(new Character('Q'), new Integer(17));
			letterValues.put(new Character('R'), new Integer(18));
			letterValues.put(new Character('S'), new Integer(19));
			letterValues.put(new Character('T'), new Integer(20));
			letterValues.put(new Character('U'), new Integer(21));
			letterValues.put(new Character('V'), new Integer(22));
			letterValues.put(new Character('W'), new Integer(23));
			letterValues.put(new Character('X'), new Integer(24));
			letterValues.put(new Character('Y'), new Integer(25));
			letterValues.put(new Character('Z'), new Integer(26));
			letterValues.put(new Character('\u00C4'), new Integer(27));
			letterValues.put(new Character('\u00D6'), new Integer(28));
			letterValues.put(new Character('\u00DC'), new Integer(29));
		} else if (language.equals("jp")) {
			letterValues.put(new Character('A'), new Integer(1));
			letterValues.put(new Character('B'), new Integer(2));
			letterValues.put(new Character('D'), new Integer(3));
			letterValues.put(new Character('E'), new Integer(4));
			letterValues.put(new Character('F'), new Integer(5));
			letterValues.put(new Character('G'), new Integer(6));
			letterValues.put(new Character('H'), new Integer(7));
			letterValues.put(new Character('I'), new Integer(8));
			letterValues.put(new Character('K'), new Integer(9));
			letterValues.put(new Character('M'), new Integer(10));
			letterValues.put(new Character('N'), new Integer(11));
			letterValues.put(new Character('O'), new Integer(12));
			letterValues.put(new Character('P'), new Integer(13));
			letterValues.put(new Character('R'), new Integer(14));
			letterValues.put(new Character('S'), new Integer(15));
			letterValues.put(new Character('T'), new Integer(16));
			letterValues.put(new Character('U'), new Integer(17));
			letterValues.put(new Character('W'), new Integer(18));
			letterValues.put(new Character('Y'), new Integer(19));
			letterValues.put(new Character('Z'), new Integer(20));
		} else {
			letterValues.put(new Character('A'), new Integer(1));
			letterValues.put(new Character('B'), new Integer(2));
			letterValues.put(new Character('C'), new Integer(3));
			letterValues.put(new Character('D'), new Integer(4));
			letterValues.put(new Character('E'), new Integer(5));
			letterValues.put(new Character('F'), new Integer(6));
			letterValues.put(new Character('G'), new Integer(7));
			letterValues.put(new Character('H'), new Integer(8));
			letterValues.put(new Character('I'), new Integer(9));
			letterValues.put(new Character('J'), new Integer(10));
			letterValues.put(new Character('K'), new Integer(11));
			letterValues.put(new Character('L'), new Integer(12));
			letterValues.put(new Character('M'), new Integer(13));
			letterValues.put(new Character('N'), new Integer(14));
			letterValues.put(new Character('O'), new Integer(15));
			letterValues.put(new Character('P'), new Integer(16));
			letterValues.put(new Character('Q'), new Integer(17));
			letterValues.put(new Character('R'), new Integer(18));
			letterValues.put(new Character('S'), new Integer(19));
			letterValues.put(new Character('T'), new Integer(20));
			letterValues.put(new Character('U'), new Integer(21));
			letterValues.put(new Character('V'), new Integer(22));
			letterValues.put(new Character('W'), new Integer(23));
			letterValues.put(new Character('X'), new Integer(24));
			letterValues.put(new Character('Y'), new Integer(25));
			letterValues.put(new Character('Z'), new Integer(26));
		}

		// Closing the DataInputStream also closes the caller's stream, so dictionaryStream cannot
		// be read again afterwards.
		DataInputStream dis = new DataInputStream(new BufferedInputStream(dictionaryStream));
		readNodes(dis);
		dis.close();
	}

	private void readNodes(DataInputStream dis) throws IOException {
		// The stream holds a node count followed by that many 4-byte node words, all
		// little-endian; a negative count makes the allocation throw and a short stream makes
		// readInt throw EOFException.
		nodeCount = swapEndian(dis.readInt());
		nodes = new int[nodeCount];
		for (int i = 0; i < nodeCount; i++) {
			nodes[i] = swapEndian(dis.readInt());
		}
	}

	// Reverses byte order; the trie data stores little-endian ints
	private static int swapEndian(int val) {
		// Each masked byte moves to its mirrored position and the four parts never overlap, so +
		// acts like |; e.g. 0x11223344 becomes 0x44332211, and the final >>> keeps the top byte
		// from sign-extending.
		return ((val << 24) +
				((val & 0x0000FF00) << 8) +
				((val & 0x00FF0000) >>> 8) +
				((val & 0xFF000000) >>> 24));
	}

	// The value of a letter is also the index of its node on the first trie level
	public final int letterValue(char ch) {
		// Throws NullPointerException for a char missing from letterValues, such as '?' or a
		// lowercase blank letter; isValidWord relies on that exception.
		return ((Integer) letterValues.get(new Character(ch))).intValue();
	}

	public final boolean hasLetter(char ch) {
		// Keys are uppercase, so a letter played with a blank reports false here.
		if (letterValues.get(new Character(ch)) == null) return false;
		return true;
	}

	private char letterAt(int nodeIndex) {
		return (char) (nodes[nodeIndex] & letterMask);
	}

	private boolean isWordEnd(int nodeIndex) {
		return (nodes[nodeIndex] & wordEndFlag) != 0;
	}

	private int nextSibling(int nodeIndex) {
		if ((nodes[nodeIndex] & siblingFlag) != 0) return 0;
		return nodeIndex + 1;
	}

	private int firstChild(int nodeIndex) {
		return (nodes[nodeIndex] & firstChildMask) >>> shiftBits;
	}

	/**
	 * Checks if a word exists in the dictionary trie.
	 * @param word    the word to look up
	 * @param depth   current character position
	 * @param nodeIndex current trie node
	 * @param result  set result[0] = true if the full word is a valid dictionary word, false otherwise
	 */
	public final void matchPrefix(String word, int depth, int nodeIndex, boolean[] result) {
		// An empty word throws from charAt; at depth 0 the caller passes the first letter's own
		// first-level node, so the scan finds it at once.
		char ch = word.charAt(depth);
		// Siblings ascend, so skipping smaller letters and stopping at the first letter not below
		// ch either finds ch or proves it is absent; a 0 from nextSibling or firstChild ends the
		// chain.
		for (; nodeIndex > 0 && ch > letterAt(nodeIndex); nodeIndex = nextSibling(nodeIndex)) {}
		if (nodeIndex <= 0 || ch < letterAt(nodeIndex)) {
			result[0] = false;
		} else {
			// The lookup is exact: a prefix that only starts longer words fails unless its last
			// node has the word-end flag, e.g. CA fails while CAT succeeds if only CAT is stored.
			if (word.length() == depth + 1) {
				if (isWordEnd(nodeIndex))
					result[0] = true;
				else
					result[0] = false;
			} else {
				// A 0 child index means no longer words continue here, and the next call then
				// reports false.
				matchPrefix(word, depth + 1, firstChild(nodeIndex), result);
			}
		}
	}

	/**
	 * Searches the trie for a character sequence starting at the given node.
	 * @param chars     character array
	 * @param depth     current position
	 * @param max       end position (exclusive)
	 * @param nodeIndex current trie node
	 * @return node index if found, -1 if mismatch, -2 if the sibling chain ends
	 */
	private int findNode(char[] chars, int depth, int max, int nodeIndex) {
		// Same sorted scan as matchPrefix, but the start node is the first sibling to check; -2
		// means the chain ran out and -1 means the next letter is larger than ch.
		char ch = chars[depth];
		for (; nodeIndex != 0 && ch > letterAt(nodeIndex); nodeIndex = nextSibling(nodeIndex)) {}
		if (nodeIndex == 0) return -2;
		if (ch < letterAt(nodeIndex)) return -1;
		// max == 1 returns after a single letter; otherwise the node of chars[max - 1] is returned
		// once depth reaches max - 1.
		if (max == depth + 1 || max == 1) return nodeIndex;
		return findNode(chars, depth + 1, max, firstChild(nodeIndex));
	}

	private boolean isValidWord(String word) {
		boolean[] result = new boolean[1];
		// Letters played with a blank are stored lowercase on the board, so upper-casing maps them
		// back to trie letters before the lookup.
		word = word.toUpperCase();
		result[0] = false;
		try {
			// For a first character missing from letterValues, letterValue throws
			// NullPointerException, which is handled below.
			matchPrefix(word, 0, letterValue(word.charAt(0)), result);
		} catch (NullPointerException e) {
			result[0] = false;
			// When the first character is '?' the word is just reported invalid; otherwise the
			// NullPointerException is rethrown with the word in its message.
			if (word.charAt(0) != '?')
				throw new NullPointerException("Error while checking word: " + word);
		}
		// ZEN is accepted even when the trie lookup fails.
		if (result[0] == false && word.toUpperCase().equals("ZEN")) {
			result[0] = true;
		}
		return result[0];
	}

	/**
	 * Finds all valid words that can be formed from the given rack across the entire board.
	 * @param rack letters in hand (may contain '?' for blanks)
	 * @return list of all playable word candidates
	 */
	public final ArrayList findWords(String rack) {
		// computeAnchors must run before anchorRows is read; columns are searched one by one and
		// the results concatenated, so every word found here runs down a column.
		ArrayList result = new ArrayList();
		board.computeAnchors();
		for (byte col = 0; col < gridSize; col++) {
			result.addAll(findWordsAt(rack, col));
		}
		return result;
	}

	private ArrayList findWordsAt(String rack, byte col) {
		ArrayList result = new ArrayList();
		// The same list of Byte rows is passed on, so findWordsAnchored can stop its upward count
		// at the previous anchor.
		ArrayList anchors = board.anchorRows(col);
		Iterator it = anchors.iterator();
		while (it.hasNext()) {
			byte row = ((Byte) it.next()).byteValue();
			result.addAll(findWordsAnchored(rack, row, col, anchors));
		}
		return result;
	}

	private ArrayList findWordsAnchored(String rack, byte row, byte col, ArrayList anchors) {
		// offset caps how many rack letters may go above the anchor: it counts rows upward until
		// the previous anchor or the top edge, e.g. anchors at rows 3 and 8 give 4 for row 8 and 3
		// for row 3. It stays 0 for row 0, when a tile sits above, or when the row above is an
		// anchor.
		byte offset = 0;
		if (row - 1 >= 0) {
			char c = ((Character) ((ArrayList) rows.get(row - 1)).get(col)).charValue();
			if (c == '_') {
				for (byte k = (byte) (row - 1); k >= 0; k--) {
					if (!(anchors.contains(new Byte(k))))
						offset++;
					else
						break;
				}
			}
		}
		// With offset 0, searchTrie continues any tile run directly above instead of placing
		// letters above the anchor.
		ArrayList candidates = searchTrie(rack, offset, row, col);
		Iterator it = candidates.iterator();
		while (it.hasNext()) {
			Candidate candidate = (Candidate) it.next();
			// Every candidate is stamped with the anchor cell, which scoreWord combines with
			// candidate.offset to find where the word starts.
			candidate.row = row;
			candidate.col = col;
		}
		return candidates;
	}

	/**
	 * Traverses the trie to find all words that can be extended from an anchor cell.
	 * @param rack      letters to use
	 * @param letterCount maximum number of rack letters that may go before the anchor
	 * @param row       anchor cell row
	 * @param col       anchor cell column
	 */
	private ArrayList searchTrie(String rack, byte letterCount, byte row, byte col) {
		ArrayList result = new ArrayList();
		// Upper-casing leaves '?' as is, and after sorting blanks come before 'A' because '?' has
		// a lower code, so each loop below handles blanks first, then the letters in the same
		// ascending order as the sibling chain.
		rack = rack.toUpperCase();
		byte rackSize = (byte) rack.length();
		char[] rackChars = new char[maxWordLength];
		char[] wordBuffer = new char[maxWordLength];
		rack.getChars(0, rackSize, rackChars, 0);
		Arrays.sort(rackChars, 0, rackSize);
		// Incremented in extendAcross for every complete word that fits, including one-letter ones
		// that are not kept as candidates.
		int[] checkCount = new int[1];
		checkCount[0] = 0;

		// Letters may go above the anchor, so each distinct rack letter is tried as the word's
		// first letter at position 0, starting from its first-level node.
		if (letterCount > 0) {
			char prevCi = '\0';
			for (byte ci = 0; ci < rackSize; ci++) {
				char rc = rackChars[ci];
				// Equal letters are adjacent in the sorted rack, so skipping repeats avoids
				// generating the same words twice.
				if (rc == prevCi) continue;
				// The chosen tile leaves rackChars for the recursion and returns to the same index
				// afterwards, restoring sorted order; e.g. removing index 1 from ABC leaves AC,
				// and insertAt puts B back between them.
				removeAt(rackChars, ci, rackSize);
				if (rc != '?') {
					extendLeft(result, letterValue(rc), wordBuffer, (byte) 0, rackChars, (byte) (rackSize - 1), checkCount, false, letterCount, row, col);
				} else {
					// A blank can stand for any letter, so every value is tried as a first-level
					// node with useBlank set.
					Iterator lvIt = letterValues.values().iterator();
					while (lvIt.hasNext()) {
						Integer val = (Integer) lvIt.next();
						extendLeft(result, val.intValue(), wordBuffer, (byte) 0, rackChars, (byte) (rackSize - 1), checkCount, true, letterCount, row, col);
					}
				}
				insertAt(rackChars, ci, rc, rackSize);
				prevCi = rc;
			}
		} else {
			// No letters may go above the anchor, so the tiles directly above it are collected top
			// to bottom (addFirst while walking up) until an empty cell or the top edge; they form
			// a fixed prefix of the word.
			LinkedList crossChars = new LinkedList();
			for (byte cr = (byte) (row - 1); cr >= 0; cr--) {
				char tc = ((Character) ((ArrayList) rows.get(cr)).get(col)).charValue();
				if (tc == '_') break;
				crossChars.addFirst(new Character(tc));
			}

			// wordBuffer keeps the board chars, including lowercase blank letters, while prefix
			// holds plain trie letters made by subtracting blankChar from any char not in
			// letterValues.
			char[] prefix = new char[maxWordLength];
			for (byte pi = 0; pi < crossChars.size(); pi++) {
				wordBuffer[pi] = ((Character) crossChars.get(pi)).charValue();
				if (!hasLetter(((Character) crossChars.get(pi)).charValue())) {
					prefix[pi] = (char) (((Character) crossChars.get(pi)).charValue() - blankChar);
				} else {
					prefix[pi] = ((Character) crossChars.get(pi)).charValue();
				}
			}

			// With no prefix the search starts at the first trie level; a one-letter prefix uses
			// its own node's children; longer prefixes are located with findNode, and if the
			// prefix is not in the trie no word passes through this anchor.
			int startNodeIndex;
			if (crossChars.size() == 0)
				startNodeIndex = 1;
			else if (crossChars.size() == 1)
				startNodeIndex = firstChild(letterValue(prefix[0]));
			else {
				int foundNodeIndex = findNode(prefix, 0, crossChars.size(), 1);
				if (foundNodeIndex > 0)
					startNodeIndex = firstChild(foundNodeIndex);
				else
					return result;
			}

			// A 0 start means the prefix has no longer words in the trie.
			if (startNodeIndex != 0) {
				int cn = startNodeIndex;
				char prevCi = '\0';
				for (byte ci = 0; ci < rackSize; ci++) {
					char rc = rackChars[ci];
					if (rc == prevCi) continue;
					// Walk the sorted sibling chain alongside the sorted rack; a blank tries every sibling
					while (true) {
						// A matching letter or a blank is consumed, and extendAcross puts it on
						// the anchor cell at depth equal to the prefix length, which is also the
						// anchor index; a real letter then moves on to the next rack letter, while
						// a blank continues across every remaining sibling.
						if (rc == letterAt(cn) || rc == '?') {
							removeAt(rackChars, ci, rackSize);
							extendAcross(result, row, col, cn, wordBuffer, (byte) crossChars.size(), rackChars, (byte) (rackSize - 1), checkCount, rc == '?', (byte) crossChars.size());
							insertAt(rackChars, ci, rc, rackSize);
							cn = nextSibling(cn);
							if (rc != '?' || cn == 0) break;
						} else if (rc < letterAt(cn)) {
							break;
						} else {
							cn = nextSibling(cn);
							if (cn == 0) break;
						}
					}
					// A blank has consumed the whole sibling chain, so the walk restarts at its
					// first node for the real letters that follow.
					if (rc == '?') cn = startNodeIndex;
					// Once the chain is exhausted no larger rack letter can match, so the loop
					// stops.
					if (cn == 0) break;
					prevCi = rc;
				}
			}
		}
		return result;
	}

	/**
	 * Places letters from position 0 down to the anchor: the node's letter is written at depth and
	 * also tried on the anchor cell through extendAcross with anchor = depth, so a word with k
	 * letters above the anchor comes from the call at depth k.
	 */
	private void extendLeft(ArrayList results, int nodeIndex, char[] wordBuffer, byte depth, char[] rackChars, byte rackSize, int[] checkCount, boolean useBlank, byte letterCount, byte row, byte col) {
		int cn = firstChild(nodeIndex);
		wordBuffer[depth] = letterAt(nodeIndex);
		// Adding blankChar marks a blank-played letter, which for A to Z gives the lowercase
		// letter, e.g. E becomes e.
		if (useBlank) wordBuffer[depth] += blankChar;
		extendAcross(results, row, col, nodeIndex, wordBuffer, depth, rackChars, rackSize, checkCount, useBlank, depth);
		// Another letter may go above only while depth + 1 stays within letterCount, e.g.
		// letterCount 2 allows depths 0, 1 and 2, so at most two letters before the anchor.
		if (rackSize > 0 && cn != 0 && depth + 1 <= letterCount) {
			char prevCi = '\0';
			for (byte ci = 0; ci < rackSize; ci++) {
				char rc = rackChars[ci];
				if (rc == prevCi) continue;
				// The sorted rack and sorted child chain are walked together: equal letters
				// recurse, a rack letter smaller than the current child cannot appear further
				// along so the next rack letter is tried, and a larger one advances the chain.
				while (true) {
					if (rc == letterAt(cn) || rc == '?') {
						removeAt(rackChars, ci, rackSize);
						extendLeft(results, cn, wordBuffer, (byte) (depth + 1), rackChars, (byte) (rackSize - 1), checkCount, rc == '?', letterCount, row, col);
						insertAt(rackChars, ci, rc, rackSize);
						cn = nextSibling(cn);
						if (rc != '?' || cn == 0) break;
					} else if (rc < letterAt(cn)) {
						break;
					} else {
						cn = nextSibling(cn);
						if (cn == 0) break;
					}
				}
				// After a blank has visited every child the chain is reset for later letters; a 0
				// here means no child is left for any larger rack letter.
				if (rc == '?') cn = firstChild(nodeIndex);
				if (cn == 0) return;
				prevCi = rc;
			}
		}
	}

	/**
	 * Builds words down the column from the current cell via trie traversal.
	 * @param results   output candidate list
	 * @param row       current board row
	 * @param col       current board column
	 * @param nodeIndex current trie node
	 * @param wordBuffer working word buffer
	 * @param depth     current position in the word
	 * @param rackChars remaining rack letters
	 * @param rackSize  remaining rack count
	 * @param checkCount counter of complete words reached
	 * @param useBlank  whether current letter comes from a blank tile
	 * @param anchor    position of the anchor cell within the word
	 */
	private void extendAcross(ArrayList results, byte row, byte col, int nodeIndex, char[] wordBuffer, byte depth, char[] rackChars, byte rackSize, int[] checkCount, boolean useBlank, byte anchor) {
		// Each pass handles one cell; the loop only continues through tiles already below, and
		// ends when the letter is not allowed here, the column ends, or the next cell is empty
		// once its rack branches are tried.
		while (row < gridSize && col < gridSize && ((ArrayList) ((ArrayList) allowedLetters.get(row)).get(col)).contains(new Character(letterAt(nodeIndex)))) {
			wordBuffer[depth] = letterAt(nodeIndex);
			if (useBlank) wordBuffer[depth] += blankChar;
			// A word counts only if the trie marks it complete and the cell below is empty or off
			// the board, so it does not run into a following tile.
			if (isWordEnd(nodeIndex) && (row + 1 >= gridSize || ((Character) ((ArrayList) rows.get(row + 1)).get(col)).charValue() == '_')) {
				checkCount[0]++;
				if (depth > 0) {
					// depth 0 would be a one-letter word and is not kept; row - depth + anchor is
					// the anchor's row, e.g. a word ending on row 7 at depth 4 with anchor index 2
					// gives 5.
					Candidate candidate = new Candidate(new String(wordBuffer, 0, depth + 1), (byte) (row - depth + anchor), col, anchor);
					// Scored as a main word with its crossing words, with no dictionary check on
					// either.
					candidate.score = scoreWord(candidate, true, false, null, false, null);
					results.add(candidate);
				}
			}
			int childIndex = firstChild(nodeIndex);
			// Nothing can extend past the last row or a node with no children.
			if (row + 1 >= gridSize || childIndex == 0)
				return;
			// A tile below is forced into the word; a char missing from letterValues was played
			// with a blank, so blankChar is subtracted to get the trie letter.
			if (((Character) ((ArrayList) rows.get(row + 1)).get(col)).charValue() != '_') {
				char tileLetter = ((Character) ((ArrayList) rows.get(row + 1)).get(col)).charValue();
				char targetLetter;
				if (!(letterValues.containsKey(new Character(tileLetter)))) {
					targetLetter = (char) (tileLetter - blankChar);
				} else {
					targetLetter = tileLetter;
				}
				// Follow the tile already on the board down the trie
				int childNode = childIndex;
				// Children ascend, so passing the target letter or reaching the chain's end means
				// no word continues through this tile.
				while (targetLetter != letterAt(childNode)) {
					if (targetLetter < letterAt(childNode))
						return;
					childNode = nextSibling(childNode);
					if (childNode == 0)
						return;
				}
				nodeIndex = childNode;
				row++;
				depth++;
				// useBlank now describes the tile just moved onto, so the next pass writes it back
				// in the board's form.
				if (targetLetter != tileLetter) {
					useBlank = true;
				} else {
					useBlank = false;
				}
			} else {
				// An empty cell below is filled from the rack with the same sorted walk as
				// extendLeft, each choice recursing one row down; this cell is not revisited, so
				// control returns after the branches.
				if (rackSize > 0 && childIndex != 0) {
					char prevCi = '\0';
					for (byte ci = 0; ci < rackSize; ci++) {
						char rc = rackChars[ci];
						if (rc == prevCi) continue;
						while (true) {
							if (rc == letterAt(childIndex) || rc == '?') {
								removeAt(rackChars, ci, rackSize);
								extendAcross(results, (byte) (row + 1), col, childIndex, wordBuffer, (byte) (depth + 1), rackChars, (byte) (rackSize - 1), checkCount, rc == '?', anchor);
								insertAt(rackChars, ci, rc, rackSize);
								childIndex = nextSibling(childIndex);
								if (rc != '?' || childIndex == 0) break;
							} else if (rc < letterAt(childIndex)) {
								break;
							} else {
								childIndex = nextSibling(childIndex);
								if (childIndex == 0) break;
							}
						}
						if (rc == '?') childIndex = firstChild(nodeIndex);
						if (childIndex == 0) return;
						prevCi = rc;
					}
				}
				return;
			}
		}
	}

	/**
	 * Scores a candidate word, including cross-word multipliers.
	 * @param candidate the word to score
	 * @param recurse   true for direct play (computes cross-word scores), false for sub-word scoring
	 * @param check     true to validate against dictionary
	 * @param errorWord array for storing invalid word on failure
	 * @param storeList if true, append cross-word candidates to crossCandidates
	 * @param crossCandidates output list for cross-word candidates
	 */
	public final short scoreWord(Candidate candidate, boolean recurse, boolean check, String[] errorWord, boolean storeList, ArrayList crossCandidates) {
		// With check false every word is accepted; with check true an invalid word stores its text
		// in errorWord[0], so errorWord must then be non-null, and -3 is returned for callers to
		// pass up.
		if (!check || isValidWord(candidate.word)) {
			if (recurse) {
				short baseScore = 0;
				byte placedCount = 0;
				int wiOffset = 0;
				short multiplier = 1;
				short crossScore = 0;
				byte crossWordCount = 0;
				// The main word runs down column candidate.col; with row the anchor row and offset
				// its index in the word, e.g. 5 and 2, scoring starts at row 3.
				byte startRow = (byte) (candidate.row - candidate.offset);
				byte ri = startRow;
				for (; ri < candidate.word.length() + startRow; ri++, wiOffset++) {
					// Only empty cells, the ones new tiles would fill, get premiums and crossing
					// words; existing tiles add their plain letter score below.
					if (((Character) ((ArrayList) rows.get(ri)).get(candidate.col)).charValue() == '_') {
						placedCount++;
						BonusType bonusType = board.layout.bonuses.get(ri).get(candidate.col);
						// Letter premiums multiply that tile's score, while DW and TW add it
						// plainly and multiply the whole main word afterwards; two DW squares give
						// a factor of 4.
						switch (bonusType) {
							case NL:
								baseScore = (short) (baseScore + board.layout.letterScore(candidate.word.charAt(wiOffset)));
								break;
							case DL:
								baseScore = (short) (baseScore + (board.layout.letterScore(candidate.word.charAt(wiOffset))) * 2);
								break;
							case TL:
								baseScore = (short) (baseScore + (board.layout.letterScore(candidate.word.charAt(wiOffset))) * 3);
								break;
							case DW:
								baseScore = (short) (baseScore + board.layout.letterScore(candidate.word.charAt(wiOffset)));
								multiplier = (short) (multiplier * 2);
								break;
							case TW:
								baseScore = (short) (baseScore + board.layout.letterScore(candidate.word.charAt(wiOffset)));
								multiplier = (short) (multiplier * 3);
								break;
							default:
								break;
						}

						// The crossing word is the run of tiles left of the cell, the new letter,
						// then the run of tiles to its right, read along row ri.
						byte li = (byte) (candidate.col - 1);
						String leftWord = "";
						for (; li >= 0; li = (byte) (li - 1)) {
							char tc = ((Character) ((ArrayList) rows.get(ri)).get(li)).charValue();
							if (tc == '_') break;
							leftWord = String.valueOf(tc) + leftWord;
						}

						byte rj = (byte) (candidate.col + 1);
						String rightWord = "" + candidate.word.charAt(wiOffset);
						for (; rj < gridSize; rj = (byte) (rj + 1)) {
							char rc = ((Character) ((ArrayList) rows.get(ri)).get(rj)).charValue();
							if (rc == '_') break;
							rightWord = rightWord + String.valueOf(rc);
						}

						// A crossing word exists only when a tile touches the new letter on the
						// left or right; a lone letter adds nothing.
						if (leftWord.length() > 0 || rightWord.length() > 1) {
							crossWordCount++;
							Candidate crossCandidate = new Candidate(leftWord + rightWord, candidate.col, ri, (byte) leftWord.length());
							crossCandidate.fixed = false;
							if (storeList) crossCandidates.add(crossCandidate);
							// Scored without recursion; on the board only the new letter's cell is
							// empty, so only its premium applies, and a -3 from a failed check
							// aborts the whole score.
							short subScore = scoreWord(crossCandidate, false, check, errorWord, false, null);
							if (subScore == -3) {
								return -3;
							}
							crossScore = (short) (crossScore + subScore);
						}
					} else {
						baseScore = (short) (baseScore + board.layout.letterScore(candidate.word.charAt(wiOffset)));
					}
				}
				// spare counts the placed tiles that form no crossing word.
				candidate.spare = (byte) (placedCount - crossWordCount);
				// Placing seven tiles adds 50, e.g. base 20 with multiplier 2 and crossings worth
				// 9 gives 20*2 + 9 + 50 = 99.
				short clearBonus = ((placedCount == 7) ? (short)50 : (short)0);
				return (short) (baseScore * multiplier + crossScore + clearBonus);
			} else {
				short baseScore = 0;
				int wiOffset = 0;
				short multiplier = 1;
				// For a sub-word, candidate.col serves as the row index and ri walks columns from
				// startIndex(), matching how crossing words are read along a board row.
				byte start = candidate.startIndex();
				for (byte ri = start; ri < candidate.word.length() + start; ri++, wiOffset++) {
					if (((Character) ((ArrayList) rows.get(candidate.col)).get(ri)).charValue() != '_') {
						baseScore = (short) (baseScore + board.layout.letterScore(candidate.word.charAt(wiOffset)));
					} else {
						// The empty cell here is the newly placed letter, the only place a premium
						// applies.
						BonusType bonusType = board.layout.bonuses.get(candidate.col).get(ri);
						switch (bonusType) {
							case NL:
								baseScore = (short) (baseScore + board.layout.letterScore(candidate.word.charAt(wiOffset)));
								break;
							case DL:
								baseScore = (short) (baseScore + (board.layout.letterScore(candidate.word.charAt(wiOffset))) * 2);
								break;
							case TL:
								baseScore = (short) (baseScore + (board.layout.letterScore(candidate.word.charAt(wiOffset))) * 3);
								break;
							case DW:
								baseScore = (short) (baseScore + board.layout.letterScore(candidate.word.charAt(wiOffset)));
								multiplier = (short) (multiplier * 2);
								break;
							case TW:
								baseScore = (short) (baseScore + board.layout.letterScore(candidate.word.charAt(wiOffset)));
								multiplier = (short) (multiplier * 3);
								break;
							default:
								break;
						}
					}
				}
				// No crossing words or seven-tile bonus apply at this level.
				return (short) (baseScore * multiplier);
			}
		} else {
			errorWord[0] = candidate.word;
			return -3;
		}
	}

	/**
	 * Shifts chars[index+1 .. length-1] left by one; the last slot keeps a stale copy until
	 * insertAt overwrites it.
	 */
	private static void removeAt(char[] chars, byte index, byte length) {
		System.arraycopy(chars, index + 1, chars, index, length - index - 1);
	}

	/**
	 * Inverse of removeAt for the same index and length: shifts chars[index .. length-2] right and
	 * writes value back, so after the pair the array is exactly as before.
	 */
	private static void insertAt(char[] chars, byte index, char value, byte length) {
		System.arraycopy(chars, index, chars, index + 1, length - index - 1);
		chars[index] = value;
	}
}

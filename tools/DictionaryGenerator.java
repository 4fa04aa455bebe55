/*
 * Makes the dictionaries in src/main/assets that com.dorvara.solver.WordDictionary reads, from the
 * Debian word lists in /usr/share/dict. Run from the project root:
 *
 *   apt-get install wamerican wamerican-small wamerican-large wfrench witalian wspanish wngerman wdutch
 *   java tools/DictionaryGenerator.java
 *
 * makes every file of DictionarySpinnerAdapter.dictionaryFiles and dictionaryWordLists;
 *
 *   java tools/DictionaryGenerator.java <language> <word list> <output file> [word count]
 *
 * makes one. A word count keeps that many words, evenly spread over the sorted list.
 *
 * Words of 2 to 15 letters are kept, upper case, with accents folded to the letters of the
 * language's tiles (German keeps Ä Ö Ü, Spanish keeps Ñ); words with other characters, and proper
 * nouns, are left out.
 *
 * File format: a node count, then the nodes, all little-endian ints. Node 0 is unused. Nodes 1 to
 * N are the first letters: every letter of WordDictionary's table for the language, in ascending
 * char order, so a letter's node index is its value there. A node holds its first child's index
 * in bits 31..10 (0: none), a word-end flag in bit 9, a last-sibling flag in bit 8 and its letter
 * in bits 7..0; the children of a node are consecutive nodes in ascending letter order. Equal
 * child lists are stored once.
 */

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class DictionaryGenerator {

	private static final String DICT = "/usr/share/dict/";
	private static final String ASSETS = "src/main/assets/";

	// language, word list, output file, word count (0: all)
	private static final String[][] ALL = {
			{"en", "american-english", "wwf.dawg", "0"},
			{"en", "american-english-large", "csw12.dawg", "0"},
			{"en", "american-english", "twl06.dawg", "0"},
			{"en", "american-english-small", "en_45000.dawg", "45000"},
			{"fr", "french", "ods6.dawg", "0"},
			{"fr", "french", "fr_46k.dawg", "46000"},
			{"it", "italian", "isc_it_mw.dawg", "0"},
			{"it", "italian", "it_50k.dawg", "50000"},
			{"es", "spanish", "fise.dawg", "0"},
			{"es", "spanish", "es_61k.dawg", "61000"},
			{"de", "ngerman", "de.dawg", "0"},
			{"de", "ngerman", "de_35k.dawg", "35000"},
			{"nl", "dutch", "nl.dawg", "0"},
			{"nl", "dutch", "nl_43k.dawg", "43000"},
	};

	private static final String AZ = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	// The first-level letters: WordDictionary's letter table for the language.
	static String table(String language) {
		if (language.equals("es")) return "ABCDEFGHIJLMNOPQRSTUVXYZ\u00D1";
		if (language.equals("de")) return AZ + "\u00C4\u00D6\u00DC";
		return AZ;
	}

	// The letters that words may use: those of the language's tiles.
	static String tiles(String language) {
		if (language.equals("it")) return "ABCDEFGHILMNOPQRSTUVZ";
		return table(language);
	}

	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			for (String[] job : ALL) {
				generate(job[0], DICT + job[1], ASSETS + job[2], Integer.parseInt(job[3]));
			}
		} else if (args.length == 3 || args.length == 4) {
			generate(args[0], args[1], args[2], args.length == 4 ? Integer.parseInt(args[3]) : 0);
		} else {
			System.err.println("usage: java tools/DictionaryGenerator.java [<language> <word list> <output file> [word count]]");
			System.exit(2);
		}
	}

	static void generate(String language, String input, String output, int count) throws IOException {
		String tiles = tiles(language);
		TreeSet<String> words = new TreeSet<String>();
		for (String line : Files.readAllLines(Paths.get(input), StandardCharsets.UTF_8)) {
			String word = fold(line.trim(), language, tiles);
			if (word != null && word.length() >= 2 && word.length() <= 15) words.add(word);
		}
		List<String> kept = new ArrayList<String>(words);
		if (count > 0 && kept.size() > count) {
			List<String> spread = new ArrayList<String>(count);
			for (int k = 0; k < count; k++) {
				spread.add(kept.get((int) ((long) k * kept.size() / count)));
			}
			kept = spread;
		}
		int[] nodes = build(kept, table(language));
		ByteBuffer buffer = ByteBuffer.allocate(4 * (nodes.length + 1)).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(nodes.length);
		for (int node : nodes) buffer.putInt(node);
		try (FileOutputStream out = new FileOutputStream(output)) {
			out.write(buffer.array());
		}
		System.out.println(output + ": " + kept.size() + " words, " + nodes.length + " nodes");
	}

	/**
	 * The word in upper case with its letters folded to the tiles, or null for a proper noun, an
	 * abbreviation or a word with any other character. German nouns are written with a capital.
	 */
	static String fold(String word, String language, String tiles) {
		if (word.isEmpty()) return null;
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			if (!Character.isLetter(c)) return null;
			if (Character.isUpperCase(c) && (i > 0 || !language.equals("de"))) return null;
		}
		String upper = word.toUpperCase(Locale.ROOT);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < upper.length(); i++) {
			char c = upper.charAt(i);
			if (tiles.indexOf(c) >= 0) {
				result.append(c);
				continue;
			}
			String plain;
			if (c == '\u0152') plain = "OE";
			else if (c == '\u00C6') plain = "AE";
			else plain = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFKD).replaceAll("\\p{M}", "");
			for (int j = 0; j < plain.length(); j++) {
				if (tiles.indexOf(plain.charAt(j)) < 0) return null;
			}
			result.append(plain);
		}
		return result.toString();
	}

	static final class Node {
		boolean end;
		TreeMap<Character, Node> children = new TreeMap<Character, Node>();
	}

	/**
	 * The nodes of the trie of words, equal child lists merged. lists.get(id) holds a child list as
	 * triples of letter, end flag and the list id of that child's children (0: none).
	 */
	static int[] build(List<String> words, String table) {
		Node root = new Node();
		for (int i = 0; i < table.length(); i++) root.children.put(table.charAt(i), new Node());
		for (String word : words) {
			Node node = root;
			for (int i = 0; i < word.length(); i++) {
				node = node.children.computeIfAbsent(word.charAt(i), k -> new Node());
			}
			node.end = true;
		}
		List<int[]> lists = new ArrayList<int[]>();
		lists.add(new int[0]);
		Map<String, Integer> ids = new HashMap<String, Integer>();
		int rootId = number(root, lists, ids);

		// The root's list comes first, at node 1.
		int[] offsets = new int[lists.size()];
		int next = 1;
		offsets[rootId] = next;
		next += lists.get(rootId).length / 3;
		for (int id = 1; id < lists.size(); id++) {
			if (id == rootId) continue;
			offsets[id] = next;
			next += lists.get(id).length / 3;
		}
		if (next >= (1 << 22)) throw new IllegalStateException("too many nodes: " + next);
		int[] nodes = new int[next];
		for (int id = 1; id < lists.size(); id++) {
			int[] list = lists.get(id);
			int size = list.length / 3;
			for (int k = 0; k < size; k++) {
				int child = list[3 * k + 2];
				int node = (child == 0 ? 0 : offsets[child]) << 10;
				if (list[3 * k + 1] != 0) node |= 0x200;
				if (k == size - 1) node |= 0x100;
				node |= list[3 * k] & 0xFF;
				nodes[offsets[id] + k] = node;
			}
		}
		return nodes;
	}

	// The list id of the node's children, after numbering theirs.
	static int number(Node node, List<int[]> lists, Map<String, Integer> ids) {
		if (node.children.isEmpty()) return 0;
		int[] list = new int[3 * node.children.size()];
		StringBuilder key = new StringBuilder();
		int k = 0;
		for (Map.Entry<Character, Node> entry : node.children.entrySet()) {
			Node child = entry.getValue();
			int childId = number(child, lists, ids);
			list[k++] = entry.getKey();
			list[k++] = child.end ? 1 : 0;
			list[k++] = childId;
			key.append(entry.getKey()).append(child.end ? '+' : '-').append(childId).append(',');
		}
		Integer id = ids.get(key.toString());
		if (id == null) {
			id = lists.size();
			lists.add(list);
			ids.put(key.toString(), id);
		}
		return id;
	}
}

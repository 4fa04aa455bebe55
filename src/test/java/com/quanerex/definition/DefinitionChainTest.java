/*
 * Checks two behaviours of the English lookup: a server list restarts at its first element on
 * every lookup, and a results page's dotted headword is cut from the definition text.
 */
package com.quanerex.definition;

import static org.junit.Assert.assertArrayEquals;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefinitionChainTest {

	@Test
	public void everyLookupStartsAgainAtTheFirstElement() {
		// Both lookups get the first element's answer, so the second element is never reached; the
		// returned word comes back lower-cased.
		EnglishDictionary dictionary = new EnglishDictionary(new DefinitionServerList(new String[] { "!a fixed answer", "BOGUS" }));
		assertArrayEquals(new String[] { "word", "a fixed answer" }, dictionary.lookup("WORD"));
		assertArrayEquals(new String[] { "other", "a fixed answer" }, dictionary.lookup("other"));
	}

	@Test
	public void resultsPageHeadwordWithSyllableDotsIsCutFromTheDefinition() {
		EnglishDictionary dictionary = new EnglishDictionary(null);
		// With connection set to a parsed page, fetchDefinition reads this document, so the test
		// needs no network.
		dictionary.connection = Jsoup.parse("<div class='results_content'><p>cat\u00b7er\u00b7pil\u00b7lar</p>the larva of a butterfly</div>");
		assertArrayEquals(new String[] { "caterpillar", " the larva of a butterfly" },
				new ReferenceDotComResultsDefinition(dictionary).fetchDefinition("caterpillar"));
	}
}

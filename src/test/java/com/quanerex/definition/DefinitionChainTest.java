package com.quanerex.definition;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefinitionChainTest {

	@Test
	public void fixedEntryAnswersThenChainEndsAsNotFound() {
		EnglishDictionary dictionary = new EnglishDictionary(new DefinitionServerList(new String[] { "!a fixed answer", "BOGUS" }));
		assertArrayEquals(new String[] { "word", "a fixed answer" }, dictionary.lookup("WORD"));
		// The chain goes on after the fixed element: every default server is out of reach here.
		assertArrayEquals(new String[] { "zzqx", "NOT_FOUND" }, dictionary.lookup("zzqx"));
	}
}

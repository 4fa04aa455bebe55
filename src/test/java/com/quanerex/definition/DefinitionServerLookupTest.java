package com.quanerex.definition;

import static org.junit.Assert.assertArrayEquals;

import com.example.definitions.DefinitionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lookups of the definition package against the replacement definition server. */
@RunWith(RobolectricTestRunner.class)
public class DefinitionServerLookupTest {

	@Test
	public void knownWordsAreDefinedInBothAnswerFormatsAndAnUnknownOneIsNotFound() throws Exception {
		DefinitionServer server = DefinitionServer.start();
		try {
			assertArrayEquals(new String[] { "CAT", "a small domesticated carnivorous mammal with soft fur" },
					new EnglishDictionary(null).lookup("cat"));
			assertArrayEquals(new String[] { "GATTO", "piccolo mammifero carnivoro domestico" },
					new ItalianDefinitionSource(null).lookup("gatto"));
			assertArrayEquals(new String[] { "zzqx", "NOT_FOUND" }, new EnglishDictionary(null).lookup("zzqx"));
		} finally {
			server.stop();
		}
	}
}

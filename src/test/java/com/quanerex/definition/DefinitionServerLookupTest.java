/*
 * Runs real lookups of the English, Italian and Dutch sources against a definition server started
 * for the test. It also looks up one word the server does not know.
 */
package com.quanerex.definition;

import static org.junit.Assert.assertArrayEquals;

import com.example.definitions.DefinitionServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lookups of the definition package against the replacement definition server. */
@RunWith(RobolectricTestRunner.class)
public class DefinitionServerLookupTest {

	@Test
	public void knownWordsAreDefinedInBothAnswerFormatsAndAnUnknownOneIsNotFound() throws Exception {
		// Started before any lookup and stopped in finally, so a failing assertion does not leave
		// it running for other tests.
		DefinitionServer server = DefinitionServer.start();
		try {
			// Here the returned word is upper-cased, whatever case was asked.
			assertArrayEquals(new String[] { "CAT", "a small domesticated carnivorous mammal with soft fur" },
					new EnglishDictionary(null).lookup("cat"));
			assertArrayEquals(new String[] { "GATTO", "piccolo mammifero carnivoro domestico" },
					new ItalianDefinitionSource(null).lookup("gatto"));
			// the Dutch chain through the server list that the server gives for nl
			String[] dutchServers = new Gson().fromJson(
					NetworkUtils.fetchText("http://defservers.example/classic-words/def_servers_nl", null), String[].class);
			assertArrayEquals(new String[] { "KAT", "klein roofdier dat als huisdier wordt gehouden" },
					new DutchDictionary(new DefinitionServerList(dutchServers)).lookup("kat"));
			// An unknown word comes back as it was asked, with NOT_FOUND as its definition.
			assertArrayEquals(new String[] { "zzqx", "NOT_FOUND" }, new EnglishDictionary(null).lookup("zzqx"));
		} finally {
			server.stop();
		}
	}
}

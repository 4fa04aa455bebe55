/*
 * Builds the Italian definition chain from a configured server list, using three built-in URL
 * templates when the list is null or yields no valid entry.
 */
package com.quanerex.definition;

import android.util.Log;

public final class ItalianDefinitionSource extends DefinitionChain implements DefinitionSource {

	org.shared.event.DefinitionCallback callback = null;
	

	/**
	 * Each built-in URL is a template whose %s receives the word, with the language parameter
	 * fixed to Italian.
	 */
	private String primaryUrl = "http://dict-one.example/getDef.php?l=it&w=%s";

	private String secondaryUrl = "http://dict-two.example/Definition_Fetcher/getDef.php?l=it&w=%s";

	private String tertiaryUrl = "http://dict-three.example/Definition_Fetcher/getDef.php?l=it&w=%s";
	
	public ItalianDefinitionSource(DefinitionServerList dserver)
	{
		super();
		
		if (dserver != null)
		for (int i=0;i<dserver.servers.length;i++) {
			// Entries containing "http" become WebDefinitions built with false, and entries
			// starting with "!" use the two-argument constructor. Any other entry is logged and
			// skipped. A "!" entry that also contains "http" takes the first branch.
			if (dserver.servers[i].contains("http")) {
				addElement(new WebDefinition(this, dserver.servers[i],false));
			} else {
				if (dserver.servers[i].startsWith("!")) {
					addElement(new WebDefinition(this, dserver.servers[i]));
				} else {
					Log.e("IT","Invalid def_server: "+dserver.servers[i]);
				}
			}
		}

		//fall back to the built-in servers when none were configured
		if (elements.size()<=0) {
			addElement(new WebDefinition(this, primaryUrl,false));
			addElement(new WebDefinition(this, secondaryUrl,false));
			addElement(new WebDefinition(this, tertiaryUrl,false));
		}
	}
}

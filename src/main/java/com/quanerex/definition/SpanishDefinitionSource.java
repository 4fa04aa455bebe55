/*
 * Builds the Spanish definition chain from a configured server list, using three built-in URL
 * templates when the list is null or yields no valid entry.
 */
package com.quanerex.definition;

import android.util.Log;

public final class SpanishDefinitionSource extends DefinitionChain implements DefinitionSource {
	
	org.shared.event.DefinitionCallback callback = null;
	 
	/**
	 * Each built-in URL is a template whose %s receives the word, with the language parameter
	 * fixed to Spanish.
	 */
	private String primaryUrl = "http://dict-one.example/getDef.php?l=es&w=%s";

	private String secondaryUrl = "http://dict-two.example/Definition_Fetcher/getDef.php?l=es&w=%s";

	private String tertiaryUrl = "http://dict-three.example/Definition_Fetcher/getDef.php?l=es&w=%s";
	
	//constructor
	public SpanishDefinitionSource(DefinitionServerList dserver) {
		super();
		
		
		if (dserver != null)
		for (int i=0;i<dserver.servers.length;i++) {
			// Entries containing "http" become WebDefinitions built with false, and entries
			// starting with "!" use the two-argument constructor. Anything else is logged and
			// skipped. Because "http" is checked first, "!http..." is treated as a URL.
			if (dserver.servers[i].contains("http")) {
				addElement(new WebDefinition(this, dserver.servers[i],false));
			} else {
				if (dserver.servers[i].startsWith("!")) {
					addElement(new WebDefinition(this, dserver.servers[i]));
				} else {
					Log.e("ES","Invalid def_server: "+dserver.servers[i]);
				}
			}
		}
		
		//fall back to the built-in servers when none were configured
		if (elements.size()<=0) {
			addElement(new WebDefinition(this,primaryUrl,false));
			addElement(new WebDefinition(this,secondaryUrl,false));
			addElement(new WebDefinition(this,tertiaryUrl,false));
		}
	}

}

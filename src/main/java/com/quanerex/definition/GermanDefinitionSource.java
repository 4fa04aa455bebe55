/*
 * Builds the German definition chain from a configured server list, falling back to three built-in
 * servers when the list is null or yields no valid entry.
 */
package com.quanerex.definition;

import android.util.Log;

public final class GermanDefinitionSource extends DefinitionChain implements DefinitionSource {
	
	org.shared.event.DefinitionCallback callback = null;
	
	 private String defaultServerUrl = "http://dict-one.example/getDef.php" ;
	//constructor
	
	public GermanDefinitionSource(DefinitionServerList dserver) {
		super();
		
		if (dserver != null)
		for (int i=0;i<dserver.servers.length;i++) {
			// An entry containing "http" anywhere becomes a German web source. This test runs
			// before the "!" test, so "!http..." also lands here. An entry starting with "!"
			// becomes a plain WebDefinition; any other entry is logged and skipped.
			if (dserver.servers[i].contains("http")) {
				addElement(new GermanWebDefinitionSource(this, dserver.servers[i]));
			} else {
				if (dserver.servers[i].startsWith("!")) {
					addElement(new WebDefinition(this, dserver.servers[i]));
				} else {
					Log.e("DE","Invalid def_server: "+dserver.servers[i]);
				}
			}
		}

		//fall back to the built-in servers when none were configured
		if (elements.size()<=0) {
			addElement(new GermanWebDefinitionSource(this, defaultServerUrl));
			addElement(new GermanWebDefinitionSource(this, "http://dict-two.example/Definition_Fetcher/getDef.php"));
			addElement(new GermanWebDefinitionSource(this, "http://dict-three.example/Definition_Fetcher/getDef.php"));
		}
	}
}

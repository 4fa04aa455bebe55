/*
 * Builds a Dutch lookup chain from the configured server tokens. When no token yields an element,
 * including when the list is null, it falls back to the built-in dictionary site element.
 */
package com.quanerex.definition;

import android.util.Log;

public final class DutchDictionary extends DefinitionChain implements DefinitionSource
{
    String vandaleUrl;
    org.jsoup.nodes.Document connection;
    
    public DutchDictionary(final DefinitionServerList definitionServerList) {
        this.vandaleUrl = "http://www.vandale.nl/opzoeken?pattern=%s&lang=nn";
        this.connection = null;
        if (definitionServerList != null) {
            for (int i = 0; i < definitionServerList.servers.length; ++i) {
                // The token checks are ordered: a URL token that begins with '!' is still taken as
                // a URL, and an exact, case-sensitive VANDALE match wins over both.
                if (definitionServerList.servers[i].equals("VANDALE")) {
                    this.addElement(new VandaleDefinition(this));
                }
                else if (definitionServerList.servers[i].contains("http")) {
                    // URL tokens here use the semicolon-separated response format, not uppercase
                    // mode.
                    this.addElement(new WebDefinition(this, definitionServerList.servers[i], false));
                }
                else if (definitionServerList.servers[i].startsWith("!")) {
                    this.addElement(new WebDefinition(this, definitionServerList.servers[i]));
                }
                else {
                    Log.e("NL", "Invalid def_server: " + definitionServerList.servers[i]);
                }
            }
        }
        if (this.elements.size() <= 0) {
            this.addElement(new VandaleDefinition(this));
        }
    }
}

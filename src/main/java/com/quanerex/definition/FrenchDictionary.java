/*
 * Builds the French lookup chain from the configured tokens. Unlike the English chain, it adds the
 * six defaults only when no token produced an element, including when the list is null.
 */
package com.quanerex.definition;

import android.util.Log;

public final class FrenchDictionary extends DefinitionChain implements DefinitionSource
{
    private String mirrorOneUrl;
    private String mirrorTwoUrl;
    private String primaryUrl;
    private String mirrorFourUrl;
    private String mirrorThreeUrl;
    org.jsoup.nodes.Document connection;
    
    public FrenchDictionary(final DefinitionServerList definitionServerList) {
        this.mirrorOneUrl = "http://mirror-one.example/Definition_Fetcher/getDef.php?l=fr&w=%s";
        this.mirrorTwoUrl = "http://mirror-two.example/Definition_Fetcher/getDef.php?l=fr&w=%s";
        this.primaryUrl = "http://lexicon.example/getDef.php?l=fr&w=%s";
        this.mirrorFourUrl = "http://mirror-four.example/Definition_Fetcher/getDef.php?l=fr&w=%s";
        this.mirrorThreeUrl = "http://mirror-three.example/Definition_Fetcher/getDef.php?l=fr&w=%s";
        this.connection = null;
        if (definitionServerList != null) {
            for (int i = 0; i < definitionServerList.servers.length; ++i) {
                // SAVOIE maps to a RandomWordFetcher element. The check is exact and
                // case-sensitive, and it comes before the URL and '!' checks.
                if (definitionServerList.servers[i].equals("SAVOIE")) {
                    this.addElement(new RandomWordFetcher(this));
                }
                else if (definitionServerList.servers[i].contains("http")) {
                    // URL tokens use uppercase mode. A token that contains http and also starts
                    // with '!' lands here rather than becoming a fixed answer.
                    this.addElement(new WebDefinition(this, definitionServerList.servers[i], true));
                }
                else if (definitionServerList.servers[i].startsWith("!")) {
                    this.addElement(new WebDefinition(this, definitionServerList.servers[i]));
                }
                else {
                    Log.e("FR", "Invalid def_server: " + definitionServerList.servers[i]);
                }
            }
        }
        if (this.elements.size() <= 0) {
            // The default order decides the fallback: the primary server, then the
            // RandomWordFetcher, then mirrors two, three, four and one. Later elements are reached
            // only when earlier ones pass the word on.
            this.addElement(new WebDefinition(this, this.primaryUrl, true));
            this.addElement(new RandomWordFetcher(this));
            this.addElement(new WebDefinition(this, this.mirrorTwoUrl, true));
            this.addElement(new WebDefinition(this, this.mirrorThreeUrl, true));
            this.addElement(new WebDefinition(this, this.mirrorFourUrl, true));
            this.addElement(new WebDefinition(this, this.mirrorOneUrl, true));
        }
    }
}

/*
 * Builds the English lookup chain: configured tokens become elements first, and six default
 * elements are always appended after them. For example, servers {"DICDOTCOM1"} yields seven
 * elements, with the reference page element asked first and again later among the defaults.
 */
package com.quanerex.definition;

import android.util.Log;

import java.util.ArrayList;

public final class EnglishDictionary extends DefinitionChain implements DefinitionSource
{
    private String primaryUrl;
    /**
     * Package-visible format strings, each with one %s, that the reference and word-list elements
     * read to build their request URLs.
     */
    String referenceUrl;
    String letters4WordsUrl;
    private String mirrorOneUrl;
    private String mirrorTwoUrl;
    /**
     * Holds the page last fetched by ReferenceDotComDefinition, which
     * ReferenceDotComResultsDefinition parses without fetching it again.
     */
    org.jsoup.nodes.Document connection;
    private ArrayList extraElements;
    private int extraIndex;

    public EnglishDictionary(final DefinitionServerList definitionServerList) {
        this.primaryUrl = "http://lexicon.example/getDef.php?l=en&w=%s";
        this.referenceUrl = "http://dictionary.reference.com/browse/%s";
        this.letters4WordsUrl = "http://www.letters4words.com/%s.htm";
        this.mirrorOneUrl = "http://mirror-one.example/Definition_Fetcher/getDef.php?l=en&w=%s";
        this.mirrorTwoUrl = "http://mirror-two.example/Definition_Fetcher/getDef.php?l=en&w=%s";
        this.connection = null;
        this.extraElements = new ArrayList();
        this.extraIndex = 0;
        if (definitionServerList != null) {
            for (int i = 0; i < definitionServerList.servers.length; ++i) {
                // Tokens are matched exactly and case-sensitively, and unknown ones are only
                // logged.
                if (definitionServerList.servers[i].equals("LETTERS4WORDS")) {
                    this.addElement(new Letters4WordsDefinition(this));
                }
                else if (definitionServerList.servers[i].equals("DICDOTCOM1")) {
                    this.addElement(new ReferenceDotComDefinition(this));
                }
                else if (definitionServerList.servers[i].equals("DICDOTCOM2")) {
                    this.addElement(new ReferenceDotComResultsDefinition(this));
                }
                else if (definitionServerList.servers[i].contains("http")) {
                    // URL tokens here use uppercase mode, where the response begins with the
                    // capitalised headword.
                    this.addElement(new WebDefinition(this, definitionServerList.servers[i], true));
                }
                else if (definitionServerList.servers[i].startsWith("!")) {
                    this.addElement(new WebDefinition(this, definitionServerList.servers[i]));
                }
                else {
                    Log.e("EN", "Invalid def_server: " + definitionServerList.servers[i]);
                }
            }
        }
        // extraElements is never filled, so the default servers are always appended.
        if (this.extraElements.size() <= 0) {
            this.addElement(new WebDefinition(this, this.primaryUrl, true));
            this.addElement(new Letters4WordsDefinition(this));
            this.addElement(new WebDefinition(this, this.mirrorTwoUrl, true));
            this.addElement(new WebDefinition(this, this.mirrorOneUrl, true));
            // These two stay adjacent and in this order, because the results element reads the
            // page that the first one stored in connection.
            this.addElement(new ReferenceDotComDefinition(this));
            this.addElement(new ReferenceDotComResultsDefinition(this));
        }
    }
}

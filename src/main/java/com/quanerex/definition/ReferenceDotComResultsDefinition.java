/*
 * Parses the page that ReferenceDotComDefinition left in the dictionary, without fetching. If none
 * was stored, the null access throws and the chain moves on.
 */
package com.quanerex.definition;

public final class ReferenceDotComResultsDefinition extends WebDefinition
{
    final EnglishDictionary dictionary;
    
    public ReferenceDotComResultsDefinition(final EnglishDictionary dictionary) {
        super(dictionary);
        this.dictionary = dictionary;
    }
    
    @Override
    protected final String[] fetchDefinition(final String word) {
        final String[] value = { "", "" };
        final String headword = this.dictionary.connection.select("DIV.results_content p").first().text();
        value[1] = this.dictionary.connection.select("DIV.results_content").first().text().replace(headword, "");
        // Middle dots are stripped only here, so the replace above matches the headword as it
        // appears in the text.
        value[0] = headword.replace("\u00b7", "");
        return value;
    }
}

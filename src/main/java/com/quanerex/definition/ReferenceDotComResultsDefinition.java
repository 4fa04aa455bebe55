package com.quanerex.definition;

public final class ReferenceDotComResultsDefinition extends WebDefinition
{
    final EnglishDictionary dictionary;
    
    public ReferenceDotComResultsDefinition(final EnglishDictionary dictionary) {
        super(dictionary);
        this.dictionary = dictionary;
    }
    
    @Override
    protected final String[] fetchDefinition(final String s) {
        final String[] value = { "", "" };
        final String replace = this.dictionary.connection.a("DIV.results_content p").a().n().replace("\u00b7", "");
        // The headword paragraph is cut out of the whole block, leaving the definition.
        value[1] = this.dictionary.connection.a("DIV.results_content").a().n().replace(replace, "");
        value[0] = replace;
        return value;
    }
}

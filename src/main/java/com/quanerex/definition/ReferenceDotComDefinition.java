/*
 * Fetches the reference site's entry page with jsoup and returns its headword and a definition led
 * by the bolded part of speech.
 */
package com.quanerex.definition;

import java.io.IOException;

public final class ReferenceDotComDefinition extends WebDefinition
{
    final EnglishDictionary dictionary;
    
    public ReferenceDotComDefinition(final EnglishDictionary dictionary) {
        super(dictionary);
        this.dictionary = dictionary;
    }
    
    @Override
    protected final String[] fetchDefinition(final String word) throws IOException {
        // The page is stored on the dictionary rather than locally so that the next element can
        // reuse it, and it stays stored even if the selectors below fail.
        this.dictionary.connection = org.jsoup.Jsoup.connect(String.format(this.dictionary.referenceUrl, word)).referrer("http://dictionary.reference.com").userAgent("Gecko").get();
        final String[] value = { "", "" };
        final String headword = this.dictionary.connection.select("DIV.luna-Ent H2.me").first().text().replace("\u00b7", "");
        value[1] = "<b>" + this.dictionary.connection.select("DIV.luna-Ent SPAN.pg").first().text() + "</b> " + this.dictionary.connection.select("DIV.luna-Ent DIV.luna-Ent").first().text();
        value[0] = headword;
        return value;
    }
}

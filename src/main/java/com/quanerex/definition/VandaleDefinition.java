/*
 * Fetches a Dutch entry page with jsoup, splits the entry text into headword and definition, and
 * spaces out its sense numbers.
 */
package com.quanerex.definition;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VandaleDefinition extends WebDefinition
{
    final DutchDictionary dictionary;
    
    public VandaleDefinition(final DutchDictionary dictionary) {
        super(dictionary);
        this.dictionary = dictionary;
    }
    
    @Override
    protected final String[] fetchDefinition(final String word) throws IOException {
        final String[] value = { "", "" };
        try {
            this.dictionary.connection = org.jsoup.Jsoup.connect(String.format(this.dictionary.vandaleUrl, word)).userAgent("Gecko").get();
            final String entry = this.dictionary.connection.select("div#content-area span.f0f span.f0j").first().text().replace("\u00b7", "");
            final Matcher matcher = Pattern.compile("\\d*(.*?)\\s(.*)").matcher(entry);
            if (matcher.find()) {
                value[0] = matcher.group(1);
                // Example: entry "abc 1x2y" gives headword abc and definition "1 x 2 y". The first
                // replace splits a number from the letter after it, and the second splits a number
                // from the character before it.
                value[1] = matcher.group(2).replaceAll("(\\d+)(\\p{L})", "$1 $2").replaceAll("([^\\s])(\\d+)", "$1 $2");
            }
            return value;
        }
        catch (NullPointerException ex) {
            value[0] = word;
            value[1] = "Sorry, er is geen definitie gevonden.";
            return value;
        }
    }
}

/*
 * Fetches the word-list site's page for an English word and cuts the headword and definition out
 * of its HTML with regular expressions. Any failure, including a missed match, surfaces as an
 * exception, which WebDefinition.search turns into a move to the next element.
 */
package com.quanerex.definition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Letters4WordsDefinition extends WebDefinition
{
    final EnglishDictionary dictionary;
    
    public Letters4WordsDefinition(final EnglishDictionary dictionary) {
        super(dictionary);
        this.dictionary = dictionary;
    }
    
    @Override
    protected final String[] fetchDefinition(final String word) throws IOException {
        final String[] value = { "", "" };
        final String url = String.format(this.dictionary.letters4WordsUrl, word);
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new URL(url).openConnection().getInputStream(), Charset.forName("ISO-8859-1")));
        final Pattern spanPattern = Pattern.compile("> is a valid Scrabble word.*?</table> *<span class='mt'>(.*?)</span>(.*?) *<dl>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        final Pattern linkPattern = Pattern.compile("valid Scrabble word.*?</table> *<a.*?>(.*?)</a>(.*?) *<dl>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        String line;
        String page;
        // Lines are joined without separators, so the patterns must not depend on line breaks.
        for (page = ""; (line = bufferedReader.readLine()) != null; page = page + line) {}
        bufferedReader.close();
        Matcher matcher = spanPattern.matcher(page);
        if (!matcher.find()) {
            // Falls back to the form where the headword is a link. If this also misses, group(1)
            // throws IllegalStateException and the chain moves on.
            matcher = linkPattern.matcher(page);
            matcher.find();
        }
        final String headword = matcher.group(1);
        value[1] = matcher.group(2);
        // Text under nine characters is treated as too short to be a definition, and the element
        // declines by throwing.
        if (value[1].length() < 9) {
            throw new NullPointerException("Only partOfSpeech is provided by Letters4words. Ignore");
        }
        value[0] = headword;
        return value;
    }
}

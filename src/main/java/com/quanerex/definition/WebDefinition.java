/*
 * Base chain element that returns either a fixed answer or a definition scraped from a web page.
 * Subclasses override fetchDefinition, and search wraps it so that any exception escaping it
 * becomes a deferral to the chain's next element.
 */
package com.quanerex.definition;

import android.util.Log;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebDefinition implements DefinitionElement
{
    final DefinitionChain chain;
    // Fixed definition given as "!text"; the leading '!' is stripped.
    String answer;
    String urlFormat;
    boolean uppercaseMode;
    
    public WebDefinition(final DefinitionChain chain) {
        this.chain = chain;
        this.answer = null;
    }

    public WebDefinition(final DefinitionChain chain, final String answer) {
        this.chain = chain;
        this.answer = answer;
    }
    
    public WebDefinition(final DefinitionChain chain, final String urlFormat, final boolean uppercaseMode) {
        this.chain = chain;
        this.answer = null;
        this.urlFormat = urlFormat;
        this.uppercaseMode = uppercaseMode;
    }

    @Override
    public final String[] search(final String word, final DefinitionChain chain) {
        try {
            // For a fixed answer "!none", the result is {word, "none"}.
            return (this.answer != null) ? new String[] { word, this.answer.substring(1, this.answer.length()) } : this.fetchDefinition(word);
        }
        catch (Exception ex) {
            // nextDefinition has already advanced index, so the logged number is one past this
            // element's position.
            Log.e("SEARCHING_DEF", "Exception while asking element " + this.chain.index + " : " + ex.toString());
            return chain.nextDefinition(word);
        }
    }
    
    protected String[] fetchDefinition(final String word) throws IOException {
        final String[] value = { "", "" };
        // In uppercase mode the response starts with the word in capitals, otherwise its fields are separated by ';'.
        final Matcher matcher = (uppercaseMode ? Pattern.compile("(\\p{Lu}+)\\s*(.*)") : Pattern.compile("[\\w\u00f1\u00d1]+;(.*?);(.*)")).matcher(org.jsoup.Jsoup.connect(String.format(urlFormat, word.toUpperCase().replaceAll("Ñ", "%C3%91"))).get().body().text());
        if (!matcher.find()) {
            Log.d("WEB_DEF", this.urlFormat + " !NOT FOUND!");
            throw new NullPointerException();
        }
        value[0] = matcher.group(1);
        // Both <br> and </br> in the text become newlines.
        value[1] = matcher.group(2).replace('\u0096', '-').replaceAll("<.?br>", "\n");
        return value;
    }
}

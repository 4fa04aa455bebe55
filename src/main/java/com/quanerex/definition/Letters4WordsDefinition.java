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
    protected final String[] fetchDefinition(final String s) throws IOException {
        final String[] value = { "", "" };
        final String format = String.format(this.dictionary.letters4WordsUrl, s);
        // The page is read as ISO-8859-1, and lines are joined without separators, so the patterns
        // cannot rely on line breaks.
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new URL(format).openConnection().getInputStream(), Charset.forName("ISO-8859-1")));
        // 34 = CASE_INSENSITIVE | DOTALL
        final Pattern compile = Pattern.compile("> is a valid Scrabble word.*?</table> *<span class='mt'>(.*?)</span>(.*?) *<dl>", 34);
        // Fallback for pages where the headword is a link rather than a span with class mt.
        final Pattern compile2 = Pattern.compile("valid Scrabble word.*?</table> *<a.*?>(.*?)</a>(.*?) *<dl>", 34);
        String line;
        String s2;
        for (s2 = ""; (line = bufferedReader.readLine()) != null; s2 = s2 + line) {}
        bufferedReader.close();
        Matcher matcher = compile.matcher(s2);
        if (!matcher.find()) {
            matcher = compile2.matcher(s2);
            // If this also fails, group(1) throws IllegalStateException, which search() turns into
            // a move to the next element.
            matcher.find();
        }
        final String group = matcher.group(1);
        value[1] = matcher.group(2);
        // A tail under 9 characters is treated as part of speech only; throwing passes the word
        // on.
        if (value[1].length() < 9) {
            throw new NullPointerException("Only partOfSpeech is provided by Letters4words. Ignore");
        }
        value[0] = group;
        return value;
    }
}

/*
 * Looks up a word by posting a one-field form to a web page. It scrapes the first table cell that
 * starts with a run of capitals, returning that run as the word and the rest of the cell as its
 * definition. A missing match ends in a NullPointerException, which serves as the not-found
 * signal.
 */
package com.quanerex.definition;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RandomWordFetcher extends WebDefinition {

	final FrenchDictionary host;
	
	public RandomWordFetcher(FrenchDictionary host) {
		super(host);
		this.host = host;
	}
	
	@Override
	protected final String[] fetchDefinition (String word) throws IOException {

		//{word, definition}
		String[] out = {"",""};	
		
		out[0] = word;
		
		//just do a partial CUSTOM form submit
		String form = URLEncoder.encode("Choix", "ISO-8859-1") + "="
				+ URLEncoder.encode(word, "ISO-8859-1");
		
		URL url = new URL("http://t.crds.fr/nomes/tirage.php");
		URLConnection conn = url.openConnection();
		conn.setDoOutput(true);
		OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
		writer.write(form);
		writer.flush();

		// The cell must be centered and fit on one line, since lines are matched one at a time.
		// For example, a cell holding "ABC some text" gives "ABC" and "some text"; \p{Lu} also
		// matches accented capitals.
		Pattern p = Pattern.compile("<td[^>]*?align=center[^>]*?>(\\p{Lu}+)\\s*(.*?)</td>");
	   	BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), Charset.forName("ISO-8859-1")));
	   	String line = null;
	       Matcher m;
		while ((line = reader.readLine()) != null) {
			m = p.matcher(line);
		if (m.find()) {
			out[0] = m.group(1);
			//turn the (char)150 dash into '-' and <br> tags into line breaks
			out[1] = m.group(2).replace((char)150,'-').replaceAll("<.?br>","\n");
			writer.close();
			reader.close();
			return out;
		}	
	   	}
	   	writer.close();
	   	reader.close();
		Log.d("WEB_DEF","http://t.crds.fr/nomes/tirage.php !NOT FOUND!");
		// Reached only when no line matched; both streams are already closed here.
		throw new NullPointerException();
	}
}

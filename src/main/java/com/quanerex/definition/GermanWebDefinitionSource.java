package com.quanerex.definition;

import android.net.Uri;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the server for the word first. If there is no answer, it reads a base form from a grammar
 * page and asks the server again with that base form.
 */
public final class GermanWebDefinitionSource extends WebDefinition {

	private String serverUrl;
	
	final GermanDefinitionSource owner;
	
	public GermanWebDefinitionSource(GermanDefinitionSource host, String mserverUrl) {
		super(host);
		owner = host;
		serverUrl = mserverUrl;
	}
	
	@Override
	protected final String[] fetchDefinition (String word) {
		
		try {
		
	//{word, definition}
	String[] out = {"",""};	
	
	String data = "";
	//STEP 1 - try to get a definition on first shot - else get the "base word"
	data = NetworkUtils.fetchText(String.format(serverUrl+"?l=de&w=%s",word),null);
								
	// The reply is "<token>;<word>;<definition>". Since '.' stops at a line break, group 2 holds
	// only the rest of the first line.
	Pattern p = Pattern.compile("[\\w]+;(.*?);(.*)");
	Matcher m = p.matcher(data);
	
	// A match ends the lookup. Otherwise the grammar page gets the word uppercased, with only Ä, Ö
	// and Ü percent-encoded as ISO-8859-1 bytes.
	if (m.find())
	{
		// STEP 1 finds a word and its definition
		out[0] = m.group(1);
		out[1] = m.group(2);
	} else {

	//STEP 2 - get basic grammar based result using "canoo.net"
	data = NetworkUtils.fetchText(String.format("http://canoo.net/services/Controller?input=%s&service=canooNet&country=CH", word.toUpperCase().replaceAll("Ä", "%C4").replaceAll("Ö", "%D6").replaceAll("Ü", "%DC")), "ISO-8859-1");
					
		//STEP 2.1 get word infinitive-basis word based on grammar rules
					p = Pattern.compile("<strong>(.*?)( */ *.*?)?</strong>:");
					// Takes the first <strong> label followed by a colon and drops any " / ..."
					// variant, e.g. "<strong>gehen / ging</strong>:" gives "gehen".
					m = p.matcher(data);
			    	String bWord = "";
			    	
			    	if (m.find())
			    	{
			    		bWord = m.group(1);
						Log.d("***DE***","## Step 2 result BASEWORD = ##"+bWord);
			    	}
			    	else
			    	{
						Log.d("***DE***","!WARN! BASEWORD NOT FOUND !WARN!");
			    		// Without a base form there is nothing to ask. NullPointerException is the
			    		// "not found" signal.
			    		throw new NullPointerException();

			    	}
					
	//STEP 3 - pass on the base word bWord to the def server 
	data = NetworkUtils.fetchText(String.format(serverUrl+"?l=de&w=%s&b=%s",Uri.encode(word),Uri.encode(bWord)),null);
			
			// Same reply format as the first query. This time the server also received the base
			// form as the b parameter.
			p = Pattern.compile("[\\w]+;(.*?);(.*)");
			m = p.matcher(data);
			
			if (m.find())
			{
				out[0] = m.group(1);
				out[1] = m.group(2);
			}
			else
			{
				Log.d("***DE***","!WARN! DEFINITION NOT FOUND !WARN!");
				throw new NullPointerException();
			}
	}
	return out;		

	}catch (Exception e)
	{
		//the network helper rethrows checked exceptions without declaring them
		if (e instanceof SocketTimeoutException) {
			// Timeouts become "not found". Every other exception, checked or not, propagates
			// unchanged.
			throw new NullPointerException();
		}
		throw e;
    }
	}
	
}

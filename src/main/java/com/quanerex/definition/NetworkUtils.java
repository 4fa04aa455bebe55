/*
 * Static network helpers used by the definition sources: a connectivity check, a long toast from a
 * string resource, and fetchText. fetchText downloads a URL as trimmed text and lets any failure
 * propagate unwrapped, so callers can match exact exception types such as SocketTimeoutException.
 */
package com.quanerex.definition;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class NetworkUtils {

	public static boolean isNetworkAvailable(Activity activity) {
		

			ConnectivityManager cm = 
	        (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			// No active network gives null, so the result is true only when an active network
			// exists and reports itself available.
			NetworkInfo netInfo= cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isAvailable()) {
	            return true;
	        }
			return false;
	}

	
    public static void showToast(int string_id,Activity activity) {
    	
    	String mtext = activity.getResources().getString(string_id); 
    	Toast toast = Toast.makeText(activity.getApplicationContext(),
				mtext, Toast.LENGTH_LONG);
		toast
				.show();
	}
	
	public static String fetchText(String url, String charset) { 

	    // Execute the method.
	    BufferedReader reader = null;
	    try {
	        
	        HttpClient client = new DefaultHttpClient();
	    	HttpGet request = new HttpGet();
	        
	    	request.setURI(new URI(url));
	    	HttpResponse response = client.execute(request);
	        
	        String line = null;
	        
	        // A null charset decodes with the platform default; a name such as ISO-8859-1 is used
	        // as given.
	        if (charset==null)
	        	reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        else
	        	reader =new BufferedReader(new InputStreamReader(response.getEntity().getContent(),charset));
	        	
	        StringBuffer buffer = new StringBuffer("");   
	        // Lines are rejoined with the platform separator and the result is trimmed, dropping
	        // the trailing separator and any surrounding blank lines.
	        String nl = System.getProperty("line.separator");
	        while ((line = reader.readLine()) != null) {
	           buffer.append(line + nl);
	        }
	        reader.close();
	        return buffer.toString().trim();
	        
	    } catch (Throwable t) {
	        // Checked exceptions, such as an IOException from the request or a URISyntaxException
	        // from a malformed URL, leave undeclared and unwrapped.
	        throw sneakyThrow(t);
	    } finally {
	        if (reader != null) {
	            try { reader.close(); } catch (IOException ioe) { ioe.printStackTrace();}
	        }
	    }

	}

	//rethrows any exception, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable is thrown as it is. The
		// RuntimeException return type lets callers write throw sneakyThrow(t), so the compiler
		// sees that branch end.
		throw (T) thrown;
	}
	
	}

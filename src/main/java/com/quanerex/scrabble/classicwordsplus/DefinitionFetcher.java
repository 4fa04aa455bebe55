/*
 * Looks up a word's definition off the UI thread and shows it in the activity's definition view.
 * doInBackground passes its arguments to fetchDefinition, whose first string is the word. It
 * checks connectivity and loads the per-language definition server list once into fields on the
 * activity, so later fetches reuse it. A failed load sets a flag that stops further tries. It then
 * picks a DefinitionSource from the dictionary's language code and returns a {word, definition}
 * pair. onPostExecute runs on the UI thread and shows that pair with a slide animation, or does
 * nothing when the result is null.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.quanerex.definition.DefinitionServerList;
import com.quanerex.definition.DefinitionSource;
import com.quanerex.definition.DutchDictionary;
import com.quanerex.definition.EnglishDictionary;
import com.quanerex.definition.FrenchDictionary;
import com.quanerex.definition.GermanDefinitionSource;
import com.quanerex.definition.ItalianDefinitionSource;
import com.quanerex.definition.NetworkUtils;
import com.quanerex.definition.SpanishDefinitionSource;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;
import com.quanerex.scrabble.classicwords.GameActivity;

public final class DefinitionFetcher extends AsyncTask {

	/**
	 * Weak, so a running task does not keep the activity alive; every use must cope with get()
	 * returning null.
	 */
	private WeakReference<GameActivity> activityRef;

	public DefinitionFetcher(GameActivity activity) {
		activityRef = new WeakReference<GameActivity>(activity);
	}


	protected final Object doInBackground(final Object... args) {
		// Callers pass a String[] to execute, so the varargs array can be cast directly.
		final String[] params = (String[]) args;

		return fetchDefinition(params);
	}


	@Override
	protected final void onPostExecute(Object result) {
		// Null comes from an unsupported language code or from a collected activity; nothing is
		// shown then.
		final String[] definition = (String[]) result;
		if (definition != null) {
			if( activityRef == null )
			{
				Log.e("WEAKREF", "Error 10B");
			}
			else
			{
				if( activityRef.get() == null )
				{
					Log.e("WEAKREF", "Error 10B-get");
				}
				else
				{
					activityRef.get()._definition.bringToFront();
					activityRef.get()._definition.setVisibility(View.VISIBLE);
					// Cancels a pending hide so an earlier timer does not close this new
					// definition.
					activityRef.get()._handlerToDelayDefinitionClosure.removeCallbacks(
						activityRef.get()._hideDefinitionRunnable);

					// Only the word is escaped and bolded; definition[1] goes to Html.fromHtml as
					// markup, so tags it contains are rendered.
					activityRef.get()._definition.setText(Html.fromHtml("<b>"
						+ TextUtils.htmlEncode(definition[0].toUpperCase()) + "</b> " + definition[1]));
					activityRef.get()._definition.startAnimation(activityRef.get()._slideDownAnim);
					activityRef.get()._isDefinitionVisible = true;
				}
			}
		}
	}


	private String[] fetchDefinition(final String... str) {

		String[] result;

		try {
			// Any exception in this block, including a null activity, is caught below and becomes
			// a not-found result.
			if (!NetworkUtils.isNetworkAvailable(activityRef.get() ) ) {
				result = new String[2];
				result[0] = str[0];
				result[1] = activityRef.get().getResources().getString(R.string.no_connection);

				return result;
			}

			// _dicoId must be a valid index into DictionarySpinnerAdapter.dictionaryLanguages.
			final String code = DictionarySpinnerAdapter.dictionaryLanguages[activityRef.get()._dicoId];

			// ////////////////////////////////
			//
			// Loading _defServersConfiguration
			//
			// ////////////////////////////////

			// only tried until it has been loaded or has failed once
			if (activityRef.get()._defServersConfiguration == null && !activityRef.get()._jsonServerForDefConfIsDead) {
				String[] defServersStringArray = null;

				try {
					// The language code is appended to the URL, so each language has its own
					// server list.
					final String url = "http://defservers.example/classic-words/def_servers_"
							+ code;
					final String jsonResponse = NetworkUtils
							.fetchText(url, null);

					// Expects a JSON array of strings. A null parse result makes the length check
					// throw, which also lands in the catch and marks the list dead.
					defServersStringArray = new Gson().fromJson(jsonResponse,
							String[].class);

					if (defServersStringArray.length > 0) {
						Log.d("GameActivity",
								"Successfully retrieved def servers configuration");

						activityRef.get()._defServersConfiguration = new DefinitionServerList(defServersStringArray);
					} else {
						Log.e("GameActivity",
								"ERROR downloading the def servers configuration (empty)");

						activityRef.get()._jsonServerForDefConfIsDead = true;
					}
				} catch (Exception e) {
					// not fatal, the user is not notified
					Log.e("GameActivity",
							"ERROR downloading the def servers configuration");

					activityRef.get()._jsonServerForDefConfIsDead = true;
				}
			}

			// ////////////////////////////////
			//
			// Initializing the appropriate DefinitionSource based on language
			//
			// ////////////////////////////////
			DefinitionSource definitionProvider = null;

			// The debugging codes reuse the French and Spanish sources; any other code leaves the
			// provider null. The server list passed in may still be null if loading failed.
			if (code.equals("en"))
				definitionProvider = new EnglishDictionary( activityRef.get()._defServersConfiguration );
			else if (code.equals("fr") || code.equals("debugging"))
				definitionProvider = new FrenchDictionary( activityRef.get()._defServersConfiguration );
			else if (code.equals("it"))
				definitionProvider = new ItalianDefinitionSource( activityRef.get()._defServersConfiguration );
			else if (code.equals("es")
					|| code.equals("debugging_es"))
				definitionProvider = new SpanishDefinitionSource( activityRef.get()._defServersConfiguration );
			else if (code.equals("de"))
				definitionProvider = new GermanDefinitionSource( activityRef.get()._defServersConfiguration );
			else if (code.equals("nl"))
				definitionProvider = new DutchDictionary( activityRef.get()._defServersConfiguration );

			// ////////////////////////////////
			//
			// Word lookup
			//
			// ////////////////////////////////
			if (definitionProvider != null) {

				// The source returns {definedWord, definition}, with "NOT_FOUND" in [1] when there
				// is no entry.
				result = definitionProvider.lookup(str[0]);

				if (result[1].equals("NOT_FOUND"))
					return buildNotFoundResult(str[0]);

				// when the defined word differs from the looked up one
				// (other than by a plural S), show both
				if (!Pattern
						.compile("^" + Pattern.quote(result[0].toUpperCase()) + "S?$")
						.matcher(str[0].toUpperCase()).find())
					result[0] = String.format("%s (\u21d2%s)", str[0],
							result[0]);

				// Example: looking up "CHATS" defined as "chat" keeps the result as is; "MANGEAIS"
				// defined as "manger" becomes "MANGEAIS (⇒manger)".
				return result;
			} else
				return null;

		} catch (final Exception e) {
			// Network, parsing and null-activity failures all end here and are reported as not
			// found.
			Log.e("ClassicWords definition fetch error: ", e.toString());

			// return not found in case any exception occurs
			// ('network', parsing, etc)
			return buildNotFoundResult(str[0]);
		}
	}


	/**
	 * Returns {word, localized "no definition" text}, or null when the activity is gone, so
	 * onPostExecute then shows nothing.
	 */
	private String[] buildNotFoundResult(final String word) {
		String[] result = { "", "" };
		result[0] = word;

			if( activityRef == null )
			{
				Log.e("WEAKREF", "Error 10");
			}
			else
			{
				if( activityRef.get() == null )
				{
					Log.e("WEAKREF", "Error 10-get");
				}
				else
				{
					result[1] = activityRef.get()
							.getResources()
							.getString(R.string.no_def_found);
					return result;
				}
			}

			return null;
	}


	@Override
	protected final void onPreExecute() {
		// Nothing to do.
	}
	@Override
	protected final void onCancelled() {
		// Nothing to do.
	}


} // end class DefinitionFetcher

/*
 * Supplies rows for a dictionary spinner from five parallel static arrays, where a single index
 * picks a label, a flag drawable, a dawg dictionary file, a word-list file and a language code
 * together. Both the closed view and the dropdown view fill a row with the text and flag at the
 * same position, using a small or a big row layout. The item count comes from the flag array, so
 * every array must keep the same length and order. A position stored by the spinner's listener can
 * therefore index any of these arrays directly.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public final class DictionarySpinnerAdapter extends BaseAdapter implements
		SpinnerAdapter {
	private final Activity activity;
	
	public DictionarySpinnerAdapter(Activity context) {
		super();
		activity = context;
	}
	/**
	 * For example, index 3 pairs the "Français (ODS6)" label with the fr flag, ods6.dawg,
	 * fr_46k.dawg and "fr"; a new dictionary must be appended to every array at the same index.
	 */
	public static final String[] dictionaryLabels = 
		{ "English (WWF)", 
			"English (SOWPODS 2012 - recommended)",
			"English (TWL06)", 
		  	"Français (ODS6)", 
		  	"Italiano (Zingarelli)", 
		  	"Español (DRAE)", 
		  	"Deutsch", 
		  	"Nederlands" };
         
	public static final  int[] dictionaryFlags = 
	{ 
		R.drawable.uk,
		R.drawable.uk,
		R.drawable.uk,
		R.drawable.fr,
		R.drawable.it,
		R.drawable.es,
		R.drawable.de,
		R.drawable.nl};
	
	public static final  String[] dictionaryFiles = {
										   "wwf.dawg",
										   "csw12.dawg",
		                                   "twl06.dawg",
		                                   "ods6.dawg",
		                                   "isc_it_mw.dawg",
		                                   "fise.dawg",
		                                   "de.dawg",
		                                   "nl.dawg" // dutch
		                                };
	
	public static final String[] dictionaryWordLists = {
		   								      "en_45000.dawg",
		   								      "en_45000.dawg",
		   								      "en_45000.dawg",
		   								      "fr_46k.dawg",
		   								      "it_50k.dawg",
		   								      "es_61k.dawg",
		   								      "de_35k.dawg",
		   								      "nl_43k.dawg"
	};
	
	public static final String[] dictionaryLanguages = {
		   								      "en",
		   								      "en",
		   								      "en",
		   								      "fr",
		   								      "it",
		   								      "es",
		   								      "de",
		   								      "nl"
	};
	
	
	/**
	 * The count is taken from dictionaryFlags, so if any other array is shorter, getView or a
	 * caller indexing it throws ArrayIndexOutOfBoundsException.
	 */
	@Override public int getCount() {
		return dictionaryFlags.length;
	}

	/**
	 * No item object exists; the position, which getItemId echoes back, is the key into the static
	 * arrays.
	 */
	@Override public Object getItem(int index) {
		return null;
	}

	@Override public long getItemId(int index) {
		return index;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// convertView is ignored, so every call inflates a new row instead of recycling one.
		View row = inflater.inflate(R.layout.dico_spinner_row, null);
		TextView  label   = ((TextView)row.findViewById(R.id.dico_spinner_text));
		ImageView picture = ((ImageView)row.findViewById(R.id.dico_spinner_flag));
		label.setText(dictionaryLabels[position]);
		picture.setImageDrawable(activity.getResources().getDrawable(dictionaryFlags[position]));
		return row;
	}
	
	/**
	 * The dropdown list uses the big row layout but fills it from the same arrays as getView.
	 */
	@Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View row = inflater.inflate(R.layout.dico_spinner_row_big, null);
		TextView  label   = ((TextView)row.findViewById(R.id.dico_spinner_text));
		ImageView picture = ((ImageView)row.findViewById(R.id.dico_spinner_flag));
		label.setText(dictionaryLabels[position]);
		picture.setImageDrawable(activity.getResources().getDrawable(dictionaryFlags[position]));
		return row;
	}
}

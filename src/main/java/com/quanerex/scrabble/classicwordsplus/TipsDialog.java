/*
 * Shows a fixed-size dialog that steps through tips loaded from two parallel string resource
 * arrays. The constructor caps the dialog size, shows tip 0, and wires close, next and previous
 * buttons. The next and previous listeners change the shared currentTip field and rewrite the same
 * two text views, so the arrays must be non-empty and the same length.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class TipsDialog extends Dialog {
	String[] titles;
	String[] contents;
	/**
	 * The index shared with TipsNextListener and TipsPrevListener; it always indexes both arrays
	 * together.
	 */
	int currentTip;
	
	public TipsDialog(final Activity activity, final int width, final int height, final float density, final boolean isPaid) {
		super(activity);
		
		// Load tips arrays
		final Resources res = activity.getResources();
		titles = res.getStringArray(R.array.array_tips_titles);
		contents = res.getStringArray(R.array.array_tips_content);
		
		// Disable title bar on dialog
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Inflate the layout
		final LayoutInflater inflater = getLayoutInflater();
	    // 500 dp converted to pixels and rounded; for example, a density of 2 gives 1000.
	    final int maxSize = (int)(500*density + 0.5f);
	    final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_tips, null);
	    
	    // Set the dimensions of the dialog not to exceed a maximum width
	    final int finalHeight = (int)Math.min(height*0.7,maxSize);
	    final int finalWidth = (int)Math.min(width*0.85,maxSize);
		// Android requires requestWindowFeature to be called before setContentView, hence the
		// order in this constructor.
		setContentView(layout,new ViewGroup.LayoutParams(finalWidth,finalHeight));
		
		// Acquire references to layout components
		final Button prevButton = (Button)findViewById(R.id.tip_prev);
		final Button nextButton = (Button)findViewById(R.id.tip_next);
		final Button closeButton = (Button)findViewById(R.id.tip_close);
		
		// Set starting text
		currentTip=0;
		((TextView)findViewById(R.id.tip_title)).setText(titles[currentTip]);
		((TextView)findViewById(R.id.tip_text)).setText(contents[currentTip]);
		
		// Init dialog buttons' behaviour
		closeButton.setOnClickListener(new TipsDismissListener(this));
		nextButton.setOnClickListener(new TipsNextListener(this));
		prevButton.setOnClickListener(new TipsPrevListener(this));
	}
}

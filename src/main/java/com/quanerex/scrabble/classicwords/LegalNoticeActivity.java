/*
 * Shows the legal notice in a WebView under a toolbar, with the layout built in code rather than
 * inflated. The toolbar is added first, set as the action bar with an up arrow, and choosing that
 * arrow closes the screen.
 */
package com.quanerex.scrabble.classicwords;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.util.ActivityTracker;
import com.quanerex.scrabble.util.MyBaseActivity;

public class LegalNoticeActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        ActivityTracker.track(this);

        // create layout
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // toolbar
        final Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.toolbar, null);

        // web view
        WebView mWeb = new WebView(this);

        layout.addView(toolbar);
        layout.addView(mWeb);

        setContentView(layout);

        //Set toolbar and toolbar params
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A plain WebViewClient makes links load inside this view instead of opening another app.
        mWeb.setWebViewClient(new WebViewClient());
        mWeb.loadUrl("http://app.example/legal-notice.htm");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        } // end switch

        // True is returned for every item, including unhandled ones, so no selection falls through
        // to default handling.
        return true;
    }
}

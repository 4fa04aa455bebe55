package com.quanerex.scrabble.util;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class MyBaseActivity extends AppCompatActivity {
}

/*
 * Lets two players on one device enter names and choose a dictionary, then start a new game or
 * resume the saved one in GameActivity. onStart reads the GAME_STATE_2P preferences to fill the
 * fields, select the saved dictionary and show the resume button only when a game is flagged
 * ongoing. The button handlers rely on gameStatePrefs having been loaded there. Starting a new
 * game saves the names and spinner choice, clears the ongoing flag and passes the same values as
 * extras. Resuming passes the saved values after checking the dictionary index.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.crashlytics.android.Crashlytics;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.classicwordsplus.DictionarySpinnerAdapter;
import com.quanerex.scrabble.util.toast.AppToast;

public class PassAndPlayActivity extends AppCompatActivity {
    // Dictionary
    private int selectedDictionaryId;

    // Views
    private Spinner dictionarySpinner;
    private EditText player1NameField;
    private EditText player2NameField;

    // Shared preferences
    private SharedPreferences gameStatePrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pass_and_play_welcome);

        // Set up toolbar
        final Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        } else {
            // A missing action bar is only logged, and setup continues without Up navigation.
            Crashlytics.log(1, "Pass And Play", "Cannot Establish Toolbar in Pass and Play Activity");
        }

        // Set up regular window features
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Link views
        dictionarySpinner = (Spinner) findViewById(R.id.dictionary_spinner);
        // Selections from this spinner reach selectedDictionaryId through
        // DictionarySpinnerListener.
        dictionarySpinner.setAdapter(new DictionarySpinnerAdapter(this));
        dictionarySpinner.setOnItemSelectedListener(new DictionarySpinnerListener());
        player1NameField = (EditText)findViewById(R.id.player1Name);
        player2NameField = (EditText)findViewById(R.id.player2Name);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loaded in onStart rather than onCreate, so returning to this screen refreshes the fields
        // and the resume button from what was last saved.
        gameStatePrefs = getSharedPreferences("GAME_STATE_2P", MODE_PRIVATE);

        // Set spinner view id
        if (gameStatePrefs.getInt("dico_id", 0) < DictionarySpinnerAdapter.dictionaryLabels.length) {
            // A saved index at or above the number of dictionary labels falls back to the first
            // entry, e.g. a stored 7 with 5 labels selects 0.
            dictionarySpinner.setSelection(gameStatePrefs.getInt("dico_id", 0));
        } else {
            dictionarySpinner.setSelection(0);
        }

        // Missing names leave the fields blank; default names are applied only when a game starts.
        player1NameField.setText(gameStatePrefs.getString("p1Name", ""));
        player2NameField.setText(gameStatePrefs.getString("p2Name", ""));

        // Set resume button state
        if (gameStatePrefs.getBoolean("isGameOngoing", false)) {
            findViewById(R.id.btn_resume_game).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_resume_game).setVisibility(View.GONE);
        }
    }

    public void resumeGameButtonHandler(View v) {
        // Launch GameActivity
        final Intent switchToGame = new Intent(this, GameActivity.class);

        // Specify the information to be passed to the opening Activity
        switchToGame.putExtra("isSoloMode", false);
        switchToGame.putExtra("dict_id", gameStatePrefs.getInt("dico_id", 0));
        // Saved names fall back to the localized default names when absent.
        switchToGame.putExtra("p1Name", gameStatePrefs.getString("p1Name",  getString(R.string.pnp_default_p1_name)));
        switchToGame.putExtra("p2Name", gameStatePrefs.getString("p2Name",  getString(R.string.pnp_default_p2_name)));

        // Same bounds check as in onStart. An out-of-range index reports a non-fatal exception and
        // shows an error toast instead of opening the game.
        if (gameStatePrefs.getInt("dico_id", 0) < DictionarySpinnerAdapter.dictionaryLabels.length) {
            startActivity(switchToGame);
        } else {
            AppToast failToast = AppToast.make(getApplicationContext(),
                    "ERROR: Bad PNP dictionary. We are sorry for the inconvenience.",
                    3500, AppToast.Style.ERROR);
            Crashlytics.logException(new Exception("ERROR: Bad PNP dictionary when resuming"));
            failToast.show();
        }
    }

    public void startNewGameButtonHandler(View v) {
        String p1Name, p2Name;

        // Record preferences
        SharedPreferences.Editor prefsEditor = gameStatePrefs.edit();
        // A new game clears the ongoing flag, so this screen no longer offers the saved game for
        // resume.
        prefsEditor.putBoolean("isGameOngoing", false);

        // Generate player names
        if (this.player1NameField.getText().toString().length() <= 0) {
            p1Name = getString(R.string.pnp_default_p1_name);
        } else {
            p1Name = this.player1NameField.getText().toString();
        }

        if (this.player2NameField.getText().toString().length() <= 0) {
            p2Name = getString(R.string.pnp_default_p2_name);
        } else {
            p2Name = this.player2NameField.getText().toString();
        }

        // Write player names and dictionary ID
        prefsEditor.putString("p1Name", p1Name);
        prefsEditor.putString("p2Name", p2Name);
        prefsEditor.putInt("dico_id", this.selectedDictionaryId);

        // commit writes synchronously, so the saved state is stored before GameActivity starts.
        prefsEditor.commit();

        // Launch GameActivity
        final Intent switchToGame = new Intent(this, GameActivity.class);

        // Specify the information to be passed to the opening Activity
        switchToGame.putExtra("isSoloMode", false);
        switchToGame.putExtra("p1Name", p1Name);
        switchToGame.putExtra("p2Name", p2Name);
        // selectedDictionaryId is the spinner position last reported by DictionarySpinnerListener,
        // and 0 before any report.
        switchToGame.putExtra("dict_id", selectedDictionaryId);
        startActivity(switchToGame);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu, menu);

        // Initialize all icons
        menu.getItem(0).setIcon(R.drawable.ic_settings_white_24dp);
        menu.getItem(1).setIcon(R.drawable.ic_help_outline_white_24dp);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setIcon(R.drawable.ic_comment_white_24dp);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                break;
            case R.id.menu_feedback:
                // Open the feedback screen
                Intent feedback = new Intent(getBaseContext(), FeedbackHomeActivity.class);
                startActivity(feedback);
                break;
            case R.id.menu_settings:
                // Start Activity for settings
                Intent preferences = new Intent(getBaseContext(), MyPreferences.class);
                startActivity(preferences);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /*** LISTENERS AND HELPERS ***/

    public final class DictionarySpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position is used directly as the dictionary id, the same index checked against
            // dictionaryLabels.
            selectedDictionaryId = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
}

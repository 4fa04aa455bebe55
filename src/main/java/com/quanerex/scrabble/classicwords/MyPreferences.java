/*
 * Shows the app's settings from the preferences XML under a toolbar with an Up button, and wires
 * the entries that need code. These cover locking two advanced checkboxes, a confirmation before
 * turning off Google Games sign-in, the version summary, the licence screen, the score-type
 * selector and a confirmed reset of device-only stats. Confirmation dialogs are built on demand
 * and kept in the dialog field so onDestroy can dismiss one that is still showing. When
 * GamesHelper.gamesDisabled is set, the whole Google Games category is removed after its checkbox
 * listener has been attached.
 */
package com.quanerex.scrabble.classicwords;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.util.ActivityTracker;
import com.quanerex.scrabble.util.AppCompatPreferenceActivity;
import com.quanerex.scrabble.util.Dialogs;
import com.quanerex.scrabble.util.Dialogs.AppDialog;
import com.quanerex.scrabble.util.Dialogs.AppDialog.DialogBuilderImpl;
import com.quanerex.scrabble.util.Dialogs.DialogContent;
import com.quanerex.scrabble.util.games.GamesHelper;

@SuppressWarnings("deprecation")
public class MyPreferences extends AppCompatPreferenceActivity {
    /**
     * Holds the latest dialog built by either confirmation listener; each new confirmation
     * replaces it.
     */
    private AppDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // the list under the toolbar looked up below
        setContentView(R.layout.activity_preferences);
        addPreferencesFromResource(R.xml.preferences);

        // Track this activity.
        ActivityTracker.track(this);

        final Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // If advanced preferences are not unlocked, lock the teacher and dynamic button bar
        if(prefs.getBoolean("unlockAdvancedPref", true) == false &&
                prefs.getBoolean(getString(R.string.key_dynamic_button_bar), false) == false &&
                prefs.getBoolean(getString(R.string.key_teacher), false) == false) {

            // Reached only when unlockAdvancedPref is stored as false (absent counts as true) and
            // both the teacher and dynamic button bar options are off. So a user who already
            // turned either on keeps both usable.
            Log.d("MyPreferences", "Disable advanced prefs");

            final CustomCheckboxPreference teacherPrefs = (CustomCheckboxPreference)findPreference(getString(R.string.key_teacher));
            teacherPrefs.lock();

            final CustomCheckboxPreference dynamicButtonPref = (CustomCheckboxPreference)findPreference(getString(R.string.key_dynamic_button_bar));
            dynamicButtonPref.lock();

            // The content-view event is logged only on this locked path, not on every opening of
            // the screen.
            Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Preferences Activity")
                        .putContentType("Options")
                        .putContentId("prefs"));
        }

        // Show dialog when disabling Google Games
        final CustomCheckboxPreference gamesPref = (CustomCheckboxPreference) findPreference(getString(R.string.key_google_games_login));
        // The listener runs before the new value is stored, and its return value decides whether
        // the framework persists it.
        gamesPref.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                        // Unchecking opens a confirmation instead of applying the change; checking
                        // is applied at once.
                        if ((boolean)newValue == false) {
                            // Keep the box checked until the user confirms
                            Log.d(getLocalClassName(), "Uncheck!");
                            ((CustomCheckboxPreference) preference).setChecked(true);

                            // Create dialog builder
                            DialogContent content = new DialogContent(MyPreferences.this).setText(
                                    getString(R.string.google_game_logout_warning_dialog_message));
                            dialog = new DialogBuilderImpl(MyPreferences.this).setTitle(
                                    getString(R.string.google_game_logout_warning_dialog_title))
                                    .setPositiveButton(getString(R.string.google_game_logout_warning_button_affirmtive), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Log.i(getLocalClassName(), "User Disable Google Games Signin!");
                                            // Sign-out comes first, so the box shows unchecked
                                            // only after GamesHelper.signOut has been called.
                                            GamesHelper.signOut(MyPreferences.this);
                                            ((CustomCheckboxPreference) preference).setChecked(false);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.google_game_logout_warning_button_dismissive), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Log.i(getLocalClassName(), "User cancels");
                                            dialog.dismiss();
                                        }
                                    }).setContent(content).build();

                            // Not cancelable, so the dialog closes only through its two buttons;
                            // after the negative one the box simply stays checked.
                            dialog.setCancelable(false);
                            dialog.show();

                            // We delay this to our dialog handler
                            return false;
                        } else {
                            // This one should be instantly handled
                            Log.d(getLocalClassName(), "User Enable Google Games Signin!");
                            return true;
                        }
                    }
                }
        );

        // Get version name
        String currentVersion = "";
        try {
            // Any exception leaves currentVersion empty, so the summary then ends with a bare v.
            currentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch(Exception E){
            // Just skip this all together
            Log.e("CW_WelcomeActivity", "Cannot find the meta data file for this package!");
            E.printStackTrace();
        }

        // Set version text
        Preference versionCode = findPreference(getString(R.string.key_version));
        // The summary reads the app name, a dash, then v followed by the version name.
        versionCode.setSummary(String.format("%s - v%s", getString(R.string.app_name), currentVersion));

        // Open license screen
        findPreference(getString(R.string.key_open_source_licences)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent licenses = new Intent(getBaseContext(), LegalNoticeActivity.class);
                startActivity(licenses);
                return true;
            }
        });

        // Confirm before resetting the device-only stats
        findPreference(getString(R.string.key_reset_stats)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DialogContent content = new DialogContent(MyPreferences.this).setText(
                        getString(R.string.confirm_reset_stats_question));
                // The title is the string resource with a question mark appended.
                dialog = new DialogBuilderImpl(MyPreferences.this).setTitle(
                        getString(R.string.confirm_reset_stats_title) + "?")
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.i(getLocalClassName(), "User reset device only stats (+Google sign out)");
                                // Order: sign out, reset and save the device-only stats, then
                                // notify GamesHelper of the reset.
                                GamesHelper.signOut(MyPreferences.this);
                                new StatsManager(MyPreferences.this, true).resetGlobalRawStatsAndSave();
                                GamesHelper.onStatsReset(MyPreferences.this);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.i(getLocalClassName(), "User cancels reset device only stats");
                                dialog.dismiss();
                            }
                        }).setContent(content).build();

                // As with the Games dialog, only the buttons close it, so the reset needs an
                // explicit confirm.
                dialog.setCancelable(false);
                dialog.show();
                return true;
            }
        });

        // Hide the entire Google Games category or not
        if (GamesHelper.gamesDisabled == true) {
            Log.d("MyPreferences", "Hide Google Play Games prefs");
            // The screen and the category are both looked up by key and cast; removing the
            // category removes every preference inside it from the screen.
            PreferenceScreen ps = (PreferenceScreen) findPreference(getString(R.string.key_cw_pref_screen));
            PreferenceCategory gpgCategory = (PreferenceCategory) findPreference(getString(R.string.key_google_games_pref_category));
            ps.removePreference(gpgCategory);
        }

        // Score preference
        findPreference(getString(R.string.key_pref_score_type)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Dialogs.ScoreTypeSelector handles the choice itself; this listener only opens
                // it.
                Dialogs.ScoreTypeSelector.show(MyPreferences.this);
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity; every other item is also reported as handled, with no action
        // taken.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a confirmation still on screen so it does not outlive the activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

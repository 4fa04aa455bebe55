/*
 * Sets up process-wide services at application start. attachBaseContext installs MultiDex before
 * onCreate runs. When AppFlags.debugToolsEnabled is false, onCreate chains a default
 * uncaught-exception handler. onCreate then initializes Realm with a named default configuration,
 * ResourceManager, AppToast.Manager and Firebase. getAnalyticsTracker builds one analytics Tracker
 * on first use and reuses it afterwards.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.util.toast.AppToast;
import com.quanerex.scrabble.util.ResourceManager;
import io.realm.Realm;
import io.realm.RealmConfiguration;

public class MyApplication extends MultiDexApplication {
    private Tracker analyticsTracker;
    /**
     * Synchronized, so concurrent first calls still create a single Tracker from the app_tracker
     * XML configuration.
     */
    public final synchronized Tracker getAnalyticsTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
        }
        return analyticsTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (!AppFlags.debugToolsEnabled) {
            try {
                // Exceptions on the AdWorker thread are only logged,
                // all others go to the previous default handler
                final Thread.UncaughtExceptionHandler oldHandler =
                        Thread.getDefaultUncaughtExceptionHandler();

                // The previous handler is read before being replaced so the new one can delegate
                // to it.
                Thread.setDefaultUncaughtExceptionHandler(
                        new Thread.UncaughtExceptionHandler() {
                            @Override
                            public void uncaughtException(Thread thread, Throwable throwable) {
                                // Matching is by substring of the thread name. Those exceptions go
                                // no further, so the previous handler never sees them.
                                if (thread.getName().contains("AdWorker")) {
                                    Log.w("ADMOB", "AdWorker thread thrown an exception.", throwable);
                                } else {
                                    if (oldHandler != null) {
                                        oldHandler.uncaughtException(thread, throwable);
                                    } else {
                                        // With no previous handler, the throwable is rethrown
                                        // wrapped, from inside the handler itself.
                                        throw new RuntimeException("No default uncaught exception handler.", throwable);
                                    }
                                }
                            }}
                );
            } catch (Exception e) {
                Log.w("START", "Exception caught in MyApplication", e);
            }
        }

        // Realm.init must run before the default configuration is set; the database file name
        // comes from a string resource.
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name(getResources().getString(R.string.realm_local_device_only_name)).build());

        ResourceManager.init(this);
        AppToast.Manager.init(this);

        FirebaseApp.initializeApp(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}

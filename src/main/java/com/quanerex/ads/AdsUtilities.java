package com.quanerex.ads;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.quanerex.scrabble.classicwords.GameOverActivity;
import com.quanerex.scrabble.classicwords.WelcomeActivity;

/**
 * Every method here has an empty body or returns null, so calling any of them changes nothing and
 * callers must accept null results.
 */
public class AdsUtilities {
    /**
     * Default: Do nothing stub.
     */
    public static void initializeInMobiSDK(final Activity activity) {
    }

    /**
     * Default: Do nothing stub.
     */
    public static void setInMobiLogLevelDebug() {
    }

    /**
     * Default: Do nothing stub.
     */
    public static void initializeInneractiveSDK(final Activity activity) {
    }

    /**
     * Default: Do nothing stub.
     */
    public static void setInneractiveLogLevelDebug() {
    }

    /**
     * Default: Do nothing stub.
     */
    public static void insertAdMobAdViewInWrapper(final WelcomeActivity activity) {
    }

    /**
     * Default: Do nothing stub.
     */
    public static void debug_StandaloneBanner(final Activity activity) {
    }

    /**
     * Default: Do nothing stub.
     */
    public static void setMmediaLogLevelDebug() {
    }

    /**
     * Default: Stub, returns null.
     */
    public static AdRequest getAdMobAdRequestWithNexageBundle() {
        // Always null, never an AdRequest.
        return null;
    }

    /**
     * Default: Do nothing stub.
     */
    public static void initializeMozooSDK() {
    }

    /**
     * Default: Do nothing stub.
     */
    public static void initializeAerservSDK(final WelcomeActivity activity) {
    }

    /**
     * Default: Stub, returns null.
     */
    public static View insertMozooBannerInWrapper(final Activity activity, final View baseView,
                                                  final AdSize adSize) {
        // Returns null, not baseView; callers must not assume a banner view comes back.
        return null;
    }

    /**
     * Ignores its argument, so null is accepted.
     */
    public static void destroy(final View adView) {
    }

    /**
     * Default: Stub, returns null.
     */
    public static AdListener buildCustomAdListener(final Intent shareIntent,
                                                   final GameOverActivity activity) {
        // No listener is built; callers receive null.
        return null;
    }

}

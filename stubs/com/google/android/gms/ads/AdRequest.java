// Stand-in for an AdMob ad request (not served here): no ads are requested in this edition.
package com.google.android.gms.ads;

public class AdRequest {
}

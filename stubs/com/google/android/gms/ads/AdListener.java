// Stand-in for the AdMob ad listener (not served here): no ad ever calls it in this edition.
package com.google.android.gms.ads;

public abstract class AdListener {
}

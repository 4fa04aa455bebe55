// Stand-in for an AdMob banner size (not served here): no banner is placed in this edition.
package com.google.android.gms.ads;

public class AdSize {
}

// Stand-in for the ads SDK (no network): the listener of a banner or interstitial.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}

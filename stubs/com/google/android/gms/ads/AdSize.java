// Stand-in for the ads SDK (no network): a banner size, its height in dp.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Always 50 dp here; the SDK's smart banner height varies by screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}

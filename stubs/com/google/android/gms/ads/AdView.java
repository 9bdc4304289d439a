// Stand-in for the ads SDK (no network): a banner-high placeholder that loads at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A yellow "Ad" label whose loadAd calls onAdLoaded at once, unlike the real SDK's asynchronous
 * network load.
 */
public class AdView extends TextView {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFD54F);
    }

    public void setAdSize(AdSize size) {
        setHeight(Math.round(size.height * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public void destroy() {
    }
}

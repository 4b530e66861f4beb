/*
 * Stand-in for Google Mobile Ads, which no registry serves here: it fetches nothing. An
 * interstitial counts as loaded once loadAd was called, and show() ends by calling the listener's
 * onAdClosed, as a closed ad would. The README lists it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("InterstitialAd", "stand-in shown for " + adUnitId);
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}

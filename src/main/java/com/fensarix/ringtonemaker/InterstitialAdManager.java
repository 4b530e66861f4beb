/*
 * Creates one interstitial ad, keeps it in a static field and starts loading it at once. A fresh
 * ad is loaded each time the shown one is closed, so one is ready for the next show. Each new
 * instance replaces the shared ad. getInterstitialAd returns the latest one, or null before any
 * instance exists.
 */
package com.fensarix.ringtonemaker;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {

    static InterstitialAd interstitialAd;
    static int adCount = 1;

    public InterstitialAdManager(Context context) {
        initialize(context);
    }

    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public void initialize(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
            }
        });
        loadAd();

    }

    public static InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
}

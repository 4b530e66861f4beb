/*
 * Stand-in for Google Mobile Ads' banner, which no registry serves here: an empty view that
 * fetches nothing. The README lists it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("AdView", "stand-in banner requested");
    }
}

/*
 * Stand-in for Google Mobile Ads, which no registry serves here: it talks to no server and only
 * logs. The README lists it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "stand-in initialised for " + applicationId);
    }
}

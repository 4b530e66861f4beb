/*
 * Stand-in for Google Mobile Ads, which no registry serves here. The README lists it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}

/*
 * Stand-in for Google Mobile Ads, which no registry serves here: a request carries nothing.
 * The README lists it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/*
 * Stand-in for Fabric, which no registry serves here: it starts no reporting and only logs the
 * kits it is given. The README lists it.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "stand-in kit " + kit.getClass().getSimpleName());
        }
    }
}

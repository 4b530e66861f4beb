/*
 * Stand-in for Crashlytics Answers, which no registry serves here: events are logged, not sent.
 * The README lists it.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}

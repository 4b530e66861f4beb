/*
 * Keeps a launch count and the first launch time in the default shared preferences, and on the
 * launch where both limits are met it resets the count and shows the rating dialog. trackLaunch is
 * the only entry point: it reads the preferences, writes them, and may show the dialog, all in one
 * call.
 */
package com.fensarix.ringtonemaker.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.fensarix.ringtonemaker.R;

/**
 * Counts launches and, once the app has been launched often enough over enough days, asks once
 * to rate it. Rate and "no" end the asking; "later" lets the count start again.
 */
public class AppRater {

    private static final int LAUNCHES_UNTIL_PROMPT = 5;
    private static final long DAYS_UNTIL_PROMPT = 3;

    static final String KEY_LAUNCH_COUNT = "apprater_launch_count";
    static final String KEY_FIRST_LAUNCH = "apprater_first_launch";
    static final String KEY_DONT_SHOW = "apprater_dont_show";

    /**
     * The context is used for the preferences and also to build the dialog, so it must be one that
     * can show a dialog.
     */
    public static void trackLaunch(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Once this flag is set, nothing more is counted or stored.
        if (prefs.getBoolean(KEY_DONT_SHOW, false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        // 0 is the unset default, so the first call stores the current time. It is never cleared,
        // so after a "later" only the launch count has to build up again.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
        }

        // For example, a fifth launch at least 3 days (259,200,000 ms) after the first is due. A
        // fifth launch on day one is not, so counting goes on to 6, 7 and so on until the days
        // have passed.
        boolean due = launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000;
        // The count starts again once the dialog is shown, so "later" waits for as many launches.
        editor.putLong(KEY_LAUNCH_COUNT, due ? 0 : launchCount).apply();
        if (!due) {
            return;
        }

        String appName = context.getString(R.string.app_name);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.rate_title, appName))
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before the store is opened, so it is kept even if
                        // opening the store throws.
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                        RingtoneHelper.openStorePage(context, "p=" + context.getPackageName(),
                                "details?id=" + context.getPackageName());
                    }
                })
                .setNeutralButton(R.string.rate_later, null)
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "No" only stores the flag. "Later" has no listener and just closes the
                        // dialog, leaving the count at 0.
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                    }
                })
                .show();
    }
}

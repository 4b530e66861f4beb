/*
 * Static helpers over the media store, the contacts provider and intents. Both track queries share
 * one projection and one row mapping in queryTracks, and getContacts looks up each contact's
 * ringtone title through getRingtoneName. The store, share and mail helpers build view or send
 * intents, with the store chosen by a boolean resource. Nothing is kept between calls, and each
 * cursor is closed once it has been read.
 */
package com.fensarix.ringtonemaker.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fensarix.ringtonemaker.R;
import com.fensarix.ringtonemaker.model.AudioTrack;
import com.fensarix.ringtonemaker.model.ContactItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Reads sounds from the media store and contacts from the contacts provider, and opens the store,
 * share and mail screens.
 */
public class RingtoneHelper {

    /**
     * queryTracks reads these columns by index, so their order must match its getters: 0 display
     * name, 1 title, 2 artist, 3 data path, 4 duration, 5 id, 6 is-music.
     */
    private static final String[] TRACK_COLUMNS = {
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.IS_MUSIC
    };

    public static ArrayList<AudioTrack> getMusicTracks(Context context) {
        // Only rows whose IS_MUSIC flag is non-zero are returned, so sounds without that flag are
        // left out.
        return queryTracks(context, MediaStore.Audio.Media.IS_MUSIC + " != 0", null);
    }

    /**
     * The sounds whose artist is the given name; the editor saves its sounds under artist_name.
     */
    public static ArrayList<AudioTrack> searchSounds(Context context, String artist) {
        // The artist is passed as a bound argument rather than pasted into the selection, so
        // quotes in the name need no escaping.
        return queryTracks(context, MediaStore.Audio.Media.ARTIST + " = ?", new String[]{artist});
    }

    private static ArrayList<AudioTrack> queryTracks(Context context, String selection, String[] args) {
        ArrayList<AudioTrack> tracks = new ArrayList<>();
        // The provider sorts the rows by TITLE. A null cursor gives an empty list instead of an
        // exception.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                TRACK_COLUMNS, selection, args, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return tracks;
        }
        while (cursor.moveToNext()) {
            // Each row becomes one AudioTrack, in the same column order as TRACK_COLUMNS, with the
            // is-music int turned into a boolean.
            tracks.add(new AudioTrack(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getLong(4), cursor.getLong(5), cursor.getInt(6) != 0));
        }
        cursor.close();
        return tracks;
    }

    /**
     * Contacts sorted by name, without those that have no name. Each keeps the contact's _id as
     * its id, its ringtone's name as its ringtone and the custom ringtone URI as its url.
     */
    public static ArrayList<ContactItem> getContacts(Context context) {
        ArrayList<ContactItem> contacts = new ArrayList<>();
        // No sort order is asked for here, because the list is sorted in Java after rows without a
        // name are dropped.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null);
        if (cursor == null) {
            return contacts;
        }
        while (cursor.moveToNext()) {
            String name = cursor.getString(1);
            // Both null and empty display names are skipped.
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            String ringtone = cursor.getString(2);
            // getRingtoneName runs one more query for each contact with a custom ringtone. The raw
            // ringtone string is also kept unchanged.
            contacts.add(new ContactItem(name, cursor.getLong(0), getRingtoneName(context, ringtone), ringtone));
        }
        cursor.close();

        // Case is ignored, so "alice" comes before "Bob". Collections.sort is stable, so names
        // that differ only in case keep the provider's order.
        Collections.sort(contacts, new Comparator<ContactItem>() {
            @Override
            public int compare(ContactItem a, ContactItem b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return contacts;
    }

    /**
     * The title the media store holds for a ringtone URI; a contact without one rings the default.
     */
    public static String getRingtoneName(Context context, String ringtone) {
        // A null or empty value means the contact has no custom ringtone.
        if (TextUtils.isEmpty(ringtone)) {
            return context.getString(R.string.default_ringtone);
        }
        Uri uri = Uri.parse(ringtone);
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.TITLE}, null, null, null);
        if (cursor != null) {
            try {
                // If there is no row or the title is null, the code falls through to the last path
                // segment.
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // For a URI whose path ends in /42, this returns "42".
        return uri.getLastPathSegment();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra details. The call is used only to see whether it throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens a page of the store that R.bool.amazon_console picks: the store's app first, its web
     * site when no app takes the link.
     */
    static void openStorePage(Context context, String amazonQuery, String playPath) {
        // The same flag decides both the app link and the web fallback, so the two always point at
        // the same store.
        boolean amazon = context.getResources().getBoolean(R.bool.amazon_console);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(amazon
                    ? "amzn://apps/android?" + amazonQuery : "market://" + playPath)));
        } catch (ActivityNotFoundException e) {
            // This fallback runs only when no activity handles the store's own link scheme.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(amazon
                    ? "http://www.amazon.com/gp/mas/dl/android?" + amazonQuery
                    : "http://play.google.com/store/apps/" + playPath)));
        }
    }

    public static void openDeveloperApps(Context context) {
        // The same helper is given a developer's app list here instead of one app's page.
        openStorePage(context, "showAll=1&p=" + context.getPackageName(), "developer?id=Fensarix");
    }

    public static void shareApp(Context context) {
        // The shared text always carries the web link, never the app-only scheme, using the same
        // store flag as openStorePage.
        String link = context.getResources().getBoolean(R.bool.amazon_console)
                ? "http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName()
                : "http://play.google.com/store/apps/details?id=" + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text,
                context.getString(R.string.app_name), link));
        // The chooser asks the user to pick a target each time, titled with action_share.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_share)));
    }

    /**
     * Without a mail app the tap does nothing, as the about screen's other buttons.
     */
    public static void sendSupportEmail(Context context) {
        // SENDTO with a mailto URI matches only apps that handle mail; the address comes from a
        // string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", context.getString(R.string.support_email), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.support_subject,
                context.getString(R.string.app_name)));
        // ActivityNotFoundException is caught and ignored, so without a mail app nothing happens.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}

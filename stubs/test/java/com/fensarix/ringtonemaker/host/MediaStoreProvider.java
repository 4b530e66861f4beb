/*
 * Stand-in for the phone's media store (authority "media"), which Robolectric replaces with a
 * provider that refuses _data. One SQLite table holds every file row; the audio URIs
 * (<volume>/audio/media[/id]) see the rows whose media_type is audio, the files URIs
 * (<volume>/file[/id]) see them all. Registered by the start and the tests; the README lists it.
 */
package com.fensarix.ringtonemaker.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, artist TEXT, album TEXT,"
                + " duration INTEGER, _size INTEGER, media_type INTEGER DEFAULT 0,"
                + " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                + " is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0)");
        return true;
    }

    private static boolean isAudio(Uri uri) {
        return uri.getPathSegments().contains("audio");
    }

    private static String rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && TextUtils.isDigitsOnly(last) ? last : null;
    }

    /**
     * The caller's selection, narrowed to audio rows and to the URI's row; its arguments go first.
     */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        String where = TextUtils.isEmpty(selection) ? "1" : "(" + selection + ")";
        if (isAudio(uri)) {
            where += " AND media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        }
        if (rowId(uri) != null) {
            where += " AND _id = ?";
            args.add(rowId(uri));
        }
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (isAudio(uri)) {
            row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
        }
        // As the real store does, the display name and a missing title come from the file name.
        String data = row.getAsString("_data");
        if (data != null && !row.containsKey("_display_name")) {
            row.put("_display_name", new File(data).getName());
        }
        if (data != null && row.getAsString("title") == null) {
            row.put("title", new File(data).getName().replaceFirst("\\.[^.]*$", ""));
        }
        long id = db.insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.update("files", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.delete("files", where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    /**
     * A row answers its own MIME type, as RingtoneManager checks before taking a URI.
     */
    @Override
    public String getType(Uri uri) {
        if (rowId(uri) == null) {
            return "vnd.android.cursor.dir/" + (isAudio(uri) ? "audio" : "file");
        }
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}

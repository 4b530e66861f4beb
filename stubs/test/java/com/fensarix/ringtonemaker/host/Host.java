/*
 * The host's side of the phone under Robolectric, for the start and the tests: registers the
 * media-store and contacts stand-ins, grants the permissions a user grants, and gives MediaPlayer
 * the media info that a phone's decoder would (Robolectric plays nothing without it). The README
 * lists it.
 */
package com.fensarix.ringtonemaker.host;

import android.Manifest;
import android.app.Application;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Host {

    /**
     * Every sound lasts this long for MediaPlayer, in milliseconds.
     */
    public static final int PLAYBACK_MILLIS = 30000;

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Application application = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(PLAYBACK_MILLIS, 0));
    }
}

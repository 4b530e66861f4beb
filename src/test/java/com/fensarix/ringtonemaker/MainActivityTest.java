/*
 * Drives MainActivity the way a user reaches it, through a grid cell of MenuActivity, and checks
 * its three tabs: songs (AllMediaFragment), contacts (ContactFragment) and saved ringtones
 * (SavedMediaFragment). Before each test, setUp seeds two sound files with media-store rows: one
 * music track and one under the app's own artist name. The static addSound, register and
 * addContact helpers are shared with the other test classes. Tests find fragments by type among
 * those the fragment manager holds, act on rows by child index, and read results from views,
 * started intents, toasts, dialogs and the content resolver.
 */
package com.fensarix.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensarix.ringtonemaker.activities.BrowseActivity;
import com.fensarix.ringtonemaker.fragments.AllMediaFragment;
import com.fensarix.ringtonemaker.fragments.ContactFragment;
import com.fensarix.ringtonemaker.fragments.SavedMediaFragment;
import com.fensarix.ringtonemaker.host.Host;
import com.fensarix.ringtonemaker.model.AudioTrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest {

    /**
     * Set by setUp and read by the tests: song is the music track, and saved is the row filed
     * under the app's artist.
     */
    static Uri song;
    static Uri saved;
    /**
     * Kept from openTab so a test can drive the lifecycle, as the permission test does with pause
     * and resume.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws IOException {
        Host.install();
        // These static flags are reset so that a permission request made in one test is not taken
        // as already made in the next.
        AllMediaFragment.storagePermissionRequested = false;
        SavedMediaFragment.storagePermissionRequested = false;
        // The music track with another artist belongs to the songs tab. The row under the app's
        // artist in the ringtones folder belongs to the saved tab. Each list therefore holds one
        // item.
        song = addSound("Music/Sunrise.mp3", "Band", true);
        saved = addSound("media/audio/ringtones/Chime.mp3",
                RuntimeEnvironment.getApplication().getString(R.string.artist_name), false);
    }

    /**
     * A file under external storage and its media-store row, as the phone's scanner would make it.
     */
    static Uri addSound(String path, String artist, boolean music) throws IOException {
        // The path is relative to external storage, and missing folders are created. The three
        // bytes give the file real content, whose removal the delete test checks.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return register(file, artist, music);
    }

    /**
     * Inserts a media-store row pointing at the file's absolute path, always with MIME type
     * audio/mpeg. EditorTest uses it for files it builds itself.
     */
    static Uri register(File file, String artist, boolean music) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.IS_MUSIC, music);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * A null ringtone leaves the contact on the default ringtone. The returned id comes from the
     * last segment of the inserted row's URI, so tests can address the row again with
     * withAppendedPath.
     */
    static long addContact(String name, String ringtone) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone);
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.Contacts.CONTENT_URI, values).getLastPathSegment());
    }

    /**
     * Opens MainActivity as the menu does: through the grid cell of the tab.
     */
    private MainActivity openTab(int cell) {
        // The cell index matches the tab index, as the check at the end of this method confirms.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.recyclerView.getChildAt(cell).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // setup runs create through resume. Idling afterwards lets the pager's fragments attach
        // before they are looked up.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(cell, activity.viewPager.getCurrentItem());
        return activity;
    }

    /**
     * Returns the first fragment of the given type held by the activity's fragment manager. If
     * that tab's fragment is not among them, the test fails.
     */
    private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void songTabsListTracksAndATapPlaysUntilTappedAgain() {
        // Only song is music, so the songs tab has exactly one row.
        MainActivity activity = openTab(0);
        RecyclerView songs = fragment(activity, AllMediaFragment.class).getRecyclerView();
        assertEquals(1, songs.getAdapter().getItemCount());
        View row = songs.getChildAt(0);
        assertEquals("Sunrise.mp3", text(row, R.id.name));

        row.performClick();
        ShadowLooper.idleMainLooper();
        // A tap starts playback and shows the play icon on the row. A second tap on the same row
        // stops it, and the activity drops its player.
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, songs.getChildAt(0).findViewById(R.id.playIcon).getVisibility());

        songs.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.mediaPlayer);
        assertEquals(View.GONE, songs.getChildAt(0).findViewById(R.id.playIcon).getVisibility());

        // Played to its end, the song stops by itself and its row loses the icon.
        songs.getChildAt(0).performClick();
        // Idling one second past Host.PLAYBACK_MILLIS lets playback reach its end without another
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.PLAYBACK_MILLIS + 1000));
        assertNull(activity.mediaPlayer);
        assertEquals(View.GONE, songs.getChildAt(0).findViewById(R.id.playIcon).getVisibility());

        // Tab 2 holds only saved, listed by its file name.
        activity.viewPager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        RecyclerView mine = fragment(activity, SavedMediaFragment.class).getRecyclerView();
        assertEquals(1, mine.getAdapter().getItemCount());
        assertEquals("Chime.mp3", text(mine.getChildAt(0), R.id.name));

        // Each tab keeps its list after a visit to the tab two away, and a song still plays.
        activity.tabLayout.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        // The song list is looked up again because its earlier view may have been replaced while
        // tab 2 was shown.
        songs = fragment(activity, AllMediaFragment.class).getRecyclerView();
        songs.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.mediaPlayer.isPlaying());
        activity.tabLayout.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertEquals(1, fragment(activity, SavedMediaFragment.class).getRecyclerView().getAdapter().getItemCount());
    }

    private void chooseFromOverflow(MainActivity activity, RecyclerView songs, int item) {
        // Opens the overflow of row 0 and invokes the popup's listener with the chosen item
        // directly, then idles so the item's work finishes.
        songs.getChildAt(0).findViewById(R.id.imOverflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void overflowEditsAssignsAndDeletes() {
        MainActivity activity = openTab(0);
        RecyclerView songs = fragment(activity, AllMediaFragment.class).getRecyclerView();

        // Edit passes the track under "media", and its title is the file name without the
        // extension.
        chooseFromOverflow(activity, songs, R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaEditActivity2.class.getName(), edit.getComponent().getClassName());
        assertEquals("Sunrise", ((AudioTrack) edit.getParcelableExtra("media")).getTitle());

        // Assign sends the track to the contact chooser under "media_selected". Its path is kept
        // so the delete below can be checked on disk.
        chooseFromOverflow(activity, songs, R.id.action_assign);
        Intent assign = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactChooserActivity.class.getName(), assign.getComponent().getClassName());
        String path = ((AudioTrack) assign.getParcelableExtra("media_selected")).getPath();

        // Delete must remove the file, the list row and the media-store row.
        chooseFromOverflow(activity, songs, R.id.action_delete);
        assertFalse(new File(path).exists());
        assertEquals(0, songs.getAdapter().getItemCount());
        try (Cursor row = activity.getContentResolver().query(song, null, null, null, null)) {
            assertEquals(0, row.getCount());
        }
    }

    @Test
    public void contactsTabShowsRingtonesAndStoresAPickedOne() {
        // The contacts are added out of order. Sorted with headers, the rows are A, Anna, B, bob,
        // C, Carl, which gives the six items, bob at row 3 and Carl at row 5.
        addContact("bob", null);
        addContact("", null);
        long carl = addContact("Carl", saved.toString());
        addContact("Anna", null);
        MainActivity activity = openTab(1);
        ContactFragment contacts = fragment(activity, ContactFragment.class);
        RecyclerView list = contacts.getScrollRecyclerView();

        // Headers A, B, C, each before its contacts; the nameless contact is left out.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("B", text(list.getChildAt(2), R.id.txt_header));
        // Carl's ringtone is the saved row, shown by its title without the extension.
        assertEquals("Chime", text(list.getChildAt(5), R.id.text_rintone));
        assertEquals(activity.getString(R.string.default_ringtone), text(list.getChildAt(3), R.id.text_rintone));

        // Tapping a contact opens the system ringtone picker. The result is delivered by hand,
        // with song as the picked URI.
        list.getChildAt(5).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, song));
        ShadowLooper.idleMainLooper();

        // The pick is written to Carl's CUSTOM_RINGTONE, and his row is relabelled with the new
        // title.
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(carl));
        try (Cursor row = activity.getContentResolver().query(contact,
                new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(song.toString(), row.getString(0));
        }
        assertEquals("Sunrise", text(list.getChildAt(5), R.id.text_rintone));
    }

    @Test
    public void deniedStorageShowsEachFragmentsAnswer() {
        // Denied before MainActivity starts, so the lists cannot load and a permission request is
        // made at startup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = openTab(1);
        // The songs list has no adapter while storage is denied, even though tab 1 is the one
        // opened.
        assertNull(fragment(activity, AllMediaFragment.class).getAdapter());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The denial is delivered with request code 12. A showing dialog and the storage-failed
        // toast must follow.
        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.permission_failed_storage), ShadowToast.getTextOfLatestToast());

        // Granted later in the app's settings: back on the screen, both song lists load.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No new activity is built, so the same fragments must load their one item on the resume
        // alone.
        controller.pause().resume();
        assertEquals(1, fragment(activity, AllMediaFragment.class).getAdapter().getItemCount());
        assertEquals(1, fragment(activity, SavedMediaFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void tabsShowTheirListsAgainWhenTheirViewsAreMadeAgain() {
        addContact("Anna", null);
        MainActivity activity = openTab(0);
        FragmentManager manager = activity.getSupportFragmentManager();
        // Iterates over a copy because the detach and attach transactions change the manager's
        // list. commitNow runs each transaction at once, so every fragment's view is destroyed and
        // created again before the checks.
        for (Fragment fragment : new ArrayList<>(manager.getFragments())) {
            manager.beginTransaction().detach(fragment).commitNow();
            manager.beginTransaction().attach(fragment).commitNow();
        }
        assertEquals(1, fragment(activity, AllMediaFragment.class).getRecyclerView().getAdapter().getItemCount());
        assertEquals(1, fragment(activity, SavedMediaFragment.class).getRecyclerView().getAdapter().getItemCount());
        RecyclerView contacts = fragment(activity, ContactFragment.class).getScrollRecyclerView();
        assertEquals(View.VISIBLE, contacts.getVisibility());
        // Header A plus Anna make the two items.
        assertEquals(2, contacts.getAdapter().getItemCount());
    }

    @Test
    public void menuItemOpensTheFileBrowser() {
        MainActivity activity = openTab(2);
        // The saved tab's list is loaded by the time the menu is used, and action_browse in the
        // options menu must start BrowseActivity.
        assertNotNull(fragment(activity, SavedMediaFragment.class).getAdapter());
        shadowOf(activity).clickMenuItem(R.id.action_browse);
        assertEquals(BrowseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Drives the contact chooser through Robolectric and checks what a tap on a contact stores. With a
 * track extra, the track's media-store row is marked as a ringtone and that row's URI goes to the
 * contact. With only a "uri" extra, that URI is stored as it is. Contacts and sounds are seeded
 * through MainActivityTest's static helpers, and results are read back through the content
 * resolver, a toast and the activity's finishing state. A third test checks the letter index bar
 * and the sticky header against row positions counted from the seeded names.
 */
package com.fensarix.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensarix.ringtonemaker.host.Host;
import com.fensarix.ringtonemaker.model.AudioTrack;
import com.fensarix.ringtonemaker.util.RingtoneHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The fixed screen size keeps the same rows attached on each run. The child-index lookups and the
 * index-bar touch near the list's corner both depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ContactChooserActivityTest {

    private Application app;

    @Before
    public void setUp() {
        Host.install();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads one contact's CUSTOM_RINGTONE by its id. The row must exist, and the value is null
     * while no ringtone was set, which the check on Anna relies on.
     */
    private String customRingtone(long contact) {
        try (Cursor row = app.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact)),
                new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null)) {
            assertTrue(row.moveToFirst());
            return row.getString(0);
        }
    }

    /**
     * getChildAt counts attached views, so position equals the adapter position only while the
     * list sits at its top, as it does right after setup.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void tappedContactGetsTheSelectedTrackAsItsRingtone() throws Exception {
        MainActivityTest.addSound("Music/Sunrise.mp3", "Band", true);
        long anna = MainActivityTest.addContact("Anna", null);
        MainActivityTest.addContact("", null);
        long bob = MainActivityTest.addContact("bob", null);
        // The single seeded sound is the only music track, so it sits at index 0.
        AudioTrack track = RingtoneHelper.getMusicTracks(app).get(0);

        ContactChooserActivity activity = Robolectric.buildActivity(ContactChooserActivity.class,
                new Intent(app, ContactChooserActivity.class).putExtra("media_selected", track)).setup().get();
        RecyclerView list = activity.scrollRecyclerView;
        // The nameless contact gets no row. The four rows are header A, Anna, header B and bob, so
        // bob sits at 3 and the sticky header starts on A.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("A", activity.txtHeader.getText().toString());
        assertEquals("bob", text(list, 3, R.id.name_contact));
        assertEquals(app.getString(R.string.default_ringtone), text(list, 3, R.id.text_rintone));

        // The one click must both mark the track's media row as a ringtone and point bob's contact
        // at that row.
        list.getChildAt(3).performClick();
        Uri ringtone = Uri.parse(customRingtone(bob));
        try (Cursor row = app.getContentResolver().query(ringtone, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(track.getPath(), row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
            assertEquals(1, row.getInt(row.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)));
        }
        // The earlier row of the same file was replaced, not kept beside the new one.
        try (Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
        // Only the tapped contact changes, so Anna keeps her unset ringtone.
        assertEquals(null, customRingtone(anna));
        assertEquals(app.getString(R.string.assigned_to_contact) + "bob", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutATrackTheUriExtraIsStored() {
        long anna = MainActivityTest.addContact("Anna", null);
        // With no "media_selected" extra the activity stores this URI verbatim, so no media row
        // has to exist behind it.
        Uri saved = Uri.parse("content://media/external/audio/media/7");
        ContactChooserActivity activity = Robolectric.buildActivity(ContactChooserActivity.class,
                new Intent(app, ContactChooserActivity.class).putExtra("uri", saved)).setup().get();

        // Child 1 is Anna, after header A at 0.
        activity.scrollRecyclerView.getChildAt(1).performClick();
        assertEquals(saved.toString(), customRingtone(anna));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void indexBarJumpsToALetterAndTheHeaderFollowsTheScroll() {
        // Eight contacts for each of A to D. With one header per letter, each group takes nine
        // rows, so the headers sit at rows 0, 9, 18 and 27.
        for (char letter = 'A'; letter <= 'D'; letter++) {
            for (int i = 0; i < 8; i++) {
                MainActivityTest.addContact(letter + "name" + i, null);
            }
        }
        // Uri.EMPTY only satisfies the extra. No contact is clicked in this test.
        ContactChooserActivity activity = Robolectric.buildActivity(ContactChooserActivity.class,
                new Intent(app, ContactChooserActivity.class).putExtra("uri", Uri.EMPTY)).setup().get();
        RecyclerView list = activity.scrollRecyclerView;
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();

        // The bar lists A to D down the right edge; a touch at its foot picks D, whose first contact is row 28.
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. A single
        // ACTION_DOWN two pixels in from the bottom-right corner is all the bar gets before the
        // jump is checked.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                list.getWidth() - 2, list.getHeight() - 2, 0));
        // The jump and the layout pass run through the main looper, so they are drained before the
        // first visible row is read.
        ShadowLooper.idleMainLooper();
        assertEquals(28, layout.findFirstVisibleItemPosition());

        // Row 12 lies in B's group, with its header at 9 and contacts at 10 to 17. After the
        // scroll callbacks run, the header must read B.
        layout.scrollToPositionWithOffset(12, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("B", activity.txtHeader.getText().toString());
    }
}

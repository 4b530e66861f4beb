/*
 * Robolectric tests that drive BrowseActivity as MainActivity's browse menu item starts it, over
 * storage filled with sounds through MainActivityTest.addSound. They check which folders and files
 * are listed and with what counts, entering folders, opening a file in the editor, back and up
 * navigation, and denied storage permission. setUp resets the static currentPath so each test
 * starts fresh. rows() turns the visible list into a string so each screen is checked with one
 * assertEquals.
 */
package com.fensarix.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fensarix.ringtonemaker.activities.BrowseActivity;
import com.fensarix.ringtonemaker.fragments.RingtoneFileBrowserFragment;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/**
 * The fixed screen size matters because rows() reads only the RecyclerView's laid-out children, so
 * every expected row must fit on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BrowseActivityTest {

    @Before
    public void setUp() throws IOException {
        Host.install();
        // currentPath is static and outlives each activity, so it is cleared here; the first test
        // also checks it is null again after the browser closes.
        RingtoneFileBrowserFragment.currentPath = null;
        MainActivityTest.addSound("Music/a.mp3", "Band", true);
        MainActivityTest.addSound("Music/Sub/b.mp3", "Band", true);
        // Indexed but not an mp3, and an mp3 the media store does not know: neither is listed.
        MainActivityTest.addSound("Music/tone.wav", "Band", true);
        // This file exists on disk but was never added through addSound.
        new File(Environment.getExternalStorageDirectory(), "Music/loose.mp3").createNewFile();
    }

    /** BrowseActivity as MainActivity's menu item starts it. */
    private static ActivityController<BrowseActivity> open() {
        // The browser is built from the intent MainActivity actually started, so it gets whatever
        // extras that click puts in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_browse);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<BrowseActivity> browse = Robolectric.buildActivity(BrowseActivity.class, intent).setup();
        // Idling lets posted work finish before the first read, such as filling the list.
        ShadowLooper.idleMainLooper();
        return browse;
    }

    private static RecyclerView list(BrowseActivity activity) {
        // The looper is idled before every read, since clicks and navigation can post list
        // updates.
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.recycler_view);
    }

    /** Each row as "name" or "name (count)". */
    private static String rows(BrowseActivity activity) {
        RecyclerView list = list(activity);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView count = row.findViewById(R.id.txt_count);
            // Each row is its title, plus the count in brackets when the count view is visible,
            // for example "Music (2), a.mp3".
            rows.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.txt_title)).getText());
            if (count.getVisibility() == View.VISIBLE) {
                rows.append(" (").append(count.getText()).append(")");
            }
        }
        return rows.toString();
    }

    @Test
    public void foldersOpenAFileGoesToTheEditorAndBackLeavesAtTheTop() throws IOException {
        ActivityController<BrowseActivity> controller = open();
        BrowseActivity activity = controller.get();
        // Only Music is listed, with a count of 2 that includes Sub/b.mp3. So counts cover
        // subfolders, and neither tone.wav nor loose.mp3 is counted.
        assertEquals("Music (2)", rows(activity));

        list(activity).getChildAt(0).performClick();
        // The folder Sub is listed before the file a.mp3.
        assertEquals("Sub (1), a.mp3", rows(activity));

        list(activity).getChildAt(1).performClick();
        // Clicking a file starts MediaEditActivity2 with the track in the "media" extra. Its path
        // is compared in canonical form.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaEditActivity2.class.getName(), edit.getComponent().getClassName());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Music/a.mp3").getCanonicalPath(),
                ((AudioTrack) edit.getParcelableExtra("media")).getPath());

        // Row 0 is Sub, which holds only b.mp3.
        list(activity).getChildAt(0).performClick();
        assertEquals("b.mp3", rows(activity));
        // Up and back each go up exactly one folder level.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals("Sub (1), a.mp3", rows(activity));
        activity.onBackPressed();
        assertEquals("Music (2)", rows(activity));

        // Above the storage root every parent still holds the indexed files, up to "/".
        int presses = 0;
        // The loop stops after 50 presses, so a browser that never finishes fails the assertion
        // instead of hanging.
        while (!activity.isFinishing() && presses < 50) {
            activity.onBackPressed();
            presses++;
        }
        assertTrue(activity.isFinishing());
        // Leaving the browser clears the static path.
        assertNull(RingtoneFileBrowserFragment.currentPath);
    }

    @Test
    public void deniedStorageLeavesTheListEmptyAndBackOrUpCloses() {
        // Permission is denied before the activity opens. The denied result is then delivered
        // directly with request code 12.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BrowseActivity back = open().get();
        back.onRequestPermissionsResult(12, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The denial is reported in a toast, and back then closes the activity instead of going
        // up.
        assertEquals(back.getString(R.string.permission_failed_storage), ShadowToast.getTextOfLatestToast());
        back.onBackPressed();
        assertTrue(back.isFinishing());

        // A second activity checks that Up also closes it while the permission stays denied.
        BrowseActivity up = open().get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
    }

    @Test
    public void folderCountsStopAtTheirOwnPathAndFoldersComeFirst() throws IOException {
        // Music2 starts with the same letters as Music, so each count must stop at its own folder
        // path. A.mp3 sorts before both by name but is still listed after the folders.
        MainActivityTest.addSound("Music2/c.mp3", "Band", true);
        MainActivityTest.addSound("A.mp3", "Band", true);
        assertEquals("Music (2), Music2 (1), A.mp3", rows(open().get()));
    }
}

/*
 * Exercises the ringtone editor and its sound-file parser on small MP3 and AMR files built byte by
 * byte in a temporary folder. frame, setBits, mpeg1 and mpeg2 assemble frames with chosen gains,
 * and write joins parts into one file. The editor is opened either directly with an AudioTrack
 * extra or through the file browser. Tests read gains and drawn line heights from the waveform
 * view, move the markers, play, and save through the toolbar dialog, then check the saved bytes
 * and media-store row. The last test calls SoundFile.create directly for frame counts, gains,
 * cutting and rejected files.
 */
package com.fensarix.ringtonemaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fensarix.ringtonemaker.activities.BrowseActivity;
import com.fensarix.ringtonemaker.fragments.RingtoneFileBrowserFragment;
import com.fensarix.ringtonemaker.host.Host;
import com.fensarix.ringtonemaker.model.AudioTrack;
import com.fensarix.ringtonemaker.soundfile.SoundFile;
import com.fensarix.ringtonemaker.view.WaveformView2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Each test writes into a fresh folder that JUnit deletes afterwards, so names such as cut.mp3
     * never clash between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.install();
    }

    /**
     * A mono layer III frame of size bytes with zero main data. Each gain fills one side-info
     * block (from bit firstBit after the header, blockBits long); -1 makes a silent block: no
     * coded bits, with the high global_gain encoders leave there.
     */
    private static byte[] frame(int b1, int b2, int size, int firstBit, int blockBits, int... gains) {
        // Bytes 0 to 3 form the frame header, and b1 and b2 are the only bytes that vary.
        // Everything after starts zeroed, which gives the empty main data.
        byte[] f = new byte[size];
        f[0] = (byte) 0xFF;
        f[1] = (byte) b1;
        f[2] = (byte) b2;
        f[3] = (byte) 0xC0;
        for (int i = 0; i < gains.length; i++) {
            // Block i starts after the 32 header bits. For mpeg1 that is bit 50 for the first
            // granule and bit 109 for the second.
            int bit = 32 + firstBit + i * blockBits;
            // A 12-bit field holds the coded-bit count: 1 for a normal block, 0 for a silent one.
            // The 8-bit gain sits 21 bits further on, with 210 when silent.
            setBits(f, bit, 12, gains[i] < 0 ? 0 : 1);
            setBits(f, bit + 21, 8, gains[i] < 0 ? 210 : gains[i]);
        }
        return f;
    }

    /**
     * Writes the low count bits of value big-endian from bit index bit, where bit 0 is the top bit
     * of byte 0. Bits are only ORed in, so the target area must start at zero. For example, bit
     * 10, count 3 and value 5 (binary 101) set masks 0x20 and 0x08 in byte 1.
     */
    private static void setBits(byte[] b, int bit, int count, int value) {
        for (int i = 0; i < count; i++) {
            if (((value >> (count - 1 - i)) & 1) != 0) {
                b[(bit + i) / 8] |= 1 << (7 - (bit + i) % 8);
            }
        }
    }

    /** MPEG 1, 44.1 kHz, 128 kbit/s: 417 bytes, two granules. */
    private static byte[] mpeg1(int... gains) {
        // 417 is 144 * 128000 / 44100 = 417.96, rounded down.
        return frame(0xFB, 0x90, 417, 18, 59, gains);
    }

    /** MPEG 2, 22.05 kHz, 32 kbit/s: 104 bytes plus padding, one granule. */
    private static byte[] mpeg2(int padding, int gain) {
        // The shift binds tighter than the OR, so padding 1 gives 0x42 and a 105-byte frame. 72 *
        // 32000 / 22050 = 104.5, rounded down, gives the base 104.
        return frame(0xF3, 0x40 | padding << 1, 104 + padding, 9, 63, gain);
    }

    /**
     * Concatenates parts in order, so one file can mix a header, frames and stray bytes.
     */
    private File write(String name, byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    /**
     * Skips the browser. The track's title is the file name, its artist empty, and its path the
     * file's.
     */
    private MediaEditActivity2 openEditor(File file) {
        Intent intent = new Intent(context, MediaEditActivity2.class)
                .putExtra("media", new AudioTrack(file.getName(), "", file.getPath()));
        return Robolectric.buildActivity(MediaEditActivity2.class, intent).setup().get();
    }

    /** Opens the editor as a user does: the file browser, the file's folder, then the file. */
    private MediaEditActivity2 openFromBrowser(File file) {
        // The media-store row is made first, and the browser is pointed at the file's folder
        // through its static currentPath before it is built.
        MainActivityTest.register(file, "Band", true);
        RingtoneFileBrowserFragment.currentPath = file.getParent();
        BrowseActivity browser = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        RecyclerView files = browser.findViewById(R.id.recycler_view);
        // Row 0 is clicked, so the file must be listed first in its folder. In the one test that
        // uses this, the temporary folder holds only that file.
        files.getChildAt(0).performClick();
        // The browser only starts the editor. Its intent is replayed into a new activity so the
        // editor receives exactly the extras the browser chose.
        Intent intent = shadowOf(browser).getNextStartedActivity();
        return Robolectric.buildActivity(MediaEditActivity2.class, intent).setup().get();
    }

    /** The length of the line the waveform draws at each pixel of the view. */
    private static int[] lineHeights(WaveformView2 view) {
        // Each drawLine call stores its length at its start x. A later line at the same x
        // overwrites an earlier one, and pixels with no line stay 0.
        final int[] heights = new int[view.getWidth()];
        view.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                heights[(int) startX] = (int) (stopY - startY);
            }
        });
        return heights;
    }

    private static void idle() {
        // Runs the work posted to the main looper, such as the save and dialog steps, before the
        // test reads any result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the selection as a ringtone named name through the toolbar's save item. */
    private static void saveAsRingtone(MediaEditActivity2 activity, String name) {
        // The save item opens a name dialog. Its positive button writes the file and brings up the
        // next dialog, which later steps fetch from ShadowDialog.
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameEditText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void mp3_showsGainsMovesMarkerPlaysAndSavesAsDefaultRingtone() throws IOException {
        // Forty frames whose two granules share the gain 100 + 3i, so frame 38 has 214. The last
        // frame is silent.
        byte[][] frames = new byte[40][];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = mpeg1(100 + i * 3, 100 + i * 3);
        }
        frames[39] = mpeg1(-1, -1);
        File source = write("song.mp3", frames);
        MediaEditActivity2 activity = openFromBrowser(source);

        for (int i = 0; i < 39; i++) {
            // framesToPixels and gainAt must round-trip: frame i's pixel reports frame i's gain.
            assertEquals(100 + i * 3, activity.mWaveformView.gainAt(activity.mWaveformView.framesToPixels(i)));
        }
        // The silent last frame draws at the baseline and leaves the loud and quiet frames apart.
        int[] heights = lineHeights(activity.mWaveformView);
        // Frame 5 has gain 115. Frame 38, at 214, must draw more than twice as long, and the
        // silent frame shorter than frame 5.
        int quiet = heights[activity.mWaveformView.framesToPixels(5)];
        assertTrue(heights[activity.mWaveformView.framesToPixels(38)] > 2 * quiet);
        assertTrue(heights[activity.mWaveformView.framesToPixels(39)] < quiet);

        // Dragging the start marker 10 frames' worth of pixels: 10 * 1152 / 44100 s.
        int dx = activity.mWaveformView.framesToPixels(10);
        // Down, move and up share the same y, so only the x difference dx counts. The start lands
        // 10 frames in: 11520 / 44100 = 0.261 s, shown as 0.26.
        activity.mStartMarker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        activity.mStartMarker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5 + dx, 5, 0));
        activity.mStartMarker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5 + dx, 5, 0));
        assertEquals("0.26", activity.mStartText.getText().toString());
        // The end stays at the file's end: 40 * 1152 / 44100 = 1.045 s, shown as 1.04.
        assertEquals("1.04", activity.mEndText.getText().toString());

        activity.mPlayButton.performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mPlayer).getState());
        // Playback begins at the start marker, 261 ms into the file.
        assertEquals(261, activity.mPlayer.getCurrentPosition());
        // A second click stops playback and releases the player, leaving the field null.
        activity.mPlayButton.performClick();
        assertNull(activity.mPlayer);

        saveAsRingtone(activity, "Cut");
        // mNewUri is the media-store row that the save inserted.
        Uri uri = activity.mNewUri;
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            File saved = new File(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));
            assertEquals("Cut.mp3", saved.getName());
            byte[] all = Files.readAllBytes(source.toPath());
            // The saved file is frames 10 to 39 copied byte for byte, from offset 4170 to 16680,
            // with the silent frame included.
            assertArrayEquals(Arrays.copyOfRange(all, 10 * 417, 40 * 417), Files.readAllBytes(saved.toPath()));
            assertEquals(context.getString(R.string.artist_name),
                    c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
            assertEquals("audio/mpeg", c.getString(c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
            assertEquals(1, c.getInt(c.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)));
        }

        // The dialog shown after saving can make the new file the default ringtone, after which
        // the editor finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_make_default).performClick();
        idle();
        assertEquals(uri.getPath(), RingtoneManager.getActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_RINGTONE).getPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void amr_showsSpeechAndSilenceAndSavedRingtoneGoesToContactChooser() throws IOException {
        byte[] speech = new byte[32];
        speech[0] = 0x3C;
        byte[] header = "#!AMR\n".getBytes("US-ASCII");
        // Five frames follow the six-byte header: speech, speech, the one-byte frame, speech,
        // speech. At 20 ms each the file lasts 0.10 s.
        File source = write("rec.amr", header, speech, speech, new byte[]{0x7C}, speech, speech);
        MediaEditActivity2 activity = openEditor(source);
        // Frame 1 is speech and frame 2 is the one-byte frame, which must draw shorter.
        int[] heights = lineHeights(activity.mWaveformView);
        assertTrue(heights[activity.mWaveformView.framesToPixels(1)]
                > heights[activity.mWaveformView.framesToPixels(2)]);

        // The D-pad steps the end marker back one frame (20 ms).
        activity.mEndMarker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // 0.10 s less one 20 ms frame.
        assertEquals("0.08", activity.mEndText.getText().toString());

        saveAsRingtone(activity, "Voice");
        // The AMR ringtone goes to this fixed folder under external storage, named from the
        // dialog's text.
        File saved = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/Voice.amr");
        byte[] all = Files.readAllBytes(source.toPath());
        // The end marker at frame 4 keeps the header and frames 0 to 3: 6 + 32 + 32 + 1 + 32 = 103
        // bytes.
        assertArrayEquals(Arrays.copyOf(all, 6 + 32 + 32 + 1 + 32), Files.readAllBytes(saved.toPath()));

        // Choosing a contact hands the new row's URI to the chooser through the "uri" extra, the
        // case ContactChooserActivityTest checks on the receiving side.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_choose_contact).performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactChooserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.mNewUri, next.getExtras().get("uri"));
    }

    @Test
    public void unreadableFile_endsInDialogThatClosesEditor() throws IOException {
        // 100 zero bytes under a .txt name cannot be opened. The editor reports this in a dialog
        // whose positive button finishes the activity.
        MediaEditActivity2 activity = openEditor(write("notes.txt", new byte[100]));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void soundFiles_followTheirFormatsRules() throws IOException {
        // An ID3v2 tag (size 200, syncsafe) hiding a frame header is skipped whole; of two
        // granules the louder counts; a granule with no coded bits is silent whatever its gain.
        byte[] tag = new byte[210];
        // Bytes 8 and 9 are the last two bytes of the syncsafe size, seven bits each: 1 * 128 +
        // 0x48 = 200. With the 10-byte tag header, the tag spans all 210 bytes.
        tag[0] = 'I';
        tag[1] = 'D';
        tag[2] = '3';
        tag[8] = 1;
        tag[9] = 0x48;
        // A frame header is copied into the tag body at offset 20. A parser that scanned inside
        // the tag would count it as a frame.
        System.arraycopy(mpeg1(50, 50), 0, tag, 20, 4);
        SoundFile mp3 = SoundFile.create(write("tagged.mp3", tag, mpeg1(90, 140), mpeg1(-1, -1)).getPath());
        assertEquals(2, mp3.getNumFrames());
        // Of granule gains 90 and 140, the larger is kept.
        assertEquals(140, mp3.getFrameGains()[0]);
        // The silent frame reads 0 despite the gain of 210 stored in it.
        assertEquals(0, mp3.getFrameGains()[1]);

        // MPEG 2: 72 bytes per bit/s over the rate, plus padding; 576 samples a frame.
        SoundFile mpeg2 = SoundFile.create(write("low.mp3", mpeg2(0, 80), mpeg2(1, 90), mpeg2(0, 70)).getPath());
        assertEquals(3, mpeg2.getNumFrames());
        assertEquals(22050, mpeg2.getSampleRate());
        assertEquals(576, mpeg2.getSamplesPerFrame());
        File cut = folder.newFile("cut.mp3");
        // Arguments 1 and 2 give only the middle frame, and its padding byte is copied with it.
        mpeg2.writeFile(cut, 1, 2);
        assertArrayEquals(mpeg2(1, 90), Files.readAllBytes(cut.toPath()));

        // AMR: SID (mode 8, 6 bytes) and NO_DATA are silent; a cut frame at the end is dropped.
        byte[] speech = new byte[13];
        byte[] sid = new byte[6];
        // This 6-byte array is the SID frame, while speech is 13 zero bytes.
        sid[0] = 0x44;
        SoundFile amr = SoundFile.create(write("a.amr", "#!AMR\n".getBytes("US-ASCII"), speech, sid,
                new byte[]{0x7C}, new byte[]{0x3C, 0}).getPath());
        // Of the four frames written, the two-byte tail is the cut one, which leaves 3.
        assertEquals(3, amr.getNumFrames());
        assertTrue(amr.getFrameGains()[0] > 0);
        // Frames 1 and 2, the SID and the one-byte frame, must sum to 0.
        assertEquals(0, amr.getFrameGains()[1] + amr.getFrameGains()[2]);

        // Each must throw IOException: a .wav name, an .amr file without the "#!AMR\n" header, and
        // an .mp3 holding only the ID3 tag with no frame after it.
        for (File bad : new File[]{write("x.wav", speech), write("y.amr", speech), write("z.mp3", tag)}) {
            try {
                SoundFile.create(bad.getPath());
                fail(bad.getName());
            } catch (IOException expected) {
            }
        }
    }
}

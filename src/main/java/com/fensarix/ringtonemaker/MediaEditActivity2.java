package com.fensarix.ringtonemaker;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fensarix.ringtonemaker.model.AudioTrack;
import com.fensarix.ringtonemaker.soundfile.SoundFile;
import com.fensarix.ringtonemaker.view.MarkerView;
import com.fensarix.ringtonemaker.view.WaveformView2;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Editor for one sound file, the "media" extra: a waveform with start and end markers, playback
 * of the selection, and saving the selection as a new ringtone, notification, alarm or music file.
 * The selection is kept in frames, so zooming, which changes pixel positions, leaves it alone.
 */
public class MediaEditActivity2 extends AppCompatActivity
        implements MarkerView.MarkerListener, WaveformView2.WaveformListener {

    /** Folders under external storage for the save dialog's types, in its radio order. */
    private static final String[] TYPE_FOLDERS =
            {"media/audio/ringtones", "media/audio/notifications", "media/audio/alarms", "media/audio/music"};
    private static final int DEFAULT_LENGTH_MS = 30000;
    private static final int SKIP_MS = 5000;

    @BindView(R.id.waveform)
    WaveformView2 mWaveformView;

    @BindView(R.id.startmarker)
    MarkerView mStartMarker;

    @BindView(R.id.endmarker)
    MarkerView mEndMarker;

    @BindView(R.id.starttext)
    TextView mStartText;

    @BindView(R.id.endtext)
    TextView mEndText;

    @BindView(R.id.info)
    TextView mInfo;

    @BindView(R.id.play)
    AppCompatImageButton mPlayButton;

    @BindView(R.id.rew)
    AppCompatImageButton mRewindButton;

    @BindView(R.id.ffwd)
    AppCompatImageButton mFfwdButton;

    @BindView(R.id.zoom_in)
    AppCompatImageButton zoomInButton;

    @BindView(R.id.zoom_out)
    AppCompatImageButton zoomOutButton;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private AudioTrack mTrack;
    SoundFile mSoundFile;
    int mStartFrame;
    int mEndFrame;
    /** Non-null only while playing. */
    MediaPlayer mPlayer;
    private int mPlayEndMs;
    /** The media store row of the last saved file. */
    Uri mNewUri;

    private float mTouchStartX;
    private float mTouchLastX;
    private int mTouchInitialPos;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Follows playback, stopping it at the end of the selection. */
    private final Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null) {
                return;
            }
            if (mPlayer.getCurrentPosition() >= mPlayEndMs) {
                stopPlayback();
                return;
            }
            updateDisplay();
            mHandler.postDelayed(this, 50);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        ButterKnife.bind(this);

        // Same theme background as the other screens.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int index = prefs.getInt("write_theme_index", 0);
        TypedArray themeArray = getResources().obtainTypedArray(R.array.theme_array);
        getWindow().getDecorView().setBackgroundResource(themeArray.getResourceId(index, 0));
        themeArray.recycle();

        mTrack = getIntent().getParcelableExtra("media");
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(mTrack.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWaveformView.setListener(this);
        mStartMarker.setListener(this);
        mEndMarker.setListener(this);
        mPlayButton.setOnClickListener(v -> onPlay());
        mRewindButton.setOnClickListener(v -> onSkip(-SKIP_MS));
        mFfwdButton.setOnClickListener(v -> onSkip(SKIP_MS));
        zoomInButton.setOnClickListener(v -> {
            mWaveformView.zoomIn();
            updateDisplay();
        });
        zoomOutButton.setOnClickListener(v -> {
            mWaveformView.zoomOut();
            updateDisplay();
        });

        // Ringtones and recordings are a few MB at most; reading them here takes a moment and
        // keeps the screen's state in one thread.
        try {
            mSoundFile = SoundFile.create(mTrack.getPath());
        } catch (IOException e) {
            showError(R.string.edit_error_read, true);
            return;
        }
        mWaveformView.setSoundFile(mSoundFile);
        mStartFrame = 0;
        mEndFrame = Math.min(mSoundFile.getNumFrames(), mWaveformView.millisecsToFrames(DEFAULT_LENGTH_MS));
        mInfo.setText(getString(R.string.edit_info,
                formatSeconds(mWaveformView.framesToSeconds(mSoundFile.getNumFrames())),
                mSoundFile.getSampleRate(), mSoundFile.getChannels()));
        updateDisplay();
        // Marker and waveform widths are known only after the first layout.
        mWaveformView.post(this::updateDisplay);
    }

    @Override
    protected void onPause() {
        stopPlayback();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_save && mSoundFile != null) {
            onSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Places the markers and the waveform's shading on the selection and refreshes the texts. */
    private void updateDisplay() {
        int offset = mWaveformView.getOffset();
        int startPos = mWaveformView.framesToPixels(mStartFrame);
        int endPos = mWaveformView.framesToPixels(mEndFrame);
        int playPos = mPlayer == null ? -1
                : mWaveformView.framesToPixels(mWaveformView.millisecsToFrames(mPlayer.getCurrentPosition()));
        mWaveformView.setParameters(startPos, endPos, playPos);
        mStartMarker.setTranslationX(startPos - offset - mStartMarker.getWidth() / 2f);
        mEndMarker.setTranslationX(endPos - offset - mEndMarker.getWidth() / 2f);
        mStartText.setText(formatSeconds(mWaveformView.framesToSeconds(mStartFrame)));
        mEndText.setText(formatSeconds(mWaveformView.framesToSeconds(mEndFrame)));
        zoomInButton.setEnabled(mWaveformView.canZoomIn());
        zoomOutButton.setEnabled(mWaveformView.canZoomOut());
    }

    private static String formatSeconds(double seconds) {
        return String.format(Locale.US, "%.2f", seconds);
    }

    /** Moves a marker to frame, keeping the start at or before the end, and both in the file. */
    private void setMarkerFrame(MarkerView marker, int frame) {
        if (marker == mStartMarker) {
            mStartFrame = Math.max(0, Math.min(frame, mEndFrame));
        } else {
            mEndFrame = Math.max(mStartFrame, Math.min(frame, mSoundFile.getNumFrames()));
        }
        updateDisplay();
    }

    private int markerFrame(MarkerView marker) {
        return marker == mStartMarker ? mStartFrame : mEndFrame;
    }

    @Override
    public void onMarkerDown(MarkerView marker, float x) {
        mTouchStartX = x;
        mTouchInitialPos = mWaveformView.framesToPixels(markerFrame(marker));
    }

    @Override
    public void onMarkerMove(MarkerView marker, float x) {
        setMarkerFrame(marker, mWaveformView.pixelsToFrames(mTouchInitialPos + (int) (x - mTouchStartX)));
    }

    @Override
    public void onMarkerUp(MarkerView marker) {
    }

    /** A key step is in pixels; at the deepest zoom a pixel is less than a frame, so at least one. */
    @Override
    public void moveLeft(MarkerView marker, int step) {
        setMarkerFrame(marker, markerFrame(marker) - Math.max(1, mWaveformView.pixelsToFrames(step)));
    }

    @Override
    public void moveRight(MarkerView marker, int step) {
        setMarkerFrame(marker, markerFrame(marker) + Math.max(1, mWaveformView.pixelsToFrames(step)));
    }

    /**
     * A marker reached by D-pad is scrolled into view. Focus also comes by itself when the window
     * leaves touch mode, even under the error dialog of a file that could not be read.
     */
    @Override
    public void onMarkerFocus(MarkerView marker) {
        if (mSoundFile == null) {
            return;
        }
        int pos = mWaveformView.framesToPixels(markerFrame(marker));
        int offset = mWaveformView.getOffset();
        if (pos < offset || pos > offset + mWaveformView.getWidth()) {
            mWaveformView.setOffset(pos - mWaveformView.getWidth() / 2);
        }
        updateDisplay();
    }

    @Override
    public void onMarkerClick(MarkerView marker) {
        onPlay();
    }

    @Override
    public void onKeysReleased() {
    }

    /** The waveform is redrawn whenever a position changes, so a marker's own drawing needs nothing. */
    @Override
    public void redraw() {
    }

    @Override
    public void waveformTouchStart(float x) {
        mTouchStartX = x;
        mTouchLastX = x;
        mTouchInitialPos = mWaveformView.getOffset();
    }

    /** Dragging the waveform scrolls it. */
    @Override
    public void waveformTouchMove(float x) {
        mTouchLastX = x;
        mWaveformView.setOffset(mTouchInitialPos + (int) (mTouchStartX - x));
        updateDisplay();
    }

    /** A tap, rather than a drag, during playback seeks to the tapped place in the selection. */
    @Override
    public void waveformTouchEnd() {
        if (mPlayer != null && Math.abs(mTouchLastX - mTouchStartX) < 8) {
            int frame = mWaveformView.pixelsToFrames(mWaveformView.getOffset() + (int) mTouchStartX);
            if (frame >= mStartFrame && frame < mEndFrame) {
                mPlayer.seekTo(mWaveformView.framesToMillisecs(frame));
            }
        }
    }

    /** A fling scrolls a quarter of a second's travel at its speed. */
    @Override
    public void waveformFling(float velocityX) {
        mWaveformView.setOffset(mWaveformView.getOffset() - (int) (velocityX / 4));
        updateDisplay();
    }

    @Override
    public void waveformZoomIn() {
        updateDisplay();
    }

    @Override
    public void waveformZoomOut() {
        updateDisplay();
    }

    /** Plays the selection from its start, or stops when already playing. */
    private void onPlay() {
        if (mPlayer != null) {
            stopPlayback();
            return;
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mTrack.getPath());
            mPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            stopPlayback();
            showError(R.string.edit_error_play, false);
            return;
        }
        mPlayEndMs = mWaveformView.framesToMillisecs(mEndFrame);
        mPlayer.setOnCompletionListener(mp -> stopPlayback());
        mPlayer.seekTo(mWaveformView.framesToMillisecs(mStartFrame));
        mPlayer.start();
        mPlayButton.setImageResource(R.drawable.edit_pause);
        mHandler.post(mTimer);
    }

    private void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mHandler.removeCallbacks(mTimer);
            mPlayButton.setImageResource(R.drawable.edit_play);
            updateDisplay();
        }
    }

    /**
     * During playback, jumps by deltaMs within the selection; a jump past its end stops. When
     * stopped, scrolls to the start (rewind) or end (forward) marker.
     */
    private void onSkip(int deltaMs) {
        if (mPlayer != null) {
            int pos = mPlayer.getCurrentPosition() + deltaMs;
            if (pos >= mPlayEndMs) {
                stopPlayback();
            } else {
                mPlayer.seekTo(Math.max(mWaveformView.framesToMillisecs(mStartFrame), pos));
            }
        } else if (mSoundFile != null) {
            onMarkerFocus(deltaMs < 0 ? mStartMarker : mEndMarker);
        }
    }

    private void onSave() {
        stopPlayback();
        String title = mTrack.getName();
        String extension = extension();
        if (title.toLowerCase(Locale.US).endsWith("." + extension)) {
            title = title.substring(0, title.length() - extension.length() - 1);
        }
        Handler saveHandler = new Handler(Looper.getMainLooper(), msg -> {
            saveSelection(msg.obj.toString(), msg.arg1);
            return true;
        });
        new FileSaveDialog(this, getResources(), title, Message.obtain(saveHandler)).create().show();
    }

    private String extension() {
        String path = mTrack.getPath();
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    /**
     * Writes the selection into the type's folder and registers it in the media store with the
     * app's artist, which is how the saved sounds list finds it again.
     */
    void saveSelection(String name, int type) {
        File folder = new File(Environment.getExternalStorageDirectory(), TYPE_FOLDERS[type]);
        folder.mkdirs();
        // A '/' would name a folder; a number keeps an earlier file of the same name.
        String base = name.replace('/', '_');
        File file = new File(folder, base + "." + extension());
        for (int i = 2; file.exists(); i++) {
            file = new File(folder, base + " " + i + "." + extension());
        }
        try {
            mSoundFile.writeFile(file, mStartFrame, mEndFrame);
        } catch (IOException e) {
            showError(R.string.edit_error_write, false);
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, base);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mSoundFile.getMimeType());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.artist_name));
        values.put(MediaStore.Audio.Media.DURATION, mWaveformView.framesToMillisecs(mEndFrame - mStartFrame));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == 0);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == 1);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == 2);
        values.put(MediaStore.Audio.Media.IS_MUSIC, type == 3);
        mNewUri = getContentResolver().insert(
                MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);

        InterstitialAd interstitialAd = InterstitialAdManager.getInterstitialAd();
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        if (type == 0) {
            Handler afterSaveHandler = new Handler(Looper.getMainLooper(), msg -> {
                onAfterSave(msg.arg1);
                return true;
            });
            new AfterSaveDialog(this, Message.obtain(afterSaveHandler)).show();
        } else {
            Toast.makeText(this, R.string.edit_saved, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /** The after-save dialog's choice for a new ringtone; every choice closes the editor. */
    private void onAfterSave(int buttonId) {
        if (buttonId == R.id.button_make_default) {
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, mNewUri);
            Toast.makeText(this, R.string.edit_default_set, Toast.LENGTH_SHORT).show();
        } else if (buttonId == R.id.button_choose_contact) {
            Intent intent = new Intent(this, ContactChooserActivity.class);
            intent.putExtra("uri", mNewUri);
            startActivity(intent);
        }
        finish();
    }

    /** An alert whose OK closes the editor when close is set, e.g. for a file it cannot read. */
    private void showError(int messageId, boolean close) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.edit_error_title)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (close) {
                        finish();
                    }
                })
                .show();
    }
}

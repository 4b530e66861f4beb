/*
 * Runs audio recording through RecordService using one button plus save and reset menu items, then
 * opens the finished file in the editor. Two flags hold the state. readyToStart stays true until
 * the first tap starts a take. readyToResume decides whether the next tap pauses or resumes. Save
 * and reset set both flags back to true. Save stops the service, and the service broadcasts the
 * file path as it shuts down. While the screen is in the foreground, a receiver passes that file
 * to the media scanner and launches MediaEditActivity2. Leaving the screen sends a reset, which
 * has the service discard the take.
 */
package com.fensarix.ringtonemaker.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fensarix.ringtonemaker.MediaEditActivity2;
import com.fensarix.ringtonemaker.R;
import com.fensarix.ringtonemaker.RecordService;
import com.fensarix.ringtonemaker.model.AudioTrack;

import java.io.File;

public class RecordActivity extends AppCompatActivity {

    private static final String TAG = "RecordActivity";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.record_fab)
    FloatingActionButton recordFab;
    @BindView(R.id.recording_status_text) TextView mRecordingPrompt;
    @BindView(R.id.chronometer) Chronometer mChronometer;

    /**
     * Controls the animated dots in the prompt: the values 0, 1 and 2 show one, two and three
     * dots, and then the count wraps back to 0.
     */
    private int tickCount = 0;

    private boolean readyToStart = true, readyToResume = true;

    /**
     * Holds the chronometer base minus the current time at the moment of pausing, so it is zero or
     * negative. Resuming adds it back to restore the shown time.
     */
    long pausedElapsed = 0;


    /**
     * Returns true when recording may start now. Otherwise it asks for RECORD_AUDIO with request
     * code 12, and the answer arrives in onRequestPermissionsResult. Before Android M the
     * permission is granted at install time, so it returns true.
     */
    public boolean checkRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        12);
                return false;
            }
        }
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // Only request code 12 comes from checkRecordPermission; any other code goes to the
        // default handling.
        if (requestCode != 12) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A grant completes the tap that asked for it, so the user does not need to tap again.
            toggleRecording();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog_Alert));
        builder.setMessage(R.string.dialog_message_record_permission);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // shouldShowRequestPermissionRationale is false after a denial with "don't ask
                // again", when the system dialog would no longer appear, so the settings screen is
                // opened instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(RecordActivity.this, Manifest.permission.RECORD_AUDIO)) {
                    checkRecordPermission();
                } else {
                    // Start app's package settings so that user can edit permission
                    Intent intent = new Intent();
                    intent.setAction(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package",
                            getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record);
        ButterKnife.bind(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int index = prefs.getInt("write_theme_index", 0);

        TypedArray themeArray = getResources().obtainTypedArray(R.array.theme_array);
        getWindow().getDecorView().setBackgroundResource(themeArray.getResourceId(index, 0));
        themeArray.recycle();

        // theme_accent uses the same saved index, so the button tint matches the background theme.
        TypedArray accentArray = getResources().obtainTypedArray(R.array.theme_accent);
        int color = accentArray.getResourceId(index, 0);
        recordFab.setBackgroundTintList(ContextCompat.getColorStateList(this, color));
        accentArray.recycle();

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.recorder_activity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recordFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is missing, this tap does nothing now and is replayed from
                // onRequestPermissionsResult once permission is granted.
                if (checkRecordPermission()) {
                    toggleRecording();
                }
            }
        });
    }

    /**
     * The first tap starts recording, and later taps alternate pause and resume. setPaused changes
     * the button, prompt and chronometer, and has RecordService pause or resume the recorder.
     */
    private void toggleRecording() {
        if (!readyToStart) {
            // For example, after a start readyToResume is true, so this tap pauses and flips it to
            // false; the next tap passes false and resumes.
            setPaused(readyToResume);
            readyToResume = !readyToResume;
        } else {
            startRecording(readyToStart);
            readyToStart = !readyToStart;
        }
    }

    /**
     * This fires when RecordService's stopRecording runs as the service is destroyed. It only
     * receives between onResume and onPause, while it is registered.
     */
    private BroadcastReceiver recordingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fensarix.record.path")) {
                String recPath =
                        intent.getExtras().getString("last_record_path", null);
                File recFile = new File(recPath);
                // The media scanner broadcast makes the new file visible to media queries.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(recFile)));

                // Only the name and path are filled in; the other arguments get empty or zero
                // values.
                AudioTrack track = new AudioTrack(recFile.getName(), "", "", recPath, 0, 0, false);

                Intent editIntent = new Intent(RecordActivity.this, MediaEditActivity2.class);
                editIntent.putExtra("media", track);
                startActivity(editIntent);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fensarix.record.path");
        LocalBroadcastManager.getInstance(this).registerReceiver(recordingReceiver, filter);

    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(recordingReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the screen sends the reset intent, so an unsaved take in progress is discarded
        // by the service.
        resetRecording();
    }

    private void startRecording(boolean ready) {
        Intent intent = new Intent(this, RecordService.class);
        // A reset value of false means the service starts a new take rather than discarding one.
        intent.putExtra("reset", false);
        // Only the first tap reaches here, with ready set to true; with false the method does
        // nothing.
        if (ready) {
            recordFab.setImageResource(R.drawable.ic_pause_white);
            Toast.makeText(this, R.string.toast_recording_start, Toast.LENGTH_SHORT).show();
            File folder = new File(Environment.getExternalStorageDirectory() + "/SRingtoneMaker/recordings");

            if (!folder.exists()) {
                //the recordings folder doesn't exist, create it
                folder.mkdirs();
            }

            //start Chronometer
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.start();
            mChronometer.setOnChronometerTickListener(
                    new Chronometer.OnChronometerTickListener() {
                        public void onChronometerTick(
                                Chronometer chronometer) {
                            // Trace: the tick after start sees 1 and shows two dots. The next sees
                            // 2, shows three dots and sets -1, and the increment below makes it 0,
                            // so the following tick shows one dot.
                            if (tickCount == 0) {
                                mRecordingPrompt.setText(
                                        getString(R.string.record_in_progress) + ".");
                            } else if (tickCount == 1) {
                                mRecordingPrompt.setText(
                                        getString(R.string.record_in_progress) + "..");
                            } else if (tickCount == 2) {
                                mRecordingPrompt.setText(getString(R.string.record_in_progress) + "...");
                                tickCount = -1;
                            }
                            tickCount++;
                        }
                    });

            startService(intent);
            // The screen is kept on while recording; save and reset clear this flag.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The first dot is shown immediately and the count set past it, so the first tick shows
            // "..".
            mRecordingPrompt.setText(getString(R.string.record_in_progress) + ".");
            tickCount = 1;
        }
    }

    private void resetRecording() {
        readyToStart = true;
        readyToResume = true;
        // The chronometer is stopped and its base set to now, so it reads zero again.
        recordFab.setImageResource(R.drawable.ic_mic_white_24dp);
        mChronometer.stop();
        mChronometer.setBase(SystemClock.elapsedRealtime());
        pausedElapsed = 0;
        mRecordingPrompt.setText(getString(R.string.record_prompt));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = new Intent(this, RecordService.class);
        intent.putExtra("reset", true);
        // The service then deletes the file, releases the recorder and stops the timer.
        startService(intent);
    }

    private void stopAndSave() {
        readyToStart = true;
        readyToResume = true;
        Intent intent = new Intent(this, RecordService.class);
        recordFab.setImageResource(R.drawable.ic_mic_white_24dp);
        mChronometer.stop();
        mChronometer.setBase(SystemClock.elapsedRealtime());
        pausedElapsed = 0;

        mRecordingPrompt.setText(getString(R.string.record_prompt));
        // Stopping the service runs its onDestroy, which finishes the file and broadcasts the path
        // that recordingReceiver turns into an editor launch.
        stopService(intent);
        //allow the screen to turn off again once recording is finished
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void setPaused(boolean ready) {
        // A ready value of true means pause, and the same flag is passed to the service as its
        // pause extra.
        startService(new Intent(this, RecordService.class).putExtra("pause", ready));
        if (ready) {
            recordFab.setImageResource(R.drawable.ic_mic_white_24dp);
            mRecordingPrompt.setText(getString(R.string.resume_recording_button).toUpperCase());
            // For example, a base 5000 ms before now gives -5000. Resuming sets the base 5000 ms
            // before the new now, so the display continues from 00:05.
            pausedElapsed = mChronometer.getBase() - SystemClock.elapsedRealtime();
            mChronometer.stop();
        } else {
            recordFab.setImageResource(R.drawable.ic_pause_white);
            mChronometer.setBase(SystemClock.elapsedRealtime() + pausedElapsed);
            mChronometer.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.record_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save ends the take and keeps it, reset discards it, and the path item only shows the
        // recordings folder the service writes to.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_save) {
            stopAndSave();
        } else if (item.getItemId() == R.id.action_reset) {
            resetRecording();
        } else if (item.getItemId() == R.id.action_path) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog_Alert));
            builder.setTitle(R.string.dialog_title_path);
            builder.setMessage(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/SRingtoneMaker/recordings");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
        }

        return super.onOptionsItemSelected(item);
    }
}

/*
 * Records microphone audio to a new AMR file as a started service, and the extras on each start
 * intent choose what it does. A plain start creates a uniquely named file and a MediaRecorder,
 * then starts a one-second tick timer. A "pause" extra pauses or resumes the take. A "reset" extra
 * releases the recorder, stops the timer and deletes the file. Stopping the service runs
 * onDestroy, which finishes the file and sends its path as a local broadcast, so a take is saved
 * by stopService rather than by an extra.
 */
package com.fensarix.ringtonemaker;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RecordService extends Service {

    private static final SimpleDateFormat timeFormat =
            new SimpleDateFormat("mm:ss", Locale.getDefault());


    private String fileName = null;
    private String filePath = null;

    private MediaRecorder recorder = null;

    private long startTime = 0;
    private long elapsedTime = 0;
    private int tickCount = 0;


    public interface ProgressListener {
        void onProgress(int tickCount);
    }

    private ProgressListener progressListener = null;

    private Timer timer = null;
    private TimerTask timerTask = null;

    public RecordService() {

    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart brings no intent; the take it belonged to is gone, so nothing starts.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A "reset" extra of true discards the current take instead of starting one; a "pause"
        // extra pauses (true) or resumes (false) the take being recorded.
        boolean shouldDelete = intent.getBooleanExtra("reset", false);
        if (intent.hasExtra("pause")) {
            // MediaRecorder.pause and resume exist only from Android N (API 24), so on older
            // systems the pause extra is ignored and recording goes on.
            if (recorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (intent.getBooleanExtra("pause", false)) {
                    recorder.pause();
                } else {
                    recorder.resume();
                }
            }
        } else if (!shouldDelete) {
            startRecording();
        } else {
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (filePath != null) {
                File file = new File(filePath);
                file.delete();
            }
            stopService(intent);
        }
        // After being killed, the system may restart the service with a null intent, which the
        // check at the top turns into a stop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // A null recorder means no take is running (never started, prepare failed, or already
        // reset), so no path is broadcast in that case.
        if (recorder != null) {
            try {
                stopRecording();
            } catch (IllegalStateException e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void startRecording() {
        createOutputFile();

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setOutputFile(filePath);
        // MediaRecorder needs the output format set before the encoder, and every setting made
        // before prepare. These values give mono narrow-band speech at 8 kHz.
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(8000);
        recorder.setAudioEncodingBitRate(12000);

        try {
            recorder.prepare();
            recorder.start();
            // If prepare() throws, no timer runs and the recorder is released below.
            startTime = System.currentTimeMillis();
            startTimer();
        } catch (IOException e) {
            Log.e("RecordService", "prepare() failed");
            // Nothing is recorded, so no path is reported when the service stops.
            recorder.release();
            recorder = null;
        }
    }

    public void createOutputFile() {
        // Repeat until the generated path does not point to an existing file
        while (true) {
            // The name changes only once a second, so if a file with this name already exists the
            // loop keeps regenerating it until the clock reaches a new second.
            String dateTime = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
            fileName = getString(R.string.default_file_name) + "_" + dateTime + ".amr";
            // Each pass rebuilds the directory path, creates the directory if it is missing, and
            // then appends the file name.
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            filePath += "/SRingtoneMaker/recordings";
            File f = new File(filePath);
            f.mkdirs();

            filePath += ("/" + fileName);
            f = new File(filePath);
            if (!f.exists() || f.isDirectory()) {
                break;
            }
        }
    }

    public void stopRecording() {
        // stop throws a RuntimeException when no valid audio was captured, for example on a stop
        // right after start. It is ignored so that the release and the broadcast still run.
        try {
            recorder.stop();
        } catch (RuntimeException e) {

        }
        // This is measured from the start, so time spent paused is included.
        elapsedTime = System.currentTimeMillis() - startTime;
        recorder.release();
        Toast.makeText(this, getString(R.string.toast_recording_finish) + " " + filePath,
                Toast.LENGTH_LONG).show();

        // RecordActivity listens for this action and opens the finished file in the editor.
        Intent pathIntent = new Intent("com.fensarix.record.path")
                .putExtra("last_record_path", filePath);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pathIntent);

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
            timer = null;
        }

        recorder = null;
    }

    private void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, so the listener is called off the main
                // thread.
                tickCount++;
                if (progressListener != null) {
                    progressListener.onProgress(tickCount);
                }
            }
        };

        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }
}

/*
 * Robolectric tests of the recording screen and the recording service, driven through the same
 * taps a user makes. Robolectric only records started services, so the helpers take each start
 * intent and run RecordService through a ServiceController themselves. Helpers must be called in
 * order: open, then tap to begin a take, then toggle, save or reset against the service that tap
 * returned. Private state is read by reflection: the service's recorder and filePath and the
 * Chronometer's mStarted flag.
 */
package com.fensarix.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fensarix.ringtonemaker.activities.RecordActivity;
import com.fensarix.ringtonemaker.host.Host;
import com.fensarix.ringtonemaker.model.AudioTrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    private Application app;
    /**
     * The "recording in progress" text, to which the screen appends one to three dots.
     */
    private String recording;

    @Before
    public void setUp() {
        // Among other things, this grants RECORD_AUDIO. The permission test revokes it again
        // before opening the screen.
        Host.install();
        app = RuntimeEnvironment.getApplication();
        recording = app.getString(R.string.record_in_progress);
    }

    /** RecordActivity as the menu's grid cell 3 starts it. */
    private RecordActivity open() {
        // The menu is launched so that RecordActivity receives exactly the intent grid cell 3
        // builds, extras included.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.recyclerView.getChildAt(3).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
    }

    /** Taps the record button and, as the system would, runs the service it started, if any. */
    private ServiceController<RecordService> tap(RecordActivity activity) {
        activity.findViewById(R.id.record_fab).performClick();
        // This is null when the tap started no service, as happens when the microphone is denied,
        // and callers then get null back.
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return null;
        }
        // A new take must not carry reset=true. The default of true makes a missing extra fail.
        assertFalse(intent.getBooleanExtra("reset", true));
        // The arguments are flags 0 and start id 1. Later commands to the same controller use id
        // 2.
        return Robolectric.buildService(RecordService.class, intent).create().startCommand(0, 1);
    }

    /** Taps the record button while it records: the service pauses or resumes the same take. */
    private void toggle(RecordActivity activity, ServiceController<RecordService> service, boolean pause) {
        // The recorder is kept so that assertSame can show that pausing or resuming reuses the
        // same recorder rather than starting a new take.
        Object recorder = ReflectionHelpers.getField(service.get(), "recorder");
        activity.findViewById(R.id.record_fab).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        // The default is the opposite of the expected value, so a missing "pause" extra fails in
        // both directions.
        assertEquals(pause, intent.getBooleanExtra("pause", !pause));
        service.withIntent(intent).startCommand(0, 2);
        assertSame(recorder, ReflectionHelpers.getField(service.get(), "recorder"));
    }

    private static String prompt(RecordActivity activity) {
        return ((TextView) activity.findViewById(R.id.recording_status_text)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Whether the chronometer was started and not stopped since. */
    private static boolean running(RecordActivity activity) {
        // mStarted is Chronometer's own flag. start() sets it and stop() clears it.
        return ReflectionHelpers.getField(activity.findViewById(R.id.chronometer), "mStarted");
    }

    /** A second passes: Robolectric keeps the window hidden, so the chronometer's tick is sent here. */
    private static String tick(RecordActivity activity) {
        Chronometer chronometer = activity.findViewById(R.id.chronometer);
        // Calling the tick listener directly stands in for one second passing.
        chronometer.getOnChronometerTickListener().onChronometerTick(chronometer);
        return prompt(activity);
    }

    @Test
    public void recordPauseResumeAndSaveOpenTheEditorOnTheRecording() {
        RecordActivity activity = open();
        ServiceController<RecordService> service = tap(activity);
        assertTrue(running(activity));
        // The prompt starts with one dot. Each tick adds one, up to three, then goes back to one:
        // ".", "..", "...", ".".
        assertEquals(recording + ".", prompt(activity));
        assertEquals(recording + "..", tick(activity));
        assertEquals(recording + "...", tick(activity));
        assertEquals(recording + ".", tick(activity));

        toggle(activity, service, true);
        assertFalse(running(activity));
        // While paused, the prompt shows the resume label in capitals.
        assertEquals(app.getString(R.string.resume_recording_button).toUpperCase(), prompt(activity));

        toggle(activity, service, false);
        assertTrue(running(activity));

        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertNotNull(shadowOf(app).getNextStoppedService());
        // The editor start only appears after the service is destroyed and the main looper has
        // run, so the activity learns of the saved take at that point.
        service.destroy();
        ShadowLooper.idleMainLooper();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaEditActivity2.class.getName(), edit.getComponent().getClassName());
        String path = ((AudioTrack) edit.getParcelableExtra("media")).getPath();
        // The take is saved as an .amr file in SRingtoneMaker/recordings on external storage, and
        // the editor receives it as an AudioTrack.
        assertEquals(Environment.getExternalStorageDirectory() + "/SRingtoneMaker/recordings",
                new File(path).getParent());
        assertTrue(path.endsWith(".amr"));
    }

    @Test
    public void resetDeletesTheTakeAndThePathDialogNamesItsFolder() throws IOException {
        RecordActivity activity = open();
        ServiceController<RecordService> service = tap(activity);
        // Three bytes are written so that the take surely exists on disk before the reset, making
        // the exists() check below meaningful.
        File take = new File((String) ReflectionHelpers.getField(service.get(), "filePath"));
        Files.write(take.toPath(), new byte[]{1, 2, 3});

        shadowOf(activity).clickMenuItem(R.id.action_reset);
        Intent reset = shadowOf(app).getNextStartedService();
        assertTrue(reset.getBooleanExtra("reset", false));
        // The reset intent goes straight to the running service instance, with start id 2.
        service.get().onStartCommand(reset, 0, 2);
        assertFalse(take.exists());
        // The service stops itself; a discarded take is not broadcast, so no editor opens.
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(R.id.action_path);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The path dialog's message is the folder that holds the take.
        assertEquals(take.getParent(), message(dialog));
    }

    @Test
    public void serviceRecordsWithoutExtrasAndStopsOnARestartWithoutIntent() {
        Intent plain = new Intent(app, RecordService.class);
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, plain).create();
        // A start intent with no extras records, and the service asks to be restarted if killed.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(plain, 0, 1));
        assertNotNull(ReflectionHelpers.getField(service.get(), "recorder"));

        RecordService restarted = Robolectric.buildService(RecordService.class).create().get();
        // A null intent with START_FLAG_RETRY models a restart by the system. The service then
        // stops itself and declines further restarts.
        assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, Service.START_FLAG_RETRY, 1));
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void deniedMicrophoneAsksThenExplainsAndPointsToSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        RecordActivity activity = open();
        // With the permission denied, tapping starts no service and asks for RECORD_AUDIO instead.
        assertNull(tap(activity));
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt

        String[] mic = {Manifest.permission.RECORD_AUDIO};
        // The activity answers request code 12 with the explanation dialog when the result is a
        // denial.
        activity.onRequestPermissionsResult(12, mic, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_message_record_permission), message(dialog));
        // The system would no longer ask, so OK leads to the app's settings page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }
}

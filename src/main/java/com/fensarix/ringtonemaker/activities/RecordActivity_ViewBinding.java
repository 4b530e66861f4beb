/*
 * Looks up the record screen's chronometer, status text, toolbar and record button in a given root
 * view and stores each one in the matching RecordActivity field, then clears them again on unbind.
 * The constructor needs a root view that holds all four ids, because each lookup fails on a
 * missing view or a view of another type.
 */
package com.fensarix.ringtonemaker.activities;

import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fensarix.ringtonemaker.R;

public class RecordActivity_ViewBinding implements Unbinder {
    private RecordActivity target;

    public RecordActivity_ViewBinding(RecordActivity target, View source) {
        this.target = target;

        target.mChronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'mChronometer'", Chronometer.class);
        target.mRecordingPrompt = Utils.findRequiredViewAsType(source, R.id.recording_status_text, "field 'mRecordingPrompt'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.recordFab = Utils.findRequiredViewAsType(source, R.id.record_fab, "field 'recordFab'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        RecordActivity target = this.target;
        // Unbinding works only once: the target reference is dropped before the fields are nulled,
        // so a second call finds null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mChronometer = null;
        target.mRecordingPrompt = null;
        target.toolbar = null;
        target.recordFab = null;
    }
}

/*
 * Fills twelve view fields of MediaEditActivity2 from a source view by id: the waveform, start and
 * end markers, start, end and info texts, five image buttons and the toolbar. Each lookup goes
 * through Utils.findRequiredViewAsType, whose quoted field name labels the error when a view is
 * missing or of another type. unbind sets all twelve back to null.
 */
package com.fensarix.ringtonemaker;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fensarix.ringtonemaker.view.MarkerView;
import com.fensarix.ringtonemaker.view.WaveformView2;

public class MediaEditActivity2_ViewBinding implements Unbinder {
    private MediaEditActivity2 target;

    public MediaEditActivity2_ViewBinding(MediaEditActivity2 target, View source) {
        this.target = target;

        target.mWaveformView = Utils.findRequiredViewAsType(source, R.id.waveform, "field 'mWaveformView'", WaveformView2.class);
        target.mStartMarker = Utils.findRequiredViewAsType(source, R.id.startmarker, "field 'mStartMarker'", MarkerView.class);
        target.mEndMarker = Utils.findRequiredViewAsType(source, R.id.endmarker, "field 'mEndMarker'", MarkerView.class);
        target.mStartText = Utils.findRequiredViewAsType(source, R.id.starttext, "field 'mStartText'", TextView.class);
        target.mEndText = Utils.findRequiredViewAsType(source, R.id.endtext, "field 'mEndText'", TextView.class);
        target.mInfo = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfo'", TextView.class);
        target.mPlayButton = Utils.findRequiredViewAsType(source, R.id.play, "field 'mPlayButton'", AppCompatImageButton.class);
        target.mRewindButton = Utils.findRequiredViewAsType(source, R.id.rew, "field 'mRewindButton'", AppCompatImageButton.class);
        target.mFfwdButton = Utils.findRequiredViewAsType(source, R.id.ffwd, "field 'mFfwdButton'", AppCompatImageButton.class);
        target.zoomInButton = Utils.findRequiredViewAsType(source, R.id.zoom_in, "field 'zoomInButton'", AppCompatImageButton.class);
        target.zoomOutButton = Utils.findRequiredViewAsType(source, R.id.zoom_out, "field 'zoomOutButton'", AppCompatImageButton.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        // Copying target to a local and nulling the field first makes unbind single-use; a second
        // call hits the null check and throws.
        MediaEditActivity2 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping each reference lets the activity outlive its views without holding them.
        target.mWaveformView = null;
        target.mStartMarker = null;
        target.mEndMarker = null;
        target.mStartText = null;
        target.mEndText = null;
        target.mInfo = null;
        target.mPlayButton = null;
        target.mRewindButton = null;
        target.mFfwdButton = null;
        target.zoomInButton = null;
        target.zoomOutButton = null;
        target.toolbar = null;
    }
}

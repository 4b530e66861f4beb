package com.fensarix.ringtonemaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fensarix.ringtonemaker.R;
import com.fensarix.ringtonemaker.soundfile.SoundFile;

/**
 * Draws a sound file's frame gains as a waveform, scrolled by an offset in pixels, with the
 * selection shaded and the playback position as a line. Pixel positions count from the start of
 * the file at the current zoom level, so they change when the zoom does; frames do not.
 */
public class WaveformView2 extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float velocityX);

        void waveformZoomIn();

        void waveformZoomOut();
    }

    /** Pixels per frame at each zoom level, from the whole file at a glance to single frames. */
    private static final float[] ZOOM_LEVELS = {1 / 16f, 1 / 8f, 1 / 4f, 1 / 2f, 1, 2, 4};

    private final Paint wavePaint = new Paint();
    private final Paint selectedWavePaint = new Paint();
    private final Paint selectionPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private WaveformListener listener;

    private SoundFile soundFile;
    private int minGain;
    private int maxGain;
    private int zoomLevel = 4;
    private int offset;
    private int selectionStart;
    private int selectionEnd;
    private int playbackPos = -1;

    public WaveformView2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        wavePaint.setColor(ContextCompat.getColor(context, R.color.waveform_unselected));
        selectedWavePaint.setColor(ContextCompat.getColor(context, R.color.waveform_selected));
        selectionPaint.setColor(ContextCompat.getColor(context, R.color.waveform_selection_bg));
        playbackPaint.setColor(ContextCompat.getColor(context, R.color.waveform_playback));
        playbackPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                listener.waveformFling(velocityX);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // One zoom step per pinch movement of more than a quarter of the span.
                if (detector.getScaleFactor() > 1.25f && zoomIn()) {
                    listener.waveformZoomIn();
                } else if (detector.getScaleFactor() < 0.8f && zoomOut()) {
                    listener.waveformZoomOut();
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener waveformListener) {
        listener = waveformListener;
    }

    /**
     * Shows a new file at the deepest zoom level at which it still fits the screen's width, so
     * it first appears whole.
     */
    public void setSoundFile(SoundFile file) {
        soundFile = file;
        int[] gains = file.getFrameGains();
        minGain = Integer.MAX_VALUE;
        maxGain = 0;
        for (int i = 0; i < file.getNumFrames(); i++) {
            // Silent frames (gain 0) stay out of the range; the quietest other frame sits one
            // step above it, so it still draws above silence.
            if (gains[i] > 0) {
                minGain = Math.min(minGain, gains[i] - 1);
            }
            maxGain = Math.max(maxGain, gains[i]);
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        zoomLevel = 0;
        while (zoomLevel + 1 < ZOOM_LEVELS.length
                && file.getNumFrames() * ZOOM_LEVELS[zoomLevel + 1] <= width) {
            zoomLevel++;
        }
        offset = 0;
        invalidate();
    }

    public boolean canZoomIn() {
        return zoomLevel < ZOOM_LEVELS.length - 1;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public boolean zoomIn() {
        return canZoomIn() && setZoomLevel(zoomLevel + 1);
    }

    public boolean zoomOut() {
        return canZoomOut() && setZoomLevel(zoomLevel - 1);
    }

    /** Changes the zoom keeping the frame at the view's centre in place. */
    private boolean setZoomLevel(int level) {
        int centreFrame = pixelsToFrames(offset + getWidth() / 2);
        zoomLevel = level;
        setOffset(framesToPixels(centreFrame) - getWidth() / 2);
        return true;
    }

    public int getOffset() {
        return offset;
    }

    /** Scrolls so that pixel position px is at the left edge, within the waveform's length. */
    public void setOffset(int px) {
        offset = Math.max(0, Math.min(px, maxPos() - getWidth()));
        invalidate();
    }

    /** The waveform's length in pixels at the current zoom. */
    private int maxPos() {
        return framesToPixels(soundFile.getNumFrames());
    }

    /** Shades the pixel positions [start, end) and marks the playback position, -1 for none. */
    public void setParameters(int start, int end, int playback) {
        selectionStart = start;
        selectionEnd = end;
        playbackPos = playback;
        invalidate();
    }

    public int framesToPixels(int frames) {
        return (int) (frames * ZOOM_LEVELS[zoomLevel]);
    }

    public int pixelsToFrames(int px) {
        return (int) (px / ZOOM_LEVELS[zoomLevel]);
    }

    public double framesToSeconds(int frames) {
        return (double) frames * soundFile.getSamplesPerFrame() / soundFile.getSampleRate();
    }

    public int framesToMillisecs(int frames) {
        return (int) ((long) frames * soundFile.getSamplesPerFrame() * 1000 / soundFile.getSampleRate());
    }

    public int millisecsToFrames(int ms) {
        return (int) ((long) ms * soundFile.getSampleRate() / 1000 / soundFile.getSamplesPerFrame());
    }

    /**
     * The highest gain among the frames under pixel position px; at zoom levels below one pixel
     * per frame, one pixel covers several frames and shows the loudest.
     */
    public int gainAt(int px) {
        int first = pixelsToFrames(px);
        int last = Math.min(Math.max(first + 1, pixelsToFrames(px + 1)), soundFile.getNumFrames());
        int gain = 0;
        for (int i = first; i < last; i++) {
            gain = Math.max(gain, soundFile.getFrameGains()[i]);
        }
        return gain;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (scaleDetector.isInProgress() || gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.waveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null) {
            return;
        }
        int height = getHeight();
        int centre = height / 2;
        int end = Math.min(getWidth(), maxPos() - offset);
        canvas.drawRect(selectionStart - offset, 0, selectionEnd - offset, height, selectionPaint);
        for (int x = 0; x < end; x++) {
            int px = x + offset;
            // Gains are spread between the file's quietest and loudest frame, so quiet and loud
            // parts differ even where an encoder's gains stay in a narrow band; silence draws at
            // the baseline.
            int range = Math.max(1, maxGain - minGain);
            int gain = gainAt(px);
            int half = gain == 0 ? 1 : Math.max(1, (gain - minGain) * (centre - 1) / range);
            Paint paint = px >= selectionStart && px < selectionEnd ? selectedWavePaint : wavePaint;
            canvas.drawLine(x, centre - half, x, centre + half, paint);
        }
        if (playbackPos >= 0) {
            canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, height, playbackPaint);
        }
    }
}

/*
 * A focusable image view that acts as a draggable marker and passes touch, focus, draw and D-pad
 * key events to a MarkerListener, which does the actual moving and redrawing. Touch events pass
 * the raw screen X coordinate. Held arrow keys move the marker by a step that grows with the
 * repeat count and resets when any key is released.
 */
package com.fensarix.ringtonemaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class MarkerView extends AppCompatImageView {
    private static final String TAG = "MarkerView";
    /**
     * Counts onKeyDown calls since the last key release; it drives the step size.
     */
    private int keyRepeatCount;
    private MarkerListener listener;

    public interface MarkerListener {
        void moveLeft(MarkerView markerView, int step);

        void moveRight(MarkerView markerView, int step);

        void onKeysReleased();

        void onMarkerClick(MarkerView markerView);

        void onMarkerDown(MarkerView markerView, float x);

        void onMarkerFocus(MarkerView markerView);

        void onMarkerMove(MarkerView markerView, float x);

        void onMarkerUp(MarkerView markerView);

        void redraw();
    }

    public MarkerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setFocusable(true);
        keyRepeatCount = 0;
        listener = null;
    }

    public void setListener(MarkerListener markerListener) {
        listener = markerListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The listener is not checked for null here, so it must be set before the first touch.
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                listener.onMarkerUp(this);
            } else if (action == MotionEvent.ACTION_MOVE) {
                listener.onMarkerMove(this, motionEvent.getRawX());
            }
        } else {
            requestFocus();
            listener.onMarkerDown(this, motionEvent.getRawX());
        }
        // Every touch action is consumed, so the view keeps receiving the rest of the gesture
        // after ACTION_DOWN.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The listener is checked for null because focus can change before setListener is called.
        if (gainFocus && listener != null) {
            listener.onMarkerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.redraw();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyRepeatCount++;
        // Step grows with the number of repeated key presses
        int step = (int) Math.sqrt((keyRepeatCount / 2) + 1);
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.moveLeft(this, step);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.moveRight(this, step);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onMarkerClick(this);
                return true;
            }
        }
        // Other keys, or any key while no listener is set, fall through to the default key
        // handling.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release resets the acceleration, so the next press starts again at step 1.
        keyRepeatCount = 0;
        if (listener != null) {
            listener.onKeysReleased();
        }
        return super.onKeyUp(keyCode, event);
    }
}

package com.fensarix.ringtonemaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Draggable marker that forwards touch and D-pad input to its listener.
 */
public class MarkerView extends AppCompatImageView {
    private static final String TAG = "MarkerView";
    private int keyRepeatCount;
    private MarkerListener listener;

    public interface MarkerListener {
        void moveLeft(MarkerView markerView, int i);

        void moveRight(MarkerView markerView, int i);

        void onKeysReleased();

        void onMarkerClick(MarkerView markerView);

        void onMarkerDown(MarkerView markerView, float f);

        void onMarkerFocus(MarkerView markerView);

        void onMarkerMove(MarkerView markerView, float f);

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
        // 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE. The listener is not checked for
        // null here, so it must be set before the first touch.
        int action = motionEvent.getAction();
        if (action != 0) {
            if (action == 1) {
                listener.onMarkerUp(this);
            } else if (action == 2) {
                // Raw screen X stays valid even while the view itself moves under the finger.
                listener.onMarkerMove(this, motionEvent.getRawX());
            }
        } else {
            // Focus lets later D-pad keys reach this marker.
            requestFocus();
            listener.onMarkerDown(this, motionEvent.getRawX());
        }
        return true;
    }

    @Override
    protected void onFocusChanged(boolean z, int i, Rect rect) {
        if (z && listener != null) {
            listener.onMarkerFocus(this);
        }
        super.onFocusChanged(z, i, rect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.redraw();
        }
    }


    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        keyRepeatCount++;
        // Step grows with the number of repeated key presses
        int sqrt = (int) Math.sqrt((keyRepeatCount / 2) + 1);
        if (listener != null) {
            if (i == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.moveLeft(this, sqrt);
                return true;
            } else if (i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.moveRight(this, sqrt);
                return true;
            } else if (i == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onMarkerClick(this);
                return true;
            }
        }
        return super.onKeyDown(i, keyEvent);
    }


    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        // The count is reset on release, so the next key press starts again at step 1.
        keyRepeatCount = 0;
        if (listener != null) {
            listener.onKeysReleased();
        }
        return super.onKeyUp(i, keyEvent);
    }
}

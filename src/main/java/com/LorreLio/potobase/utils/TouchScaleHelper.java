package com.LorreLio.potobase.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Makes a view shrink a little while a finger is on it, and grow back when the finger lifts or
 * the touch is cancelled. The touch still goes on to the view, so its clicks work as before.
 */
public class TouchScaleHelper {
    private static final float PRESSED_SCALE = 0.95f;
    private static final long DURATION_MS = 100;

    public static void attach(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION_MS).start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS).start();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
}

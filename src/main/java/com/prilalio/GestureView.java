package com.prilalio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch layer over the camera preview. A single tap is reported as a tap; a horizontal fling
 * left or right and a double tap are reported as gesture modes: 0 next filter (fling left),
 * 1 previous filter (fling right), 2 switch camera (double tap).
 */
public class GestureView extends View {

    public interface OnActionListener {
        void onTap(MotionEvent event);

        void onGesture(int mode);
    }

    private OnActionListener listener;
    private final GestureDetector detector;

    public GestureView(Context context) {
        this(context, null);
    }

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) listener.onTap(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) listener.onGesture(2);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Only a mostly horizontal fling changes the filter.
                if (Math.abs(dx) <= Math.abs(dy)) return false;
                if (listener != null) listener.onGesture(dx < 0 ? 0 : 1);
                return true;
            }
        });
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}

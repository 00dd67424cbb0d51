/*
 * Estimates the on-screen keyboard height on each global layout. It subtracts the bottom of the
 * window's visible frame from the decor root view's height. The first reading becomes the
 * baseline. Later readings tell the listener the offset from that baseline and the change since
 * the last reading. startWatching registers the layout listener and stopWatching removes it. The
 * watching flag makes late callbacks do nothing. The activity is held weakly, so a collected
 * activity turns every call into a no-op.
 */
package com.LorreLio.potobase.newcollage;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class KeyboardHeightWatcher {
    private WeakReference<Activity> activityRef;
    private int keyboardHeight = -1;
    private int baseHeight = -1;
    private KeyboardHeightListener listener;
    private Rect visibleFrame;

    public KeyboardHeightWatcher(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    private Rect getVisibleFrame() {
        if (visibleFrame == null) {
            visibleFrame = new Rect();
        }
        return visibleFrame;
    }

    public boolean isKeyboardShown() {
        // True only after a baseline exists and the current reading differs from it.
        return baseHeight != -1 && getHeightChange() != 0;
    }

    public int getHeightChange() {
        return keyboardHeight - baseHeight;
    }


    private Activity getActivity(View view) {
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        } else if (view != null && view.getContext() != null && view.getContext() instanceof Activity) {
            return (Activity) view.getContext();
        }
        return null;
    }

    private boolean watching = false;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (!watching) {
                return;
            }

            Activity activity = getActivity(null);

            if (activity == null) {
                return;
            }

            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(getVisibleFrame());

            // With a root height of 1920 and a visible bottom of 1200, this gives 720.
            int newKeyboardHeight = activity.getWindow().getDecorView().getRootView().getHeight() - getVisibleFrame().bottom;

            // The -1 check makes the first callback always record a reading.
            if (keyboardHeight != newKeyboardHeight || keyboardHeight == -1) {
                int heightChange = 0;

                // The first reading becomes the baseline and reports a change of 0.
                if (baseHeight == -1) {
                    keyboardHeight = newKeyboardHeight;
                    baseHeight = keyboardHeight;
                } else {
                        //1. bigger表示键盘升起了
                        //2. smaller 表示键盘落下了
                    heightChange = newKeyboardHeight - keyboardHeight;
                    keyboardHeight = newKeyboardHeight;
                }
                if (listener != null) {
                    // With a baseline of 0, a previous reading of 0 and a new reading of 720, this
                    // reports offset 720, change 720 and base 0.
                    listener.onKeyboardHeightChanged(keyboardHeight - baseHeight,heightChange,baseHeight);
                }
            }

        }
    };

    /**
     * 开始监听键盘状态
     */

    public void startWatching() {
        watching = true;
        Activity activity = getActivity(null);
        if (activity == null) {
            return;
        }
        ViewTreeObserver vto = activity.getWindow().getDecorView().getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * 停止键盘监听
     */
    public void stopWatching() {
        watching = false;
        Activity activity = getActivity(null);
        if (activity == null) {
            return;
        }
        ViewTreeObserver vto = activity.getWindow().getDecorView().getViewTreeObserver();
        if (!vto.isAlive()) return;
        // Below API 16 the listener stays registered, and only the cleared flag silences it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            vto.removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public interface KeyboardHeightListener {

        void onKeyboardHeightChanged(final int keyboardHeightOffset, int heightChange, int baseHeight);
    }
}

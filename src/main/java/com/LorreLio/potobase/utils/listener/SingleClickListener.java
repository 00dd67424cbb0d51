package com.LorreLio.potobase.utils.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes on one click per interval: a click that comes within {@link #INTERVAL_MS} of the last
 * one passed on is dropped.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    public static final long INTERVAL_MS = 500;

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}

package com.LorreLio.potobase.utils.click;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes on one click per interval: a click that comes within the interval (500 ms unless a
 * subclass sets another) of the last one passed on is dropped, so a quick double tap opens a
 * screen only once.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private final long intervalMs;

    private long lastClickTime;

    public DebouncedClickListener() {
        this(500);
    }

    protected DebouncedClickListener(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}

package com.LorreLio.potobase.utils.click;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes on one click per interval: a click that comes within {@link #INTERVAL_MS} of the last
 * one passed on is dropped, so a second tap can't start an action that is still under way.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    public static final long INTERVAL_MS = 800;

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}

/*
 * Text view showing the current hour and minute in the user's 12- or 24-hour style. While attached
 * it registers one receiver for minute ticks, clock changes and time zone changes, and unregisters
 * it on detach. Each refresh also hands the shown Calendar to the listener, if one is set.
 */
package com.LorreLio.cthulhu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Text clock showing hours and minutes. It redraws on every minute tick and on time or time zone
 * changes while attached, and tells its listener the time it shows.
 */
public class FightClock extends TextView {

    public interface OnTimeChangedListener {
        void onTimeChanged(Calendar calendar);
    }

    private OnTimeChangedListener listener;
    /**
     * Keeps registration and unregistration paired, so repeated attach or detach calls neither
     * register twice nor unregister a receiver that is not registered.
     */
    private boolean registered;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    public FightClock(Context context) {
        super(context);
    }

    public FightClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FightClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
        // A new listener gets the current time at once instead of waiting for the next tick.
        updateTime();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(timeReceiver, filter);
            registered = true;
        }
        // Ticks missed while detached are made up for here.
        updateTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (registered) {
            getContext().unregisterReceiver(timeReceiver);
            registered = false;
        }
        super.onDetachedFromWindow();
    }

    private void updateTime() {
        Calendar calendar = Calendar.getInstance();
        // For 9:05 in the morning, "HH:mm" gives 09:05 and "h:mm" gives 9:05, with no AM or PM
        // marker.
        setText(DateFormat.format(DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "h:mm", calendar));
        if (listener != null) listener.onTimeChanged(calendar);
    }
}

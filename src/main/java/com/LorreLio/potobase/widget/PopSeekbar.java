/*
 * Wraps a TrackSeekBar with a popup counter that shows the progress mapped onto a min-to-max range
 * and follows the thumb. The inner seek bar's callbacks refresh, show or hide the counter and are
 * then forwarded to one outside listener, which is swapped and read under the view's lock. Counter
 * updates may be requested from any thread: on the main thread they run at once, and otherwise
 * they are posted. The attached flag turns them into no-ops while the view is off the window.
 */
package com.LorreLio.potobase.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.widget.trackseekbar.TrackSeekBar;

import java.util.Locale;

public class PopSeekbar extends LinearLayout {
    private TrackSeekBar seekBar;
    private View seekbarBg;
    private View counterLayout;
    private TextView counterText;
    private SeekBar.OnSeekBarChangeListener progressListener;
    /**
     * Guards initViews so the layout is inflated only once.
     */
    private boolean initialized = false;
    /**
     * True between attach and detach; every counter update is skipped while it is false.
     */
    private boolean attached = false;

    /**
     * Visibility changes go through these two runnables so that each one can cancel a pending post
     * of the other.
     */
    private Runnable hideCounterRunnable = new Runnable() {
        @Override
        public void run() {
            if (attached) {
                counterLayout.setVisibility(INVISIBLE);
            }
        }
    };
    private Runnable showCounterRunnable = new Runnable() {
        @Override
        public void run() {
            if (attached) {
                updateCounterText();
                counterLayout.setVisibility(VISIBLE);
            }
        }
    };
    
    /**
     * The range the counter displays; the seek bar's own 0-to-max progress is mapped onto it.
     */
    private int minValue = 0;
    private int maxValue = 100;
    /**
     * Fraction of the bar at which the TrackSeekBar start track sits.
     */
    private float trackStartF = 0f;
    
    public PopSeekbar(Context context) {
        super(context);
        initViews(context);
    }

    public PopSeekbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PopSeekbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(21)
    public PopSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private synchronized void initViews(Context context) {
        if (!initialized) {
            initialized = true;
            inflate(context, R.layout.layout_popseekbar, this);
            seekBar = (TrackSeekBar) findViewById(R.id.bc_temp_seekbar);
            seekbarBg = findViewById(R.id.bc_temp_seekbar_bg);
            counterLayout = findViewById(R.id.bc_temp_counter_layout);
            counterText = (TextView) findViewById(R.id.bc_temp_counter_text);
            // A click listener that does nothing still makes the background clickable, so taps on
            // it are consumed rather than passed to views behind.
            seekbarBg.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                }
            });
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The counter is refreshed before the outside listener runs.
                    refreshCounter();
                    // Locked so that setOnSeekBarChangeListener cannot swap the listener between
                    // the null check and the call.
                    synchronized (PopSeekbar.this) {
                        if (progressListener != null) {
                            progressListener.onProgressChanged(seekBar, progress, fromUser);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    showCounter();
                    synchronized (PopSeekbar.this) {
                        if (progressListener != null) {
                            progressListener.onStartTrackingTouch(seekBar);
                        }
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    hideCounter();
                    synchronized (PopSeekbar.this) {
                        if (progressListener != null) {
                            progressListener.onStopTrackingTouch(seekBar);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Posted so it runs after the current layout pass, when the thumb position and counter
        // width reflect the new size.
        if (width != oldWidth || height != oldHeight) {
            post(new Runnable() {
                @Override
                public void run() {
                    updateCounterText();
                }
            });
        }
    }

    /**
     * True when called on the thread that owns the main looper.
     */
    static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public void hideCounter() {
        // Cancels a posted show first, so the later hide wins when both were requested off the
        // main thread.
        this.removeCallbacks(showCounterRunnable);
        if (isMainThread()) {
            hideCounterRunnable.run();
        } else {
            post(hideCounterRunnable);
        }
    }

    public void showCounter() {
        // Cancels a posted hide first, so a quick stop followed by a start ends with the counter
        // visible.
        this.removeCallbacks(hideCounterRunnable);
        if (isMainThread()) {
            showCounterRunnable.run();
        } else {
            post(showCounterRunnable);
        }
    }

    public void refreshCounter(){
        if(isMainThread()){
            updateCounterText();
        }else{
            post(new Runnable() {
                @Override
                public void run() {
                    updateCounterText();
                }
            });
        }
    }
    
    /**
     * Changes only the displayed numbers; the seek bar's progress stays as it is.
     */
    public void setRange(int min,int max){
        this.minValue = min;
        this.maxValue = max;
        this.refreshCounter();
    }
    
    public void setTrackStart(int start){
        // Converts a raw progress value to a fraction of max; for example, 30 with max 100 gives
        // 0.3.
        this.setTrackStartF((float) start/ seekBar.getMax());
    }
    
    public void setTrackStartF(float startPer){
        this.trackStartF = startPer;
        // Rounded back to a raw value: 0.3 with max 200 starts the track at 60.
        seekBar.setStartTrack(Math.round(trackStartF*seekBar.getMax()));
    }

    @UiThread
    private void updateCounterText() {
        if (attached) {
            // Example: progress 25 of max 100 with range -50 to 50 gives 0.25 * 100 - 50 = -25.
            float progressF = (float)seekBar.getProgress()/seekBar.getMax();

            counterText.setText(String.format(Locale.US, "%d", Math.round(progressF * (maxValue-minValue) + minValue)));
            // Centres the text on the thumb's x position; half the width uses integer division.
            counterText.setX(seekBar.getTrumbCenterX() - counterText.getWidth() / 2);
        }
    }

    public void setProgressF(@FloatRange(from = 0.0f, to = 1.0f) float progressF) {
        // Converts a fraction to a raw value, so 0.5 with max 200 gives 100; setProgress also
        // refreshes the counter.
        this.setProgress(Math.round(seekBar.getMax()*progressF));
    }

    public void setMax(int max) {
        // When attached, the raw progress is read before max changes and then divided by the new
        // max. The round trip through setProgressF therefore restores the same raw value: 40 under
        // max 100 stays 40 under max 200. When detached, no progress is reapplied.
        int progress = 0;
        if (attached) {
            progress = seekBar.getProgress();
        }
        seekBar.setMax(max);
        if (attached) {
            this.setProgressF((float) progress/seekBar.getMax());
        }
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public void setProgress(int progress) {
        // The counter text is updated straight away, even when the bar reports no change.
        seekBar.setProgress(progress);
        refreshCounter();
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener progressListener) {
        synchronized (this) {
            this.progressListener = progressListener;
        }
    }
}

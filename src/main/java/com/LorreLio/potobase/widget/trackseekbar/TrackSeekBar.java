package com.LorreLio.potobase.widget.trackseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.LorreLio.potobase.utils.density.DensityUtils;

/**
 * A SeekBar whose coloured track runs from a start value to the thumb, so a setting that starts
 * in the middle (a strength of 0 at 50) shows how far it is moved either way. The start is 0
 * until {@link #setStartTrack} moves it.
 */
public class TrackSeekBar extends SeekBar {
    private static final int TRACK_COLOR = 0xffd8d8d8;
    private static final int ACTIVE_COLOR = 0xff007dfe;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int startTrack;

    public TrackSeekBar(Context context) {
        this(context, null);
    }

    public TrackSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public TrackSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setStrokeWidth(DensityUtils.dpToPx(2));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        // The track is drawn here; the SeekBar itself draws only the thumb.
        setProgressDrawable(new ColorDrawable(0));
    }

    /**
     * The value, from 0 to max, where the coloured track starts.
     */
    public void setStartTrack(int startTrack) {
        this.startTrack = startTrack;
        invalidate();
    }

    /**
     * The x of the thumb's centre in the parent's pixels, for placing a label over it.
     */
    public float getTrumbCenterX() {
        return getX() + xForValue(getProgress());
    }

    /**
     * Where a value lies across the track, in this view's pixels.
     */
    private float xForValue(int value) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        float fraction = getMax() > 0 ? (float) value / getMax() : 0f;
        return getPaddingLeft() + available * fraction;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        trackPaint.setColor(TRACK_COLOR);
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, trackPaint);
        trackPaint.setColor(ACTIVE_COLOR);
        canvas.drawLine(xForValue(startTrack), y, xForValue(getProgress()), y, trackPaint);
        super.onDraw(canvas);
    }
}

/*
 * Draws a circular progress indicator inside the padded content area, centred on the smaller of
 * its two sides. First a faint full circle is drawn, then an open arc over it whose sweep is 360
 * degrees times the stored fraction. setProgress clamps the fraction and requests a redraw. onDraw
 * recomputes the geometry on every pass, so a change of size or padding needs no extra handling.
 */
package com.LorreLio.potobase.widget.zoomlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.LorreLio.potobase.utils.density.DensityUtils;

/**
 * A ring that fills clockwise from the top as a download goes on: a faint full circle with the
 * done part drawn over it.
 */
public class CycleRingProgressBar extends View {
    private static final int RING_COLOR = 0x33000000;
    private static final int PROGRESS_COLOR = 0xff007dfe;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public CycleRingProgressBar(Context context) {
        this(context, null);
    }

    public CycleRingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CycleRingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dpToPx(2));
    }

    /**
     * How much is done, from 0 to 1; values outside are held to that range.
     */
    public void setProgress(float progress) {
        // For example, 1.3 becomes 1 and -0.2 becomes 0, so the sweep stays between 0 and a full
        // turn.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        // Using the smaller side keeps the ring round. With content 100 wide and 60 high, size is
        // 60 and left is shifted by 20 to centre it.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // The oval is inset by half the stroke so the ring's outer edge is not clipped at the
        // square's border.
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        paint.setColor(RING_COLOR);
        canvas.drawOval(oval, paint);
        paint.setColor(PROGRESS_COLOR);
        // -90 degrees puts the start at the top, because Android measures 0 from the right and
        // turns clockwise. At progress 0.25 the arc sweeps 90 degrees, to the right side; with
        // useCenter false it stays an open arc rather than a wedge.
        canvas.drawArc(oval, -90, 360 * progress, false, paint);
    }
}

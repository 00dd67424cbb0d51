package com.LorreLio.potobase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that can show its content through a circle only, for reveal animations: while
 * clipping is on, children are drawn inside the circle of the clip radius around the reveal
 * centre, and the rest stays clear. With clipping off the content shows whole.
 */
public class ClipRevealFrame extends FrameLayout {
    private final Path clipPath = new Path();
    private boolean clipOutLines;
    private float centerX;
    private float centerY;
    private float clipRadius;

    public ClipRevealFrame(Context context) {
        super(context);
    }

    public ClipRevealFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipRevealFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The circle's centre, in this view's pixels.
     */
    public void setRevealCenter(int x, int y) {
        centerX = x;
        centerY = y;
        invalidate();
    }

    public float getClipRadius() {
        return clipRadius;
    }

    public void setClipRadius(float clipRadius) {
        this.clipRadius = clipRadius;
        invalidate();
    }

    /**
     * Turns the circular clip on or off.
     */
    public void setClipOutLines(boolean clipOutLines) {
        this.clipOutLines = clipOutLines;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!clipOutLines) {
            super.dispatchDraw(canvas);
            return;
        }
        int saveCount = canvas.save();
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, clipRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}

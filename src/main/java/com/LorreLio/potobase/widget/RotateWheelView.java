/*
 * A horizontal ruler view that turns a sideways drag into a rotation angle. Each drag moves the
 * stripe offset by the finger delta and changes the angle by delta / (2 × stripe pitch) degrees,
 * within -180..180 and with a jump across the boundary when dragging continues past it. The
 * listener gets the angle rounded to one decimal place. setRotate and resetRotation set the angle
 * directly and derive the offset so the stripes match. onDraw fades the stripes at both edges and
 * marks the center with a dot.
 */
package com.LorreLio.potobase.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.LorreLio.potobase.utils.density.DensityUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RotateWheelView extends View {

    public interface OnRotateListener {
        public void onRotate(final float angle);
    }

    /**
     * Stripe pitch is stripeWidth + stripeGap; this pitch is the unit for drawing, for the
     * drag-to-angle ratio and for the offset set by setRotate.
     */
    private final int stripeWidth = DensityUtils.dpToPx(2f);
    private final int indicatorHeight = DensityUtils.dpToPx(32f);
    private final int stripeGap = DensityUtils.dpToPx(10f);
    private final int dotRadius = DensityUtils.dpToPx(3f);
    private final int indicatorOffset = DensityUtils.dpToPx(10f);

    private final int stripeColor = Color.parseColor("#cacaca");
    private final int indicatorColor = Color.parseColor("#cacaca");

    private Paint paint;
    private OnRotateListener scrollListener;
    private float lastX;
    /**
     * Current angle in degrees, kept at full precision; only the value returned by computeRotation
     * is rounded.
     */
    private float rotation;
    /**
     * Accumulated horizontal scroll in pixels; negative finger deltas make it grow.
     */
    private float offset;

    private final Rect clipRect = new Rect();

    String rotateTag="rotate";

    public RotateWheelView(final Context context) {
        this(context, null);
    }


    public RotateWheelView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateWheelView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RotateWheelView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    public void setScrollingListener(final OnRotateListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                handleDrag(event);
                break;
        }
        // Returning true for every event keeps the gesture, so MOVE events keep arriving after
        // DOWN.
        return true;
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(clipRect);
        // Number of whole stripes that fit in the clip width. For example, a 1080 px width with a
        // 36 px pitch gives 30 stripes.
        int c = clipRect.width() / (stripeWidth + stripeGap);
        // Only the remainder within one pitch moves the stripes, so the fixed set of c lines looks
        // like an endless scrolling ruler.
        float floatOffset = offset % (stripeGap + stripeWidth);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(indicatorColor);
        for (int i = 0; i < c; ++i) {
            // With c = 30, c / 4 = 7: stripes 0–6 fade in from alpha 0, stripes above 22 fade out,
            // and the rest are fully opaque.
            if (i < c / 4) {
                int alpha = (int) (((float) i / (c / 4)) * 255);
                paint.setAlpha(alpha);
            } else if (i > c * 3 / 4) {
                int alpha = (int) (((float) (c - i) / (c / 4)) * 255);
                paint.setAlpha(alpha);
            } else {
                paint.setAlpha(255);
            }
            canvas.drawLine(-floatOffset + clipRect.left + (stripeWidth + stripeGap) * i, (clipRect.centerY() - indicatorHeight / 2f), -floatOffset + clipRect.left + (stripeWidth + stripeGap) * i, (clipRect.centerY() + indicatorHeight / 2f), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(stripeColor);
        // The dot sits above stripe c / 2 and ignores the offset, so it stays fixed as the center
        // mark while the stripes move under it.
        canvas.drawCircle(clipRect.left + (c / 2) * (stripeWidth + stripeGap), (clipRect.centerY() - indicatorHeight / 2f - indicatorOffset), dotRadius, paint);
    }

    private void handleDrag(final MotionEvent event) {
        float diff = event.getX() - lastX;
        if (diff != 0) {
            // Dragging right makes diff positive, which lowers offset and, in computeRotation,
            // lowers the angle.
            offset -= diff;
            postInvalidate();
            lastX = event.getX();
            if (scrollListener != null) {
                scrollListener.onRotate(computeRotation(diff));
            }
        }

    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stripeWidth);
    }


    /**
     * With a 36 px pitch, x = -72 raises the angle by 72 / 36 / 2 = 1 degree. If the angle is
     * already at 180 and the drag keeps raising it, it first jumps to -180, and the mirror case
     * applies at -180, so dragging on wraps around instead of sticking.
     */
    private float computeRotation(float x) {
        if (rotation >= 180 && x < 0) {
            rotation = -180;
        } else if (rotation <= -180 && x > 0) {
            rotation = 180;
        }
        rotation -= x / (stripeWidth + stripeGap) / 2f;

        // Clamps the result to -180..180 after the step, since a large step can overshoot.
        if (rotation >= 180) {
            rotation = 180;
        } else if (rotation <= -180) {
            rotation = -180;
        }

        String rotate = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(rotation).replace(",", ".");
        //new DecimalFormat("#.#") 这里固定使用 Locale.US 的符号，分隔符、数字和负号与系统无关
        float result = 0f;
        try {
            // If parsing fails, 0 is returned.
            result = Float.valueOf(rotate);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Normalizes to -180..180. For example, 270 % 360 = 270 becomes -90, -200 becomes 160 and 540
     * becomes 180. The listener receives this value unrounded.
     */
    public void setRotate(float angle) {
        angle = angle % 360;
        if (angle > 180) {
            angle -= 360;
        } else if (angle < -180) {
            angle += 360;
        }
        rotation = angle;
        if (scrollListener != null) {
            scrollListener.onRotate(rotation);
        }

        // Uses the same ratio as dragging (1 degree equals two pitches of offset), so a later drag
        // continues from matching stripes.
        offset = (stripeWidth + stripeGap) * 2 * rotation;
        invalidate();
    }

    /**
     * 重置为0
     */
    public void resetRotation() {
        // Zeroing both fields keeps the stripe position consistent with the angle.
        rotation = 0;
        offset = 0;
        if (scrollListener != null) {
            scrollListener.onRotate(rotation);
        }
        postInvalidate();
    }
}

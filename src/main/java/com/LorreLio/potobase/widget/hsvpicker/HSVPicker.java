/*
 * Keeps the chosen colour as hue (0–360), saturation and value (0–1) in hsv, which starts as
 * opaque white. The setters and drags write hsv and invalidate. onDraw rebuilds both gradients
 * from hsv and places the markers. update turns a touch in the area the drag began in into new
 * components and reports the colour. The areas are empty until onSizeChanged has run, so no touch
 * lands in them before then.
 */
package com.LorreLio.potobase.widget.hsvpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An HSV colour picker: a saturation/value square on the left and a hue bar on the right.
 * Dragging in either reports the colour to the listener as it changes.
 */
public class HSVPicker extends View {
    private final float[] hsv = new float[]{0f, 0f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private HSVPickerListener listener;
    /** 1 while dragging in the square, 2 in the hue bar. */
    private int dragging;

    public HSVPicker(Context context) {
        super(context);
        init();
    }

    public HSVPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        markPaint.setColor(Color.WHITE);
    }

    public void setOnHSVChangeListener(HSVPickerListener listener) {
        this.listener = listener;
    }

    public void setInitialColor(int color) {
        // OR-ing in 0xff000000 drops any alpha, so hsv always describes an opaque colour and the
        // listener only ever gets opaque ones.
        Color.colorToHSV(color | 0xff000000, hsv);
        invalidate();
    }

    public void setSelectedColor(int color) {
        Color.colorToHSV(color | 0xff000000, hsv);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float gap = 12f * getResources().getDisplayMetrics().density;
        // The bar is 10% of the width but at least two gaps, e.g. w = 1000 at density 2: gap 24,
        // bar max(48, 100) = 100, so the square ends 124px and the bar 0px before the right
        // padding.
        float barWidth = Math.max(gap * 2, w * 0.1f);
        svRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight() - barWidth - gap, h - getPaddingBottom());
        hueRect.set(w - getPaddingRight() - barWidth, getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (svRect.width() <= 0 || svRect.height() <= 0) return;
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        // White to the pure hue across, multiplied by white to black down: top-left white,
        // top-right the hue, bottom edge black.
        Shader saturation = new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(svRect, paint);

        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        // The loop already gives 0° (red) for i = 6; it is set again so the bar runs red to red
        // from top to bottom.
        hues[6] = Color.RED;
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        paint.setShader(null);

        // Saturation grows to the right and value falls downward, matching the gradients above.
        float x = svRect.left + hsv[1] * svRect.width();
        float y = svRect.top + (1f - hsv[2]) * svRect.height();
        canvas.drawCircle(x, y, markPaint.getStrokeWidth() * 3, markPaint);
        float hy = hueRect.top + hsv[0] / 360f * hueRect.height();
        canvas.drawRect(hueRect.left, hy - markPaint.getStrokeWidth(), hueRect.right, hy + markPaint.getStrokeWidth(), markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (svRect.contains(x, y)) {
                    dragging = 1;
                } else if (hueRect.contains(x, y)) {
                    dragging = 2;
                } else {
                    // Returning false on ACTION_DOWN outside both areas means this view gets no
                    // further events of that gesture.
                    return false;
                }
                // Stops a scrolling parent from taking over the drag once it starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                update(x, y, false);
                return true;
            case MotionEvent.ACTION_MOVE:
                update(x, y, false);
                return true;
            case MotionEvent.ACTION_UP:
                update(x, y, true);
                dragging = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag is not reported, so the listener keeps the last colour it was
                // sent.
                dragging = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void update(float x, float y, boolean end) {
        if (dragging == 1) {
            hsv[1] = clamp((x - svRect.left) / svRect.width());
            hsv[2] = 1f - clamp((y - svRect.top) / svRect.height());
        } else if (dragging == 2) {
            // Scaling by 359.9 rather than 360 keeps the bottom of the bar inside Color's hue
            // range of [0, 360).
            hsv[0] = clamp((y - hueRect.top) / hueRect.height()) * 359.9f;
        } else {
            return;
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(Color.HSVToColor(hsv), end);
        }
    }

    /**
     * Pins a drag that leaves its area to the nearest edge, e.g. −0.2 becomes 0.
     */
    private static float clamp(float v) {
        return v < 0 ? 0 : v > 1 ? 1 : v;
    }
}

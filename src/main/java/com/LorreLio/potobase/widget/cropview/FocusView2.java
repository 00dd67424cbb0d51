package com.LorreLio.potobase.widget.cropview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.LorreLio.potobase.widget.ZoomRelativeLayout2;

import java.util.ArrayList;
import java.util.List;

/**
 * The focus (tilt-shift) overlay: type 1 is a circle around a centre, type 2 a band along a line.
 * One finger moves the centre, two fingers set the size (and, for the line, its angle). Points
 * are handed out as fractions (0..1) of the picture, which is the content frame of a
 * ZoomRelativeLayout2 parent or else the whole view.
 */
public class FocusView2 extends View {

    public interface FocusPositionListener {
        /**
         * type 1 gives the centre and a point on the circle; type 2 two points on the line and a
         * point at the band's edge. radius is the circle radius or half band width, as a fraction
         * of the picture's shorter side.
         */
        void onFocusChanged(int type, float radius, float[]... positions);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private FocusPositionListener listener;
    private int type = 1;
    /** Centre as fractions of the picture. */
    private float cx = 0.5f, cy = 0.5f;
    /** Radius as a fraction of the picture's shorter side. */
    private float radius = 0.2f;
    /** Angle of the line in radians. */
    private float angle;
    private float lastX, lastY;
    private float startSpan, startRadius, startFingerAngle, startAngle;
    private boolean pinching;

    public FocusView2(Context context) {
        this(context, null);
    }

    public FocusView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xCCFFFFFF);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnFocusChangeListener(FocusPositionListener listener) {
        this.listener = listener;
    }

    public void setCurrentType(int type) {
        this.type = type;
        invalidate();
        notifyListener();
    }

    public List<float[]> getCurrentCirclePosition() {
        List<float[]> list = new ArrayList<>();
        float[] unit = unit();
        list.add(new float[]{cx, cy});
        list.add(new float[]{cx + radius * unit[0], cy});
        return list;
    }

    public List<float[]> getCurrentLinePosition() {
        List<float[]> list = new ArrayList<>();
        float[] unit = unit();
        float dx = (float) Math.cos(angle) * 0.5f * unit[0];
        float dy = (float) Math.sin(angle) * 0.5f * unit[1];
        list.add(new float[]{cx - dx, cy - dy});
        list.add(new float[]{cx + dx, cy + dy});
        // The band edge lies across the line from the centre.
        list.add(new float[]{cx - (float) Math.sin(angle) * radius * unit[0], cy + (float) Math.cos(angle) * radius * unit[1]});
        return list;
    }

    /**
     * One unit of radius in fractions of the picture's width and height.
     */
    private float[] unit() {
        updateContent();
        float shorter = Math.min(content.width(), content.height());
        if (content.width() <= 0 || content.height() <= 0) return new float[]{1, 1};
        return new float[]{shorter / content.width(), shorter / content.height()};
    }

    private void updateContent() {
        content.set(0, 0, getWidth(), getHeight());
        if (getParent() instanceof ZoomRelativeLayout2) {
            ZoomRelativeLayout2 parent = (ZoomRelativeLayout2) getParent();
            RectF ratio = parent.getContentRatioFrame();
            if (ratio != null && ratio.width() > 0 && ratio.height() > 0) {
                float w = parent.getActualWidth();
                float h = parent.getActualHeight();
                content.set(parent.getPaddingLeft() + ratio.left * w, parent.getPaddingTop() + ratio.top * h,
                        parent.getPaddingLeft() + ratio.right * w, parent.getPaddingTop() + ratio.bottom * h);
                content.offset(-getLeft(), -getTop());
            }
        }
    }

    private void notifyListener() {
        if (listener == null) return;
        List<float[]> points = type == 2 ? getCurrentLinePosition() : getCurrentCirclePosition();
        listener.onFocusChanged(type, radius, points.toArray(new float[points.size()][]));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateContent();
        if (content.width() <= 0 || content.height() <= 0) return;
        float px = content.left + cx * content.width();
        float py = content.top + cy * content.height();
        float r = radius * Math.min(content.width(), content.height());
        canvas.save();
        canvas.clipRect(content);
        if (type == 2) {
            canvas.rotate((float) Math.toDegrees(angle), px, py);
            float len = content.width() + content.height();
            canvas.drawLine(px - len, py - r, px + len, py - r, paint);
            canvas.drawLine(px - len, py + r, px + len, py + r, paint);
        } else {
            canvas.drawCircle(px, py, r, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        updateContent();
        if (content.width() <= 0 || content.height() <= 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinching = false;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    startSpan = span(event);
                    startRadius = radius;
                    startFingerAngle = fingerAngle(event);
                    startAngle = angle;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    if (startSpan > 0) {
                        radius = Math.max(0.02f, Math.min(1f, startRadius * span(event) / startSpan));
                    }
                    angle = startAngle + fingerAngle(event) - startFingerAngle;
                } else if (!pinching) {
                    cx = Math.max(0, Math.min(1, cx + (event.getX() - lastX) / content.width()));
                    cy = Math.max(0, Math.min(1, cy + (event.getY() - lastY) / content.height()));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                notifyListener();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                return true;
            default:
                return true;
        }
    }

    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }

    private static float fingerAngle(MotionEvent e) {
        return (float) Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0));
    }
}

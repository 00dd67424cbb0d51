/*
 * frame holds the crop rect in view pixels. setLastCropRect and onSizeChanged park fractions in
 * pendingRect, and applyPending turns them into pixels once the view has a size, then lets
 * applyRatio force the mode's shape. On each touch down, edgesAt chooses between moving the frame
 * and dragging edges; each later move offsets the frame or calls resize. onDraw paints the dim
 * area, the thirds grid and, when cropping is enabled, corner marks, and
 * getCroppedRatioRectWithFlip converts the frame back to fractions.
 */
package com.LorreLio.potobase.widget.cropview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame laid over a picture that fills this view. Outside the frame the picture is
 * dimmed; inside, thirds lines help the eye. With cropping enabled the frame's corners and edges
 * can be dragged and the frame moved; the crop mode fixes its aspect ratio (FREE leaves it free).
 * The frame is kept and handed out as a rect of fractions (0..1) of the view. A rect whose left
 * is greater than its right stands for a mirrored picture: it is drawn mirrored back and handed
 * out mirrored again by getCroppedRatioRectWithFlip.
 */
public class CropView extends View {

    /**
     * ratioWidth:ratioHeight is the frame's width to height. FREE and COVER have 0 there, which
     * applyRatio and resize treat as no fixed ratio.
     */
    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_4_5(4, 5), RATIO_4_3(4, 3), RATIO_2_1(2, 1), RATIO_2_3(2, 3),
        RATIO_9_16(9, 16), RATIO_16_9(16, 9), RATIO_3_4(3, 4), COVER(0, 0);

        final int ratioWidth;
        final int ratioHeight;

        CropMode(int ratioWidth, int ratioHeight) {
            this.ratioWidth = ratioWidth;
            this.ratioHeight = ratioHeight;
        }
    }

    /**
     * Bit flags for dragEdges: a corner combines two edges, for example LEFT | TOP = 6. MOVE and
     * NONE are used alone.
     */
    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

    /**
     * The crop frame in view pixels; getCroppedRatioRectWithFlip divides it by the view size.
     */
    private final RectF frame = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private CropMode cropMode = CropMode.FREE;
    private boolean cropEnabled = true;
    /**
     * True when the last applied rect had left > right; frame is stored unmirrored and this flag
     * mirrors it again on the way out.
     */
    private boolean flipped;
    /** A rect given before the view had a size; applied once it has one. */
    private RectF pendingRect;
    /**
     * What the current gesture drags: NONE, MOVE, or an OR of edge flags chosen on down.
     */
    private int dragEdges = NONE;
    private float lastX, lastY;
    private final float touchSlop;
    private final float minSize;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Both sizes scale with density: at density 3 the grab reach is 72 px and the smallest
        // frame side a resize allows is 144 px.
        touchSlop = 24 * density;
        minSize = 48 * density;
        dimPaint.setColor(0x99000000);
        linePaint.setColor(0xAAFFFFFF);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(3 * density);
    }

    public void setCropEnabled(boolean enabled) {
        cropEnabled = enabled;
        invalidate();
    }

    public CropMode getCropMode() {
        return cropMode;
    }

    /**
     * A fixed ratio fits the largest frame of that ratio, centred on the current one, into the
     * view.
     */
    public void setCropMode(CropMode mode) {
        if (mode == null) return;
        cropMode = mode;
        // Before the view has a size only the mode is stored; applyPending applies it once
        // onSizeChanged runs.
        if (getWidth() > 0 && getHeight() > 0) {
            applyRatio();
            invalidate();
        }
    }

    /**
     * Sets the frame from fractions of the view; null means the whole view.
     */
    public void setLastCropRect(RectF rect) {
        // A copy is kept, so later changes to the caller's rect do not reach the frame.
        pendingRect = rect == null ? new RectF(0, 0, 1, 1) : new RectF(rect);
        // Without a size the rect waits in pendingRect for onSizeChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            applyPending();
        }
    }

    /**
     * The frame as fractions of the view, left and right swapped when the picture is mirrored.
     */
    public RectF getCroppedRatioRectWithFlip() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            // Before the view has a size the rect given to setLastCropRect is returned as it was,
            // mirrored form included.
            return pendingRect != null ? new RectF(pendingRect) : new RectF(0, 0, 1, 1);
        }
        RectF r = new RectF(frame.left / getWidth(), frame.top / getHeight(), frame.right / getWidth(), frame.bottom / getHeight());
        if (flipped) {
            // Mirroring both edges, so 0.2..0.7 becomes 0.8..0.3 and left > right marks the flip
            // for setLastCropRect to read back.
            r.set(1 - r.left, r.top, 1 - r.right, r.bottom);
        }
        return r;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // pendingRect is non-null here when a rect was set before this size change; it then wins
        // over the old frame.
        if (pendingRect == null && oldw > 0 && oldh > 0) {
            // Keep the same share of the view across a resize.
            pendingRect = new RectF(frame.left / oldw, frame.top / oldh, frame.right / oldw, frame.bottom / oldh);
            if (flipped) {
                // Stored in the mirrored form so applyPending detects the flip again.
                pendingRect.set(1 - pendingRect.left, pendingRect.top, 1 - pendingRect.right, pendingRect.bottom);
            }
        }
        if (pendingRect == null) {
            // A first size with nothing set makes the frame cover the whole view.
            pendingRect = new RectF(0, 0, 1, 1);
        }
        applyPending();
    }

    private void applyPending() {
        RectF r = pendingRect;
        // Cleared before use so later resizes work from the frame instead.
        pendingRect = null;
        flipped = r.left > r.right;
        // A flipped rect is mirrored back: left 0.8 and right 0.3 become 0.2 and 0.7 before
        // scaling.
        float left = flipped ? 1 - r.left : r.left;
        float right = flipped ? 1 - r.right : r.right;
        frame.set(clamp01(left) * getWidth(), clamp01(r.top) * getHeight(), clamp01(right) * getWidth(), clamp01(r.bottom) * getHeight());
        // sort also fixes a top given below the bottom.
        frame.sort();
        // A result with no area, such as left equal to right, falls back to the full view.
        if (frame.width() <= 0 || frame.height() <= 0) {
            frame.set(0, 0, getWidth(), getHeight());
        }
        applyRatio();
        invalidate();
    }

    private void applyRatio() {
        // Modes with a zero ratio width keep the frame as it is.
        if (cropMode.ratioWidth <= 0) return;
        float ratio = (float) cropMode.ratioWidth / cropMode.ratioHeight;
        float w = getWidth();
        // Largest frame of the ratio that fits: a 1080 x 1920 view in 4:3 gets 1080 x 810, while
        // 9:16 gives height 1920, which fits exactly.
        float h = w / ratio;
        if (h > getHeight()) {
            h = getHeight();
            w = h * ratio;
        }
        float cx = frame.centerX();
        float cy = frame.centerY();
        // Centred on the old frame's centre, then shifted back inside the view if it would stick
        // out.
        float left = Math.max(0, Math.min(cx - w / 2, getWidth() - w));
        float top = Math.max(0, Math.min(cy - h / 2, getHeight() - h));
        frame.set(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() <= 0 || getHeight() <= 0) return;
        dimPath.reset();
        // EVEN_ODD leaves the overlap of the two rects unfilled, so only the area outside the
        // frame is dimmed.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addRect(frame, Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);

        canvas.drawRect(frame, linePaint);
        float thirdW = frame.width() / 3;
        float thirdH = frame.height() / 3;
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(frame.left + thirdW * i, frame.top, frame.left + thirdW * i, frame.bottom, linePaint);
            canvas.drawLine(frame.left, frame.top + thirdH * i, frame.right, frame.top + thirdH * i, linePaint);
        }
        if (cropEnabled) {
            // Corner arms are the grab reach long but no more than a third of the frame's shorter
            // side, so arms from opposite corners do not meet.
            float len = Math.min(touchSlop, Math.min(frame.width(), frame.height()) / 3);
            drawCorner(canvas, frame.left, frame.top, len, len);
            drawCorner(canvas, frame.right, frame.top, -len, len);
            drawCorner(canvas, frame.left, frame.bottom, len, -len);
            drawCorner(canvas, frame.right, frame.bottom, -len, -len);
        }
    }

    private void drawCorner(Canvas canvas, float x, float y, float dx, float dy) {
        canvas.drawLine(x, y, x + dx, y, cornerPaint);
        canvas.drawLine(x, y, x, y + dy, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches go elsewhere while cropping is off.
        if (!cropEnabled) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragEdges = edgesAt(x, y);
                // A down away from the frame is declined so the gesture can go elsewhere.
                if (dragEdges == NONE) return false;
                // Stops the parent from taking the gesture once a frame drag starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragEdges == MOVE) {
                    // The move is clamped so the frame stops at the view's edges.
                    float dx = Math.max(-frame.left, Math.min(x - lastX, getWidth() - frame.right));
                    float dy = Math.max(-frame.top, Math.min(y - lastY, getHeight() - frame.bottom));
                    frame.offset(dx, dy);
                } else if (dragEdges != NONE) {
                    resize(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragEdges = NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * The edges within reach of the point, MOVE inside the frame, or NONE outside it.
     */
    private int edgesAt(float x, float y) {
        int edges = NONE;
        // inY and inX limit edge grabs to the edge's length plus the reach, so a point far out
        // along an edge's extension does not grab it.
        boolean inY = y > frame.top - touchSlop && y < frame.bottom + touchSlop;
        boolean inX = x > frame.left - touchSlop && x < frame.right + touchSlop;
        // When both opposite edges are within reach on a narrow frame, the left one wins, and
        // likewise the top one below.
        if (inY && Math.abs(x - frame.left) < touchSlop) edges |= LEFT;
        else if (inY && Math.abs(x - frame.right) < touchSlop) edges |= RIGHT;
        if (inX && Math.abs(y - frame.top) < touchSlop) edges |= TOP;
        else if (inX && Math.abs(y - frame.bottom) < touchSlop) edges |= BOTTOM;
        // Edges take priority; only a point inside the frame and out of reach of every edge moves
        // it.
        if (edges == NONE && frame.contains(x, y)) edges = MOVE;
        return edges;
    }

    private void resize(float dx, float dy) {
        // Works on a copy so a rejected ratio result leaves the frame unchanged.
        RectF r = new RectF(frame);
        // Each dragged edge stays within the view and at least minSize from its opposite edge.
        if ((dragEdges & LEFT) != 0) r.left = Math.max(0, Math.min(r.left + dx, r.right - minSize));
        if ((dragEdges & RIGHT) != 0) r.right = Math.min(getWidth(), Math.max(r.right + dx, r.left + minSize));
        if ((dragEdges & TOP) != 0) r.top = Math.max(0, Math.min(r.top + dy, r.bottom - minSize));
        if ((dragEdges & BOTTOM) != 0) r.bottom = Math.min(getHeight(), Math.max(r.bottom + dy, r.top + minSize));
        if (cropMode.ratioWidth > 0) {
            float ratio = (float) cropMode.ratioWidth / cropMode.ratioHeight;
            boolean horizontal = (dragEdges & (LEFT | RIGHT)) != 0;
            boolean vertical = (dragEdges & (TOP | BOTTOM)) != 0;
            float w = r.width();
            float h = r.height();
            // A side drag sets the height from the width and a top or bottom drag sets the width
            // from the height; a corner follows the width only if that gives the larger frame. At
            // ratio 1, a corner dragged to 300 x 200 gives 300 x 300.
            if (horizontal && (!vertical || w / ratio > h)) {
                h = w / ratio;
            } else {
                w = h * ratio;
            }
            // The edge opposite the dragged one stays put; a lone edge grows around its middle.
            float left = (dragEdges & LEFT) != 0 ? r.right - w : (dragEdges & RIGHT) != 0 ? r.left : r.centerX() - w / 2;
            float top = (dragEdges & TOP) != 0 ? r.bottom - h : (dragEdges & BOTTOM) != 0 ? r.top : r.centerY() - h / 2;
            // If the ratio-corrected frame would leave the view or fall below minSize, the move is
            // ignored and the frame stays as it was.
            if (left < 0 || top < 0 || left + w > getWidth() || top + h > getHeight() || w < minSize || h < minSize) {
                return;
            }
            r.set(left, top, left + w, top + h);
        }
        frame.set(r);
    }

    private static float clamp01(float v) {
        return v < 0 ? 0 : v > 1 ? 1 : v;
    }
}

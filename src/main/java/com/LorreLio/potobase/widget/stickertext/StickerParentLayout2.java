/*
 * A RelativeLayout for stickers that keeps a centred content frame with a chosen width-to-height
 * ratio inside its bounds. That frame's width is the text-size source for its text stickers. A
 * layout pass with changed bounds, or the first one after setContentFrameRatio, recomputes the
 * frame in pixels and as fractions, then restores each TextSticker_new position and text size.
 * Touches are mapped back to unzoomed coordinates when the parent is a ZoomRelativeLayout2, and
 * the focus helper is registered with EventHub while attached.
 */
package com.LorreLio.potobase.widget.stickertext;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.entity.StickerParentEntity;
import com.LorreLio.potobase.event.EventHub;
import com.LorreLio.potobase.widget.ZoomRelativeLayout2;
import com.LorreLio.potobase.widget.pieceview.StickerFocusHelper;
import com.LorreLio.potobase.widget.pieceview.StickerHandler;
import com.LorreLio.potobase.widget.pieceview.StickerView;

import java.util.ArrayList;

public class StickerParentLayout2 extends RelativeLayout implements StickerHandler, StickerParent {
    private final String tag = "StickerParentLayout";
    private StickerFocusHelper stickerFocusHelper;
    private Matrix matrix = new Matrix();
    private boolean touchIntercept;

    public StickerParentLayout2(Context context) {
        super(context);
        initFrames();
    }

    public StickerParentLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFrames();
    }

    public StickerParentLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFrames();
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public StickerParentLayout2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFrames();
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return true;
    }

    @Override
    public int getSize() {
        // Content-frame width: layout width times the frame's fractional width. Example: 1000 px
        // wide with fractions 0.1 to 0.9 gives 800. Before the first layout the ratio frame is
        // empty, so the full width is used.
        return (contentRatioFrame != null && contentRatioFrame.width() > 0) ? (int) (getWidth() * contentRatioFrame.width()) : getWidth();
    }

    public int getContentWidth() {
        return (contentRatioFrame != null && contentRatioFrame.width() > 0) ? (int) (getWidth() * contentRatioFrame.width()) : getWidth();
    }

    public int getContentHeight() {
        // Same rule vertically, using the fractional height.
        return (contentRatioFrame != null && contentRatioFrame.height() > 0) ? (int) (getHeight() * contentRatioFrame.height()) : getHeight();
    }


    private void initFrames() {
        // onLayout writes into these rectangles in place, so they are created before any layout.
        contentFrame = new RectF();
        contentRatioFrame = new RectF();
        stickerFocusHelper = new StickerFocusHelper(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public StickerFocusHelper getStickeFocusHelper() {
        return stickerFocusHelper;
    }

    @Override
    public View getStickerView() {
        return this;
    }

    @Override
    public void invalidateSticker() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventHub.getInstance().register(stickerFocusHelper);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventHub.getInstance().unregister(stickerFocusHelper);
        super.onDetachedFromWindow();
    }

    //同时以宽、高限制住区域，内容居中原则

    private float contentFrameRatio = 1.0f;
    /**
     * Content area in pixels within this layout.
     */
    private RectF contentFrame;
    /**
     * Content area as fractions from 0 to 1 of this layout's width and height.
     */
    private RectF contentRatioFrame;
    /**
     * Set by setContentFrameRatio so the next layout recomputes the frames even if the bounds did
     * not change.
     */
    private boolean needsLayout;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (needsLayout || changed) {
            needsLayout = false;
            float width = right - left;
            float height = bottom - top;
            float layoutRatio = width / height;
            // A content ratio no wider than the layout fills the full height and is centred
            // horizontally. Example: 1000×800 gives layoutRatio 1.25; ratio 1.0 gives half-width
            // 0.4, so fractions 0.1 to 0.9 and pixels 100 to 900 across by 0 to 800 down.
            if (contentFrameRatio <= layoutRatio) {
//限制高
                contentRatioFrame.set(0.5f - contentFrameRatio / layoutRatio / 2, 0, contentFrameRatio / layoutRatio / 2 + 0.5f, 1);
                contentFrame.set(
                        (0.5f - contentFrameRatio / layoutRatio / 2) * width,
                        0,
                        (contentFrameRatio / layoutRatio / 2 + 0.5f) * width,
                        height
                );
            } else {
//限制宽
                contentRatioFrame.set(0, 0.5f - layoutRatio / contentFrameRatio / 2, 1, layoutRatio / contentFrameRatio / 2 + 0.5f);
                // A wider content ratio fills the full width and is centred vertically. Example:
                // 800×1000 gives layoutRatio 0.8; ratio 1.0 gives height fractions 0.1 to 0.9,
                // pixels 100 to 900.
                contentFrame.set(
                        0,
                        (0.5f - layoutRatio / contentFrameRatio / 2) * height,
                        width,
                        (layoutRatio / contentFrameRatio / 2 + 0.5f) * height
                );
            }
            // Runs after the frames are updated, so text sizes use the new content width.
            refreshChildren();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A copy is changed so the caller's event keeps its coordinates; the copy is recycled
        // after dispatch.
        MotionEvent clone = MotionEvent.obtain(ev);
        if (getParent() instanceof ZoomRelativeLayout2) {
            Matrix parentMatrix = ((ZoomRelativeLayout2) getParent()).getCurerntMatrix();
            float matrixValues[] = new float[10];
            // Indices 0, 2, 4 and 5 are the matrix's scale-x, translate-x, scale-y and
            // translate-y, so rotation and skew are not undone. Example: scale 2 and translate 100
            // map x 300 to (300 − 100) / 2 = 100.
            parentMatrix.getValues(matrixValues);
            //需要将点击区域换算到初始未缩放状态
            clone.setLocation(
                    (ev.getX() - matrixValues[2]) / matrixValues[0],
                    (ev.getY() - matrixValues[5]) / matrixValues[4]
            );
        }
        boolean handled = super.dispatchTouchEvent(clone);
        clone.recycle();
        return handled;
    }

    @Override
    public void addView(View child) {
        // Text stickers are linked to this layout as their size source and centred by the
        // CENTER_IN_PARENT rule, not by translation.
        if (child instanceof TextSticker_new) {
            TextSticker_new textSticker_new = (TextSticker_new) child;
            if (textSticker_new.getComponentView() instanceof StickerEditText) {
                textSticker_new.getComponentView().setStickerParent(this);
            }
            RelativeLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);
            super.addView(child, lp);
        } else {
            super.addView(child);
        }
    }

    public float getParentScale() {
        // Current zoom of a ZoomRelativeLayout2 parent, or 1 for any other parent.
        return (getParent() instanceof ZoomRelativeLayout2) ? ((ZoomRelativeLayout2) getParent()).getCurrentScale() : 1;
    }

    /**
     * Restores each text sticker's position, then refreshes its edit text's size from getSize.
     */
    private void refreshChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextSticker_new) {
                ((TextSticker_new) child).restorePosition();
                if (((TextSticker_new) child).getComponentView() instanceof StickerEditText) {
                    ((TextSticker_new) getChildAt(i)).getComponentView().refreshTextSize();
                }
            }
        }
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshChildren();
        }
    };

    /**
     * Converts StickerView and TextSticker_new children in child order; other views are skipped.
     */
    public ArrayList<StickerParentEntity> collectEntities() {
        ArrayList<StickerParentEntity> entities = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof StickerView) {
                entities.add(((StickerView) child).toEntity());
            } else if (child instanceof TextSticker_new) {
                entities.add(((TextSticker_new) child).toEntity());
            }
        }
        return entities;
    }

    public void setTouchIntercept(boolean intercept) {
        touchIntercept = intercept;
    }

    public void setContentFrameRatio(float ratio) {
        // Zero, negative and NaN ratios are ignored; a valid ratio forces the frames to be
        // recomputed on the next layout.
        if (ratio > 0) {
            this.contentFrameRatio = ratio;
            needsLayout = true;
            requestLayout();
        }
    }

    public float getContentFrameRatio() {
        return contentFrameRatio;
    }

    public RectF getContentFrame() {
        // Returns the same RectF instance that recalculating layouts rewrite, so holders see later
        // changes.
        return contentFrame;
    }

    public RectF getContentRatioFrame() {
        return contentRatioFrame;
    }
}

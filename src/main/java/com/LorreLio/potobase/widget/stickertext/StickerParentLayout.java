/*
 * A RelativeLayout that hosts stickers, sizes text stickers from its own width and routes touches
 * to whichever text sticker holds focus. It registers its StickerFocusHelper with EventHub on
 * attach and unregisters it on detach. New TextSticker_old children are linked to this layout as
 * their text-size source and centred by translation. After a layout change every text sticker
 * restores its position and recomputes its text size. collectEntities turns sticker children into
 * entities in child order.
 */
package com.LorreLio.potobase.widget.stickertext;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.entity.StickerParentEntity;
import com.LorreLio.potobase.event.EventHub;
import com.LorreLio.potobase.widget.pieceview.StickerFocusHelper;
import com.LorreLio.potobase.widget.pieceview.StickerHandler;
import com.LorreLio.potobase.widget.pieceview.StickerView;

import java.util.ArrayList;

public class StickerParentLayout extends RelativeLayout implements StickerHandler, StickerParent {
    private final String tag = "StickerParentLayout";
    private final int maxStickers = 6;
    private StickerFocusHelper stickerFocusHelper;
    private Matrix transformMatrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();
    private PointF touchPoint = new PointF();
    private boolean touchIntercept;

    public StickerParentLayout(Context context) {
        super(context);
        init(context);
    }

    public StickerParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerParentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public StickerParentLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Accepts every point, so the whole area counts as inside.
     */
    @Override
    public boolean containsPoint(float x, float y) {
        return true;
    }

    /**
     * StickerEditText multiplies this width by 0.15 × scale to get its pixel text size; it is 0
     * before the first layout.
     */
    @Override
    public int getSize() {
        return getWidth();
    }

    private void init(Context context) {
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

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when the bounds actually changed, since the text size depends on the width.
        if(changed){
            refreshChildren();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // While intercepting, the event is reported as handled but is delivered to no child.
        if (touchIntercept) {
            handled = true;
        } else if (StickerFocusHelper.focusedSticker != null) {
            if (StickerFocusHelper.focusedSticker instanceof TextSticker_old) {
                TextSticker_old textSticker = (TextSticker_old) StickerFocusHelper.focusedSticker;
                // 将事件换算到当前获得焦点的贴纸的坐标系中
                MotionEvent tmpEvent = MotionEvent.obtain(ev);
                // Shifts from this layout's scrolled coordinates to an origin at the sticker's
                // layout position.
                tmpEvent.offsetLocation(getScrollX() - textSticker.getLeft(), getScrollY() - textSticker.getTop());
                transformMatrix.reset();
                transformMatrix.postTranslate(textSticker.getTranslationX(), textSticker.getTranslationY());
                transformMatrix.postRotate(textSticker.getRotation());
                Matrix matrix = textSticker.getMatrix();
                // The sticker's view matrix holds its translation, rotation and scale, so applying
                // its inverse maps the touch into the sticker's unrotated local space.
                matrix.invert(inverseMatrix);
                tmpEvent.transform(inverseMatrix);
                handled = textSticker.dispatchTouchEvent(tmpEvent);
                // The copy came from the MotionEvent pool through obtain and goes back to it here;
                // the original ev is not changed.
                tmpEvent.recycle();
            } else {
                handled = super.dispatchTouchEvent(ev);
            }
        } else {
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    @Override
    public void addView(View child) {
        if (child instanceof TextSticker_old) {
            TextSticker_old textSticker_old = (TextSticker_old) child;
            // Makes the edit text's getParentSize use this layout's width.
            if (textSticker_old.getComponentView() instanceof StickerEditText) {
                textSticker_old.getComponentView().setStickerParent(this);
            }
            super.addView(child, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //预先measure文字框，拿到宽高
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Measuring with UNSPECIFIED gives the text's natural size before any layout pass has
            // run.
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int parentWidth = getWidth();
            int parentHeight = getHeight();
            // Centres by translation. Example: a 1080×1920 layout and a 400×100 sticker give
            // translations 340 and 910. If this layout or the child has no size yet, the
            // translation is not set.
            if (parentWidth > 0 && parentHeight > 0 && childWidth > 0 && childHeight > 0) {
                ((TextSticker_old) child).setTranslationX((parentWidth - childWidth) / 2);
                ((TextSticker_old) child).setTranslationY((parentHeight - childHeight) / 2);
            }
        } else {
            // Other views, including StickerView, are added with default layout params.
            super.addView(child);
        }
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshChildren();
        }
    };

    /**
     * Each text sticker's position is restored first, then its edit text recomputes its size from
     * the current width.
     */
    private void refreshChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextSticker_old) {
                ((TextSticker_old) child).restorePosition();
                if (((TextSticker_old) child).getComponentView() instanceof StickerEditText) {
                    ((TextSticker_old) getChildAt(i)).getComponentView().refreshTextSize();
                }
            }
        }
    }

    /**
     * Only StickerView and TextSticker_old children are converted and other views are skipped;
     * with no such children the list is empty.
     */
    public ArrayList<StickerParentEntity> collectEntities() {
        ArrayList<StickerParentEntity> entities = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof StickerView) {
                entities.add(((StickerView) child).toEntity());
            } else if (child instanceof TextSticker_old) {
                entities.add(((TextSticker_old) child).toEntity());
            }
        }
        return entities;
    }

    /**
     * True makes dispatchTouchEvent swallow all touches until it is set back to false.
     */
    public void setTouchIntercept(boolean intercept) {
        touchIntercept = intercept;
    }

}

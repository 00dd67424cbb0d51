// Stand-in for DiscreteScrollView's (com.yarolegovich.discretescrollview) BaseRecycleVIewEx: a
// RecyclerView for a horizontal row inside a vertical list; once a drag turns out horizontal it
// keeps the parents from taking the gesture over.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class BaseRecycleVIewEx extends RecyclerView {

    private final int touchSlop;
    private float downX;
    private float downY;

    public BaseRecycleVIewEx(Context context) {
        this(context, null);
    }

    public BaseRecycleVIewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRecycleVIewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (dx > touchSlop || dy > touchSlop) {
                    // A mostly vertical drag goes back to the parent list.
                    getParent().requestDisallowInterceptTouchEvent(dx >= dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}

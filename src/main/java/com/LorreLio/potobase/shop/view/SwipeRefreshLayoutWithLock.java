/*
 * SwipeRefreshLayout that stops intercepting touches while its ScrollLock reports locked, leaving
 * gestures to the children; without a listener it behaves as the base class.
 */
package com.LorreLio.potobase.shop.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeRefreshLayoutWithLock extends SwipeRefreshLayout {
    private ScrollLock scrollLockListener;

    public SwipeRefreshLayoutWithLock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollLockListener(ScrollLock listener) {
        scrollLockListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean locked = scrollLockListener != null && scrollLockListener.isScrollLocked();
        // When locked, the call to super's interception is skipped entirely.
        return !locked && super.onInterceptTouchEvent(ev);
    }
}

/*
 * A ListView that, on each scroll change, reports the top edge of its first child while the first
 * adapter item is on screen. A single OnScrollTopListener set through setOnScrollerListener
 * receives the value. With no listener, or once the first item has scrolled off, nothing is
 * reported.
 */
package com.LorreLio.potobase.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class OnScrollListView extends ListView {

    public OnScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public OnScrollListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private OnScrollTopListener scrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The l and t arguments are ignored. The reported value is the first child's top in list
        // coordinates, which falls as the list scrolls up and is only sent while position 0 is
        // visible.
        if (scrollListener != null && this.getFirstVisiblePosition() == 0 && getChildAt(0) != null) {
            scrollListener.onTopChanged(getChildAt(0).getTop());
        }
    }

    public void setOnScrollerListener(OnScrollTopListener listener) {
        scrollListener = listener;
    }

    public interface OnScrollTopListener {
        void onTopChanged(int scrollY);
    }

}

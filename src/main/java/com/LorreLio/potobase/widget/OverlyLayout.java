/*
 * A vertical pager. onMeasure gives every child the full size, onLayout stacks the children one
 * height apart and scrolls to currentIndex, and the touch methods move the scroll offset directly.
 * onInterceptTouchEvent takes the gesture from a child once the finger passes the touch slop or a
 * settle animation is still running. onTouchEvent then scrolls with the finger and, on release,
 * starts the Scroller towards the nearest page, which computeScroll steps through frame by frame.
 * The listener hears direction flips during a drag, a load-more request on release, and the new
 * page index when it differs from the old one.
 */
package com.LorreLio.potobase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages stacked top to bottom, each as big as this layout, that a vertical drag moves between:
 * the header view first, then the children in order. A released drag settles on the nearest
 * page. Pushing on past the last page by more than a quarter of the height asks the listener to
 * load more.
 */
public class OverlyLayout extends ViewGroup {

    /**
     * Optional callbacks from onTouchEvent; every call site skips them when no listener is set.
     */
    public interface OnPushLoadMoreListener {
        /**
         * Called at most once per released drag.
         */
        void onLoadMore();

        /**
         * isGoDown is true while the finger drags the pages down, back towards the first.
         */
        void onDirectionChanged(boolean isGoDown);

        /**
         * Receives the page a release settles on, only when it differs from the previous one.
         */
        void onIndexChanged(int currentIndex);
    }

    /**
     * Runs the settle animation started on release; computeScroll applies its positions.
     */
    private final Scroller scroller;
    /**
     * Distance in pixels the finger must travel from downY before the gesture is taken from a
     * child.
     */
    private final int touchSlop;
    private View headerView;
    private OnPushLoadMoreListener listener;
    /**
     * Page last settled on; onLayout restores the scroll to it, so a relayout keeps the same page.
     */
    private int currentIndex;
    /**
     * Y where the gesture started, compared with touchSlop to start a drag.
     */
    private float downY;
    /**
     * Y of the last handled move; the next move scrolls by the difference.
     */
    private float lastY;
    /**
     * Set once the slop is passed or a running settle is touched; while true onInterceptTouchEvent
     * takes events from the children.
     */
    private boolean dragging;
    /**
     * Null until the first move of a drag, so that move always reports a direction; reset on
     * release.
     */
    private Boolean goingDown;

    public OverlyLayout(Context context) {
        this(context, null);
    }

    public OverlyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        this.listener = listener;
    }

    /**
     * Puts view in place of any earlier header, as the first page.
     */
    public void setHeaderView(View view) {
        // Removing the old header first leaves only one header among the children.
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        // Index 0 makes the header the first page whenever it is added.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // Every child gets exactly this layout's size, which lets onLayout place them at multiples
        // of the height.
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans i*height to (i+1)*height; with an 800 px height the third child sits
            // at 1600..2400.
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        // Re-applying the page offset after each layout keeps currentIndex in view when the height
        // changes.
        scrollTo(0, currentIndex * height);
    }

    private int lastPageTop() {
        // Scroll offset of the last page; 0 when there are no children, so the bounds in
        // onTouchEvent stay non-negative.
        return Math.max(0, getChildCount() - 1) * getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // A down during a running settle starts a drag at once, so the touch stops the
                // animation instead of reaching a child.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    // lastY is reset to where the slop was passed, so the pages do not jump by the
                    // slop distance when scrolling starts.
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                // Stops any settle so the finger takes over from the current position.
                scroller.abortAnimation();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                // dy is positive when the finger moves up, which scrolls towards later pages.
                float dy = lastY - y;
                lastY = y;
                if (dy != 0) {
                    boolean down = dy < 0;
                    // Only a change of direction is reported, not every move.
                    if (goingDown == null || goingDown != down) {
                        goingDown = down;
                        if (listener != null) {
                            listener.onDirectionChanged(down);
                        }
                    }
                }
                // The pages may be pushed up to half a page past the last one, and not above the
                // first.
                int target = Math.round(getScrollY() + dy);
                // With three pages of 800 px, lastPageTop is 1600, so the scroll is kept within
                // 0..2000.
                target = Math.max(0, Math.min(target, lastPageTop() + getHeight() / 2));
                scrollTo(0, target);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                goingDown = null;
                dragging = false;
                // At least 1, so the divisions below are never by zero before the first layout.
                int height = Math.max(1, getHeight());
                // With three 800 px pages, a release at 1810 is 210 past 1600, above 200, so load
                // more is asked.
                if (getScrollY() - lastPageTop() > height / 4 && listener != null) {
                    listener.onLoadMore();
                }
                // The overscroll is clamped to the last page before rounding, so a push past the
                // end settles back on the last page; a scroll of 1150 at 800 px rounds 1.44 to
                // page 1.
                int page = Math.round((float) Math.min(getScrollY(), lastPageTop()) / height);
                // Scrolls the remaining distance over the Scroller's default duration.
                scroller.startScroll(0, getScrollY(), 0, page * height - getScrollY());
                // The redraw makes computeScroll run and step the animation.
                invalidate();
                if (page != currentIndex) {
                    currentIndex = page;
                    if (listener != null) {
                        listener.onIndexChanged(page);
                    }
                }
                return true;
            }
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame applies the animation position and asks for another draw until the
            // Scroller reports it has finished.
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }
}

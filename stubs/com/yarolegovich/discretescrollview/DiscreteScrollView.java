// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview): a horizontal RecyclerView
// that snaps to one item at a time, reports that item as current, applies an item transformer to
// every item by its distance from the centre and tells scroll listeners how far the current item
// has moved. With setLayoutManagerKeepCenter(true) the first and last items can be centred too.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends BaseRecycleVIewEx {

    private final LinearLayoutManager layoutManager;
    private final Snapper snapper = new Snapper();
    private final List<ScrollListener> scrollListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private int transitionTimeMillis = 150;
    private int currentPosition;
    private boolean keepCenter;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        snapper.attachToRecyclerView(this);
    }

    /** Adapter position of the current item, or -1 when there are no items. */
    public int getCurrentItem() {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return -1;
        }
        return Math.min(currentPosition, adapter.getItemCount() - 1);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.itemTransformer = transformer;
        applyTransformer();
    }

    /** How long settling on an item takes. */
    public void setItemTransitionTimeMillis(int millis) {
        this.transitionTimeMillis = millis;
    }

    public void addScrollListener(@NonNull ScrollListener<?> listener) {
        scrollListeners.add(listener);
    }

    /** When true, the list is padded so that its first and last items can stand in the centre. */
    public void setLayoutManagerKeepCenter(boolean keepCenter) {
        this.keepCenter = keepCenter;
        setClipToPadding(!keepCenter);
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(int position) {
        SmoothScroller scroller = snapper.scrollerTo(position);
        if (scroller != null) {
            layoutManager.startSmoothScroll(scroller);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            View snapView = snapper.findSnapView(layoutManager);
            if (snapView != null) {
                int position = getChildAdapterPosition(snapView);
                if (position != NO_POSITION) {
                    currentPosition = position;
                }
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransformer();
        notifyScroll();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (keepCenter && getChildCount() > 0) {
            final int pad = Math.max(0, (getWidth() - getChildAt(0).getWidth()) / 2);
            if (pad != getPaddingLeft() || pad != getPaddingRight()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
                        // Lays the current item out again at the padded start: the centre.
                        layoutManager.scrollToPositionWithOffset(Math.max(0, getCurrentItem()), 0);
                    }
                });
            }
        }
        applyTransformer();
    }

    /** Where the child stands relative to the centre, in item widths, clamped to [-1, 1]. */
    private float positionOf(View child) {
        if (child.getWidth() == 0) return 0f;
        float center = getWidth() / 2f;
        float childCenter = child.getLeft() + child.getWidth() / 2f;
        return Math.max(-1f, Math.min(1f, (childCenter - center) / child.getWidth()));
    }

    private void applyTransformer() {
        if (itemTransformer == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            itemTransformer.transformItem(child, positionOf(child));
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyScroll() {
        if (scrollListeners.isEmpty()) return;
        View current = layoutManager.findViewByPosition(currentPosition);
        if (current == null) return;
        float position = positionOf(current);
        // The current item moving left brings the next one in, moving right the previous one.
        ViewHolder next = findViewHolderForAdapterPosition(position < 0 ? currentPosition + 1 : currentPosition - 1);
        if (next == null) return;
        ViewHolder currentHolder = getChildViewHolder(current);
        for (ScrollListener listener : scrollListeners) {
            listener.onScroll(position, currentHolder, next);
        }
    }

    public interface ScrollListener<T extends ViewHolder> {
        /**
         * @param scrollPosition where the current item stands: 0 centred, -1 a whole item to the
         *                       left, 1 a whole item to the right
         */
        void onScroll(float scrollPosition, @NonNull T currentHolder, @NonNull T newCurrent);
    }

    /** Snaps one item per fling and settles in the configured transition time. */
    private class Snapper extends PagerSnapHelper {

        SmoothScroller scrollerTo(int position) {
            LinearSmoothScroller scroller = createSnapScroller(layoutManager);
            if (scroller != null) {
                scroller.setTargetPosition(position);
            }
            return scroller;
        }

        @Override
        protected LinearSmoothScroller createSnapScroller(LayoutManager lm) {
            return new LinearSmoothScroller(getContext()) {
                @Override
                protected void onTargetFound(View targetView, State state, Action action) {
                    int[] distance = calculateDistanceToFinalSnap(layoutManager, targetView);
                    action.update(distance[0], distance[1], transitionTimeMillis, new DecelerateInterpolator());
                }
            };
        }
    }
}

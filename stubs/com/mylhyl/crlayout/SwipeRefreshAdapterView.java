// Stand-in for Android-CommonRefreshLayout's (com.mylhyl.crlayout) SwipeRefreshAdapterView: a
// support SwipeRefreshLayout around a scrolling view, for pull to refresh, plus a load-more bar
// at the bottom that shows while the listener loads the next page.
package com.mylhyl.crlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.mylhyl.crlayout.internal.LoadConfig;
import com.mylhyl.crlayout.internal.LoadLayout;

public abstract class SwipeRefreshAdapterView<T extends View> extends FrameLayout {

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final T scrollView;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private OnListLoadListener onListLoadListener;
    private LoadLayout loadLayout;
    private int loadLayoutResource;
    private boolean loadAnimator;
    private boolean loading;

    public SwipeRefreshAdapterView(Context context) {
        this(context, null);
    }

    public SwipeRefreshAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        scrollView = createScrollView(context);
        swipeRefreshLayout.addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createScrollView(Context context);

    protected T getScrollView() {
        return scrollView;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        onRefreshListener = listener;
        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    /** Shows or hides the refresh spinner; switching it on also asks the listener to refresh. */
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
        if (refreshing && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    /** Enables load-more: reaching the end of the list calls the listener. */
    public void setOnListLoadListener(OnListLoadListener listener) {
        onListLoadListener = listener;
        ensureLoadLayout();
    }

    /** A custom layout for the load-more bar; call before setOnListLoadListener. */
    public void setLoadLayoutResource(int resource) {
        loadLayoutResource = resource;
    }

    /** Slides the load-more bar in and out instead of switching it; call before setOnListLoadListener. */
    public void setLoadAnimator(boolean loadAnimator) {
        this.loadAnimator = loadAnimator;
    }

    public LoadConfig getLoadConfig() {
        ensureLoadLayout();
        return loadLayout;
    }

    /**
     * Starts or ends a load-more. Starting shows the bar and calls the listener; ending hides the
     * bar, sliding it out when animate is true and the load animator is on.
     */
    public void setLoading(boolean loading, boolean animate) {
        if (this.loading == loading) return;
        this.loading = loading;
        ensureLoadLayout();
        if (loading) {
            loadLayout.setVisibility(VISIBLE);
            if (loadAnimator) {
                loadLayout.setTranslationY(loadLayout.getHeight());
                loadLayout.animate().translationY(0).setDuration(300).setListener(null).start();
            }
            if (onListLoadListener != null) {
                onListLoadListener.onListLoad();
            }
        } else if (animate && loadAnimator && loadLayout.getHeight() > 0) {
            loadLayout.animate().translationY(loadLayout.getHeight()).setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (!SwipeRefreshAdapterView.this.loading) loadLayout.setVisibility(GONE);
                        }
                    }).start();
        } else {
            loadLayout.animate().cancel();
            loadLayout.setVisibility(GONE);
        }
    }

    /** Called by the subclass when the list has been scrolled to its end. */
    protected void onReachedEnd() {
        if (onListLoadListener != null && !loading && !swipeRefreshLayout.isRefreshing()) {
            setLoading(true, false);
        }
    }

    private void ensureLoadLayout() {
        if (loadLayout == null) {
            loadLayout = new LoadLayout(getContext(), loadLayoutResource);
            loadLayout.setVisibility(GONE);
            addView(loadLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public interface OnListLoadListener {
        /** Load the next page; end it with setLoading(false, ...). */
        void onListLoad();
    }
}

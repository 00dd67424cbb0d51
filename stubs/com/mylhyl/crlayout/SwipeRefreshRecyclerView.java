// Stand-in for Android-CommonRefreshLayout's (com.mylhyl.crlayout) SwipeRefreshRecyclerView: a
// RecyclerView with pull to refresh and load-more when scrolled to its last item.
package com.mylhyl.crlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SwipeRefreshRecyclerView extends SwipeRefreshAdapterView<RecyclerView> {

    public SwipeRefreshRecyclerView(Context context) {
        super(context);
    }

    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createScrollView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setId(android.R.id.list);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Scrolled down to the end: the list cannot move further down.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && view.canScrollVertically(-1)
                        && !view.canScrollVertically(1)) {
                    onReachedEnd();
                }
            }
        });
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        getScrollView().setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        getScrollView().setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        getScrollView().addItemDecoration(decoration);
    }
}

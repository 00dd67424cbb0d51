/*
 * Shows the postcard templates from the shared view model in a two-column grid, with
 * pull-to-refresh and load-more. onRefresh and onListLoad ask the view model to reload or fetch
 * the next page. Results come back as OperationResult events in the Otto @Subscribe handler
 * postListChanged. That handler updates the adapter, stops the spinners after 500 ms, and adds or
 * removes a centered error tip when the list is empty. Tapping an item asks for storage read
 * permission and then opens the editor or the preview, depending on whether the current template
 * exists locally.
 */
package com.LorreLio.potobase.postcard2.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.decoration.GridSpacingDecoration;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModelManager;
import com.LorreLio.potobase.postcard2.view.tabui.OperationResult;
import com.LorreLio.potobase.postcard2.view.tabui.PosterSelectorActivity;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.NetworkErrorTipView;
import com.LorreLio.potobase.widget.recyclerview.WrapContentGridLayoutManager;
import com.mylhyl.crlayout.SwipeRefreshAdapterView;
import com.mylhyl.crlayout.SwipeRefreshRecyclerView;
import com.squareup.otto.Subscribe;

public class PostcardListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAdapterView.OnListLoadListener {

    private final String TAG = PostcardListActivity.class.getSimpleName();

    private SwipeRefreshRecyclerView recyclerView;
    private PostcardListAdapter adapter;
    /**
     * True until the end of the first onResume, so the refreshing spinner is posted only once for
     * the life of this activity.
     */
    private boolean firstResume = true;
    /**
     * Set by the first item tap and cleared in onResume, so further taps before the screen resumes
     * again start no second permission request or navigation.
     */
    private boolean permissionRequested = false;
    private NetworkErrorTipView errorTipView;
    private ViewGroup rootLayout;

    public PostcardListActivity() {
    }

    /**
     * Opens PosterSelectorActivity from the given context; no extras are added to the intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PosterSelectorActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_postcard_list);
    }

    @Override
    protected void initData() {
        // recyclerView and rootLayout must be assigned here before initListeners and
        // postListChanged use them.
        recyclerView = (SwipeRefreshRecyclerView) findViewByRes(R.id.postcard_listview);
        rootLayout = (ViewGroup) findViewByRes(R.id.root_layout);
    }

    @Override
    protected void initListeners() {
        adapter = new PostcardListAdapter();
        // Two items per row.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 1));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadAnimator(true);
        recyclerView.setLoadLayoutResource(R.layout.poster_loading);
        // This activity receives both the load-more callback (onListLoad) and the pull-to-refresh
        // callback (onRefresh).
        recyclerView.setOnListLoadListener(this);
        recyclerView.setOnRefreshListener(this);
        com.mylhyl.crlayout.internal.LoadConfig config = recyclerView.getLoadConfig();
        config.setLoadTextColor(Color.BLACK);
        config.setLoadText(getString(R.string.loading));
        config.setLoadCompletedText(getString(R.string.poster_load_complete));
        adapter.setItemClickListener(new PostcardListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(final View view, int position) {
                // Ignores taps while an earlier tap's permission request or navigation is still in
                // progress; onResume resets the guard.
                if (permissionRequested) return;
                permissionRequested = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                }

                permissionManager.request(new PermissionCallback(Manifest.permission.READ_EXTERNAL_STORAGE) {
                    @Override
                    protected void onGranted() {
                        // Storage can be read at this point, so MediaUpdateService is started
                        // through startIfStale before leaving.
                        MediaUpdateService.startIfStale(self, true);
                        ImageView imageView = null;
                        // Uses the first child of the tapped item as the source image only when it
                        // is an ImageView. Otherwise null is passed, and
                        // PostcardPreviewActivity.start then adds needLoadPic instead of view
                        // extras.
                        if (view instanceof ViewGroup) {
                            ViewGroup viewGroup = (ViewGroup) view;
                            if (viewGroup.getChildCount() > 0 && viewGroup.getChildAt(0) instanceof ImageView) {
                                imageView = (ImageView) viewGroup.getChildAt(0);
                            }
                        }
                        // A template that already exists locally goes straight to the editor.
                        // Otherwise the preview screen handles the download.
                        if (PostcardListViewModelManager.getInstance().getViewModel().currentTemplateIsExists()) {
                            PosterEditActivity.startEditor(PostcardListActivity.this, imageView);
                        } else {
                            PostcardPreviewActivity.start(PostcardListActivity.this, imageView);
                        }
                        PostcardListActivity.this.overridePendingTransition(0, 0);
                    }

                    @Override
                    protected void onDenied() {
                        // permissionRequested stays true after a denial, so taps do nothing until
                        // the next onResume.
                        PostcardListActivity.this.showToast(PostcardListActivity.this.getString(R.string.no_permission));
                    }
                });
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles every list operation result posted on the event bus, for both refresh and load-more.
     */
    @Subscribe
    public void postListChanged(OperationResult operationResult) {
        // The 500 ms delay keeps the spinner visible briefly before it is hidden.
        if (operationResult.isRetryable()) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setRefreshing(false);
                }
            }, 500);
        }

        if (operationResult.isNoError()) {
            // On success the adapter re-reads the view model's list, and any error tip is removed
            // because data is now available.
            adapter.notifyDataSetChanged();
            if (errorTipView != null) {
                rootLayout.removeView(errorTipView);
                errorTipView = null;
            }
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setLoading(false, true);
                }
            }, 500);
        } else {
            // On failure both the refresh spinner and the load-more footer are stopped, so the
            // user can try again.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setRefreshing(false);
                    recyclerView.setLoading(false, false);
                }
            }, 500);

            // The error tip is shown only when the list is empty. The errorTipView null check
            // keeps repeated failures from stacking several tips.
            if (PostcardListViewModelManager.getInstance().getViewModel().posterCount() == 0) {
                if (errorTipView == null) {
                    NetworkErrorTipView view = new NetworkErrorTipView(this);
                    view.setType(0);
                    view.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View view) {
                            // Tapping the tip shows the spinner, restarts loading from the first
                            // page and removes the tip; a later failure can add a new one.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.setRefreshing(true);
                                }
                            });
                            PostcardListViewModelManager.getInstance().getViewModel().initPostCardSources();
                            rootLayout.removeView(errorTipView);
                            errorTipView = null;
                        }
                    });
                    // The view is added first because addView gives it layout params from
                    // rootLayout. The cast below therefore needs rootLayout to be a
                    // RelativeLayout.
                    rootLayout.addView(view);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    // Converts 44 dp to pixels; for example, a density of 3.0 gives 132 px.
                    params.height = (int) (44 * PotoApplication.getAppContext().getResources().getDisplayMetrics().density);
                    params.width = ImageSizes.getScreenWidth();
                    errorTipView = view;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume shows the refreshing spinner. Returning from the editor or the
        // preview does not.
        if (firstResume) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setRefreshing(true);
                }
            });
        }
        firstResume = false;
        // Re-enables item taps after returning from the permission prompt or from the screen
        // opened by a tap.
        permissionRequested = false;
    }

    @Override
    public void onRefresh() {
        // Reloads the template sources from the start; the result comes back through
        // postListChanged.
        PostcardListViewModelManager.getInstance().getViewModel().initPostCardSources();
    }

    @Override
    public void onListLoad() {
        // Requests the next page; the result also comes back through postListChanged.
        PostcardListViewModelManager.getInstance().getViewModel().getPostCardInfoListLoadMore();
    }
}

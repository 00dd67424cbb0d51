/*
 * Shows a horizontal strip of photo filters for a collage editor. The strip holds a store
 * shortcut, the unfiltered image, every filter of the downloaded and bundled groups, and one entry
 * for each unavailable group. A background thread builds FilterModel, which reads the groups
 * through loadFilterBundles and binds to the editor callback for the preview image and the current
 * selection. It then posts message 2 (attach adapter) or 1 (reload and notify) to uiHandler. The
 * group lists are shared between that thread and the UI thread under synchronized blocks. Download
 * completion, otto refresh events and store results reload the lists, and onDetach frees the
 * preview cache and the download subscription.
 */
package com.LorreLio.potobase.editor.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.editor.utils.FilterHelper;
import com.LorreLio.potobase.entity.Filter2Bundle;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.event.FilterStrengthEvent;
import com.LorreLio.potobase.event.RefreshEvent;
import com.LorreLio.potobase.newcollage.view.ColorChangeListener;
import com.LorreLio.potobase.newcollage.view.OnItemClickListener;
import com.LorreLio.potobase.shop.NewStoreActivity;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;
import com.LorreLio.potobase.utils.AppLogger;
import com.LorreLio.potobase.utils.BundleHelper;
import com.LorreLio.potobase.utils.FilterLoader;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.utils.network.MaterialDataManager;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.LorreLio.potobase.widget.trackseekbar.TrackSeekBar;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;

public class CollageFilterFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, FilterCallback, ColorChangeListener {
    private static final int[] COLORS = {
            -4579527
            , -892107
            , -10240
            , -10573755
            , -16734078
            , -16732702
            , -16745275
            , -13737298,};
    private TrackSeekBar seekBar;

    private View seekBarLayout;
    private View seekBarBg;
    private View counterLayout;
    private TextView counterText;


    private RecyclerView recyclerView;
    private ColorChangeListener callback;


    private FilterModel filterModel;

    private FilterFragment.EditorCallback listener;


    /**
     * Groups returned by BundleHelper.filterUnavailable; bindFilterItem indexes into it for every
     * position past the filter range, shown as store entries.
     */
    private final List<Filter2Bundle> sortedFilters = new ArrayList<>();
    /**
     * Downloaded groups followed by the asset groups not replaced by a download; getFilterCount
     * sums their filters to find where filter items end.
     */
    private final List<Filter2Bundle> allBundles = new ArrayList<>();
    /**
     * Snapshot reloaded in onActivityResult and walked there to find the adapter position of a
     * just-downloaded group.
     */
    private final List<Filter2Bundle> downloadedBundles = new ArrayList<>();
    /**
     * False while refreshFilters swaps the model's list; the recycler's touch listener returns
     * !ready, so touches are consumed and the user cannot scroll during a rebuild.
     */
    private boolean ready = true;
    private WrapContentLinearLayoutManager layoutManager;
    private Subscription subscription;
    /**
     * Download ids whose completion, seen by the progress subscriber from onAttach, triggers
     * refreshFilters.
     */
    private Set<Integer> trackedIds = new HashSet<>();
    /**
     * Main-looper handler. Message 1 reloads an existing model's lists, attaches its adapter if
     * the recycler has none, and notifies. Message 2 only attaches a new model's adapter, because
     * its constructor already loaded the groups. Work posted from the loader thread (bind,
     * onFinish, onReset, onValueChanged) reaches views through this handler.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                filterModel.refreshFilters();
                if (recyclerView.getAdapter() == null)
                    recyclerView.setAdapter(filterModel.adapter);
                filterModel.notifyChanged();
            } else if (msg.what == 2) {
                recyclerView.setAdapter(filterModel.adapter);
            }
        }
    };

    /**
     * Used by the adapter's smooth scroller to compute scroll vectors for target positions.
     */
    @Override
    public WrapContentLinearLayoutManager getLayoutManager2() {
        return layoutManager;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


        // Strength as a fraction of the seek bar range, e.g. progress 75 of max 100 gives 0.75.
        float v = progress / (float) seekBar.getMax();

        int pv = Math.round(100 * v);
        // Only user drags with a filter selected post a FilterStrengthEvent and apply.
        // Programmatic setProgress from onValueChanged arrives with fromUser false, so restoring a
        // stored strength does not re-apply it.
        if (filterModel != null && filterModel.selectedFilter != null && fromUser) {
            filterModel.selectedValue = v;
            EventBus.getInstance().post(new FilterStrengthEvent(filterModel.selectedValue));

            if (fromUser) {
                listener.onFilterApplied(filterModel.imageEntity, filterModel.selectedFilter, filterModel.selectedValue);
            } else {
                listener.onFilterPreview(filterModel.imageEntity, filterModel.selectedFilter, filterModel.selectedValue);
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onValueChanged2(float value) {

    }

    @Override
    public void onConfirm() {

    }

    /**
     * Forwards a selection to the editor, with a null check because listener stays unset if
     * neither host implements EditorCallback.
     */
    @Override
    public void onFilterAdjusted(Object source, Filter2Proxy filter, float value) {
        if (listener != null) {
            listener.onFilterChanging(source, filter, value);
        }
    }

    @Override
    public void onDismiss2() {

    }

    /**
     * Resolves the editor and colour callbacks from the host. The parent fragment is checked after
     * the activity, so it wins when both implement the interface.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof FilterFragment.EditorCallback) {
            listener = (FilterFragment.EditorCallback) getActivity();
        }
        if (getParentFragment() instanceof FilterFragment.EditorCallback) {
            listener = (FilterFragment.EditorCallback) getParentFragment();
        }

        if (getActivity() instanceof ColorChangeListener) {
            this.callback = (ColorChangeListener) getActivity();

        }

        if (getParentFragment() instanceof ColorChangeListener) {
            this.callback = (ColorChangeListener) getParentFragment();

        }

        // Falls back to this fragment, so bind and item clicks still drive this fragment's own
        // seek bar through onReset, onValueChanged and onFinish.
        if (callback == null)
            this.callback = this;
    }


    /**
     * Subscribes to download progress on the main thread; the subscription lives until onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        subscription = DownloadManager.observeProgress()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object tProgress) {
                        handleProgress((DownloadManager.DownloadProgress) tProgress);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    public void handleProgress(DownloadManager.DownloadProgress progress) {
                        // refresh once a tracked download has completed
                        if (trackedIds.contains(progress.id) && progress.total > 0 && progress.downloaded == progress.total) {

                            if (filterModel != null)
                                filterModel.refreshFilters();
                        }

                    }
                });
    }

    @Override
    public void onDetach() {
        // Frees the preview loader's cache before dropping the download subscription, so no later
        // progress event refreshes a detached fragment.
        if (filterModel != null)
            filterModel.release();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDetach();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initViews finds recyclerView, setupRecycler gives it a layout manager,
        // and only then may the loader thread build FilterModel, whose adapter reads
        // recyclerView's context.
        View view = inflater.inflate(R.layout.fragment_new_collagefilter, container, false);
        initViews(view);
        setupRecycler();
        loadFiltersAsync();


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the first load finishes are ignored, since there is no model
        // to refresh.
        if (!isAdded() || filterModel == null)
            return;
        // For this request code the groups are reloaded and the strip refreshed without scrolling.
        if (requestCode == 3324) {
            final List<Filter2Bundle> downloadedList = loadFilterBundles();
            synchronized (downloadedBundles) {
                downloadedBundles.clear();
                downloadedBundles.addAll(downloadedList);
            }
            filterModel.refreshFilters();
            return;
        }

        // For this result code the groups are reloaded and, if a store entry was opened, the strip
        // scrolls to the group that was just downloaded.
        if (resultCode == 14333) {
            final List<Filter2Bundle> downloadedList = loadFilterBundles();
            synchronized (downloadedBundles) {
                downloadedBundles.clear();
                downloadedBundles.addAll(downloadedList);
            }
            filterModel.refreshFilters();

            if (pendingFilterId >= 0) {
                if (!isAdded())
                    return;
                final int id = pendingFilterId;
                // Cleared before scrolling so the pending id is used only once.
                pendingFilterId = -1;
                // Walks the downloaded groups: each earlier group adds its filter count (or 1 if
                // it has no filter list), and the match adds 1 and stops. E.g. a first group of 3
                // filters and then the match gives 1+3+1 = 5. That is the match's first filter,
                // since positions 0 and 1 hold the store shortcut and the unfiltered item.
                int pos = 1;
                synchronized (downloadedBundles) {
                    for (Filter2Bundle bundle : downloadedBundles) {
                        if (id == bundle.getId()) {
                            pos++;
                            break;//首页滤镜菜单找到了下载好的滤镜组次
                        } else if (bundle != null && bundle.getFilters() != null) {
                            pos += bundle.getFilters().size();//累加
                        } else if (bundle != null && bundle.getFilters() == null) {
                            pos++;
                        }
                    }
                }

                final int target = pos;
                // The scroll runs 300 ms later, after the refresh above has notified the adapter.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(target);
                    }
                }, 300);


            }
        }

    }

    /**
     * Id of the group whose store page was opened from a store entry; -1 means none pending.
     */
    private int pendingFilterId = -1;

    public CollageFilterFragment() {
    }

    /**
     * No arguments are read from the bundle; it exists so setArguments is always called.
     */
    public static CollageFilterFragment newInstance() {
        Bundle b = new Bundle();

        CollageFilterFragment f = new CollageFilterFragment();
        f.setArguments(b);
        return f;
    }


    /**
     * Posted to uiHandler because bind calls this from the loader thread, where views must not be
     * touched.
     */
    @Override
    public void onFinish() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                seekBarLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onReset() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                seekBarLayout.setVisibility(View.GONE);
            }
        });

    }


    @Override
    public void onValueChanged(float value) {

        // Converts a 0..1 strength to seek bar progress, e.g. 0.4 with max 100 gives 40. The
        // counter then reads "40" and is centred over the thumb by subtracting half its width.
        final int progress = Math.round(seekBar.getMax() * value);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(progress);

                counterText.setText("" + Math.round(100 * value));
                counterText.setX(seekBar.getTrumbCenterX() - counterText.getWidth() / 2);
            }

        });
    }


    /**
     * Otto handler. It only reloads once a model exists; the reload reuses the model and therefore
     * sends message 1.
     */
    @Subscribe
    public void refresh(RefreshEvent event) {
        if (!isAdded() || filterModel == null)
            return;
        loadFiltersAsync();
    }

    /**
     * Each call starts a new thread; the isAdded check skips work if the fragment was removed
     * before the thread ran.
     */
    private void loadFiltersAsync() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLogger.error("getDataAsynchronous");
                if (isAdded()) {
                    boolean newCreated = false;
                    if (filterModel == null) {
                        filterModel = new FilterModel(CollageFilterFragment.this);
                        newCreated = true;
                    }

                    // listener is still null if this thread gets here before onActivityCreated;
                    // bind then builds a preview loader without a source, which the next refresh
                    // replaces.
                    filterModel.bind(listener);
                    // A new model already loaded its groups in the constructor, so it only needs
                    // its adapter attached (message 2); an existing one must reload (message 1).
                    if (newCreated) {
                        uiHandler.sendEmptyMessage(2);
                    } else {
                        uiHandler.sendEmptyMessage(1);
                    }

                }

            }
        }).start();
    }

    private void initViews(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.filter_recycler_view);
        recyclerView.setItemAnimator(null);
        seekBar = (TrackSeekBar) findViewIn(view, R.id.bc_temp_seekbar);
        seekBarBg = findViewIn(view, R.id.bc_temp_seekbar_bg);
        seekBarLayout = findViewIn(view, R.id.bc_temp_seekbar_layout);
        counterLayout = findViewIn(view, R.id.bc_temp_counter_layout);
        counterText = (TextView) findViewIn(view, R.id.bc_temp_counter_text);

        //click blank area should do nothing.
        seekBarBg.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {

            }
        });
        // Updates the counter label before delegating, e.g. progress 30 of max 60 shows "50". The
        // counter is visible only while the thumb is being dragged.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                counterText.setText("" + Math.round(100 * progress / (float) seekBar.getMax()));
                counterText.setX(CollageFilterFragment.this.seekBar.getTrumbCenterX() - counterText.getWidth() / 2);

                CollageFilterFragment.this.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                counterLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                counterLayout.setVisibility(View.INVISIBLE);

            }
        });

    }


    private void setupRecycler() {
        layoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        // Returning true consumes the touch, so dragging is blocked while ready is false.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !ready;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastPosition = -1;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                WrapContentLinearLayoutManager layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
                int pos = layoutManager.findFirstVisibleItemPosition();
                if (lastPosition != pos) {


                    lastPosition = pos;

                }

            }
        });
    }


    /**
     * Builds the full row list: downloaded groups sorted by id, then asset groups whose identity
     * matches no downloaded group, then the unavailable groups from filterUnavailable. E.g.
     * downloaded [X] and assets [X, Y] give [X, Y] followed by the unavailable ones. It runs on
     * both the loader thread and the UI thread, hence the locks around the shared lists.
     */
    private List<Filter2Bundle> loadFilterBundles() {
        List<Filter2Bundle> list = new ArrayList<>();
        final List idsModel = MaterialDataManager.getInstance().getFilterBundles();
        List<Filter2Bundle> downloadedList = FilterLoader.getInstance().loadFileFilters(idsModel);
        BundleHelper.getInstance().sortById(downloadedList);

        list.addAll(downloadedList);
        final List<Filter2Bundle> assetList = FilterLoader.getInstance().loadAllFilters();
        List<Filter2Bundle> mergeList = new ArrayList<>();
        for (Filter2Bundle assetBundle : assetList) {
            for (Filter2Bundle fileBundle : downloadedList) {
                // A failing identity comparison, such as one on a null identity, is printed and
                // that pair is treated as no match.
                try {
                    if (fileBundle.getIdentity().equals(assetBundle.getIdentity())) {
                        mergeList.add(assetBundle);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        // Drops the matched asset groups so a downloaded copy is listed once, in the downloaded
        // section.
        assetList.removeAll(mergeList);

        list.addAll(assetList);

        // allBundles holds only the filter-bearing part of the list, which getFilterCount relies
        // on; the unavailable groups go to sortedFilters and are appended afterwards.
        synchronized (allBundles) {
            allBundles.clear();
            allBundles.addAll(list);
        }

        synchronized (sortedFilters) {
            sortedFilters.clear();
            sortedFilters.addAll(BundleHelper.getInstance().filterUnavailable(list, idsModel));
        }
        list.addAll(sortedFilters);

        return list;
    }


    /**
     * Holds the preview source, the current selection and a snapshot of the groups backing the
     * adapter. bind must run before items with filters are bound, because bindFilterItem calls
     * bitmapLoader.loadPreview.
     */
    public class FilterModel {

        private FilterCallback callback;
        private FilterHelper bitmapLoader;

        private Uri imageUri;
        private Bitmap previewBitmap = null;
        private Object source;
        private ImageEntity imageEntity;

        private Filter2Proxy selectedFilter;
        private float selectedValue;
        /**
         * Adapter position when the unfiltered item is chosen, otherwise the hash code of the
         * selected filter id.
         */
        private int selectedId = 0;

        private final List<Filter2Bundle> bundles;
        private FilterAdapter adapter;


        /**
         * Loads the groups on the calling thread, which is the loader thread when called from
         * loadFiltersAsync.
         */
        public FilterModel(FilterCallback callback) {
            AppLogger.error("new filterModel");
            this.callback = callback;
            bundles = new ArrayList<>();
            bundles.addAll(loadFilterBundles());


            this.adapter = new FilterAdapter();
            this.adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, final int position) {
                    // Centres the tapped item 150 ms after the tap. E.g. an item centred at 600 px
                    // in a 1080 px strip scrolls by 600-540 = 60 px.
                    final int target = (v.getLeft() + v.getRight()) / 2;
                    final int screenMid = recyclerView.getWidth() / 2;
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.smoothScrollBy(target - screenMid, 0);
                        }
                    }, 150);


                }
            });
        }


        /**
         * Drops the preview bitmap and the loader's cache; a later bind builds a new loader.
         */
        public void release() {

            previewBitmap = null;
            if (bitmapLoader != null) {
                bitmapLoader.clearCache();
                bitmapLoader = null;
            }
        }

        /**
         * Pulls the preview image, URI, entity, extra source and current selection from the
         * editor, and pushes the selection to the seek bar callback. It then keeps, or rebuilds,
         * the preview loader keyed by the image entity.
         */
        public void bind(FilterFragment.EditorCallback editorCallback) {
            String cacheKey = "";
            if (editorCallback != null) {
                previewBitmap = editorCallback.onTemplateHidden();
                if (previewBitmap != null) {
                    int[] wh = new int[]{
                            (int) ResourceUtils.getDimension2(R.dimen.layout_item_height_collage), (int) ResourceUtils.getDimension2(R.dimen.layout_item_height_collage)
                    };
                    if (PotoApplication.isLowEndDevice()) {
                        // Compound assignment divides as float and truncates back to int, e.g. 81
                        // becomes 40.
                        wh[0] /= 2f;
                        wh[1] /= 2f;

                    }
                    // Fits the item box to the bitmap's aspect ratio.
                    wh = ImageSizes.fitInside(wh, previewBitmap.getWidth(), previewBitmap.getHeight());
                    // Scaling only happens for positive sizes, since Bitmap.createScaledBitmap
                    // throws on zero or negative dimensions.
                    if (wh[0] > 0 && wh[1] > 0) {
                        previewBitmap = Bitmap.createScaledBitmap(previewBitmap, wh[0], wh[1], false);
                    }
                }

                imageUri =  editorCallback.getImageUri();

                imageEntity = editorCallback.getImageEntity2();

                source = editorCallback.getExtraSource();
                Pair<Filter2Proxy, Float> filterPair = editorCallback.getSelectedFilter();
                if (filterPair != null) {
                    selectedFilter = filterPair.first;
                    selectedValue = filterPair.second;
                } else {
                    selectedFilter = null;
                    // With no filter selected, strength defaults to full.
                    selectedValue = 1;
                }

                // No filter hides the seek bar; a selected filter first sets its stored strength
                // and then shows the bar.
                if (CollageFilterFragment.this.callback != null) {
                    if (selectedFilter == null) {
                        CollageFilterFragment.this.callback.onReset();
                    } else {
                        CollageFilterFragment.this.callback.onValueChanged(selectedValue);
                        CollageFilterFragment.this.callback.onFinish();
                    }
                }


                cacheKey = ImageEntity.getIdForNative(imageEntity);

            }

            // The else belongs to the inner if: an existing loader with the same key is kept with
            // its cached previews, and one with a different key is cleared and replaced.
            if (bitmapLoader != null)
                if (bitmapLoader.getCacheKey().equals(cacheKey))
                    return;
                else
                    bitmapLoader.clearCache();

            // Preview source order: the scaled editor bitmap, then the image URI, then a loader
            // with no source.
            if (previewBitmap != null) {
                bitmapLoader = new FilterHelper(previewBitmap, cacheKey);
            } else if (imageUri != null) {
                bitmapLoader = new FilterHelper(imageUri, cacheKey);
            } else {
                bitmapLoader = new FilterHelper();
            }
        }


        /**
         * Rebinds every item so selection covers and previews follow the current state.
         */
        public synchronized void notifyChanged() {
            adapter.notifyDataSetChanged();
            callback.onValueChanged2(selectedValue);
        }


        /**
         * The ready flag makes a call during a rebuild return without doing anything (it is not
         * queued). Scrolling is stopped before the list changes so the recycler does not lay out
         * positions from the old list.
         */
        public void refreshFilters() {
            if (ready) {
                ready = false;
                recyclerView.stopScroll();
                final List<Filter2Bundle> list = loadFilterBundles();
                synchronized (bundles) {
                    this.bundles.clear();
                    this.bundles.addAll(list);
                }
                adapter.notifyDataSetChanged();


                ready = true;
            }

        }


        /**
         * Positions: 0 is the store shortcut, 1 the unfiltered image, then every filter of the
         * filter-bearing groups, then one entry per unavailable group.
         */
        private class FilterAdapter extends RecyclerView.Adapter {

            private OnItemClickListener itemClickListener;
            /**
             * Centres the target item: offset = width/2 - itemWidth/2. E.g. a 1080 px strip and a
             * 160 px item give 460, so the widened span is 160+920 = 1080 and fitting it places
             * the item mid-screen.
             */
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {

                    return getLayoutManager2().computeScrollVectorForPosition(targetPosition);


                }

                @Override
                public int calculateDxToMakeVisible(View view, int snapPreference) {
                    RecyclerView.LayoutManager layoutManager = getLayoutManager();
                    if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
                        return 0;
                    }
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                    final int left = layoutManager.getDecoratedLeft(view) - params.leftMargin;
                    final int right = layoutManager.getDecoratedRight(view) + params.rightMargin;
                    // offset that centers the item in the list
                    final int offset = (int) (recyclerView.getWidth() / 2 - ResourceUtils.getDimension2(R.dimen.filter_item_width) / 2f);
                    return calculateDtToFit(left - offset, right + offset, layoutManager.getPaddingLeft(), layoutManager.getWidth() - layoutManager.getPaddingRight(), snapPreference);
                }


            };

            public void setItemClickListener(OnItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            /**
             * Maps an adapter position to a filter and its 1-based index in its group. Groups
             * without a filter list are skipped. E.g. groups of 3 and 2 filters, position 6: 6-2 =
             * 4, 4-3 = 1, so the second filter of the second group, numbered 2. Position 1 gives
             * (null, 0), the unfiltered item. Null is returned when the position is past every
             * filter or no group has filters.
             */
            private Pair<Filter2Proxy, Integer> getFilterPair(int position) {
                position -= 1;//original filter
                position -= 1;//sale index
                synchronized (bundles) {
                    for (Filter2Bundle bundle : bundles) {
                        if (bundle == null||bundle.getFilters() == null) {//un downloaded bundle
                            continue;
                        }
                        if (position < 0) return new Pair<>(null, 0);
                        if (position < bundle.getFilters().size()) {
                            return new Pair<>(bundle.getFilters().get(position), ++position);

                        } else {
                            position -= bundle.getFilters().size();
                        }
                    }
                    return null;
                }


            }


            /**
             * Counts filters over allBundles rather than the model's list, skipping null or empty
             * groups; the result bounds the filter range in bindFilterItem.
             */
            public int getFilterCount() {
                int fcount = 0;
                for (Filter2Bundle bundle : allBundles) {

                    if (bundle != null && bundle.getFilters() != null && bundle.getFilters().size() > 0) {
                        fcount += bundle.getFilters().size();
                    } else {
                        continue;
                    }
                }
                return fcount;
            }


            /**
             * View type 1 marks the store shortcut at position 0; every other position uses the
             * default type.
             */
            @Override
            public int getItemViewType(int position) {
                if (position == 0) {
                    return 1;
                }
                return super.getItemViewType(position);
            }

            /**
             * Only normal filter items get their child views looked up; the store shortcut's
             * holder leaves those fields null.
             */
            public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
                FilterViewHolder itemHolder;
                if (viewType == 1) {
                    View view = ResourceUtils.inflateLayoutCompat(R.layout.item_sale_index_new, parent, false);
                    itemHolder = new SaleIndexHolder(view);
                } else {
                    View view = ResourceUtils.inflateLayoutCompat(R.layout.item_filter_new, parent, false);
                    itemHolder = new FilterViewHolder(view);
                    itemHolder.needBuyIcon = (ImageView) view.findViewById(R.id.filter_img_needBuy);
                    itemHolder.previewView = (ImageView) view.findViewById(R.id.item_filter_preview);
                    itemHolder.idView = (TextView) view.findViewById(R.id.filter_id);
                    itemHolder.nameView = (TextView) view.findViewById(R.id.name);
                    itemHolder.coverView = view.findViewById(R.id.layout_cover);
                }
                return itemHolder;
            }

            /**
             * Each group adds its filter count, or 1 if it has no filter list, plus 2 for the
             * shortcut and unfiltered items. E.g. a 3-filter group and one without filters give
             * 3+1+2 = 6.
             */
            @Override
            public int getItemCount() {
                int count = 0;
                synchronized (bundles) {
                    for (Filter2Bundle bundle : bundles) {
                        if (bundle != null && bundle.getFilters() != null) {
                            count = count + bundle.getFilters().size();
                        } else if (bundle != null && bundle.getFilters() == null) {//un downloaded bundle
                            count++;
                        }
                    }
                    return count + 2; //original filter and sale index
                }
            }

            /**
             * Splits positions into the shortcut (0), the filter range below fcount+2, and the
             * store entries beyond. E.g. with fcount 5, positions 1 to 6 are the unfiltered item
             * and filters, and 7 onwards are store entries.
             */
            public void bindFilterItem(final FilterViewHolder holder, int position) {
                int fcount = getFilterCount();
                if (position == 0) {
                    // sale index item, bound by its own holder
                } else if (holder instanceof SaleIndexHolder) {
                    // sale index item, bound by its own holder
                } else if (position < fcount + 2) {
                    holder.idView.setVisibility(View.VISIBLE);

                    if (bundles == null)
                        return;
                    Pair<Filter2Proxy, Integer> filterPair = getFilterPair(position);
                    Filter2Proxy filter = null;
                    if (filterPair == null) {

                        holder.idView.setText(getResources().getString(R.string.original));

                        holder.nameView.setVisibility(View.INVISIBLE);
                        holder.needBuyIcon.setVisibility(View.INVISIBLE);

                    } else {
                        filter = filterPair.first;
                        if (filter == null) {

                            holder.idView.setText(getResources().getString(R.string.original));

                            holder.nameView.setVisibility(View.INVISIBLE);
                            holder.needBuyIcon.setVisibility(View.INVISIBLE);

                        } else {

                            // The label is the group name followed by the 1-based index, so the
                            // second filter of a group shows its name plus "2".
                            holder.nameView.setText(String.valueOf(filter.getParent().getName() + filterPair.second));
                            holder.nameView.setVisibility(View.VISIBLE);
                            holder.needBuyIcon.setVisibility(View.INVISIBLE);
                            holder.idView.setText(String.valueOf(filter.getParent().getFullName() + filterPair.second));

                            Log.e("msc","name = " + holder.idView.getText().toString());

                        }
                    }
                    holder.idView.setVisibility(View.VISIBLE);
                    // The cover marks the selection: the unfiltered item when nothing is selected,
                    // or the filter equal to selectedFilter.
                    if (filter == null&&selectedFilter==null){
                        holder.coverView.setVisibility(View.VISIBLE);
                    }else if (filter!=null&&filter.equals(selectedFilter)){
                        holder.coverView.setVisibility(View.VISIBLE);
                    }else {
                        holder.coverView.setVisibility(View.INVISIBLE);
                    }

                    if (filter == null) {


                        // Unfiltered preview order: the scaled bitmap from bind, else the image
                        // URI through Picasso, else the first group's cover.
                        if (previewBitmap == null) {
                            if (imageUri != null)

                                PicassoProvider.getInstance(holder.previewView.getContext())
                                        .load(imageUri)
                                        .centerCrop().fit()
                                        .placeholder(R.drawable.placeholder)
                                        .into(holder.previewView);
                            else if (bundles != null && bundles.size() > 0 && bundles.get(0) != null) {
                                PicassoProvider.getInstance(holder.previewView.getContext())
                                        .load(bundles.get(0).getCoverUri())
                                        .centerCrop().fit()
                                        .placeholder(R.drawable.placeholder)
                                        .into(holder.previewView);
                            }
                        } else {

                            holder.previewView.setImageBitmap(previewBitmap);
                        }

                    } else {

                        final int finalPosition = position;
                        // Whatever loadPreview returns is set at once, and the callback may
                        // replace it later. Callbacks are dropped if the holder has since been
                        // rebound to another position, and they hop to the UI thread before
                        // setting the bitmap.
                        final Bitmap previewBitmap = bitmapLoader.loadPreview(filter, new FilterHelper.PreviewCallback() {
                            @Override
                            public void onSuccess(final Bitmap result) {
                                if (isAdded() && finalPosition == holder.getAdapterPosition()) {
                                    if (result != null) {

                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                holder.previewView.setImageBitmap(result);

                                            }
                                        });
                                    }
                                }

                            }


                            @Override
                            public void onFailure() {
                                if (isAdded() && finalPosition == holder.getAdapterPosition()) {
                                    // On failure it falls back to the same sources as the
                                    // unfiltered item.
                                    if (FilterModel.this.previewBitmap == null) {
                                        if (imageUri != null)

                                            PicassoProvider.getInstance(holder.previewView.getContext())
                                                    .load(imageUri)
                                                    .centerCrop()
                                                    .fit()
                                                    .placeholder(R.drawable.placeholder)
                                                    .into(holder.previewView);
                                        else if (bundles != null && bundles.size() > 0 && bundles.get(0) != null) {
                                            PicassoProvider.getInstance(holder.previewView.getContext())
                                                    .load(bundles.get(0).getCoverUri())
                                                    .centerCrop()
                                                    .fit()
                                                    .placeholder(R.drawable.placeholder)
                                                    .into(holder.previewView);
                                        }
                                    } else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                holder.previewView.setImageBitmap(FilterModel.this.previewBitmap);
                                            }
                                        });
                                    }

                                }
                            }


                        });


                        holder.previewView.setImageBitmap(previewBitmap);
                    }


                    holder.itemView.setOnClickListener(new DebouncedClickListener() {
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onDebouncedClick(View v) {

                            if (isAdded()) {
                                // Uses the holder's current position, not the bound one, since
                                // items may have shifted since binding; a negative position means
                                // the holder is no longer in the list.
                                int position = holder.getAdapterPosition();
                                if (position >= 0) {
                                    Pair<Filter2Proxy, Integer> pair = getFilterPair(holder.getAdapterPosition());


                                    if (pair != null) {
                                        selectedFilter = pair.first;
                                        // A new selection always starts at full strength, and the
                                        // seek bar is set to 1 to match.
                                        selectedValue = 1;
                                        if (selectedFilter == null || selectedFilter.getFilterId() == null) {
                                            selectedId = position;
                                        } else
                                            selectedId = selectedFilter.getFilterId().hashCode();
                                        if (CollageFilterFragment.this.callback != null) {
                                            if (selectedFilter == null) {

                                                CollageFilterFragment.this.callback.onReset();

                                            } else {
                                                CollageFilterFragment.this.callback.onValueChanged(1);

                                                CollageFilterFragment.this.callback.onFinish();
                                            }
                                        }

                                        int[] location = new int[2];
                                        holder.itemView.getLocationOnScreen(location);

                                        // Forwards the choice to the editor, then rebinds all
                                        // items so the selection cover moves, then lets the click
                                        // listener centre the item.
                                        CollageFilterFragment.this.onFilterAdjusted(source, selectedFilter, selectedValue);
                                        CollageFilterFragment.this.onValueChanged2(selectedValue);

                                    }
                                    notifyDataSetChanged();

                                    if (itemClickListener != null) {
                                        itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                                    }
                                }
                            }

                        }
                    });

                } else {
                    //filter group bundles

                    holder.idView.setVisibility(View.VISIBLE);
                    // Converts to a sortedFilters index, e.g. fcount 5 and position 7 give 7-5 =
                    // 2, minus 2 = 0, the first unavailable group.
                    position -= fcount;
                    if (position > 0)//sale index
                        position -= 2;
                    final Filter2Bundle bundle = sortedFilters.get(position);
                    // Only server-origin groups get a badge, an icon and a name: the VIP badge
                    // when getIsVip is non-zero, otherwise the download icon. Other origins just
                    // hide the badge.
                    if (bundle.getOriginType() == MaterialOriginType.OriginType.ORIGIN_SERVER) {
                        if (bundle.getIsVip() != 0) {
                            holder.needBuyIcon.setImageResource(R.drawable.sticker_tu_pro);
                        } else {
                            holder.needBuyIcon.setImageResource(R.drawable.main_download);
                        }
                        holder.needBuyIcon.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(bundle.getIcon()) && bundle.getIcon().trim().length() != 0) {
                            PicassoProvider.getInstance(getContext())
                                    .load(bundle.getIcon())
                                    .placeholder(R.drawable.placeholder)
                                    .fit()
                                    .into(holder.previewView);
                        } else {
                            holder.previewView.setImageResource(R.drawable.placeholder);
                        }

                        final String name = bundle.getName();
                        if (name != null && name.length() > 0) {
                            holder.idView.setText(name);
                        } else {
                            holder.idView.setText("-");
                        }
                        holder.nameView.setVisibility(View.INVISIBLE);
                        holder.idView.setVisibility(View.VISIBLE);

                    } else
                        holder.needBuyIcon.setVisibility(View.INVISIBLE);

                    // Records the group so onActivityResult can scroll to it after a download,
                    // then opens its store page for a result.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getContext() != null) {
                                pendingFilterId = bundle.getId();

                                StoreMaterialDetailActivity.startForResult(getContext(), CollageFilterFragment.this, bundle.getId(),
                                        100, "Editor", "EditorFilter");

                            }

                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                            }
                        }
                    });

                }

            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                // Every holder comes from createHolder, so the cast to FilterViewHolder always
                // holds.
                bindFilterItem((FilterViewHolder) holder, position);
            }

            @Override
            public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }


        }

        /**
         * Store shortcut item; tapping it opens the store for a result, which onActivityResult
         * handles.
         */
        public class SaleIndexHolder extends FilterViewHolder {
            public SaleIndexHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewStoreActivity.startForResult(CollageFilterFragment.this);
                    }
                });
            }
        }

        /**
         * Child views of a filter item, assigned in createHolder for normal items only.
         */
        public class FilterViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public ImageView needBuyIcon;
            public TextView idView;
            public ImageView previewView;
            public View coverView;

            public FilterViewHolder(View itemView) {
                super(itemView);

            }

        }
    }

}

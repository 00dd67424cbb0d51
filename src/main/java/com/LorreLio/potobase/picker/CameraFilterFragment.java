/*
 * Shows a horizontal strip of camera filters and reports the chosen one to a host. The host,
 * either the hosting activity or a parent fragment, supplies the FilterManager whose bundle list
 * and current index this fragment reads and writes. Bundles are copied on a worker thread, then
 * handed back through a Handler that builds the adapter or refreshes it, then smooth-scrolls to
 * the selection. Download progress events and store results trigger a reload from the manager.
 * Adapter rows are the "no filter" entry, then every filter of every bundle in order, then one
 * entry per server-origin bundle.
 */
package com.LorreLio.potobase.picker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.editor.utils.FilterHelper;
import com.LorreLio.potobase.entity.Filter2Bundle;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.event.DataUpdateEvent;
import com.LorreLio.potobase.event.RefreshEvent;
import com.LorreLio.potobase.newcollage.view.OnItemClickListener;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.filter.FilterManager;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.LorreLio.potobase.widget.zoomlayout.CycleRingProgressBar;
import com.prilalio.PotoCameraActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.Subscriber;

public final class CameraFilterFragment extends BaseFragment {
    /**
     * Resolved in onAttach; nearly every path reads the manager and reports selection through it.
     */
    private FilterHost host;
    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;
    private FilterAdapter adapter;
    /**
     * Fragment-side copy of the manager's bundles; the adapter copies it again into its own lists,
     * so later edits here reach the screen only through setBundles or a new adapter.
     */
    private List<Filter2Bundle> bundles;
    private Context activityContext;
    /**
     * Flag passed to host.onSelectionChanged; re-tapping the already selected filter toggles it,
     * and choosing "no filter" clears it.
     */
    private boolean filterSelected;
    private final String tag = getClass().getSimpleName();
    private Subscription subscription;
    private final int sizeLimit = 100;
    private final int noPosition = -1;
    private FilterHelper bitmapLoader;
    /**
     * Last filter picked here or passed in through setSelectedFilter; findSelectedPosition looks
     * it up by equals to find the row to scroll to.
     */
    private Filter2Proxy selectedFilter;

    /**
     * True when there is no host, no manager, or the manager's current index is -1, meaning no
     * filter is applied.
     */
    private boolean hasNoSelection() {
        return host == null || host.onTemplateShown() == null || host.onTemplateShown().getCurrentIndex() == -1;
    }

    /**
     * Exact float comparison, so the dark theme is chosen only when the host returns a value equal
     * to 16f / 9f.
     */
    private boolean isWideRatio() {
        return host.onTemplateHidden() == 16f / 9f;
    }

    public static CameraFilterFragment newInstance() {
        return new CameraFilterFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Picks the host, pushes the current flag to it, and starts listening for download progress
     * for the life of the attachment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getActivity() instanceof FilterHost)
            this.host = (FilterHost) getActivity();

        // Checked after the activity, so a parent fragment that implements FilterHost wins over
        // the activity.
        if (getParentFragment() instanceof FilterHost) {
            host = (FilterHost) getParentFragment();
        }

        activityContext = getActivity();

        // Reports the starting flag, false on a fresh fragment, so the host is in step before any
        // tap.
        if (host != null)
            host.onSelectionChanged(filterSelected);

        // Progress is delivered on the main thread so that reloadFilters and the adapter refresh
        // it leads to run there; onDetach unsubscribes.
        subscription = DownloadManager.observeProgress()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleProgress((DownloadManager.DownloadProgress) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (PotoApplication.isDebugMode())
                            e.printStackTrace();
                    }

                    public void handleProgress(DownloadManager.DownloadProgress progress) {
                        // Reloads only for ids in visibleFilterIds and only on the event where
                        // downloaded equals a positive total, so partial and zero-size reports are
                        // ignored.
                        if (visibleFilterIds.contains(progress.id) && progress.total > 0 && progress.downloaded == progress.total)
                            reloadFilters();
                    }
                });
    }

    /**
     * Layout setup must come before the load, since the Handler later sets the adapter on
     * recyclerView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_filter, container, false);
        bindViews(view);
        setupLayoutManager();
        loadBundles();
        loadFiltersInBackground();

        // The same 16:9 test as isWideRatio: wide previews get no background, others a white one.
        if (host.onTemplateHidden() == 16f / 9f)
            view.setBackgroundDrawable(null);
        else
            view.setBackgroundColor(Color.WHITE);
        return view;
    }

    /**
     * Fires when the store screen started from a bundle row returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            // A premium store flag or the result code 14333 means the bundle list may have
            // changed, so it is reloaded from the manager; any other result only rebinds the rows.
            if (StoreMaterialDetailActivity.isPremiumStore || resultCode == 14333) {
                reloadFilters();
            } else {
                if (this.adapter != null)
                    this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDetach() {
        // Ends the progress subscription made in onAttach so no reload is triggered after the
        // fragment leaves its host.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        v.getId();
    }

    private void loadBundles() {
        // Starts as an empty mutable list so loadFiltersInBackground can clear and fill it in
        // place.
        bundles = new ArrayList<>();
        bitmapLoader = new FilterHelper();

        if (!hasBundleData()) {
            bundles = host.onTemplateShown().getBundles();
        }
    }

    /**
     * Otto handler for DataUpdateEvent when this fragment is registered on a bus; pushes the
     * manager's current bundles into the adapter and refreshes the watched ids.
     */
    @Subscribe
    public void updateData(DataUpdateEvent dataUpdateEvent) {
        if (host != null) {
            setBundles(host.onTemplateShown().getBundles());
            refreshVisibleIds();
        }
    }

    /**
     * Asks the manager to reload its bundles and, in the callback, pushes the fresh list into the
     * adapter; setBundles moves that work to the UI thread.
     */
    private void reloadFilters() {
        if (host != null) {
            host.onTemplateShown().loadBundles(new FilterManager.FilterLoadListener() {
                @Override
                public void onFiltersLoaded(List<Filter2Bundle> filter2Bundles) {
                    setBundles(host.onTemplateShown().getBundles());
                    refreshVisibleIds();
                }
            });
        }
    }

    /**
     * True only when host, manager and the manager's bundle list are all non-null.
     */
    private boolean hasBundleData() {
        return host != null && host.onTemplateShown() != null && host.onTemplateShown().getBundles() != null;
    }

    /**
     * Copies the manager's bundle list off the main thread, then hands it to the Handler, which
     * either builds the adapter (message 1) or updates the existing one (message 2).
     */
    private void loadFiltersInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Skips the whole load when the fragment is not attached, so nothing is posted.
                if (isAdded()) {
                    // A snapshot copy, so later changes to the manager's list do not alter what is
                    // posted.
                    final List<Filter2Bundle> loaded = new ArrayList<>(host.onTemplateShown().getBundles());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the Handler's thread; the list is filled in place so the
                            // same instance stays shared with any adapter already built on it.
                            bundles.clear();
                            bundles.addAll(loaded);
                            refreshVisibleIds();

                            // Once refresh() has set refreshPending, every later load updates the
                            // existing adapter instead of creating a new one.
                            if (refreshPending)
                                handler.sendEmptyMessage(2);
                            else
                                handler.sendEmptyMessage(1);
                        }
                    });
                }
            }
        }).start();
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.filter_panel);
        // No item animator, so notifyDataSetChanged rebinds rows without animating the selection
        // cover.
        recyclerView.setItemAnimator(null);
    }

    private void setupLayoutManager() {
        layoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Row layout by adapter position: 0 is "no filter", 1 to proxies.size() are filters, the rest
     * are server bundles. Example: bundle A with 3 local filters and bundle B from the server with
     * 2 gives 7 rows: 0 original, 1 to 5 filters, 6 the B bundle row.
     */
    private class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnItemClickListener listener;
        /**
         * Adapter-side copy of the bundle list, rebuilt by updateLists.
         */
        public final List<Filter2Bundle> bundles = new ArrayList<>();
        /**
         * Only bundles whose origin is the server; each gets one bundle row after all filter rows.
         */
        public final List<Filter2Bundle> serverBundles = new ArrayList<>();


        /**
         * Every filter of every bundle, flattened in bundle order; a filter row's index into this
         * list is its adapter position minus 1.
         */
        public final List<Filter2Proxy> proxies = new ArrayList<>();
        private final int typeOriginal = 0, typeBundle = 1, typeItem = 2;


        public FilterAdapter(List<Filter2Bundle> bundles) {
            updateLists(bundles);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Rebuilds all three lists, redraws every row and jumps back to the first row when there
         * is any bundle.
         */
        public void setBundles(List<Filter2Bundle> bundles) {
            updateLists(bundles);
            notifyDataSetChanged();

            if (this.bundles.size() > 0 && layoutManager != null) {
                layoutManager.scrollToPosition(0);
            }
        }

        /**
         * Order matters: serverBundles and proxies are both derived from this.bundles, so it is
         * filled first.
         */
        private void updateLists(List<Filter2Bundle> bundles) {
            this.bundles.clear();
            this.bundles.addAll(bundles);

            serverBundles.clear();
            serverBundles.addAll(filterServerBundles());

            proxies.clear();
            proxies.addAll(flattenFilters());
        }


        /**
         * Position 0 is the original row; a filter index below proxies.size() is a filter row,
         * anything higher is a bundle row.
         */
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? typeOriginal : (toFilterIndex(position) < proxies.size() ? typeItem : typeBundle);
        }

        /**
         * One extra row for the "no filter" entry on top of filters and server bundles.
         */
        @Override
        public int getItemCount() {
            return (bundles == null ? 0 : (proxies.size() + serverBundles.size())) + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case typeOriginal:
                    return new OriginalViewHolder(ResourceUtils.inflateLayoutCompat(R.layout.item_camera_filter_original_item, parent, false));
                case typeBundle:
                    return new BundleViewHolder(ResourceUtils.inflateLayoutCompat(R.layout.item_camera_filter_bundle, parent, false));
                case typeItem:
                    return new FilterItemViewHolder(ResourceUtils.inflateLayoutCompat(R.layout.item_camera_filter_bundle_item, parent, false));
            }
            return null;
        }

        /**
         * Every row type is themed first, then filled by its holder class; rows are skipped
         * entirely when the fragment is detached.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (!isAdded() || bundles == null)
                return;
            final int filterIndex = toFilterIndex(position);

            // Theme follows the same 16:9 test used for the fragment background.
            if (isWideRatio())
                PotoCameraActivity.uiThemeDark(holder.itemView);
            else
                PotoCameraActivity.uiThemeLight(holder.itemView);

            // "No filter" row: highlighted when the manager's index is -1; tapping it clears any
            // selection.
            if (holder instanceof OriginalViewHolder) {
                OriginalViewHolder originalViewHolder = (OriginalViewHolder) holder;

                if (getSelectedPosition() == -1) {
                    originalViewHolder.previewView.setBackgroundColor(ResourceUtils.getColor2(R.color.maincollage_text_selected));
                } else
                    originalViewHolder.previewView.setBackgroundColor(ResourceUtils.getColor2(R.color.filter_bg_selfie));
                originalViewHolder.labelView.setText(R.string.nofilter);

                if (isWideRatio()) {
                    originalViewHolder.labelView.setTextColor(Color.WHITE);
                } else {
                    originalViewHolder.labelView.setTextColor(Color.BLACK);
                }

                originalViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only acts when a filter is applied; tapping "no filter" while nothing is
                        // selected does nothing.
                        if (!hasNoSelection()) {
                            selectedFilter = null;

                            if (host != null) {
                                filterSelected = false;
                                host.onSelectionChanged(filterSelected);
                            }

                            // Writing -1 into the manager is what makes getSelectedPosition report
                            // no selection and moves the highlight to this row on rebind.
                            host.onTemplateShown().setCurrentIndex(-1);
                            notifyDataSetChanged();

                            if (host != null) {
                                host.onFilterSelected(null);
                            }
                        }
                    }
                });
            } else if (holder instanceof BundleViewHolder) {
                // Bundle row: shows the store icon and name, and download progress when a download
                // of this bundle is running.
                if (!isAdded())
                    return;
                final BundleViewHolder bundleViewHolder = (BundleViewHolder) holder;

                // Holders are recycled, so the progress subscription left by a previous bind is
                // cancelled before this row gets its own.
                if (bundleViewHolder.subscription != null && !bundleViewHolder.subscription.isUnsubscribed())
                    bundleViewHolder.subscription.unsubscribe();

                bundleViewHolder.progressRing.setVisibility(View.INVISIBLE);
                bundleViewHolder.coverView.setVisibility(View.INVISIBLE);
                bundleViewHolder.needBuyView.setVisibility(View.VISIBLE);


                // Bundle rows follow all filter rows. Example: with 5 proxies, position 6 gives
                // filterIndex 5 and serverIndex 0, the first server bundle.
                final int serverIndex = (filterIndex - proxies.size());

                // Empty or blank icon URLs fall back to the placeholder drawable instead of a
                // network load.
                if (TextUtils.isEmpty(serverBundles.get(serverIndex).getIcon()) || serverBundles.get(serverIndex).getIcon().trim().length() == 0) {
                    bundleViewHolder.previewView.setImageResource(R.drawable.placeholder);
                } else {
                    PicassoProvider.getInstance(activityContext).load(serverBundles.get(serverIndex).getIcon()).fit().into(bundleViewHolder.previewView);
                }

                bundleViewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                String fullname = serverBundles.get(serverIndex).getFullname();

                if (TextUtils.isEmpty(fullname))
                    fullname = serverBundles.get(serverIndex).getName();
                bundleViewHolder.nameView.setText(fullname);


                if (isWideRatio()) {
                    bundleViewHolder.nameView.setTextColor(Color.WHITE);
                } else {
                    bundleViewHolder.nameView.setTextColor(Color.BLACK);
                }

                final int bundleId = serverBundles.get(serverIndex).getId();
                // Progress exists only for bundles DownloadManager is tracking; otherwise the ring
                // stays hidden and the buy badge stays visible.
                DownloadManager.DownloadProgress progress = DownloadManager.getInstance().getProgress(bundleId);
                if (progress != null) {
                    bundleViewHolder.needBuyView.setVisibility(View.INVISIBLE);
                    bundleViewHolder.progressRing.setVisibility(View.VISIBLE);
                    bundleViewHolder.progressRing.setAlpha(0.5f);
                    bundleViewHolder.progressRing.setProgress((float) (progress.downloaded) / progress.total);
                    // Updates this row's ring as events for its bundle id arrive; events for other
                    // ids are ignored.
                    bundleViewHolder.subscription = DownloadManager.observeProgress().subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleProgress((DownloadManager.DownloadProgress) o);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        // Unsubscribes itself once the fragment is no longer attached, so a
                        // detached fragment stops touching views.
                        public void handleProgress(DownloadManager.DownloadProgress progress1) {
                            if (!isAdded()) {
                                unsubscribe();
                                return;
                            }
                            if (progress1.id == bundleId) {
                                float p = (float) (progress1.downloaded) / progress1.total;
                                bundleViewHolder.progressRing.setProgress(p);

                                // p reaches exactly 1 when downloaded equals total, at which point
                                // the bundle list is reloaded so the new filters appear.
                                if (p == 1)
                                    reloadFilters();
                            }
                        }
                    });
                }

                bundleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the store detail screen for this bundle with request code 100; the
                        // result arrives in onActivityResult.
                        if (activityContext != null && serverBundles != null)
                            StoreMaterialDetailActivity.startForResult(activityContext, CameraFilterFragment.this, serverBundles.get(serverIndex).getId(), 100, "Selfie", "Selife");

                        if (listener != null)
                            listener.onItemClick(bundleViewHolder.itemView, bundleViewHolder.getAdapterPosition());
                    }
                });
            } else if (holder instanceof FilterItemViewHolder) {
                final FilterItemViewHolder filterItemViewHolder = (FilterItemViewHolder) holder;
                // filterIndex indexes proxies directly because filter rows occupy positions 1 to
                // proxies.size().
                final Filter2Proxy proxy = proxies.get(filterIndex);
                String name = proxy.getParent().getFullName();

                if (TextUtils.isEmpty(name))
                    name = proxy.getName();
                if (proxy != null) {
                    // Label is the parent bundle's full name (or the filter's own name) plus the
                    // filter's 1-based place in its bundle, as computed by getBundleOffset.
                    filterItemViewHolder.nameView.setText(name + getBundleOffset(filterIndex));
                }

                // The cover marks the filter whose index equals the manager's current index.
                if (getSelectedPosition() == filterIndex) {
                    filterItemViewHolder.coverView.setVisibility(View.VISIBLE);
                    filterItemViewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                } else {
                    filterItemViewHolder.coverView.setVisibility(View.INVISIBLE);
                    filterItemViewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
                }

                if (isWideRatio()) {
                    filterItemViewHolder.nameView.setTextColor(Color.WHITE);
                } else {
                    filterItemViewHolder.nameView.setTextColor(Color.BLACK);
                }

                // Used to post and cancel the delayed hideCover runnable on the UI.
                final BaseActivity activity = (BaseActivity) getActivity();

                // Despite the name, this shows the progress bar, and only if the holder is still
                // bound to the same position when it runs.
                final Runnable hideCover = new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && position == filterItemViewHolder.getAdapterPosition()) {
                            filterItemViewHolder.progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                };

                // A non-null return is shown at once; otherwise onSuccess or onFailure arrives
                // later.
                Bitmap previewBitmap = bitmapLoader.loadPreview(proxy, new FilterHelper.PreviewCallback() {
                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        // The position check drops results for a holder that has been recycled to
                        // another row meanwhile.
                        if (isAdded() && position == filterItemViewHolder.getAdapterPosition()) {
                            if (bitmap != null) {
                                activity.removeFromUi(hideCover);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        filterItemViewHolder.progressBar.setVisibility(View.GONE);
                                        filterItemViewHolder.previewView.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (isAdded()) {
                            activity.postDelayedOnUi(hideCover, 50);
                        }
                    }
                });

                // Without an immediate bitmap the old image is cleared so a recycled holder does
                // not show another filter's preview.
                if (previewBitmap != null) {
                    filterItemViewHolder.progressBar.setVisibility(View.GONE);
                    filterItemViewHolder.previewView.setImageBitmap(previewBitmap);
                } else {
                    filterItemViewHolder.previewView.setImageDrawable(null);
                    activity.postDelayedOnUi(hideCover, 50);
                }
                // Debounced so rapid taps do not change selection twice.
                filterItemViewHolder.itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (isAdded()) {
                            // Tapping the applied filter again only toggles the flag; the filter
                            // itself stays selected.
                            if (getSelectedPosition() == filterIndex) {
                                filterSelected = !filterSelected;

                                if (host != null) {
                                    host.onSelectionChanged(filterSelected);
                                }
                            } else {
                                // A new choice updates the manager's index, remembers the filter,
                                // tells the host, and reports the flag unchanged.
                                host.onTemplateShown().setCurrentIndex(filterIndex);
                                selectedFilter = proxies.get(filterIndex);

                                if (host != null) {
                                    host.onFilterSelected(selectedFilter);
                                    host.onSelectionChanged(filterSelected);
                                }

                                notifyDataSetChanged();

                                if (listener != null)
                                    listener.onItemClick(filterItemViewHolder.itemView, filterItemViewHolder.getAdapterPosition());
                            }
                        }
                    }
                });
            }

        }

        /**
         * One scroller instance owned by the adapter and retargeted by each createScroller call;
         * it centers the target row instead of merely making it visible.
         */
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                WrapContentLinearLayoutManager layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
                return layoutManager.computeScrollVectorForPosition(targetPosition);
            }

            // This returns the number of pixels to scroll so that the view is centered
            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                RecyclerView.LayoutManager layoutManager = getLayoutManager();
                if (layoutManager != null && layoutManager.canScrollHorizontally()) {
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                    final int left = layoutManager.getDecoratedLeft(view) - params.leftMargin;
                    final int right = layoutManager.getDecoratedRight(view) + params.rightMargin;
                    // Offset at which a row of filter_item_width is centered. Example: width 1080
                    // and item width 200 give start 440; a row at left 800 gets dx -360, so its
                    // left edge lands at paddingLeft + 440.
                    final int start = (int) (recyclerView.getWidth() / 2 - ResourceUtils.getDimension2(R.dimen.filter_item_width) / 2.0F);

                    // Widening the view by start on each side makes calculateDtToFit return the
                    // centering distance for both start and end snap preferences.
                    return calculateDtToFit(left - start, right + start, layoutManager.getPaddingLeft(),
                            layoutManager.getWidth() - layoutManager.getPaddingRight(), snapPreference);
                }
                return 0;
            }

        };

        /**
         * Targets the row of selectedFilter, or row 0 when none is found; the Handler runs it 150
         * ms after the adapter is set or updated.
         */
        public LinearSmoothScroller createScroller() {
            int selectedPosition = findSelectedPosition();

            if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
                scroller.setTargetPosition(selectedPosition);
            } else {
                scroller.setTargetPosition(0);
            }

            return scroller;
        }

        // 1-based index of the filter inside its bundle, or 0 if out of range
        private int getBundleOffset(int position) {
            // Subtracts each bundle's filter count until the index falls inside one. Example:
            // bundles of 3 and 2 filters, index 4 becomes 1 in the second bundle, returning 2.
            if (bundles != null) {
                for (Filter2Bundle b : bundles) {
                    if (b != null && b.getFilters() != null) {
                        if (position < b.getFilters().size())
                            return position + 1;

                        position -= b.getFilters().size();
                    }
                }
            }
            return 0;
        }

        /**
         * Adapter position of selectedFilter, matched by equals while counting filters in bundle
         * order, or -1 when no filter is set or none matches.
         */
        private int findSelectedPosition() {
            int offset = -1;

            if (selectedFilter != null) {
                if (bundles != null) {
                    int addition = 0;

                    for (Filter2Bundle bundle : bundles) {
                        if (bundle != null && bundle.getFilters() != null) {
                            for (Filter2Proxy filter : bundle.getFilters()) {
                                if (selectedFilter.equals(filter)) {
                                    // Plus 1 because adapter position 0 is the "no filter" row.
                                    return addition + 1;
                                }

                                ++addition;
                            }
                        }
                    }
                }
            }

            return offset;
        }

        /**
         * Bundles that are null or have no filter list contribute nothing.
         */
        private List<Filter2Proxy> flattenFilters() {
            List<Filter2Proxy> empty = new ArrayList<>();

            if (bundles != null) {
                for (Filter2Bundle b : bundles) {
                    if (b != null && b.getFilters() != null) {
                        empty.addAll(b.getFilters());
                    }
                }
            }

            return empty;
        }

        /**
         * Keeps only non-null bundles whose origin type is ORIGIN_SERVER, preserving order.
         */
        private List<Filter2Bundle> filterServerBundles() {
            List<Filter2Bundle> filteredBundles = new ArrayList<>();

            if (bundles != null) {
                for (Filter2Bundle bundle : bundles) {
                    if (bundle != null && bundle.getOriginType() == MaterialOriginType.OriginType.ORIGIN_SERVER) {
                        filteredBundles.add(bundle);
                    }
                }
            }

            return filteredBundles;
        }

        /**
         * Converts an adapter position to an index into proxies by skipping the "no filter" row.
         */
        private int toFilterIndex(int position) {
            return position - 1;
        }
    }

    /**
     * Holds the "no filter" row's preview and label.
     */
    private class OriginalViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewView;
        private TextView labelView;

        public OriginalViewHolder(View contentView) {
            super(contentView);
            previewView = (ImageView) contentView.findViewById(R.id.item_filter_preview);
            labelView = (TextView) contentView.findViewById(R.id.filter_id);
        }
    }

    /**
     * Holds a store bundle row's views, including the ring that shows download progress.
     */
    private class BundleViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewView;
        private ImageView needBuyView;
        private TextView nameView;
        private View coverView;
        CycleRingProgressBar progressRing;
        /**
         * Progress subscription made by the last bind; cancelled at the start of the next bind of
         * this holder.
         */
        Subscription subscription;

        public BundleViewHolder(View contentView) {
            super(contentView);
            previewView = (ImageView) contentView.findViewById(R.id.item_filter_preview);
            needBuyView = (ImageView) contentView.findViewById(R.id.img_needBuy);
            nameView = (TextView) contentView.findViewById(R.id.filter_id);
            coverView = contentView.findViewById(R.id.img_cover);
            progressRing = (CycleRingProgressBar) contentView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Holds a filter row's preview, label, selection cover and loading indicator.
     */
    private class FilterItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewView;
        private TextView nameView;
        private View coverView;
        private ProgressBar progressBar;

        public FilterItemViewHolder(View contentView) {
            super(contentView);
            previewView = (ImageView) contentView.findViewById(R.id.item_filter_preview);
            nameView = (TextView) contentView.findViewById(R.id.filter_id);
            coverView = contentView.findViewById(R.id.layout_cover);
            progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * onTemplateShown supplies the manager this fragment reads bundles and the current index from;
     * onFilterSelected receives the chosen filter or null; onSelectionChanged receives the flag.
     */
    public interface FilterHost {
        FilterManager onTemplateShown();

        void onFilterSelected(Filter2Proxy filter);

        void onSelectionChanged(boolean selected);

        /**
         * Compared with 16f / 9f to choose the dark or light row theme and the fragment
         * background.
         */
        float onTemplateHidden();
    }

    /**
     * Set by refresh(); decides whether the next background load updates the adapter or builds a
     * new one.
     */
    private boolean refreshPending;
    /**
     * Bundle ids from the fragment's list; download completions for these ids trigger a reload.
     */
    private Set<Integer> visibleFilterIds = new HashSet<>();

    /**
     * Message codes: 1 builds and sets a new adapter, 2 refreshes the current one from the
     * manager, 3 smooth-scrolls to the selection. Created with no explicit looper, so it runs on
     * the thread that constructed the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Scroll failures are caught and printed so a failed scroll does not crash the
            // fragment.
            if (msg.what == 3) {
                WrapContentLinearLayoutManager layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();

                try {
                    layoutManager.startSmoothScroll(adapter.createScroller());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (msg.what == 1) {
                    // The new adapter copies the fragment's bundle list, and every click it
                    // reports centers the tapped row.
                    adapter = new FilterAdapter(bundles);
                    adapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            scrollToCenter(view);
                        }
                    });
                    recyclerView.setAdapter(adapter);
                } else if (msg.what == 2) {
                    // updating filters from event
                    setBundles(host.onTemplateShown().getBundles());
                    // Keeps the watched download ids in step with the list just loaded.
                    refreshVisibleIds();

                    if (recyclerView.getAdapter() == null)
                        recyclerView.setAdapter(adapter);
                }

                // Any message other than 3 queues a scroll 150 ms later so the new rows can lay
                // out first.
                handler.sendEmptyMessageDelayed(3, 150);
            }
        }
    };

    /**
     * Otto handler for RefreshEvent; marks the update path and reloads in the background while
     * attached.
     */
    @Subscribe
    public void refresh(RefreshEvent event) {
        if (isAdded()) {
            refreshPending = true;
            loadFiltersInBackground();
        }
    }

    /**
     * Clears and refills the ids only when the list is non-null; a null list leaves the previous
     * ids in place.
     */
    private void refreshVisibleIds() {
        List<Filter2Bundle> bundles = this.bundles;

        if (bundles != null) {
            visibleFilterIds.clear();

            for (int j = 0; j < bundles.size(); j++) {
                visibleFilterIds.add(bundles.get(j).getId());
            }
        }
    }

    /**
     * Centers a row by its current layout coordinates, measured now and scrolled 150 ms later.
     */
    private void scrollToCenter(View view) {
        if (view != null) {
            // Example: a row spanning 800 to 1000 in a 1080-wide list has center 900, so the list
            // scrolls by 900 - 540 = 360.
            final int center = (view.getLeft() + view.getRight()) / 2;
            final int halfWidth = recyclerView.getWidth() / 2;

            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollBy(center - halfWidth, 0);
                }
            }, 150);
        }
    }

    /**
     * Rebinds, then centers the selected row if it is laid out, otherwise jumps to it directly.
     */
    private void scrollToSelected() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();

            // The manager's index is a filter index, so 1 is added for the adapter position; with
            // no selection this is row 0.
            View selectedView = layoutManager.findViewByPosition(getSelectedPosition() + 1);
            if (selectedView != null) {
                scrollToCenter(selectedView);
            } else {
                // An offscreen row is brought to the left edge without animation, since it has no
                // view to measure.
                layoutManager.scrollToPositionWithOffset(getSelectedPosition() + 1, 0);
            }
        }
    }

    /**
     * Only affects which row createScroller targets; it neither rebinds rows nor notifies the
     * host.
     */
    public void setSelectedFilter(Filter2Proxy filter) {
        this.selectedFilter = filter;
    }

    /**
     * Returns the manager's current filter index, or -1 without a host or manager.
     */
    private int getSelectedPosition() {
        return host != null && host.onTemplateShown() != null ? host.onTemplateShown().getCurrentIndex() : -1;
    }


    /**
     * Consumes the back press while attached: recenters the selection and, when nothing is
     * selected, reports the cleared flag to the host.
     */
    public boolean onBackPressed() {
        if (isAdded()) {
            scrollToSelected();

            if (host != null && host.onTemplateShown() != null) {
                if (getSelectedPosition() == -1) {
                    filterSelected = false;
                    host.onSelectionChanged(filterSelected);
                }
            }

            return true;
        } else
            return false;
    }

    /**
     * Same steps and return value as onBackPressed.
     */
    public boolean onBackKey() {
        if (isAdded()) {
            scrollToSelected();

            if (host != null && host.onTemplateShown() != null) {
                if (getSelectedPosition() == -1) {
                    filterSelected = false;
                    host.onSelectionChanged(filterSelected);
                }
            }
            return true;
        } else
            return false;
    }

    /**
     * Posts to the UI thread; does nothing until the adapter exists, so early calls are dropped
     * rather than queued.
     */
    public void setBundles(final List<Filter2Bundle> bundles) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Refills the fragment's list first, then the adapter copies it and scrolls back
                // to the first row.
                if (adapter != null) {
                    if (CameraFilterFragment.this.bundles == null)
                        CameraFilterFragment.this.bundles = new ArrayList<>();
                    CameraFilterFragment.this.bundles.clear();
                    CameraFilterFragment.this.bundles.addAll(bundles);
                    adapter.setBundles(CameraFilterFragment.this.bundles);
                }
            }
        });
    }
}

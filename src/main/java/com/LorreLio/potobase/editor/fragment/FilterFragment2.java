/*
 * Shows a horizontal strip of photo filters with a strength seek bar, and reports each pick to a
 * host that implements FilterHost. Adapter position 0 opens the store, 1 is the original image, 2
 * is beauty, and then come the filters of every local bundle in order, followed by one entry per
 * bundle that is not yet available. onCreate reads the initial id, onCreateView loads bundles and
 * builds the list, and onActivityCreated binds the host's image and selection. Selection state
 * lives in the fragment's fields and drives the cover highlight, the seek bar and the preview
 * renderer. Coming back from the store detail screen reloads the bundles and scrolls to the one
 * that was opened.
 */
package com.LorreLio.potobase.editor.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.editor.activity.BaseNewSinglePhotoEditActivity;
import com.LorreLio.potobase.editor.activity.NewSinglePhotoEditActivity;
import com.LorreLio.potobase.editor.utils.FilterHelper;
import com.LorreLio.potobase.entity.Filter2Bundle;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.event.FilterItem;
import com.LorreLio.potobase.newcollage.view.OnItemClickListener;
import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;
import com.LorreLio.potobase.shop.NewStoreActivity;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;
import com.LorreLio.potobase.utils.BundleHelper;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.FilterLoader;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.imagecache.ImageLoaderProvider;
import com.LorreLio.potobase.utils.network.MaterialDataManager;
import com.LorreLio.potobase.widget.PopSeekbar;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields are declared mid-class, but each is read only through lifecycle callbacks, so none is
 * used before onCreateView has run.
 */
public class FilterFragment2 extends BaseFragment implements FilterCallback {

    /**
     * The resid is stored under "INITAL_RESID" and read back in onCreate; it is the bundle id to
     * pre-select, and -1 or a missing argument means none.
     */
    public static FilterFragment2 newInstance(int resid) {
        Bundle args = new Bundle();
        args.putInt("INITAL_RESID", resid);
        FilterFragment2 fr = new FilterFragment2();
        fr.setArguments(args);
        return fr;
    }

    /**
     * The two FilterCallback hooks only show or hide the strength bar; neither changes the
     * selected filter.
     */
    @Override
    public void onConfirm() {
        setFilterEnabled(true);
    }

    @Override
    public void onDismiss2() {
        setFilterEnabled(false);
    }

    /**
     * No layout manager is exposed through this callback; the fragment keeps its own manager on
     * the RecyclerView.
     */
    @Override
    public WrapContentLinearLayoutManager getLayoutManager2() {
        return null;
    }

    /**
     * The value is a 0..1 strength mapped onto a 0..100 progress, so 0.7 gives 70, and the bar's
     * listener then passes 70 on to the host activity.
     */
    @Override
    public void onValueChanged2(float value) {
        seekBar.setProgress(Math.round(value * 100));
    }

    /**
     * Forwards to the host bound in onActivityCreated; before then, or when no host was found, the
     * change is dropped.
     */
    @Override
    public void onFilterAdjusted(Object target, Filter2Proxy proxy, float strength) {
        if (listener != null) {
            listener.onFilterChanged(target, proxy, strength);
        }
    }

    /**
     * resultCode 14333 is the only result that triggers a reload; on any other result the pending
     * scroll target is cleared and the list is just redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 14333) {
            List<Filter2Bundle> result = loadFilterBundles();
            synchronized (bundles) {
                bundles.clear();
                bundles.addAll(result);
            }
            adapter.notifyDataSetChanged();

            // scrollTargetId is set when a not-yet-available bundle is tapped, and it is reset
            // here so that one return scrolls only once.
            if (scrollTargetId >= 0 && isAdded()) {
                final int id = scrollTargetId;
                Log.d("scrrr", "scroll to " + id);
                scrollTargetId = -1;
                // The position starts at 1, adds the filter count of each bundle before the match
                // (or 1 when a bundle has no filters), and adds 1 for the match. Example: bundles
                // of 4 and 6 filters ahead of the target give 1 + 4 + 6 + 1 = 12.
                int p = 1;
                synchronized (bundles) {
                    for (Filter2Bundle entry : bundles) {
                        Log.d("scrrr", entry.toString());
                        if (id == entry.getId()) {
                            p++;
                            break;
                        }
                        if (entry != null && entry.getFilters() != null)
                            p += entry.getFilters().size();
                        else if (entry != null && entry.getFilters() == null) {
                            p++;
                        }
                    }
                }
                Log.d("scrrr", "count " + p);
                final int position = p;
                // The scroll is delayed 300 ms so the RecyclerView can lay out the reloaded items
                // before it is asked to reach a position among them.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(position);
                    }
                }, 300);
            }

        } else {
            scrollTargetId = -1;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A parent fragment that implements FilterHost wins over the activity, because it is
        // checked second and overwrites the listener.
        if (getActivity() instanceof FilterHost) {
            listener = (FilterHost) getActivity();
        }

        if (getParentFragment() instanceof FilterHost) {
            listener = (FilterHost) getParentFragment();
        }

        // This runs after onCreateView, so the adapter already exists when the image and selection
        // arrive; bindSource also copes with a null listener.
        bindSource(listener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is not null-checked, so this fragment must be created through
        // newInstance.
        initialResId = getArguments().getInt("INITAL_RESID", -1);
    }

    /**
     * Bundle id to scroll to and select 500 ms after the list is built; -1 means no initial
     * selection.
     */
    private int initialResId = -1;

    protected int getLayoutId() {
        return R.layout.fragment_new_filter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Main-looper handler used only for the delayed initial selection posted in setupRecycler.
        handler = new Handler(Looper.getMainLooper());
        View view = inflater.inflate(getLayoutId(), container, false);

        // The list is filled before setupRecycler, so the adapter's first item count already
        // includes every loaded bundle.
        List<Filter2Bundle> result = loadFilterBundles();
        synchronized (bundles) {
            bundles.clear();
            bundles.addAll(result);
        }

        setupRecycler(view);

        return view;
    }
    /**
     * The seek bar and its parent must be bound before setFilterEnabled or setupSeekBar touch
     * them; setupRecycler calls them in that order.
     */
    public void bindViews(View view) {
        seekBar = (PopSeekbar) findViewIn(view, R.id.newfilter_seekbar);
        seekParent = findViewIn(view, R.id.filter_seek_parent);
    }
    private void setupRecycler(View view) {
        // recyclerView must be assigned before new FilterAdapter(), because the adapter's smoother
        // field reads recyclerView.getContext() when it is created.
        recyclerView = (RecyclerView) findViewIn(view, R.id.filter_recycler_view);

        bindViews(view);
        // The bar starts hidden at full progress until a filter is picked.
        setFilterEnabled(false);
        setupSeekBar();

        final WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter is only created when none is attached yet, so the click listener and the
        // initial-selection post are set up once per RecyclerView.
        if (recyclerView.getAdapter() == null) {
            adapter = new FilterAdapter();
            adapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(View v, int position) {
                    // Centres the tapped item: the gap between its centre and the list's centre is
                    // scrolled away. Example: an item centred at 700 in a 1080-wide list scrolls
                    // by 700 - 540 = 160.
                    final int center = (v.getLeft() + v.getRight()) / 2;
                    final int parentCenter = recyclerView.getWidth() / 2;
                    // The 150 ms delay lets notifyDataSetChanged from the click finish its
                    // relayout before the scroll starts.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.smoothScrollBy(center - parentCenter, 0);
                        }
                    }, 150);
                }
            });
            recyclerView.setAdapter(adapter);

            // The wait of 500 ms gives the list time to be measured, because the centring scroller
            // needs recyclerView.getWidth().
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (initialResId >= 0) {
                        // getBundlePosition returns the number of filters in bundles before the
                        // matching id, or 0 when no id matches, which gives index 3. Example: a
                        // 5-filter bundle ahead of the target gives 8.
                        int index = adapter.getBundlePosition(initialResId) + 3; // 3 -> Store, Original, Beauty
                        recyclerView.getLayoutManager().startSmoothScroll(adapter.scrollerTo(index));
                        adapter.selectPosition(index);
                    }
                }
            }, 500);
        }
    }

    /**
     * Every progress change, from the user or from code such as setFilterEnabled and
     * onValueChanged2, sends the raw progress and the current filterKey to whichever of the two
     * editor activities hosts the fragment.
     */
    private void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getActivity() instanceof NewSinglePhotoEditActivity) {
                    ((NewSinglePhotoEditActivity) getActivity()).applyFilterIntensity(filterKey, (float) progress);
                } else if (getActivity() instanceof BaseNewSinglePhotoEditActivity) {
                    ((BaseNewSinglePhotoEditActivity) getActivity()).applyFilterIntensity(filterKey, (float) progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Disabling snaps progress to the maximum and hides the bar. Enabling sets progress to max ×
     * selectedStrength (max 100 and 0.7 give 70), so selectedStrength must already have been set
     * by bindSource or by a selection.
     */
    public void setFilterEnabled(boolean enabled) {
        if (!enabled) {
            seekBar.setProgress(seekBar.getMax());
        } else {
            seekBar.setProgress(Math.round(seekBar.getMax() * selectedStrength));
        }
        // Both the parent and the bar are disabled, so taps on the hidden area do nothing.
        seekParent.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        if (!enabled) {
            seekBar.setAlpha(0.2f);
        } else {
            seekBar.setAlpha(1.0f);
        }
        if (!enabled) {
            seekParent.setVisibility(View.INVISIBLE);
        } else {
            // Before the bar is shown again, the host activity is asked to restore its filter
            // panel; other hosts skip this step.
            if (getActivity() instanceof NewSinglePhotoEditActivity) {
                ((NewSinglePhotoEditActivity) getActivity()).restoreFilterPanel();
            } else if (getActivity() instanceof BaseNewSinglePhotoEditActivity) {
                ((BaseNewSinglePhotoEditActivity) getActivity()).restoreFilterPanel();
            }
            seekParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Merge order: downloaded bundles sorted by id come first, then built-in asset bundles that no
     * downloaded bundle duplicates. allBundles records that merged set, and bundles that are still
     * unavailable are added last as extraBundles.
     */
    private List<Filter2Bundle> loadFilterBundles() {
        List<Filter2Bundle> result = new ArrayList<>();
        List<Filter2Bundle> bLocals = MaterialDataManager.getInstance().getFilterBundles();
        // The local bundle list from MaterialDataManager is passed in to find which bundles have
        // files on disk.
        List<Filter2Bundle> fileBundles = FilterLoader.getInstance().loadFileFilters(bLocals);
        BundleHelper.getInstance().sortById(fileBundles);
        result.addAll(fileBundles);
        List<Filter2Bundle> assetBundles = FilterLoader.getInstance().loadAllFilters();
        List<Filter2Bundle> needRemoves = new ArrayList<>();
        // Asset bundles whose identity matches a downloaded bundle are removed, so each identity
        // shows up once, as the downloaded copy.
        for (Filter2Bundle b1 : assetBundles) {
            for (Filter2Bundle b2 : fileBundles) {
                // If the identity comparison throws, the trace is printed and only that pair is
                // skipped, so the asset bundle is kept unless another file bundle matches.
                try {
                    if (b2.getIdentity().equals(b1.getIdentity())) {
                        needRemoves.add(b1);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        assetBundles.removeAll(needRemoves);
        result.addAll(assetBundles);
        // allBundles holds only usable bundles; getTotalFilterCount counts from it to find where
        // the unavailable entries begin.
        synchronized (allBundles) {
            allBundles.clear();
            allBundles.addAll(result);
        }
        // Computed after allBundles is filled, so extraBundles comes after every usable filter in
        // adapter order.
        extraBundles = BundleHelper.getInstance().filterUnavailable(result, bLocals);
        result.addAll(extraBundles);
        return result;
    }

    private PopSeekbar seekBar;
    private RecyclerView recyclerView;
    private FilterAdapter adapter;
    private FilterHelper filterRenderer;

    private FilterHost listener;

    private Bitmap bitmap;
    private Uri uri;
    private ImageEntity imageEntity;
    private PrinceView princeView;

    /**
     * Currently chosen filter: null means original, and a proxy of type "beauty" is the synthetic
     * beauty entry made by getFilterPair.
     */
    private Filter2Proxy selectedFilter;
    /**
     * Boxed strength in 0..1; 0.7 is the default for beauty and 1 for any other pick.
     */
    private Float selectedStrength;
    /**
     * Flipped when the already selected item is tapped again; nothing else in this class reads it.
     */
    private boolean selectedToggled;
    /**
     * Adapter data guarded by its own monitor, because it is replaced wholesale on reload.
     */
    private final List<Filter2Bundle> bundles = new ArrayList<>();
    private final List<Filter2Bundle> allBundles = new ArrayList<>();
    /**
     * Bundles shown after the usable filters, one adapter row each; a tap opens the store detail
     * screen.
     */
    private List<Filter2Bundle> extraBundles = new ArrayList<>();
    /**
     * Tag sent with each intensity change: the hash of the filter id, or the adapter position when
     * there is no id.
     */
    private int filterKey = 0;
    private Handler handler;
    private View seekParent;

    /**
     * The host's bitmap is shrunk to fit a square thumbnail before use, and a new FilterHelper is
     * made only when the image key changes. A matching key keeps the existing renderer and its
     * cached previews.
     */
    public void bindSource(FilterHost fs) {
        String key = "";
        // With a null host, the key stays "" and bitmap and uri keep whatever values they had
        // before.
        if (fs != null) {
            bitmap = fs.getBitmap3();
            if (bitmap != null) {
                int height = (int) ResourceUtils.getDimension2(R.dimen.layout_item_height_collage);
                int width = (int) ResourceUtils.getDimension2(R.dimen.layout_item_height_collage);
                int[] imgSize = new int[] {width, height};
                // On low-end devices the thumbnail box is halved, so a 200 px box becomes 100 ×
                // 100.
                if (PotoApplication.isLowEndDevice()) {
                    imgSize[0] = (int) ((float) imgSize[0] / 2F);
                    imgSize[1] = (int) ((float) imgSize[1] / 2F);
                }
                // fitInside keeps the bitmap's aspect ratio within the box, and the scaled copy
                // replaces the field; the host's bitmap itself is not changed.
                int[] size = ImageSizes.fitInside(imgSize, bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, size[0], size[1], false);
            }

            uri = fs.getUri();
            imageEntity = fs.getImageEntity();
            princeView = fs.getPrinceView();

            Pair<Filter2Proxy, Float> selection = fs.getSelection();
            if (selection != null) {
                selectedFilter = selection.first;
                selectedStrength = selection.second;
            } else {
                // With no host selection the fragment starts on the original image at full
                // strength.
                selectedFilter = null;
                selectedStrength = 1.0f;
            }
            key = ImageEntity.getIdForNative(imageEntity);
        }

        // Same key means the same image, so returning here keeps previews that were already
        // rendered; otherwise the old cache is cleared first.
        if (filterRenderer != null) {
            if (filterRenderer.getCacheKey().equals(key)) {
                return;
            } else {
                filterRenderer.clearCache();
            }
        }

        // A decoded bitmap is preferred over the uri; with neither, an empty FilterHelper is used.
        if (bitmap != null) {
            filterRenderer = new FilterHelper(bitmap, key);
        } else if (uri != null) {
            filterRenderer = new FilterHelper(uri, key);
        } else {
            filterRenderer = new FilterHelper();
        }
    }

    /**
     * Each row maps to an item through getFilterPair, and getItemCount must stay in step with that
     * mapping and with the three fixed rows at the front.
     */
    private class FilterAdapter extends RecyclerView.Adapter {

        private OnItemClickListener itemClickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((FilterViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }
        /**
         * The store row gets a StoreViewHolder with no child views bound; every other row gets its
         * title, id text, preview, cover and purchase icon looked up here.
         */
        public FilterViewHolder newViewHolder(ViewGroup parent, int viewType) {
            FilterViewHolder vh = null;
            if (viewType == 1) {// For Store
                View v = ResourceUtils.inflateLayoutCompat(R.layout.item_sale_index_new, parent, false);
                vh = new StoreViewHolder(v);
            } else {
                View container = ResourceUtils.inflateLayoutCompat(R.layout.item_filter_new, parent, false);
                vh = new FilterViewHolder(container);
                vh.needBuyIcon = (ImageView) container.findViewById(R.id.filter_img_needBuy);
                vh.preview = (ImageView) container.findViewById(R.id.item_filter_preview);
                vh.idText = (TextView) container.findViewById(R.id.filter_id);
                vh.title = (TextView) container.findViewById(R.id.name);
                vh.coverView = container.findViewById(R.id.layout_cover);
            }
            return vh;
        }
        /**
         * Finds the position for the current selection: beauty is 2, and a regular filter is its
         * flattened index plus 3. A null filter, or one not found in bundles, maps to 1, the
         * original row.
         */
        public int getSelectedPosition() {
            if (selectedFilter != null) {
                if ("beauty".equals(selectedFilter.getType())) {
                    return 2;
                } else {
                    // Bundles without a filter list are skipped here without being counted.
                    int pos = 0;
                    synchronized (bundles) {
                        for (Filter2Bundle b : bundles) {
                            if (b != null && b.getFilters() != null) {
                                for (Filter2Proxy proxy : b.getFilters()) {
                                    if (selectedFilter.equals(proxy)) {
                                        return pos + 3;
                                    }

                                    pos++;
                                }
                            }
                        }
                    }

                }
            }
            return 1;
        }

        /**
         * One scroller is kept and re-targeted by scrollerTo rather than built for each scroll.
         */
        LinearSmoothScroller smoother =  new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                WrapContentLinearLayoutManager lm = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
                return lm.computeScrollVectorForPosition(targetPosition);
            }

            // center a view by changing the snapPreference and adjusting the dx parameter by calculating the center offset between view and parent view:
            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                // With no manager, or one that can't scroll horizontally, no horizontal move is
                // needed.
                RecyclerView.LayoutManager layoutManager = getLayoutManager();
                if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
                    return 0;
                }

                // Margins are included so the decorated bounds cover the whole item slot.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

                int left = layoutManager.getDecoratedLeft(view) - params.leftMargin;
                int right = layoutManager.getDecoratedRight(view) + params.rightMargin;

                // measure how much(if at all) we need to adjust horizontally to position the view in the centre
                int dx = (int) (recyclerView.getWidth() / 2 - ResourceUtils.getDimension2(R.dimen.filter_item_width) / 2.0F);
                // Each side of the view is widened by dx, so the widened span is as wide as the
                // list and fitting it centres the item. Example: width 1080 and item 200 give dx
                // 440; a view at 600..800 becomes 160..1240 and moves by -160 to 440..640, centred
                // on 540.
                int deltaJustifyCenter = dx + right;

                return calculateDtToFit(left - dx, deltaJustifyCenter,
                        layoutManager.getPaddingLeft(), layoutManager.getWidth() - layoutManager.getPaddingRight(), snapPreference);
            }

        };

        /**
         * An out-of-range position targets row 0 rather than failing; the same smoother instance
         * is returned each time.
         */
        public LinearSmoothScroller scrollerTo(int position) {
            if (position >= 0 && position < getItemCount()) {
                smoother.setTargetPosition(position);
            } else {
                smoother.setTargetPosition(0);
            }
            return smoother;
        }

        /**
         * Only row 0 uses type 1 (store); every other row uses the default type, which
         * newViewHolder treats as a filter row.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) return  1; // For Store
            return super.getItemViewType(position);
        }

        /**
         * Rows below totalFilterCount + 3 are the fixed rows and usable filters; rows from there
         * on are unavailable bundles taken from extraBundles.
         */
        public void bindItem(FilterViewHolder vh, final int position) {
            final int totalFilterCount = getTotalFilterCount();
            // The store row has no child views bound, so nothing may be set on it.
            if (position == 0 || vh instanceof StoreViewHolder) { // For Store
                return;
            }
            if (position < totalFilterCount + 3) {
                vh.idText.setVisibility(View.VISIBLE);
                if (bundles == null && bundles.size() == 0)
                    return;
                // A null pair (past the last filter) or a pair with a null filter is shown as the
                // original image.
                Pair<Filter2Proxy, Integer> pair = getFilterPair(position);
                Filter2Proxy filter = null;
                if (pair == null) {
                    vh.idText.setText(getResources().getString(R.string.original));
                    vh.title.setVisibility(View.INVISIBLE);
                    vh.needBuyIcon.setVisibility(View.INVISIBLE);
                } else {
                    filter = pair.first;
                    if (filter == null) { // type为origial时，filter为空
                        vh.idText.setText(getResources().getString(R.string.original));
                        vh.title.setVisibility(View.INVISIBLE);
                        vh.needBuyIcon.setVisibility(View.INVISIBLE);
                    } else if ("beauty".equals(filter.getType())) {
                        vh.idText.setText(getResources().getString(R.string.beauty));
                        vh.title.setVisibility(View.VISIBLE);
                        vh.title.setText(getResources().getString(R.string.beauty));
                        vh.needBuyIcon.setVisibility(View.INVISIBLE);
                    } else {
                        // The title appends the 1-based index within the bundle to the bundle
                        // name, so the third filter of "Film" reads "Film3".
                        vh.title.setText(filter.getParent().getName() + pair.second);
                        vh.title.setVisibility(View.VISIBLE);
                        vh.needBuyIcon.setVisibility(View.INVISIBLE);
                        vh.idText.setText(filter.getParent().getFullName() + pair.second);
                    }
                }
                vh.idText.setVisibility(View.VISIBLE);
                // The cover marks the selected row, and it is redrawn by the notifyDataSetChanged
                // that follows each selection.
                if (getSelectedPosition() == position) {
                    vh.coverView.setVisibility(View.VISIBLE);
                } else {
                    vh.coverView.setVisibility(View.INVISIBLE);
                }
                // The original row shows the unfiltered thumbnail, falling back to the uri and
                // then to the first bundle's cover image.
                if (filter == null) {
                    if (bitmap == null) {
                        if (uri != null) {
                            ImageLoaderProvider.PicassoProvider.getInstance(vh.preview.getContext()).load(uri).centerCrop().fit().placeholder(R.drawable.placeholder).into(vh.preview);
                        } else if (bundles != null  && bundles.size() > 0 && bundles.get(0) != null) { // Original
                            ImageLoaderProvider.PicassoProvider.getInstance(vh.preview.getContext()).load(bundles.get(0).getCoverUri()).centerCrop().fit()
                                    .placeholder(R.drawable.placeholder).into(vh.preview);
                        }
                    } else {
                        vh.preview.setImageBitmap(bitmap);
                    }
                } else {
                    // loadPreview returns a bitmap right away, which may be null, and may later
                    // deliver another through the callback.
                    Bitmap b = filterRenderer.loadPreview(filter, new FilterHelper.PreviewCallback() {
                        @Override
                        public void onSuccess(final Bitmap b) {
                            // The callback may come after the fragment has detached or after the
                            // holder has been recycled for another row; both cases are dropped so
                            // the wrong preview is never shown.
                            if (!isAdded() || position != vh.getAdapterPosition()) {
                                return;
                            }
                            if (b != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        vh.preview.setImageBitmap(b);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure() {
                            // On failure the preview falls back, in order, to the thumbnail, the
                            // uri and the first bundle's cover.
                            if (!isAdded() || position != vh.getAdapterPosition()) {
                                return;
                            }
                            if (bitmap == null) {
                                if (uri != null) {
                                    ImageLoaderProvider.PicassoProvider.getInstance(vh.preview.getContext()).load(uri).centerCrop().fit().placeholder(R.drawable.placeholder).into(vh.preview);
                                } else if (bundles != null && bundles.size() > 0 && bundles.get(0) != null) { // Original
                                    ImageLoaderProvider.PicassoProvider.getInstance(vh.preview.getContext()).load(bundles.get(0).getCoverUri()).centerCrop().fit()
                                            .placeholder(R.drawable.placeholder).into(vh.preview);
                                }
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        vh.preview.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        }
                    });

                    // Shows whatever loadPreview returned at once; the callback replaces it when a
                    // render arrives.
                    vh.preview.setImageBitmap(b);
                }
                // The debounced listener keeps fast repeat taps from triggering several
                // selections.
                vh.itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    @TargetApi(19)
                    public void onDebouncedClick(View v) {
                        if (!isAdded()) {
                            return;
                        }
                        final int adapterPosition = vh.getAdapterPosition();
                        if (adapterPosition < 0) {
                            return;
                        }
                        // A tap on the selected row only flips selectedToggled; a tap on any other
                        // row selects it.
                        if (getSelectedPosition() == vh.getAdapterPosition()) {
                            selectedToggled = !selectedToggled;
                        } else {
                            Pair<Filter2Proxy, Integer> pair = getFilterPair(vh.getAdapterPosition());
                            if (pair != null) {
                                selectedFilter = pair.first;
                                // Beauty starts at 0.7 and logs an analytics event; every other
                                // choice, including original, starts at full strength.
                                if (selectedFilter != null && "beauty".equals(selectedFilter.getType())) {
                                    selectedStrength = 0.7f;
                                    EventTracker.create2(getActivity()).logEvent("edi_filter_beauty");
                                } else {
                                    selectedStrength = 1f;
                                }
                                if(selectedFilter != null && selectedFilter.getFilterId() != null){
                                    filterKey = selectedFilter.getFilterId().hashCode();
                                }else{
                                    filterKey = adapterPosition;
                                }
                                // The event carries the key, the filter and the strength, so
                                // subscribers can reproduce the selection.
                                EventBus.getInstance().post(new FilterItem(filterKey, selectedFilter, selectedStrength.floatValue()));
                                if (selectedFilter == null) {
                                    setFilterEnabled(false);
                                } else {
                                    setFilterEnabled(true);
                                }
                                int[] location = new int[2];
                                vh.itemView.getLocationOnScreen(location);
                                onFilterAdjusted(princeView, selectedFilter, selectedStrength);
                                onValueChanged2(selectedStrength);
                            }
                        }

                        // The full redraw moves the selection cover; the item listener then
                        // centres the tapped row.
                        notifyDataSetChanged();
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(vh.itemView, vh.getAdapterPosition());
                        }
                    }
                });
            } else {
                vh.idText.setVisibility(View.VISIBLE);
                // The index into extraBundles is the row's offset past the usable filters and the
                // three fixed rows. Example: 10 filters and row 13 give pp 3, index 0.
                int pp = position - totalFilterCount;
                final Filter2Bundle bundle = extraBundles.get(pp > 0 ? pp - 3 : pp);
                // Only server-origin bundles get the VIP or download badge, the icon and the name;
                // for other bundles the icon is hidden and the rest of the row is left unset.
                if (bundle.getOriginType() == MaterialOriginType.OriginType.ORIGIN_SERVER) {
                    if (bundle.getIsVip() != 0) {
                        vh.needBuyIcon.setImageResource(R.drawable.sticker_tu_pro);
                    } else {
                        vh.needBuyIcon.setImageResource(R.drawable.main_download);
                    }
                    vh.needBuyIcon.setVisibility(View.VISIBLE);

                    // A blank or whitespace-only icon URL falls back to the placeholder image.
                    if (!TextUtils.isEmpty(bundle.getIcon()) && bundle.getIcon().trim().length() != 0) {
                        ImageLoaderProvider.PicassoProvider.getInstance(getContext()).load(bundle.getIcon()).placeholder(R.drawable.placeholder).fit().into(vh.preview);
                    } else {
                        vh.preview.setImageResource(R.drawable.placeholder);
                    }
                    String name = bundle.getName();
                    if (name != null && name.length() > 0) {
                        vh.idText.setText(name);
                    } else {
                        vh.idText.setText("-");
                    }

                    vh.title.setVisibility(View.INVISIBLE);
                    vh.idText.setVisibility(View.VISIBLE);
                } else {
                    vh.needBuyIcon.setVisibility(View.INVISIBLE);
                }
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getContext() != null) {
                            // The id is remembered so that onActivityResult can scroll to this
                            // bundle after the store screen returns; 100 is the request code
                            // passed on.
                            scrollTargetId = bundle.getId();
                            StoreMaterialDetailActivity.startForResult(getContext(),
                                    FilterFragment2.this,
                                    bundle.getId(),
                                    100,
                                    "Editor",
                                    "EditorFilter");
                        }
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(vh.itemView, vh.getAdapterPosition());
                        }
                    }
                });
            }
        }

        /**
         * Maps an adapter row to a filter and its 1-based index within its bundle. Row 2 gives a
         * new beauty proxy, rows 0 and 1 give a null filter, and rows past the last filter give
         * null. Example: bundles of 4 and 6 filters, row 9 gives offset 6, which is 2 into the
         * second bundle, so the pair is (that filter, 3).
         */
        private Pair<Filter2Proxy, Integer> getFilterPair(int pos) {
            pos = pos - 3;
            if (pos == -1) {
                Filter2Proxy proxy = new Filter2Proxy();
                proxy.setFilterId("beauty");
                proxy.setType("beauty");
                return new Pair<>(proxy, pos);
            } else if (pos < 0) {
                return new Pair<Filter2Proxy, Integer>(null, pos);
            }

            // Bundles without a filter list take up no offset here.
            synchronized (bundles) {
                for (Filter2Bundle b : bundles) {
                    if (b != null && b.getFilters() != null) {
                        if (pos < b.getFilters().size()) {
                            return new Pair<>(b.getFilters().get(pos), pos + 1);
                        } else {
                            pos -= b.getFilters().size();
                        }
                    }
                }
            }

            // Null means the row lies past every filter, which is where the extra bundles sit.
            return null;

        }

        /**
         * A bundle with filters adds one row per filter, a bundle without a filter list adds one
         * row, and three fixed rows come before them all.
         */
        @Override
        public int getItemCount() {
            int count = 0;
            synchronized (bundles) {
                for (Filter2Bundle bundle : bundles) {
                    if (bundle != null && bundle.getFilters() != null)
                        count += bundle.getFilters().size();
                    else if (bundle != null && bundle.getFilters() == null) {
                        count++;
                    }
                }
            }

            return count + 3; // store, original and beauty entries
        }
        /**
         * Walks bundles without locking them and returns the number of filters before the bundle
         * with the given id.
         */
        private int getBundlePosition(int pos) {
            int count = 0;
            for (int i = 0; i < bundles.size(); i++) {
                if (bundles.get(i).getId() == pos) {
                    return count;
                }
                if (bundles.get(i).getFilters() != null) {
                    count += bundles.get(i).getFilters().size();
                }
            }
            return 0;
        }
        /**
         * Selects a row from code, as a tap would, but without the toggle, the analytics event or
         * the strength in the posted event; the store row (0) and a detached fragment are ignored.
         */
        public void selectPosition(int position) {
            if (!isAdded() || position < 1) {
                return;
            }
            Pair<Filter2Proxy, Integer> pair = getFilterPair(position);
            if (pair != null) {

                selectedFilter = pair.first;
                if (selectedFilter != null && "beauty".equals(selectedFilter.getType())) {
                    selectedStrength = 0.7f;
                } else {
                    selectedStrength = 1f;
                }

                if(selectedFilter != null && selectedFilter.getFilterId() != null){
                    filterKey = selectedFilter.getFilterId().hashCode();
                }else{
                    filterKey = position;
                }

                // This two-argument FilterItem leaves the strength out, unlike the one posted on a
                // tap.
                EventBus.getInstance().post(new FilterItem(filterKey, selectedFilter));

                if (selectedFilter == null) {
                    setFilterEnabled(false);
                } else {
                    setFilterEnabled(true);
                }

                onFilterAdjusted(princeView, selectedFilter, selectedStrength);
                onValueChanged2(selectedStrength);

            }

            notifyDataSetChanged();
        }
        /**
         * Counts only usable filters from allBundles, without lock; bindItem uses it to find where
         * the extra-bundle rows begin.
         */
        public int getTotalFilterCount() {
            int c = 0;
            for (Filter2Bundle b : allBundles) {
                if (b != null && b.getFilters() != null && b.getFilters().size() > 0) {
                    c += b.getFilters().size();
                }
            }
            return c;
        }

    }
    /**
     * Holds the child views of one row; in a StoreViewHolder they stay null.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {// For FilterItem

        public TextView title;
        public TextView idText;
        public ImageView preview;
        public View coverView;
        public ImageView needBuyIcon;
        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The store row opens the store screen on tap; bindItem leaves this row alone.
     */
    public class StoreViewHolder extends FilterViewHolder {
        public StoreViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewStoreActivity.start(getActivity());
                }
            });
        }
    }
    /**
     * Id of the bundle opened from an extra row, waiting for the scroll in onActivityResult; -1
     * means none.
     */
    private int scrollTargetId = -1;

    /**
     * Contract for the screen hosting the list: it supplies the image as a bitmap, uri or entity,
     * the current selection and the view the filter applies to, and it receives each filter
     * change.
     */
    public interface FilterHost {
        Pair<Filter2Proxy, Float> getSelection();

        void onFilterChanged(Object target, Filter2Proxy proxy, float strength);

        Bitmap getBitmap3();

        Uri getUri();

        ImageEntity getImageEntity();

        PrinceView getPrinceView();
    }
}

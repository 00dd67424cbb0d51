/*
 * Loads sticker bundles on a background thread, then on the UI thread shares one list between a
 * horizontal index strip and a ViewPager of detail pages. The strip puts a store tile at position
 * 0, so strip position equals pager position plus one; changing the page scrolls and re-marks the
 * strip, and tapping a strip item pages the pager. The first load runs from onCreate, but its
 * UI-thread block uses indexAdapter, viewPager and handler, which are set by onCreateView through
 * initViews. A store result with a positive id reloads the list the same way, and the pager then
 * returns to the previously shown bundle by identity.
 */
package com.LorreLio.potobase.editor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.entity.StickerBundle;
import com.LorreLio.potobase.entity.StickerImageInfoBundle;
import com.LorreLio.potobase.shop.NewStoreActivity;
import com.LorreLio.potobase.utils.BundleHelper;
import com.LorreLio.potobase.utils.StickerLoader;
import com.LorreLio.potobase.utils.imagecache.ImageLoaderProvider;
import com.LorreLio.potobase.utils.network.MaterialDataManager;
import com.LorreLio.potobase.widget.zoomlayout.CycleRingProgressBar;
import com.squareup.picasso.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StickerPickerFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the close-button flag.
     */
    private static String closeButtonKey = "CLOSE_BUTTON_CAN_SHOW";
    /**
     * Main-looper handler created in initViews; it delays pager jumps and strip scrolls so they
     * run after adapters have been rebuilt.
     */
    private Handler handler;
    /**
     * Stays null when the attaching context does not implement StickerPickerListener.
     */
    private StickerPickerListener listener;

    /**
     * The material type later filters the loaded bundles, and initialResId is a bundle id the
     * pager jumps to after the first load.
     */
    public static StickerPickerFragment newInstance(int initialResId, boolean closeButtonCanShow, int materialType) {
        StickerPickerFragment fragment = new StickerPickerFragment();
        Bundle options = new Bundle();
        options.putInt("INITAL_RESID", initialResId);
        options.putInt("MATERIAL_TYPE", materialType);
        options.putBoolean(closeButtonKey, closeButtonCanShow);
        fragment.setArguments(options);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if  (context instanceof StickerPickerListener) {
            this.listener = (StickerPickerListener) context;
        }
    }

    /**
     * A value of -1 means no initial bundle, and findPositionById then yields page 0.
     */
    private int initialResId = -1;

    private RecyclerView indexRecycler;
    private ViewPager viewPager;
    private StickerPagerAdapter pagerAdapter;
    private StickerIndexAdapter indexAdapter;

    /**
     * Replaced only on the UI thread under its own lock. indexAdapter.setStickers filters this
     * same list in place, so bundles with missing files disappear here too, and pager index i and
     * strip index i + 1 refer to the same bundle.
     */
    private final List<StickerBundle> stickers = new ArrayList<>();
    /**
     * Identity of the bundle on the current page; refreshPages uses it to return to that bundle
     * after a reload, and it is empty when the page index was out of range.
     */
    private String selectedIdentity = "";

    @Override
    public void onResume() {
        super.onResume();
        Log.e("msc", "onResume");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        initialResId = args.getInt("INITAL_RESID", -1);
        // load sticker bundles before init views!
        new Thread(new Runnable() { public void run() {
            // Measures load time so the list never appears sooner than 300 ms after onCreate. For
            // example, a 120 ms load sleeps another 180 ms, while a 400 ms load does not sleep.
            long start = SystemClock.elapsedRealtime();
            final List<StickerBundle> loaded = loadStickers();

            long finished = SystemClock.elapsedRealtime();

            if (finished - start < 300) {
                try {
                    Thread.sleep(300 - (finished - start));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Once the fragment is detached, getActivity can be null, so the result is dropped.
            if (!isAdded())
                return;

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    synchronized (stickers) {
                        stickers.clear();
                        stickers.addAll(loaded);
                        indexAdapter.setStickers(stickers);

                        // A fresh adapter is built instead of notifying the old one, so the child
                        // fragment manager drops pages created for the previous list.
                        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
                        viewPager.setAdapter(pagerAdapter);
                        pagerAdapter.refreshPages();

                        // Runs 500 ms later, after refreshPages' own 100 ms jump, so the initial
                        // id wins over the restored identity. For example, if initialResId matches
                        // the third bundle, the pager shows page 2 and the strip marks position 3.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (indexAdapter != null) {
                                    int selectedIndex = indexAdapter.findPositionById(initialResId);
                                    if (viewPager != null) {
                                        viewPager.setCurrentItem(selectedIndex);
                                    }
                                }
                            }
                        }, 500);
                    }
                }
            });
        }}).start();
    }

    /**
     * Runs off the UI thread. It joins the local file bundles built from the parsed network list
     * (sorted by id), the custom bundles, and whatever filterUnavailable returns for that
     * combination and the network list.
     */
    private List<StickerBundle> loadStickers() {
        List<StickerBundle> stickersAll = new ArrayList<>();
        List<StickerBundle> network = MaterialDataManager.getInstance().parseStickerBundles();
        StickerLoader.getInstance().collectMarketUrls(network);
        List<StickerBundle> local = StickerLoader.getInstance().loadFileBundles(network);
        BundleHelper.getInstance().sortById(local);

        stickersAll.addAll(local);

        final List<StickerBundle> customs = StickerLoader.getInstance().getStickerBundles();
        stickersAll.addAll(customs);
        stickersAll.addAll(BundleHelper.getInstance().filterUnavailable(stickersAll, network));

        // keep only bundles of the requested material type; type 2 also accepts type 3
        List<StickerBundle> bigBundles = new ArrayList<>();
        for (StickerBundle sticker : stickersAll) {
            // With MATERIAL_TYPE 2, bundles of types 2 and 3 are kept; with type 3, only type 3 is
            // kept.
            if (sticker.getMaterialType() == getArguments().getInt("MATERIAL_TYPE") || (getArguments().getInt("MATERIAL_TYPE") == 2 && sticker.getMaterialType() == 3)) {
                bigBundles.add(sticker);
            }
        }

        // When no bundle matches the type, the unfiltered combined list is shown rather than an
        // empty picker.
        if (bigBundles.size() == 0) {
            return stickersAll;
        } else {
            return bigBundles;
        }
    }

    /**
     * Id the store screen returned in result_id; it is stored only when positive.
     */
    private int resultId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("msc", "onActivityResult from fragment");
        // Only result code 14333 with a positive result_id reloads. With that code but a missing
        // (-1) or zero id, nothing happens at all; any other code only re-notifies the pager.
        if (resultCode == 14333) {
            if (data != null && data.getIntExtra("result_id", -1) > 0) {
                resultId = data.getIntExtra("result_id", -1);
                reloadStickers();
            }
        } else {
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same UI-thread swap as the first load, but with no minimum delay and no jump to
     * initialResId. The page is restored through selectedIdentity inside refreshPages.
     */
    private void reloadStickers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<StickerBundle> loaded = loadStickers();
                if (!isAdded()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (stickers) {
                            stickers.clear();
                            stickers.addAll(loaded);
                            indexAdapter.setStickers(stickers);

                            pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
                            viewPager.setAdapter(pagerAdapter);
                            pagerAdapter.refreshPages();

                        }
                    }
                });
            }
        }).start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_new_sticker, container, false);
        indexRecycler = (RecyclerView) layout.findViewById(R.id.sticker_index);
        viewPager = (ViewPager) layout.findViewById(R.id.sticker_view_pager);

        View cancel = layout.findViewById(R.id.sticker_cancel_btn);
        View confirm = layout.findViewById(R.id.sticker_confirm_btn);

        // Both buttons only forward to the host listener; the fragment itself does not close.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });

        initViews();
        return layout;
    }

    private void initViews() {
        // Created here because the pager listener and refreshPages post to it.
        handler = new Handler(Looper.getMainLooper());
        // This adapter starts with no pages (getCount is 0) until refreshPages runs after loading.
        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Rebinds the strip so the chosen mark follows the page, since bindHolder compares
                // strip position with getCurrentItem() + 1.
                indexAdapter.notifyDataSetChanged();
                try {
                    // If the index is out of range, for example before the list arrives, the
                    // exception is caught and the identity falls back to empty.
                    selectedIdentity = stickers.get(position).getIdentity();
                } catch (Exception e) {
                    e.printStackTrace();
                    selectedIdentity = "";
                }

                // The delay lets the strip rebind before the smooth scroll targets strip position
                // + 1.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        indexRecycler.getLayoutManager().startSmoothScroll(indexAdapter.scrollerFor(position));
                    }
                }, 100);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        indexAdapter = new StickerIndexAdapter();
        indexRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        indexRecycler.setAdapter(indexAdapter);
        setupDone();
    }

    private void setupDone() {
    }

    public interface StickerPickerListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * getCount reports the size of pages, which refreshPages builds, while getItem creates a new
     * detail fragment from stickers at the same index. Both lists line up because refreshPages
     * walks stickers in order.
     */
    private class StickerPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> pages = new ArrayList<>();

        public StickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            StickerDetailFragment fragment = new StickerDetailFragment();
            fragment.setStickerBundle(stickers.get(position));

            return fragment;
        }

        @Override
        public int getCount() {
            // The count is 0 before refreshPages has run, which keeps getItem from indexing an
            // empty stickers list.
            if (pages != null && pages.size() > 0) {
                return pages.size();
            } else {
                return 0;
            }
        }

        /**
         * Rebuilds pages from stickers and records the last index whose identity equals
         * selectedIdentity, defaulting to 0. For example, if the bundle previously shown is now at
         * index 4, the pager moves to page 4 after 100 ms.
         */
        public void refreshPages() {
            pages = new ArrayList<>();
            int targetIndex = 0;
            for (int i = 0; i < stickers.size(); i++) {
                StickerBundle bundle = stickers.get(i);
                StickerDetailFragment fragment = new StickerDetailFragment();
                fragment.setStickerBundle(bundle);
                pages.add(fragment);

                if (selectedIdentity != null && selectedIdentity.equals(bundle.getIdentity())) {
                    targetIndex = i;
                }
            }

            // notifyDataSetChanged must run on the main thread, so calls from other threads are
            // re-posted there while the fragment is still added.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                notifyDataSetChanged();
            } else if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            // The jump is delayed so the pager has processed the new count first.
            final int target = targetIndex;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(target);
                }
            }, 100);
        }
    }

    /**
     * Strip adapter. Position 0 is the store tile, and positions 1 to n map to stickers[position -
     * 1]. It keeps its own copy of the list.
     */
    private class StickerIndexAdapter extends RecyclerView.Adapter {
        private final List<StickerBundle> stickers = new ArrayList<>();
        private final int viewTypeStore = 1;
        private final int viewTypeItem = 0;
        /**
         * One scroller is reused for every scroll. It widens the target's bounds by half the free
         * width on each side, so fitting them centers the item. For example, with a 1080 px strip
         * and 200 px items, offsetLowest is 440 and the widened bounds span exactly 1080 px.
         */
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(indexRecycler.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ((LinearLayoutManager) indexRecycler.getLayoutManager()).computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                RecyclerView.LayoutManager layoutManager = getLayoutManager();
                if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
                    return 0;
                }
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        view.getLayoutParams();

                final int left = layoutManager.getDecoratedLeft(view) - params.leftMargin;
                final int right = layoutManager.getDecoratedRight(view) + params.rightMargin;
                final int offsetLowest = (int) (indexRecycler.getWidth() / 2 - ResourceUtils.getDimension2(R.dimen.filter_item_width) / 2.f);

                return calculateDtToFit(left - offsetLowest, right + offsetLowest,
                        layoutManager.getPaddingLeft(), layoutManager.getWidth() -
                                layoutManager.getPaddingRight(), snapPreference);
            }
        };

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((StickerViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * Converts a pager index to a strip index. With 5 stickers, page 4 targets strip item 5,
         * while page 5 or -1 targets the store tile at 0. The same scroller instance is retargeted
         * and returned each time.
         */
        public LinearSmoothScroller scrollerFor(final int position) {
            if (position >=0 && position < getItemCount() - 1) {
                smoothScroller.setTargetPosition(position + 1);
            } else {
                smoothScroller.setTargetPosition(0);
            }
            return smoothScroller;
        }

        /**
         * Position 0, the store tile, and positions past the list return null.
         */
        public StickerBundle stickerAt(int position) {
            if (position < 1 || position > stickers.size())
                return null;

            return stickers.get(position - 1);
        }

        /**
         * filterMissing removes entries from the list passed in, so the caller's list shrinks as
         * well.
         */
        public synchronized void setStickers(List<StickerBundle> stickers) {
            this.stickers.clear();
            if (stickers != null) {
                filterMissing(stickers);
                this.stickers.addAll(stickers);
            }

            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                notifyDataSetChanged();
            } else if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Drops null entries and file-origin bundles whose first image path is empty or names no
         * existing file. The path is parsed as a Uri and only its path part is checked on disk.
         * Other origin types are kept unchanged.
         */
        private List<StickerBundle> filterMissing(List<StickerBundle> stickers) {
            for (Iterator<StickerBundle> iter = stickers.iterator(); iter.hasNext(); ) {
                StickerBundle sticker = iter.next();
                if (sticker == null) {
                    iter.remove();
                } else if (sticker.getOriginType() == MaterialOriginType.OriginType.ORIGIN_FILE) {
                    List<StickerImageInfoBundle> infoBundles = sticker.getImageInfoList();
                    if (infoBundles == null || infoBundles.size() == 0 || TextUtils.isEmpty(infoBundles.get(0).getPath())
                            || !(new File(Uri.parse(infoBundles.get(0).getPath()).getPath()).exists()))
                        iter.remove();
                }
            }

            return stickers;
        }

        /**
         * Store tiles get a StoreViewHolder with none of the item views looked up. Item holders
         * find their views once here and start with the buy icon and ring progress hidden.
         */
        public StickerViewHolder createItemHolder(ViewGroup parent, int viewType) {
            StickerViewHolder holder;
            if (viewType == viewTypeStore) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sticker_index_store_new, parent, false);
                holder = new StoreViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sticker_index_new, parent, false);

                final StickerViewHolder itemHolder = new StickerViewHolder(view);
                View layout = itemHolder.itemView;
                itemHolder.imageView = (ImageView) layout.findViewById(R.id.sticker_img_gallery);
                itemHolder.chosenMark = layout.findViewById(R.id.sticker_img_chosen);
                itemHolder.buyIcon = (ImageView) layout.findViewById(R.id.sticker_img_needBuy);
                itemHolder.buyIcon.setVisibility(View.INVISIBLE);
                itemHolder.progressBar = (CycleRingProgressBar) layout.findViewById(R.id.progress_bar);
                itemHolder.loadingBar = (ProgressBar) layout.findViewById(R.id.loading_progress);
                itemHolder.progressBar.setVisibility(View.INVISIBLE);

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Subtracts one to turn the strip position into a pager index; the store
                        // tile has its own click handler.
                        viewPager.setCurrentItem(itemHolder.getAdapterPosition() - 1);
                    }
                });

                holder = itemHolder;
            }

            return holder;
        }

        /**
         * The store tile receives a null sticker, which its own bindSticker override ignores.
         */
        public void bindHolder(StickerViewHolder holder, int position) {

            if (holder instanceof StoreViewHolder) {
                holder.bindSticker(null);
            } else {
                StickerBundle sticker = stickerAt(position);
                holder.bindSticker(sticker);
                // Marks the item whose strip position is one past the current page.
                holder.setChosen(position == viewPager.getCurrentItem() + 1);
            }
        }

        @Override
        public int getItemCount() {
            // The extra item is the store tile at position 0.
            return stickers.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return viewTypeStore;
            } else {
                return viewTypeItem;
            }
        }

        /**
         * Returns an index in the adapter's list, which is a pager index, not a strip index. It
         * returns the first match, or 0 when id is -1 or nothing matches.
         */
        private int findPositionById(int id) {
            int result = 0;
            if (id != -1) {
                for (int i = 0; i < stickers.size(); i++) {
                    if (stickers.get(i).getId() == id) {
                        result = i;
                        break;
                    }
                }
            } else {
                result = 0;
            }

            return result;
        }
    }

    /**
     * Opens the store on click. Its bindSticker does nothing, so the null passed by bindHolder is
     * never dereferenced.
     */
    private class StoreViewHolder extends StickerViewHolder {
        public StoreViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewStoreActivity.start(getContext());
                }
            });
        }

        @Override
        public void bindSticker(StickerBundle sticker) {

        }
    }

    /**
     * Its view fields are filled by createItemHolder only for item rows, so they stay null in
     * StoreViewHolder.
     */
    private class StickerViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        private View chosenMark;
        private ImageView buyIcon;
        private CycleRingProgressBar progressBar;
        private ProgressBar loadingBar;

        public StickerViewHolder(View itemView) {
            super(itemView);
        }

        public void setChosen(boolean chosen) {
            if (chosen) {
                chosenMark.setVisibility(View.VISIBLE);
            } else {
                chosenMark.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Shows the loading spinner, and both image callbacks hide it whether loading succeeds or
         * fails. Server bundles show a pro badge when getIsVip is nonzero and a download badge
         * otherwise. Other origins hide the badge and load the cover through a package-specific
         * loader.
         */
        public void bindSticker(StickerBundle sticker) {
            loadingBar.setVisibility(View.VISIBLE);
            if (sticker.getOriginType() == MaterialOriginType.OriginType.ORIGIN_SERVER) {
                if (sticker.getIsVip() != 0) {
                    buyIcon.setImageResource(R.drawable.sticker_tu_pro);
                } else {
                    buyIcon.setImageResource(R.drawable.main_download);
                }
                buyIcon.setVisibility(View.VISIBLE);

                // A whitespace-only icon string counts as missing and shows the placeholder
                // without a network load.
                if (TextUtils.isEmpty(sticker.getIcon()) || sticker.getIcon().trim().length() == 0) {
                    imageView.setImageResource(R.drawable.placeholder);
                    loadingBar.setVisibility(View.INVISIBLE);
                } else {
                    ImageLoaderProvider.PicassoProvider.getInstance(getActivity()).load(sticker.getIcon())
                            .noFade().fit().into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            loadingBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            loadingBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            } else {
                buyIcon.setVisibility(View.INVISIBLE);
                ImageLoaderProvider.PicassoProvider.getForPackage(sticker.getPackageName()).load(sticker.getCoverUri()).noFade().fit().into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        loadingBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        loadingBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }
}

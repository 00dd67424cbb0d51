/*
 * Shows one titled, horizontally scrolling row of shop items that sits inside a parent which also
 * handles touches. setContent wraps either a store section or the home repository's bottom items
 * in a SectionSource and records the matching source label. refresh then pushes the title, the
 * see-all visibility and the item list into the views and the ItemAdapter. The scroll and touch
 * listeners share the isScrolling flag to decide when the parent may intercept a gesture, and
 * isScrollLocked reports that same flag. The adapter binds ShopGoodsViewHolder rows, opens the
 * detail screen when a row is tapped, and hands a store item, or a VIP fallback, to itemListener
 * when a download icon is tapped.
 */
package com.LorreLio.potobase.shop.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.config.AppStateHolder;
import com.LorreLio.potobase.home.viewmodel.HomeBanner;
import com.LorreLio.potobase.home.viewmodel.HomeConfigEntity;
import com.LorreLio.potobase.home.viewmodel.HomeRepository;
import com.LorreLio.potobase.shop.item.ResourceStoreItem;
import com.LorreLio.potobase.shop.item.StoreRepository;
import com.LorreLio.potobase.shop.item.WatermarkStoreItem;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.cache.ViewValueParser;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The ScrollLock answer comes from isScrolling, which the RecyclerView scroll listener keeps
 * current.
 */
public class StoreMainListItemView extends LinearLayout implements ScrollLock {
    private final float density = PotoApplication.getAppContext().getResources().getDisplayMetrics().density;
    public TextView titleView;
    public TextView seeAllView;
    public RecyclerView recyclerView;
    public RelativeLayout topLayout;
    /**
     * Null until setContent matches one of its two accepted types; refresh reads it without a null
     * check.
     */
    public SectionSource content;
    public ItemAdapter adapter;
    /**
     * Must be assigned before any download icon is tapped, because the click handler calls it
     * without a null check.
     */
    public LatestStoreMainListItemView.ProductSelectListener itemListener;
    public OnClickListener seeAllListener;
    public int cachedIndex;
    /**
     * True from the first non-idle scroll state until the list returns to idle; both the touch
     * listener and isScrollLocked read it.
     */
    public boolean isScrolling;
    /**
     * Label passed to the detail screen and to the product listener; setContent switches it
     * between "Store" and "Home".
     */
    public String source = "Store";

    /**
     * Every constructor ends in initViews, so the child views, the adapter and the listeners exist
     * before setContent or refresh runs.
     */
    public StoreMainListItemView(Context context) {
        super(context);
        initViews(context);
    }

    public StoreMainListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public StoreMainListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreMainListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Any object that is neither a store section nor a home repository leaves content and source
     * unchanged, but the view still re-renders them.
     */
    public void setContent(Object object) {
        if (object instanceof StoreRepository.Section) {
            StoreSection section = new StoreSection();
            section.setSection((StoreRepository.Section) object);
            this.content = section;
            source = "Store";
        } else if (object instanceof HomeRepository) {
            HomeSection section = new HomeSection();
            section.loadResources(((HomeRepository) object).getBottomItems());
            this.content = section;
            source = "Home";
        }
        refresh();
    }

    @Override
    public boolean isScrollLocked() {
        return isScrolling;
    }

    /**
     * Assumes the top layout's params are MarginLayoutParams; setting them back is what applies
     * the new margin.
     */
    public void resetTopMargin() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
        layoutParams.topMargin = 0;
        topLayout.setLayoutParams(layoutParams);
    }

    protected void initViews(Context context) {
        // The fields below are found inside the inflated layout, so inflation must come first.
        inflate(context, R.layout.view_store_main_list_item, this);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        titleView = (TextView) findViewById(R.id.title);
        seeAllView = (TextView) findViewById(R.id.text_all);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        float itemSize = ResourceUtils.getDimension2(R.dimen.store_item_size);
        // A resolved dimension below 10 gets a computed height instead. For example, with a screen
        // width of 1080 px, and if 40 dp converts to 120 px, the height is 1080 / 2.5 + 120 = 552.
        if (itemSize < 10)
            layoutParams.height = (int) (ScreenUtil.getScreenWidth() / 2.5 + DensityUtils.dpToPx(40.0F));
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ItemAdapter(context);
        recyclerView.setAdapter(adapter);
        // Dragging and settling both count as scrolling. While either lasts, the parent is told
        // not to intercept, so it cannot steal a fling halfway through.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = true;
                    getParent().requestDisallowInterceptTouchEvent(isScrolling);
                } else {
                    isScrolling = false;
                    getParent().requestDisallowInterceptTouchEvent(isScrolling);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Decides on each touch event whether the parent may intercept, comparing the horizontal
        // and vertical distance from the start point.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            private int downX;
            private int downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Claims the gesture for the list on every event; the move branch below may
                // release it again.
                getParent().requestDisallowInterceptTouchEvent(true);
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = x;
                        downY = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Zero in both coordinates means no start point, so the next move records
                        // a fresh one.
                        downX = 0;
                        downY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move that arrives with no recorded down, for example after an up,
                        // takes its own position as the start point.
                        if (downY == 0 && downX == 0) {
                            downX = x;
                            downY = y;
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            int deltaY = y - downY;
                            // mostly vertical moves go to the parent unless the list is scrolling
                            if (Math.abs(x - downX) * 1.2 < Math.abs(deltaY)) {
                                if (!isScrolling) {
                                    getParent().requestDisallowInterceptTouchEvent(false);
                                } else {
                                    getParent().requestDisallowInterceptTouchEvent(true);
                                }
                            } else {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the RecyclerView, so its own scrolling still
                // runs.
                return false;
            }
        });
        // The debounced listener filters rapid repeat taps before forwarding to whatever see-all
        // listener is set at tap time.
        seeAllView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (seeAllListener != null) {
                    seeAllListener.onClick(v);
                }
            }
        });
    }

    public View.OnClickListener getSeeAllListener() {
        return seeAllListener;
    }

    public void setSeeAllListener(View.OnClickListener seeAll) {
        seeAllListener = seeAll;
    }


    /**
     * ItemAdapter gets every holder from here, and binding casts each one to ShopGoodsViewHolder,
     * so an override must return that type.
     */
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return ShopGoodsViewHolder.create(parent);
    }

    /**
     * Reads content without a check, so setContent must have matched a known type at least once
     * before this runs.
     */
    protected void refresh() {
        titleView.setText(content.getTitle());
        // The see-all link shows only for type 1: HomeSection always reports 1, and StoreSection
        // reports the section's hasMore value.
        seeAllView.setVisibility(content.getType() == 1 ? VISIBLE : GONE);
        adapter.setItems(content.getItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * The type parameter is not used by any of the three methods; callers only read title, type
     * and items.
     */
    public interface SectionSource<T> {

        String getTitle();

        int getType();

        List<ShopItem> getItems();
    }

    /**
     * Presents the home bottom items under a fixed string-resource title, with the see-all link
     * always enabled.
     */
    public class HomeSection implements SectionSource<List<HomeBanner>> {
        private List<ShopItem> items;

        @Override
        public String getTitle() {
            return ResourceUtils.getString2(R.string.what_hot);
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public List<ShopItem> getItems() {
            return items;
        }

        /**
         * A null list yields an empty item list rather than null, so the adapter shows zero rows.
         */
        public void loadResources(List<HomeBanner> list) {
            if (list == null) {
                items = new ArrayList<>();
                return;
            }
            List<ShopItem> itemList = new ArrayList<>();
            for (HomeBanner clientBean : list) {
                // Only banners whose type is exactly "resource" become items; all others are
                // dropped.
                if (clientBean.getType().equals("resource"))
                    itemList.add(new HomeResourceViewModel(clientBean));
            }
            items = itemList;
        }
    }

    /**
     * A null section gives a null title, type 0 (see-all hidden) and null items, which the adapter
     * counts as zero rows.
     */
    public class StoreSection implements SectionSource<StoreRepository.Section> {

        private StoreRepository.Section section;

        @Override
        public String getTitle() {
            return section == null ? null : section.name;
        }

        @Override
        public int getType() {
            return section == null ? 0 : section.hasMore;
        }

        @Override
        public List<ShopItem> getItems() {
            return section == null ? null : section.items;
        }

        public void setSection(StoreRepository.Section section) {
            this.section = section;
        }

    }

    /**
     * Holds only a reference to the list it is given; refresh replaces that list and then notifies
     * the adapter.
     */
    public class ItemAdapter extends RecyclerView.Adapter {


        private List<ShopItem> items;
        private Context context;

        public ItemAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<ShopItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return StoreMainListItemView.this.createViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // An out-of-range position or an invalid item returns early, leaving the holder's
            // previous content and click listeners in place.
            if (position < 0 || position >= items.size()) return;
            final ShopItem item = items.get(position);
            if (item == null || !item.isValid()) return;
            final ShopGoodsViewHolder goodsViewHolder = ((ShopGoodsViewHolder) holder);
            goodsViewHolder.bindItem(item);
            // The tap logs an IAP_HOME event with pos "bottom", then opens the detail screen with
            // the item id and the current source label.
            goodsViewHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isValid()) {
                        Bundle b = new Bundle();
                        b.putString("pos", "bottom");
                        EventTracker.create2(StoreMainListItemView.this.getContext()).logEvent("IAP_HOME", b);
                        StoreMaterialDetailActivity.startUtopia(context, item.getId(), source, null);
                    }
                }
            });
            goodsViewHolder.downloadIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validity is checked again at tap time, because the item may have become
                    // invalid after binding.
                    if (!item.isValid()) return;
                    final int itemId = item.getId();
                    final boolean isVip = item.isVip();
                    ResourceStoreItem storeItem;

                    // This id builds a WatermarkStoreItem instead of a ResourceStoreItem and
                    // re-renders the whole section before continuing.
                    if (itemId == -10086) {
                        storeItem = new WatermarkStoreItem();
                        StoreMainListItemView.this.refresh();
                    } else {
                        storeItem = new ResourceStoreItem(itemId);
                    }
                    Log.e("msc", item.getImageUrl() + " ");
                    String str = "";
                    // Takes the value of the first non-null "freeResForRateGuide" config entry as
                    // a string; a parse failure or a missing entry leaves it empty.
                    if (AppStateHolder.homeConfigs != null)
                        for (HomeConfigEntity config : AppStateHolder.homeConfigs) {
                            if (config != null && "freeResForRateGuide".equals(config.key)) {
                                try {
                                    str = ViewValueParser.toStringOrEmpty((Object) config.value);
                                } catch (Exception e) {
                                    if (PotoApplication.isDebugMode()) e.printStackTrace();
                                    str = "";
                                }
                                break;
                            }
                        }
                    // This is a substring test: with a config value of "12,345", resource id 34
                    // also matches, because "34" occurs inside "345".
                    boolean showRateGuide = str.contains(String.valueOf(storeItem.getResourceId()));

                    // Reads the stored flag from the "setting" preferences and defaults to false.
                    boolean hasGuided = ResourceUtils.getPreferences("setting").getBoolean("key_has_feedback_guide_once", false);
                    // is vip
                    if (isVip) {
                        // A VIP item is passed on in full only when the guide has already been
                        // shown and its id is in the config string; otherwise the listener gets
                        // just the source label.
                        if (hasGuided && showRateGuide)
                            itemListener.onProductSelected(storeItem, source, item.getImageUrl());
                        else
                            itemListener.onProductSelected(source, "");
                    } else {// free
                        // Free items always pass the full store item and image URL.
                        itemListener.onProductSelected(storeItem, source, item.getImageUrl());
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // A null item list, for example from an empty StoreSection, counts as zero rows.
            return items != null ? items.size() : 0;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            assert holder instanceof ShopGoodsViewHolder;
            // Unsubscribes a still-active download subscription, so a pending download callback
            // does not update a holder that is now bound to another item.
            if (((ShopGoodsViewHolder) holder).downloadSubscription != null &&
                    !((ShopGoodsViewHolder) holder).downloadSubscription.isUnsubscribed()) {
                ((ShopGoodsViewHolder) holder).downloadSubscription.unsubscribe();
            }
        }
    }
}

/*
 * Renders one store section as a title, a "see all" link and a two-column vertical grid of
 * ShopItems, using fields it inherits from StoreMainListItemView. refresh pushes the current
 * section's items into ProductAdapter, which binds each ShopGoodsViewHolder and wires two taps.
 * The body tap logs an event and opens StoreMaterialDetailActivity. The download-icon tap builds a
 * ResourceStoreItem and passes it to the ProductSelectListener. A scroll listener and a touch
 * listener share the isScrolling flag, so that the parent list does not steal gestures that belong
 * to the grid.
 */
package com.LorreLio.potobase.shop.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.config.AppStateHolder;
import com.LorreLio.potobase.home.viewmodel.HomeConfigEntity;
import com.LorreLio.potobase.shop.item.ResourceStoreItem;
import com.LorreLio.potobase.shop.item.WatermarkStoreItem;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.cache.ViewValueParser;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.widget.recyclerview.WrapContentGridLayoutManager;

import java.util.List;

public class LatestStoreMainListItemView extends StoreMainListItemView {

    private ProductAdapter adapter2;

    /**
     * Callback for download-icon taps. The two-argument form receives an empty URL. The
     * three-argument form receives the resolved store item and the item's image URL.
     */
    interface ProductSelectListener {
        void onProductSelected(String source, String url);

        void onProductSelected(ResourceStoreItem item, String source, String url);
    }

    /**
     * Sets only the listener. cachedIndex stays at its inherited value.
     */
    public LatestStoreMainListItemView(Context context, ProductSelectListener listener) {
        super(context);
        this.itemListener = listener;
    }

    /**
     * Stores the index that createViewHolder passes to every holder it builds. No listener is set,
     * so download taps are ignored.
     */
    public LatestStoreMainListItemView(Context context, int cachedIndex) {
        super(context);
        this.cachedIndex = cachedIndex;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Every grid cell uses the item_new_store layout, and its sizing depends on cachedIndex.
        return ShopGoodsViewHolder.createWithLayoutAndSize(parent, R.layout.item_new_store, true, false, cachedIndex);
    }

    public LatestStoreMainListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LatestStoreMainListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(21)
    public LatestStoreMainListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    @Override
    protected void initViews(Context context) {
        inflate(context, R.layout.view_store_main_list_item, this);

        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        titleView = (TextView) findViewById(R.id.title);
        seeAllView = (TextView) findViewById(R.id.text_all);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        // The grid has two columns stacked vertically, so six items fill three rows.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false));
        adapter2 = new ProductAdapter(context);
        recyclerView.setAdapter(adapter2);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While the grid is dragging or settling, the parent may not intercept touches, so
                // a fling stays inside the grid. Once the grid is idle, the parent may intercept
                // again, and isScrolling goes false for the touch listener.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    isScrolling = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        });

        recyclerView.setOnTouchListener(new OnTouchListener() {
            private int startY;
            private int startX;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The default is to keep the parent out. Only a MOVE judged vertical while the
                // grid is idle releases it below.
                getParent().requestDisallowInterceptTouchEvent(true);
                int endX = (int) event.getRawX();
                int endY = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = endX;
                        startY = endY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Zero for both starts means no DOWN has been seen since the last UP, so
                        // this MOVE becomes the origin.
                        if (startY == 0 && startX == 0) {
                            startX = endX;
                            startY = endY;
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            int dx = endX - startX;
                            int dy = endY - startY;
                            // Vertical means the vertical distance is more than 1.2 times the
                            // horizontal. For dx=10 and dy=15, 12 < 15 counts as vertical. For
                            // dx=10 and dy=11 it does not, and the parent stays blocked.
                            if (Math.abs(dx)*1.2 < Math.abs(dy)) {
                                // vertical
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

                    case MotionEvent.ACTION_UP:
                        // Clearing both starts makes the next gesture's first MOVE seed a fresh
                        // origin if its DOWN never arrives.
                        startX = 0;
                        startY = 0;
                        break;

                    default:
                        break;
                }
                // Returning false lets the RecyclerView still handle the event itself.
                return false;
            }
        });

        seeAllView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (seeAllListener != null) {
                    seeAllListener.onClick(view);
                }
            }
        });
    }

    @Override
    protected void refresh() {
        titleView.setText(content.getTitle());
        // The "see all" link shows only for section type 1.
        seeAllView.setVisibility(content.getType() == 1 ? VISIBLE : GONE);
        // The whole grid is redrawn from the section's list on each refresh. The adapter keeps a
        // reference to that list, not a copy of its own.
        adapter2.setItems(content.getItems());
        adapter2.notifyDataSetChanged();
    }

    public class ProductAdapter extends RecyclerView.Adapter {
        private Context context;
        /**
         * Null until setItems runs, and getItemCount then reports 0.
         */
        private List<ShopItem> items;

        public ProductAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<ShopItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return LatestStoreMainListItemView.this.createViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Out-of-range positions and null or invalid items return before any binding or
            // listener setup.
            if (position < 0 || position >= items.size()) {
                return;
            }

            final ShopItem item = items.get(position);

            if (item == null || !item.isValid()) {
                return;
            }

            ShopGoodsViewHolder realHolder = (ShopGoodsViewHolder) holder;

            realHolder.bindItem(item);
            realHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Validity is checked again at tap time because the item may have changed
                    // since it was bound.
                    if (item.isValid()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("pos", "bottom");
                        // The IAP_HOME event always carries pos=bottom for this section view.
                        EventTracker.create2(getContext()).logEvent("IAP_HOME", bundle);
                        StoreMaterialDetailActivity.startUtopia(context, item.getId(), source, null);
                    }
                }
            });
            realHolder.downloadIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Evaluated at click time, not bind time. Store pages built without a listener
                    // ignore the tap.
                    if (item.isValid() && itemListener != null) {
                        int id = item.getId();
                        boolean isVip = item.isVip();

                        ResourceStoreItem storeItem = null;
                        // Items with this id get a WatermarkStoreItem, and the section is redrawn
                        // through refresh. All other items get a ResourceStoreItem built from
                        // their id.
                        if (id == -10086) {
                            storeItem = new WatermarkStoreItem();
                            refresh();
                        } else {
                            storeItem = new ResourceStoreItem(id);
                        }
                        Log.e("msc", item.getImageUrl() + " ");
                        String watermarkResourceIds = "";
                        if (AppStateHolder.homeConfigs != null) {
                            // Only the first non-null config with key freeResForRateGuide is read,
                            // and the loop stops there even when converting its value throws. In
                            // that case the id text stays empty, and the stack trace prints only
                            // in debug mode.
                            for (HomeConfigEntity config : AppStateHolder.homeConfigs) {
                                if (config != null && ("freeResForRateGuide").equals(config.key)) {
                                    try {
                                        watermarkResourceIds = ViewValueParser.toStringOrEmpty((Object) config.value);
                                    } catch (Exception e) {
                                        if (PotoApplication.isDebugMode()) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        int resourceId = storeItem.getResourceId();
                        // The match is a substring test on the config text. Resource id 7 against
                        // "3,7,9" gives true, and an empty text gives false for any id.
                        boolean contains = watermarkResourceIds.contains(String.valueOf(resourceId));
                        SharedPreferences preferences = ResourceUtils.getPreferences("setting");
                        boolean hasFeedback = preferences.getBoolean("key_has_feedback_guide_once", false);
                        // A non-VIP item always passes its store item and image URL. A VIP item
                        // does the same only when the feedback guide has been seen once and its
                        // resource id appears in the config text. Otherwise the listener gets just
                        // the source and an empty URL.
                        if (isVip) {
                            if (hasFeedback && contains) {
                                itemListener.onProductSelected(storeItem, source, item.getImageUrl());
                            } else {
                                itemListener.onProductSelected(source, "");
                            }
                        } else {
                            itemListener.onProductSelected(storeItem, source, item.getImageUrl());
                        }
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);

            // Every holder comes from createViewHolder, so the cast below holds for all of them.
            assert holder instanceof ShopGoodsViewHolder;

            // Ends any pending download subscription so its updates stop before the holder is
            // reused for another item.
            if (((ShopGoodsViewHolder) holder).downloadSubscription != null && !((ShopGoodsViewHolder) holder).downloadSubscription.isUnsubscribed()) {
                ((ShopGoodsViewHolder) holder).downloadSubscription.unsubscribe();
            }
        }
    }

}

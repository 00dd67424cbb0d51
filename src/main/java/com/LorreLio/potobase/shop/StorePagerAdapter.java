/*
 * Feeds a ViewPager with one pre-built view per store section. setItems rebuilds the whole view
 * list and calls notifyDataSetChanged, so the pager reloads from the new list.
 */
package com.LorreLio.potobase.shop;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.shop.item.StoreRepository;
import com.LorreLio.potobase.shop.view.LatestStoreMainListItemView;
import com.LorreLio.potobase.shop.view.StoreMainListItemView;

import java.util.ArrayList;
import java.util.List;

public class StorePagerAdapter extends PagerAdapter {

    private List<StoreRepository.Section> items;
    private Context context;
    private final int itemWidth;
    private List<View> itemViews;

    /**
     * itemViews is created before setItems because setItems appends to it.
     */
    public StorePagerAdapter(Context context, List<StoreRepository.Section> items, int width) {
        itemWidth = width;
        this.context = context;
        itemViews = new ArrayList<View>();
        setItems(items);
    }

    @Override
    public Object instantiateItem(ViewGroup vg, int position) {
        // The view itself serves as the page key, which is why isViewFromObject compares by
        // identity.
        vg.addView(itemViews.get(position));
        return itemViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return itemViews != null ? itemViews.size() : 0 ;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Views discarded by setItems leave the pager, which then takes the new ones.
        return POSITION_NONE;
    }
    public void setItems(List<StoreRepository.Section> items) {
        this.items = items;

        if (itemViews !=null){
            itemViews.clear();
        }
        // Each call builds new LatestStoreMainListItemView instances at the fixed item width; no
        // view from the previous list is reused.
        for (int i = 0; i<items.size();i++){
            StoreMainListItemView itemView = new LatestStoreMainListItemView(context,itemWidth);
            itemView.setContent(items.get(i));
            itemViews.add(itemView);
        }

        notifyDataSetChanged();
    }

}

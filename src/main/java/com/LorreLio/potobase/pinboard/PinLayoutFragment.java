/*
 * Offers a horizontal strip of nine canvas shapes, an Original entry with type 0 followed by eight
 * SvgLayout ratios, and reports the picked type to the host activity. The host is taken as a
 * LayoutListener in onAttach. The strip keeps no selection of its own: each bind asks the host for
 * the selected type and marks the cell whose type matches. Each click sends the new type and then
 * rebinds every cell.
 */
package com.LorreLio.potobase.pinboard;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.newcollage.view.OnItemClickListener;
import com.LorreLio.potobase.utils.newsvg.SvgLayout;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能：照片排版页fragment
 */

public class PinLayoutFragment extends BaseFragment {

    private LayoutAdapter adapter;
    private RecyclerView recycler;

    /* 界面监听 */
    private LayoutListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener stays null when the host does not implement LayoutListener. Clicks and
        // binds both call it, so the host must implement it.
        if (context instanceof LayoutListener) {
            this.listener = (LayoutListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pin_layout, container, false);
        // 初始化recycler
        recycler = findViewIn(rootView, R.id.pin_layout_recycler);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        adapter = new LayoutAdapter();
        recycler.setAdapter(adapter);

        return rootView;
    }

    /* 排版回调监听器 */
    public interface LayoutListener {
        /* 获取当前选择的layout */
        int getSelectedLayoutType();

        /* 响应layout变化 */
        void onLayoutTypeChanged(int layoutId);
    }

    private void selectLayout(LayoutItem item) {
        dispatchLayoutType(item.getLayoutType());
    }

    /**
     * Logs the type, then hands it to the host. The mark moves only if the host's
     * getSelectedLayoutType afterwards returns this type.
     */
    private void dispatchLayoutType(int layoutId) {
        Log.e("", "layoutType = " + layoutId);
        listener.onLayoutTypeChanged(layoutId);
    }

    /* layout适配器 */
    private class LayoutAdapter extends RecyclerView.Adapter<LayoutViewHolder> {
        private OnItemClickListener itemClickListener;

        List<LayoutItem> items = new ArrayList<LayoutItem>();

        /**
         * This order is the display order. Only Original has a fixed label; the others get a ratio
         * text from the two-argument constructor.
         */
        public LayoutAdapter() {
            items.add(new LayoutItem(0, "Original", R.drawable.xml_bc_original_selected));
            items.add(new LayoutItem(SvgLayout.RATIO_1_1, R.drawable.xml_bc_layout11_selected));
            items.add(new LayoutItem(SvgLayout.RATIO_4_5, R.drawable.xml_bc_layout45_selected));
            items.add(new LayoutItem(SvgLayout.RATIO_4_3, R.drawable.xml_bc_layout43_selected));
            items.add(new LayoutItem(SvgLayout.RATIO_2_1, R.drawable.xml_bc_layout21_selected));
            items.add(new LayoutItem(SvgLayout.RATIO_2_3, R.drawable.xml_bc_layout23_selected));
            items.add(new LayoutItem(SvgLayout.RATIO_16_9, R.drawable.xml_bc_layout169_selected));
            items.add(new LayoutItem(SvgLayout.RATIO_9_16, R.drawable.xml_bc_layout916_selected));
            items.add(new LayoutItem(SvgLayout.RATIO_3_4, R.drawable.xml_bc_layout34_selected));
        }

        // 查询特定位置item
        private LayoutItem getItem(int position) {
            // Returns null for any position outside the list.
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        /**
         * Icon and label views are looked up once per holder. The click handler reads the holder's
         * position at click time, not at creation, because holders are recycled.
         */
        public LayoutViewHolder createHolder(ViewGroup parent, int viewType) {
            View v = ResourceUtils.inflateLayoutCompat(R.layout.item_bc_layout_resize, parent, false);
            final LayoutViewHolder holder = new LayoutViewHolder(v);
            holder.icon = findViewIn(v, R.id.item_bc_resize_icon);
            holder.label = findViewIn(v, R.id.item_bc_resize_text);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips clicks while the holder reports NO_POSITION (-1).
                    if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < getItemCount()) {
                        LayoutItem item = getItem(holder.getAdapterPosition());

                        if (item != null) {
                            // 选择layout
                            selectLayout(item);
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                            }
                            // A full rebind updates both the previously marked cell and the new
                            // one.
                            notifyDataSetChanged();
                        }
                    }

                }
            });

            return holder;
        }

        public void bindHolder(LayoutViewHolder holder, int position) {
            LayoutItem item = getItem(position);
            if (item != null) {
                holder.icon.setImageResource(item.getIconRes());
                holder.icon.setVisibility(View.VISIBLE);
                holder.label.setText(item.getLabel());
                // Compares by type alone; when the host returns 0, the Original cell is marked.
                if (item.getLayoutType() == listener.getSelectedLayoutType()) {
                    holder.itemView.setSelected(true);
                } else {
                    holder.itemView.setSelected(false);
                }
            }
        }

        @Override
        public LayoutViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return createHolder(parent, i);
        }

        @Override
        public void onBindViewHolder(LayoutViewHolder layoutViewHolder, int i) {
            bindHolder(layoutViewHolder, i);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    private static class LayoutViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView label;

        public LayoutViewHolder(View itemView) {
            super(itemView);
        }
    }

    /* 单个layout实体 */
    private static class LayoutItem {
        /**
         * The type is both the value sent to the host and the only key for equality.
         */
        private int layoutType;
        private String label;
        @DrawableRes
        private int iconRes;

        //数据
        public int getLayoutType() {
            return layoutType;
        }

        public String getLabel() {
            return label;
        }

        public int getIconRes() {
            return iconRes;
        }

        public LayoutItem(int layoutType, String label, @DrawableRes int iconRes) {
            this.layoutType = layoutType;
            this.label = label;
            this.iconRes = iconRes;

            // An empty or null label is built from the type's ratio parts, for example width 4 and
            // height 5 give "4:5".
            if (TextUtils.isEmpty(this.label)) {
                this.label = SvgLayout.ratioWidth(layoutType) + ":" + SvgLayout.ratioHeight(layoutType);
            }
        }

        public LayoutItem(int layoutType, @DrawableRes int iconRes) {
            // Passing a null label makes the other constructor derive the ratio text.
            this(layoutType, null, iconRes);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (other == null || getClass() != other.getClass()) return false;
            LayoutItem item = (LayoutItem) other;
            // Equality ignores label and icon. hashCode returns the same int, so equal items share
            // a hash.
            return layoutType == item.layoutType;
        }

        @Override
        public int hashCode() {
            return layoutType;
        }
    }

}

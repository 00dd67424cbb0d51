/*
 * Shows a five-column grid of icon-and-label buttons that callers fill with addCrownItem and then
 * publish with refreshCrownItems, because adding an item does not notify the list. Each CrownItem
 * carries its own click listener, and the adapter forwards a tap on a cell to it. The close button
 * calls animateCrown(true, false) and then showControlPanel on the parent fragment, so the parent
 * must be a PosterEditorFragment.
 */
package com.LorreLio.potobase.postcard2.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.widget.recyclerview.WrapContentGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 王冠类目选择Fragment
 */
public class CrownSelectFragment extends BaseFragment {

    private RecyclerView recyclerView;

    /**
     * Created with the fragment rather than in onCreateView, so items added before the view exists
     * are kept and shown once the RecyclerView is attached.
     */
    private CrownAdapter crownAdapter = new CrownAdapter();

    private View closeButton;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poster_editor_select, container, false);
        recyclerView = (RecyclerView) findViewIn(view, R.id.bottom_crown_recycler);
        // Five cells per row, so a sixth item starts a second row.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 5));
        recyclerView.setAdapter(crownAdapter);
        closeButton = findViewIn(view, R.id.crownlayout_close);
        // The cast throws ClassCastException if this fragment is hosted by a parent that is not a
        // PosterEditorFragment.
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((PosterEditorFragment) getParentFragment()).animateCrown(true, false);
                ((PosterEditorFragment) getParentFragment()).showControlPanel();
            }
        });

        return view;
    }

    /**
     * Only appends to the backing list; call refreshCrownItems afterwards, or the new cell appears
     * only when the adapter next rebinds.
     */
    public void addCrownItem(CrownItem item) {
        crownAdapter.items.add(item);
    }

    public void refreshCrownItems() {
        crownAdapter.notifyDataSetChanged();
    }

    /**
     * The enclosing class's adapter reads all three fields directly, including the private ones,
     * because both are nested in the same outer class.
     */
    public static class CrownItem {
        int iconRes;
        private String text;
        private View.OnClickListener clickListener;

        public CrownItem(int iconRes, String text, View.OnClickListener clickListener) {
            this.iconRes = iconRes;
            this.text = text;
            this.clickListener = clickListener;
        }

    }

    private class CrownAdapter extends RecyclerView.Adapter {

        public final List<CrownItem> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCrownHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CrownViewHolder) holder, position);
        }

        /**
         * Attaches one debounced listener per holder when the holder is created, so a recycled
         * holder keeps it and looks up its item by the holder's current adapter position instead
         * of a captured index.
         */
        public CrownViewHolder createCrownHolder(ViewGroup parent, int viewType) {
            View toInflate = ResourceUtils.inflateLayoutCompat(R.layout.item_crownbtn, parent, false);
            final CrownViewHolder holder = new CrownViewHolder(toInflate);
            toInflate.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // getAdapterPosition returns -1 (NO_POSITION) while the holder is being
                    // removed or before layout, so the range check drops taps that have no
                    // matching item.
                    if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < getItemCount()) {
                        items.get(holder.getAdapterPosition()).clickListener.onClick(v);
                    }
                }
            });
            holder.icon = (ImageView) findViewIn(toInflate, R.id.item_crown_icon);
            holder.text = (TextView) findViewIn(toInflate, R.id.item_crown_text);
            return holder;
        }

        public void bindItem(CrownViewHolder holder, int position) {
            CrownItem item = items.get(position);
            holder.icon.setImageResource(item.iconRes);
            holder.text.setText(item.text);

        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        class CrownViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView text;

            public CrownViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

}

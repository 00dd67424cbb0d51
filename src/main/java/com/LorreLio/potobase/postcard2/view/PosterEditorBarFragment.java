/*
 * Shows a horizontal tab bar of three editor actions, template, filter and photo. Each tab
 * forwards a tap to the BarActionListener and logs a designClickItem event through the host
 * activity's tracker. The tabs are built once in the adapter's constructor. Binding sets a tab's
 * icon and title, attaches its click handler unless the tab is locked, and shows a notify badge
 * until a stored preference flag for that function is set. setItemsLocked only stores a flag, so
 * callers run refreshBar afterwards for the dimming to take effect.
 */
package com.LorreLio.potobase.postcard2.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.PrefsUtils;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment of Poster Editor Page Bar
 */
public class PosterEditorBarFragment extends BaseFragment {

    /**
     * Optional: every tab checks it for null, so with no listener a tap only logs the event.
     */
    private BarActionListener actionListener;

    /**
     * Created in onCreateView, so refreshBar may only be called after the view has been created.
     */
    private RecyclerView.Adapter barAdapter;
    private boolean barMode;
    /**
     * When true, the filter and photo tabs are dimmed and get no click handler on their next bind.
     */
    private boolean itemsLocked;
    /**
     * Set in onAttach only when the host is a BaseActivity; the tab click handlers call it without
     * a check, so they rely on such a host.
     */
    private EventTracker eventTracker;

    public void setBarMode(boolean barMode) {
        this.barMode = barMode;
    }

    public void setActionListener(BarActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poster_editor_bar, container, false);
        RecyclerView recyclerView = (RecyclerView) findViewIn(view, R.id.recycle_view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        barAdapter = new BarAdapter();
        recyclerView.setAdapter(barAdapter);

        return view;
    }

    public void refreshBar() {
        barAdapter.notifyDataSetChanged();
    }

    public void setItemsLocked(boolean itemsLocked) {
        this.itemsLocked = itemsLocked;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            eventTracker = ((BaseActivity) context).getTracker();
        }
    }

    class BarAdapter extends RecyclerView.Adapter {

        private final List<BarItem> items = new ArrayList<>();


        /**
         * The order fixes the positions, 0 template, 1 filter and 2 photo, which the lock check in
         * onBindViewHolder depends on.
         */
        BarAdapter() {
            items.add(new BarItem(R.drawable.poster_layout, ResourceUtils.getString2(R.string.poster_bc_template), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onTemplateClick();
                    }
                    eventTracker.logEvent("designClickItem", "Template");
                }
            }));
            items.add(new BarItem(R.drawable.icon_poster_filter, ResourceUtils.getString2(R.string.poster_bc_filter), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onFilterClick();
                    }
                    eventTracker.logEvent("designClickItem", "Filter");
                }
            }));
            items.add(new BarItem(R.drawable.icon_poster_photo, ResourceUtils.getString2(R.string.poster_bc_photo), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onPhotoClick();
                    }
                    eventTracker.logEvent("designClickItem", "Photo");
                }
            }));

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View toInflate = ResourceUtils.inflateLayoutCompat(R.layout.item_bottom_panel_tab, parent, false);
            BarTabHolder holder = new BarTabHolder(toInflate);
            holder.icon = (ImageView) findViewIn(toInflate, R.id.bp_icon);
            holder.text = (TextView) findViewIn(toInflate, R.id.bp_text);
            holder.notifyView = findViewIn(toInflate, R.id.bp_notify);
            holder.rootLayout = (ViewGroup) findViewIn(toInflate, R.id.root_layout);

            return holder;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Clears the listener and restores full opacity, so a holder reused at another
            // position keeps neither a locked tab's dimming nor an unlocked tab's handler.
            super.onViewRecycled(holder);
            ((BarTabHolder) holder).rootLayout.setOnClickListener(null);
            ((BarTabHolder) holder).rootLayout.setAlpha(1.0f);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            assert holder instanceof BarTabHolder;
            // while locked, the filter and photo tabs are dimmed and not clickable
            if (position == 2 && itemsLocked || position == 1 && itemsLocked) {
                ((BarTabHolder) holder).rootLayout.setAlpha(0.5f);
            } else {
                ((BarTabHolder) holder).rootLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // Uses the position captured at bind time; notifyItemChanged then rebinds
                        // the tab, so the badge visibility is read from preferences again after
                        // the action runs.
                        items.get(position).clickListener.onClick(v);
                        notifyItemChanged(position);
                    }
                });
            }

            BarItem item = items.get(position);
            ((BarTabHolder) holder).icon.setImageResource(item.iconRes);
            ((BarTabHolder) holder).text.setText(item.title);
            BarTabHolder hd = (BarTabHolder) holder;
            // Picks the preference key by comparing the bound title with each localized label;
            // each branch hides the badge when isPosterSign reports the key as set, and shows it
            // otherwise.
            if (hd.text.getText().equals(ResourceUtils.getString2(R.string.poster_bc_template))) {
                if (PrefsUtils.isPosterSign("key_sign_poster_function_template")) {
                    ((BarTabHolder) holder).notifyView.setVisibility(View.GONE);
                } else {
                    ((BarTabHolder) holder).notifyView.setVisibility(View.VISIBLE);

                }
            } else if (hd.text.getText().equals(ResourceUtils.getString2(R.string.poster_bc_filter))) {
                if (PrefsUtils.isPosterSign("key_sign_poster_function_filter")) {
                    ((BarTabHolder) holder).notifyView.setVisibility(View.GONE);
                } else {
                    ((BarTabHolder) holder).notifyView.setVisibility(View.VISIBLE);

                }
            } else if (hd.text.getText().equals(ResourceUtils.getString2(R.string.poster_bc_wm))) {
                if (PrefsUtils.isPosterSign("key_sign_poster_function_watermark")) {
                    ((BarTabHolder) holder).notifyView.setVisibility(View.GONE);
                } else {
                    ((BarTabHolder) holder).notifyView.setVisibility(View.VISIBLE);

                }
            } else if (hd.text.getText().equals(ResourceUtils.getString2(R.string.poster_bc_theme))) {
                if (PrefsUtils.isPosterSign("key_sign_poster_function_theme")) {
                    ((BarTabHolder) holder).notifyView.setVisibility(View.GONE);
                } else {
                    ((BarTabHolder) holder).notifyView.setVisibility(View.VISIBLE);

                }
            } else if (hd.text.getText().equals(ResourceUtils.getString2(R.string.poster_bc_photo))) {
                if (PrefsUtils.isPosterSign("key_sign_poster_function_photo")) {
                    ((BarTabHolder) holder).notifyView.setVisibility(View.GONE);
                } else {
                    ((BarTabHolder) holder).notifyView.setVisibility(View.VISIBLE);

                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * BarAdapter reads these private fields directly, which is allowed because both classes are
     * nested in the same outer class.
     */
    private class BarItem {

        @DrawableRes
        private int iconRes;

        private String title;
        private View.OnClickListener clickListener;

        BarItem(int iconRes, String title, View.OnClickListener clickListener) {
            this.iconRes = iconRes;
            this.title = title;
            this.clickListener = clickListener;


        }
    }

    /**
     * The views are looked up and assigned in onCreateViewHolder, not in this constructor.
     */
    class BarTabHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView text;
        View notifyView;
        ViewGroup rootLayout;

        BarTabHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Callbacks for the three tabs, called from the debounced click handler on the UI thread.
     */
    public interface BarActionListener {
        void onTemplateClick();

        void onFilterClick();

        void onPhotoClick();
    }

}

/*
 * Offers collage layouts that fit the number of selected images, each drawn as a square LayoutView
 * preview. Previews are filled from a ThumbnailLoader built on the same ImageSelection. The list
 * starts empty until reloadLayouts fetches the configs for the current image count and schedules
 * thumbnail loading. The adapter redraws everything when the loader reports thumbnails ready and
 * when it receives a layout change as a listener. A tap hands the chosen config and the
 * selection's images to the LayoutClickListener.
 */
package com.LorreLio.potobase.activity.mainpage.gallery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.beltevo.serialization.entity.LayoutConfig;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.mainpage.gallery.ImageSelection;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.newcollage.thumb.ThumbnailLoader;
import com.LorreLio.potobase.utils.click.SafeClickListener;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.newsvg.LayoutConfigManager;
import com.LorreLio.potobase.utils.newsvg.SvgLayout;
import com.LorreLio.potobase.widget.layoutview.ImageLayoutSource;
import com.LorreLio.potobase.widget.layoutview.LayoutView;

import java.util.ArrayList;
import java.util.List;

public class LayoutPreviewAdapter extends RecyclerView.Adapter implements ImageLayoutSource.LayoutChangeListener {
    private final List<LayoutConfig> layoutConfigs = new ArrayList<LayoutConfig>();
    private int itemWidth;
    private LayoutClickListener clickListener;
    private ImageSelection selectionManager;
    private ThumbnailLoader previewLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLayoutHolder((LayoutViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLayoutHolder(parent, viewType);
    }

    @Override
    public void onItemChanged(int idx, int left) {
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only drops the loader's cached thumbnails; nothing here schedules a new load or redraws.
     */
    public void refreshPreviews() {
        try {
            previewLoader.clearThumbnails();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LayoutPreviewAdapter(LayoutClickListener clickListener, ImageSelection selectionManager) {
        this.clickListener = clickListener;
        this.selectionManager = selectionManager;
        itemWidth = (int) ((ScreenUtil.getScreenWidth() - DensityUtils.dpToPx(37.5f)) / 2.5f);
        // When thumbnails finish loading, every preview is redrawn so the layouts pick them up.
        previewLoader = new ThumbnailLoader(this.selectionManager, new ThumbnailLoader.LoadListener() {
            @Override
            public void onThumbnailsReady() {
                notifyDataSetChanged();
            }
        });
        previewLoader.scheduleLoad();
        previewLoader.addListener(this);
    }

    public LayoutViewHolder createLayoutHolder(ViewGroup parent, int viewType) {
        View view = ResourceUtils.inflateLayoutCompat(R.layout.new_item_layoutpreview, parent, false);
        final LayoutViewHolder holder = new LayoutViewHolder(view);
        holder.layoutView = (LayoutView) ResourceUtils.findView(view, R.id.layoutview);
        // Every LayoutView draws its cells from the shared loader.
        holder.layoutView.setPreviewProvider(previewLoader);
        // Forces a 1:1 aspect ratio for each preview.
        holder.layoutView.setCustomRatio(true, 1.0);
        holder.layoutView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (clickListener != null) {
                    // A holder no longer in the adapter gives position -1, which yields a null
                    // config and skips the callback.
                    LayoutConfig config = getLayoutConfig(holder.getAdapterPosition());
                    if (config != null) {
                        clickListener.onLayoutSelected(v, config, selectionManager.getImages());
                    }
                }
            }
        });
        return holder;
    }

    public void bindLayoutHolder(LayoutViewHolder holder, int position) {
        LayoutConfig config = getLayoutConfig(position);
        // Called on every bind, so a recycled LayoutView always shows the config for its current
        // position.
        holder.layoutView.setLayoutInfo(config);
    }

    @Override
    public int getItemCount() {
        return layoutConfigs == null ? 0 : layoutConfigs.size();
    }

    public LayoutConfig getLayoutConfig(int position) {
        // Returns null for positions outside the list instead of throwing.
        return position >= 0 && position < getItemCount() ? layoutConfigs.get(position) : null;
    }


    public void reloadLayouts() {
        // The layouts offered depend on how many images are selected now, so this must be called
        // again after the selection changes.
        int count = selectionManager.getImages().size();
        layoutConfigs.clear();
        // Requests configs for that image count at the 4:5 ratio, replacing the previous list.
        layoutConfigs.addAll(LayoutConfigManager.getInstance().getConfigsWithFallbacks(count, SvgLayout.RATIO_4_5, true));
        // New layouts may need new thumbnails, so loading is scheduled before the redraw.
        previewLoader.scheduleLoad();
        notifyDataSetChanged();
    }

    /**
     * Receives the tapped view, its layout config and the selection's image list.
     */
    public interface LayoutClickListener {
        void onLayoutSelected(View view, LayoutConfig layoutConfig, List<ImageEntity> images);
    }
}

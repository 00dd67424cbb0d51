/*
 * Shows the host presenter's current image selection as a plain thumbnail list, one item per
 * selection entry, with no add button and no merging of repeats. rebuildItems copies the selection
 * and posts the list swap and refresh to the main looper. When the selection allows multiple
 * images, tapping an item removes that image from the selection and calls notifyCount; in single
 * mode items take no taps.
 */
package com.LorreLio.potobase.activity.mainpage.gallery.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryHost;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePickerSimpleAdapter extends RecyclerView.Adapter {
    /**
     * Replaced only inside the runnable that rebuildItems posts, so it changes on the main thread.
     */
    private final List<ImageEntity> entities = new ArrayList<ImageEntity>();
    private GalleryHost host;
    private Handler mainHandler;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ImagePickerSimpleAdapter(GalleryHost host) {
        this.host = host;
        // Created before rebuildItems, which posts through it.
        mainHandler = new Handler(Looper.getMainLooper());
        rebuildItems();
    }


    /**
     * True when the selection does not allow multiple images, and also when the lookup throws,
     * since b starts as true.
     */
    private boolean canSelect() {
        boolean b = true;
        try {
            b = host.getPresenter().getSelection().allowsMultiple() ? false : true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Inflates the same item layout for every view type.
     */
    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = ResourceUtils.inflateLayoutCompat(R.layout.item_image_picker_recycler2, parent, false);
        final ImageViewHolder holder = new ImageViewHolder(view);
        holder.thumbnail = (ImageView) view.findViewById(R.id.image_picker_image);
        // Only multiple mode makes a tap remove the image; in single mode the item gets no click
        // listener at all.
        if (!canSelect()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because a recycled holder serves
                    // different rows; a detached holder gives -1, for which getEntity returns
                    // null.
                    int pos = holder.getAdapterPosition();
                    ImageEntity entity = getEntity(pos);
                    host.getPresenter().getSelection().removeImage(entity);
                    host.getPresenter().notifyCount();
                }
            });
        }

        return holder;
    }

    public void bindHolder(ImageViewHolder holder, int position) {
        ImageEntity entity = getEntity(position);
        if (entity != null) {
            // Loads the image file scaled to fit the thumbnail and center-cropped; both callbacks
            // do nothing.
            PicassoProvider.getInstance(ResourceUtils.getAppContext()).load(entity.getFile()).fit().centerCrop().into(holder.thumbnail, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });

            int idx = host.getPresenter().getSelection().indexOf(entity);
            if (idx >= 0) {
                if (!canSelect()){
                    List<ImageEntity> images = host.getPresenter().getSelection().getImages();
                    int count = 0;
                    for (ImageEntity entity1 : images) {
                        String id = ImageEntity.getIdForNative(entity1);
                        if (id != null) {
                            count += (id.equals(ImageEntity.getIdForNative(entity)) ? 1 : 0);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Exactly one item per entry in the list, so an empty selection shows nothing.
        return getItems().size();
    }

    public ImageEntity getEntity(int position) {
        return position >= 0 && position < getItems().size() ? getItems().get(position) : null;
    }

    /**
     * Copies the selection as is, so repeated images appear repeatedly. With no presenter the list
     * is left as it is and nothing is notified.
     */
    public synchronized void rebuildItems() {
        final List<ImageEntity> rebuilt = new ArrayList<ImageEntity>();
        if (host.getPresenter() != null) {
            Map<String, Integer> map = new HashMap<>();
            List<ImageEntity> images = host.getPresenter().getSelection().getImages();
            for (ImageEntity entity : images) {
                rebuilt.add(entity);
            }
            // The swap runs on the main thread so the adapter never sees a half-built list,
            // whatever thread calls rebuildItems.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    entities.clear();
                    entities.addAll(rebuilt);
                    ImagePickerSimpleAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    public List<ImageEntity> getItems() {
        return entities;
    }

    /**
     * An inner class with only a thumbnail, separate from ImageAdapter.ImageViewHolder.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public ImageViewHolder(View itemView) {
            super(itemView);
        }
    }
}

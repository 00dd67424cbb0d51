/*
 * Lists the host presenter's current image selection as thumbnails, showing each native id once,
 * followed by one trailing add-button item. rebuildItems reads the selection on the calling
 * thread, then posts the list swap and a full refresh to the main looper; every other member reads
 * that list. Taps on an image item change the selection through ImageSelection and then call
 * notifyCount. When the selection allows multiple images, each tap adds another copy and the count
 * text shows the copies. Otherwise a tap toggles the image, and the remove button and count text
 * are hidden.
 */
package com.LorreLio.potobase.activity.mainpage.gallery.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.mainpage.gallery.GalleryHost;
import com.LorreLio.potobase.activity.mainpage.gallery.ImageSelection;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePickerAdapter extends RecyclerView.Adapter {
    /**
     * Written only inside the runnable that rebuildItems posts, so it changes on the main thread;
     * it starts empty, so until the first post runs the adapter shows just the add button.
     */
    private final List<ImageEntity> entities = new ArrayList<ImageEntity>();
    private GalleryHost host;
    private Handler mainHandler;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPickerHolder((ImageAdapter.ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPickerHolder(parent, viewType);
    }

    public ImagePickerAdapter(GalleryHost host) {
        this.host = host;
        // Must be set before rebuildItems runs, because rebuildItems posts through this handler.
        mainHandler = new Handler(Looper.getMainLooper());
        rebuildItems();
    }

    // The last item is the add button.
    @Override
    public int getItemViewType(int position) {
        // Example: with 3 entities getItemCount is 4, so position 3 gets type 1 and positions 0 to
        // 2 get type 0.
        return position == getItemCount() - 1 ? 1 : 0;
    }

    /**
     * True when the selection does not allow multiple images, and also true if the lookup throws
     * (for instance with no presenter), since b starts as true and the catch leaves it.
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

    public ImageAdapter.ImageViewHolder createPickerHolder(ViewGroup parent, int viewType) {
        ImageAdapter.ImageViewHolder holder;
        if (viewType == 1) {
            View view = ResourceUtils.inflateLayoutCompat(R.layout.item_addbtn, parent, false);
            final AddButtonViewHolder addButtonViewHolder = new AddButtonViewHolder(view);
            holder = addButtonViewHolder;
            addButtonViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add button does not add anything itself; it reports that the bucket
                    // panel closed through the presenter's listener.
                    host.getPresenter().getListener().onBucketPanelClosed();
                }
            });
        } else {
            View view = ResourceUtils.inflateLayoutCompat(R.layout.item_image_picker_recycler, parent, false);
            final ImageAdapter.ImageViewHolder holder1 = new ImageAdapter.ImageViewHolder(view);
            holder1.thumbnail = (ImageView) view.findViewById(R.id.image_picker_image);
            holder1.chosenMark = view.findViewById(R.id.image_picker_image_chosen);
            holder1.removeButton = view.findViewById(R.id.image_picker_image_remove);
            holder1.countText = (TextView) view.findViewById(R.id.image_picker_image_text);
            // In single mode only the chosen mark is used, so the remove button and count text are
            // hidden and get no listener.
            if (canSelect()) {
                holder1.removeButton.setVisibility(View.GONE);
                holder1.countText.setVisibility(View.GONE);
            } else {
                holder1.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time rather than capturing it at creation,
                        // because a recycled holder serves different rows.
                        int pos = holder1.getAdapterPosition();
                        ImageEntity entity = getEntity(pos);
                        host.getPresenter().getSelection().removeImage(entity);
                        host.getPresenter().notifyCount();
                    }
                });
            }

            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder1.getAdapterPosition();
                    ImageEntity entity = getEntity(pos);
                    ImageSelection manager = host.getPresenter().getSelection();

                    if (canSelect()) {
                        // Single mode toggles: an image not in the selection is added, and one
                        // already in it is removed by index.
                        int idx = manager.indexOf(entity);
                        if (idx < 0) {
                            manager.addImage(v, entity, new ImageSelection.SelectionListener() {
                                @Override
                                public void onFull() {

                                }

                                @Override
                                public void onRejected() {

                                }

                                @Override
                                public void onAdded(int idx) {
                                    host.getPresenter().notifyCount();
                                }

                                @Override
                                public void onRemoved(int idx) {
                                    host.getPresenter().notifyCount();
                                }
                            });
                        } else {
                            manager.removeAt(idx);
                            host.getPresenter().notifyCount();
                        }
                    } else {
                        // Multiple mode calls addImage on every tap, even for an image already
                        // selected, so the same image can enter the selection several times;
                        // rebuildItems collapses these and bindPickerHolder counts them.
                        manager.addImage(v, entity, new ImageSelection.SelectionListener() {
                            @Override
                            public void onFull() {

                            }

                            @Override
                            public void onRejected() {

                            }

                            @Override
                            public void onAdded(int idx) {
                                host.getPresenter().notifyCount();
                            }

                            @Override
                            public void onRemoved(int idx) {
                                host.getPresenter().notifyCount();
                            }
                        });
                    }


                    // Redraws only the tapped row so its chosen mark and count reflect the new
                    // selection.
                    notifyItemChanged(pos);
                }
            });
            holder = holder1;
        }
        return holder;
    }

    public void bindPickerHolder(ImageAdapter.ImageViewHolder holder, int position) {
        // Add-button holders never get thumbnail or mark views, so they must leave before any of
        // those fields are touched; the view-type check covers the last position too.
        if (holder instanceof AddButtonViewHolder) return;
        if (getItemViewType(position) == 1) return;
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
            if (idx < 0) {
                holder.chosenMark.setVisibility(View.GONE);
            } else {
                if (!canSelect()){
                    // Counts selection entries whose native id equals this entity's, skipping
                    // entries with a null id. Example: a selection [A, B, A] where both A entries
                    // share an id shows 2 on the A item.
                    List<ImageEntity> images = host.getPresenter().getSelection().getImages();
                    int count = 0;
                    for (ImageEntity entity1 : images) {
                        String id = ImageEntity.getIdForNative(entity1);
                        if (id != null) {
                            count += (id.equals(ImageEntity.getIdForNative(entity)) ? 1 : 0);
                        }
                    }
                    holder.countText.setText(count + "");
                }
                holder.chosenMark.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the entity list for the add button, so an empty selection still yields one
        // item.
        return getItems().size() + 1;
    }

    public ImageEntity getEntity(int position) {
        // Returns null outside the list, which covers both the add-button position and a position
        // of -1 from a detached holder.
        return position >= 0 && position < getItems().size() ? getItems().get(position) : null;
    }

    // Keeps only the first image for each native id.
    public synchronized void rebuildItems() {
        final List<ImageEntity> items = new ArrayList<ImageEntity>();
        if (host.getPresenter() != null) {
            Map<String, Integer> map = new HashMap<>();
            List<ImageEntity> images = host.getPresenter().getSelection().getImages();
            for (ImageEntity entity : images) {
                String id = ImageEntity.getIdForNative(entity);
                Integer count = map.get(id);
                if (count == null) {
                    map.put(id, 1);
                    items.add(entity);
                } else {
                    map.put(id, count + 1);
                }
            }
        }
        // The list swap and notification are posted to the main looper so rebuildItems can run on
        // any thread, while the main thread only ever sees a complete list.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                entities.clear();
                entities.addAll(items);
                ImagePickerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public List<ImageEntity> getItems() {
        return entities;
    }

    /**
     * Only a type marker for the add-button row; its inherited view fields stay unset.
     */
    static class AddButtonViewHolder extends ImageAdapter.ImageViewHolder {
        public AddButtonViewHolder(View itemView) {
            super(itemView);
        }
    }
}

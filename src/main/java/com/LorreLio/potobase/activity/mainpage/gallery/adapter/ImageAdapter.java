/*
 * Shows the images returned by the bucket manager as grid cells, marking each one the presenter's
 * ImageSelection contains. Taps go straight to that selection. In single-select mode a tap toggles
 * the image; in multi-select mode a tap adds it and a remove button takes it out. Each change is
 * also passed to the SelectionListener. selectedPosition remembers the last tapped row, so a tap
 * elsewhere can rebind every row and clear an old mark. Items use stable ids derived from each
 * image's native id.
 */
package com.LorreLio.potobase.activity.mainpage.gallery.adapter;

import android.graphics.Bitmap;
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
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.widget.SquareLayout;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter {

    private ImageSelection.SelectionListener selectionCallback;
    private GalleryHost host;
    /**
     * Holds the last tapped row, or -1 before any tap and after a removal through the button.
     */
    private int selectedPosition = -1;
    private final List<ImageEntity> images = new ArrayList<ImageEntity>();
    private Handler handler;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    public ImageAdapter(GalleryHost host, ImageSelection.SelectionListener selectionListener) {
        // This comes first because RecyclerView refuses to change stable ids once the adapter has
        // observers. The ids themselves come from getItemId.
        this.setHasStableIds(true);
        this.selectionCallback = selectionListener;
        this.host = host;
        handler = new Handler(Looper.getMainLooper());
        reloadImages();
    }

    private boolean isSingleSelect(){
        // Any failure while reading the selection, such as a missing presenter, counts as
        // single-select, which hides the multi-select controls.
        try {
            return !host.getPresenter().getSelection().allowsMultiple();
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        View itemView = ResourceUtils.inflateLayoutCompat(R.layout.item_image_picker_recycler, parent, false);
        final ImageViewHolder holder = new ImageViewHolder(itemView);
        holder.thumbnail = (ImageView) itemView.findViewById(R.id.image_picker_image);
        holder.chosenMark = itemView.findViewById(R.id.image_picker_image_chosen);
        holder.removeButton = itemView.findViewById(R.id.image_picker_image_remove);
        holder.countText = (TextView) itemView.findViewById(R.id.image_picker_image_text);
        // The mode is read once, when the holder is created. Holders made earlier keep their
        // controls if the selection type changes.
        if(isSingleSelect()) {
            holder.removeButton.setVisibility(View.GONE);
            holder.countText.setVisibility(View.GONE);
        }else {
            holder.removeButton.setOnClickListener(new View.OnClickListener() {

                /* Remove from chosen */
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (host.getPresenter() == null || position < 0 || position >= getItemCount())
                        return;

                    /* Remove image from chosen list */
                    ImageEntity image = getImage(position);
                    ImageSelection selection = host.getPresenter().getSelection();
                    selection.removeImage(image);
                    // The listener receives the number of images left after the removal.
                    selectionCallback.onRemoved(selection.getImages().size());
                    /* Update chosen mark */
                    updateChosenState(holder, position);
                    selectedPosition = -1;
                }
            });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position < 0 || position >= getItemCount())
                    return;

                ImageEntity image = getImage(position);
                if (host.getPresenter() == null)
                    return;
                ImageSelection selection = host.getPresenter().getSelection();
                if(isSingleSelect()){
                    int index = selection.indexOf(image);
                    if(index < 0){
                        selection.addImage(v,image, selectionCallback);
                        // A previously tapped row may still show a mark for the image this tap
                        // replaced, so every row is rebound.
                        if (selectedPosition >= 0 && selectedPosition != position) {
                            notifyDataSetChanged();
                        }
                    }else{
                        // Tapping the chosen image again removes it by index and reports the
                        // remaining count.
                        selection.removeAt(index);
                        selectionCallback.onRemoved(selection.getImages().size());
                    }
                }else {
                    // The image is added even if it is already chosen. updateChosenState counts
                    // how many selection entries share this image's id, so an image held twice
                    // shows 2.
                    selection.addImage(v,image, selectionCallback);
                    if (selectedPosition >= 0 && selectedPosition != position) {
                        notifyDataSetChanged();
                    }
                }
                // This row is refreshed directly, before selectedPosition moves to it.
                updateChosenState(holder, position);
                selectedPosition = position;
            }
        });
        return holder;
    }

    public void bindViewHolder(ImageViewHolder holder, int position) {
        // Uses the position passed in by RecyclerView, which stays valid during layout changes.
        ImageEntity image = getImage(position);
        if (image != null) {
            /* Image size */
            int[] size = ImageSizes.computeThumbnailSize(image, null);
            // A zero side from computeThumbnailSize falls back to 100x100. The load then decodes
            // in RGB_565, which uses two bytes per pixel with no alpha, and centerCrop fills that
            // box without distortion.
            if (size[0] == 0 || size[1] == 0) {
                size[0] = 100;
                size[1] = 100;
            }
            /* Set image with specified size */
            PicassoProvider.getInstance(holder.thumbnail.getContext())
                    .load(image.getFile())
                    .config(Bitmap.Config.RGB_565)
                    .resize(size[0], size[1])
                    .onlyScaleDown()
                    .centerCrop()
                    .into(holder.thumbnail);
            updateChosenState(holder, position);
        }

    }

    private void updateChosenState(ImageViewHolder holder, int position) {
        if (position < 0 || position >= getItemCount())
            return;
        ImageEntity image = getImage(position);
        if (image != null) {
            // The mark shows when the selection's indexOf finds the image; the count text is
            // updated only in multi-select mode.
            if (host.getPresenter() != null && host.getPresenter().getSelection().indexOf(image) >= 0) {
                if(!isSingleSelect()) {
                    int count = 0;
                    for(ImageEntity i : host.getPresenter().getSelection().getImages()){
                        // Entries without a native id are skipped so the equals call has a
                        // receiver. For example, ids [a, b, a] give image a a count of 2.
                        if(ImageEntity.getIdForNative(i) != null){
                            count += ImageEntity.getIdForNative(i).equals(ImageEntity.getIdForNative(image)) ? 1 : 0;
                        }
                    }
                    holder.countText.setText(count + "");
                }

                holder.chosenMark.setVisibility(View.VISIBLE);
            } else {
                holder.chosenMark.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public synchronized void reloadImages() {
        // Unlike the notification, the list is replaced immediately on the calling thread. If
        // reading the bucket manager throws, the list stays empty.
        this.images.clear();
        try {
            List<ImageEntity> tmp = host.getPresenter().getBucketManager().getImages();
            this.images.addAll(tmp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageEntity getImage(int position) {
        // Returns null for -1, the RecyclerView no-position value, and for positions past the end.
        if (position == -1 || position >= getItemCount())
            return null;
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        String id = ImageEntity.getIdForNative(getImage(position));
        // The hash of the id string becomes the stable id, and an image with no id maps to -1.
        return id == null ? -1 : id.hashCode();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        private static int idCounter = 0;

        public ImageView thumbnail;
        public SquareLayout container;
        public View chosenMark;
        public View removeButton;
        public TextView countText;
        public int uniqueId;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // The class lock gives concurrent constructors distinct numbers: 0, 1, 2 and so on, in
            // creation order.
            synchronized (ImageViewHolder.class) {
                uniqueId = idCounter++;
            }
        }
    }
}

/*
 * Lists image thumbnails in a RecyclerView and tracks which ones are chosen, keyed by each image's
 * URL. A click on a row first checks that the image's file exists. It then asks the
 * ImageCheckListener whether the image is now selected, updates selectedImages and selectedUrls to
 * match, and rebinds the rows. bindViewHolder draws the chosen mark from that set together with
 * selectedPosition and selectionMode. setImages and clearSelection refresh the list when they
 * change state, while setSelectedPosition and setSelectionMode take effect only at the next bind.
 * Stable item ids come from hashing each image's native id.
 */
package com.LorreLio.potobase.folder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.mainpage.gallery.adapter.ImageAdapter.ImageViewHolder;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.widget.SquareLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter {

    /**
     * Adapter position whose mark is always shown. The value -1 matches no row until
     * setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    /**
     * The click handlers keep this list in step with selectedUrls. bindViewHolder reads only the
     * URL set when it draws marks.
     */
    private List<ImageEntity> selectedImages = new ArrayList<>();
    private HashSet<String> selectedUrls = new HashSet<>();

    private List<ImageEntity> images = new ArrayList<>();
    private ImageCheckListener listener;

    private Activity activity;
    private LayoutInflater inflater;

    private int selectionMode;

    public ImageAdapter(Activity activity, List<ImageEntity> images, ImageCheckListener listener) {
        this.activity = activity;
        this.images = images;
        this.listener = listener;
        this.inflater = LayoutInflater.from(activity);
        // Stable ids must be declared before the adapter is attached. getItemId supplies them.
        setHasStableIds(true);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_image_picker_recycler, parent, false);
        ImageViewHolder holder = new ImageViewHolder(view);
        holder.thumbnail = (ImageView) view.findViewById(R.id.image_picker_image);
        holder.container = (SquareLayout) view.findViewById(R.id.keyboard_button);
        holder.chosenMark = view.findViewById(R.id.image_picker_image_chosen);
        // The item layout has remove and text views that this picker does not use, so they are
        // hidden once, when the holder is created.
        view.findViewById(R.id.image_picker_image_remove).setVisibility(View.GONE);
        view.findViewById(R.id.image_picker_image_text).setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindViewHolder(final ImageViewHolder holder, int position) {
        final ImageEntity image = getImage(position);
        // A zero width or height from computeThumbnailSize is replaced by a 100 by 100 request, so
        // a missing dimension never reaches resize.
        int[] size = ImageSizes.computeThumbnailSize(image, null);
        if (size[0] == 0 || size[1] == 0) {
            size[0] = 100;
            size[1] = 100;
        }

        // RGB_565 uses half the memory per pixel of ARGB_8888, and onlyScaleDown keeps small
        // images from being enlarged to the requested size.
        PicassoProvider.getInstance(activity)
                .load(image.getFile())
                .config(Bitmap.Config.RGB_565)
                .resize(size[0], size[1])
                .onlyScaleDown()
                .centerCrop()
                .into(holder.thumbnail);
        if (selectedUrls.contains(image.getUrl()) && selectionMode != 1) {
            holder.chosenMark.setVisibility(View.VISIBLE);
        } else {
            holder.chosenMark.setVisibility(View.GONE);
        }
        // This check replaces the result of the one above. The mark shows when the row is
        // selectedPosition, or when its URL is selected and selectionMode is not 1. With
        // selectionMode 1, only selectedPosition can show the mark.
        if (position == selectedPosition || (selectedUrls.contains(image.getUrl()) && selectionMode != 1)) {
            holder.chosenMark.setVisibility(View.VISIBLE);
        } else {
            holder.chosenMark.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a data change the holder may be detached or stale and report a position
                // outside 0 to getItemCount() - 1. Such clicks are ignored.
                if (holder.getAdapterPosition() < 0 || holder.getAdapterPosition() >= getItemCount()) return;
                boolean isSelect = false;
                // With no listener, isSelect stays false, so the click removes the image from the
                // selection.
                if (listener != null) {

                    File file = new File(image.getUrl());
                    // A missing file shows a toast and returns before the selection changes, so
                    // the listener is never asked about that image.
                    if (!file.exists()) {
                        Toast.makeText(PotoApplication.getAppContext(),
                                ResourceUtils.getString2(R.string.file_not_exits),
                                Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else {
                        isSelect = listener.onImageToggled(image, holder.thumbnail);
                    }
                }
                // The listener's answer becomes the selection state. notifyDataSetChanged then
                // rebinds every row, so marks on other rows are redrawn as well.
                if (isSelect) {
                    selectedImages.add(image);
                    selectedUrls.add(image.getUrl());
                    notifyItemChanged(holder.getAdapterPosition());
                    ImageAdapter.this.notifyDataSetChanged();
                } else {
                    selectedImages.remove(image);
                    selectedUrls.remove(image.getUrl());
                    notifyItemChanged(holder.getAdapterPosition());
                    ImageAdapter.this.notifyDataSetChanged();
                }
            }
        });
        // The square container repeats the itemView handler step for step, so a click on it
        // toggles the selection in the same way.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() < 0 || holder.getAdapterPosition() >= getItemCount()) return;
                boolean isSelect = false;
                if (listener != null) {

                    File file = new File(image.getUrl());
                    if (!file.exists()) {
                        Toast.makeText(PotoApplication.getAppContext(),
                                ResourceUtils.getString2(R.string.file_not_exits),
                                Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else {
                        isSelect = listener.onImageToggled(image, holder.thumbnail);
                    }
                }
                if (isSelect) {
                    selectedImages.add(image);
                    selectedUrls.add(image.getUrl());
                    notifyItemChanged(holder.getAdapterPosition());
                    ImageAdapter.this.notifyDataSetChanged();
                } else {
                    selectedImages.remove(image);
                    selectedUrls.remove(image.getUrl());
                    notifyItemChanged(holder.getAdapterPosition());
                    ImageAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Returns null past the end. bindViewHolder does not check for null, so it must only be called
     * with positions below getItemCount().
     */
    public ImageEntity getImage(int position) {
        return images == null || position >= images.size() ? null : images.get(position);
    }

    /**
     * A null list becomes an empty one, so getItemCount and getImage never see null after this
     * call. The selection is left unchanged.
     */
    public void setImages(List<ImageEntity> images) {
        this.images = images;
        if (images == null) {
            this.images = new ArrayList<ImageEntity>();
        }
        notifyDataSetChanged();
    }

    /**
     * Clears both selection collections together and rebinds, so every URL-based mark disappears.
     * selectedPosition is not reset.
     */
    public void clearSelection() {
        selectedUrls.clear();
        selectedImages.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        String id = ImageEntity.getIdForNative(getImage(position));
        return id == null ? -1 : id.hashCode();
    }

    /**
     * Triggers no refresh, so the new mode applies the next time rows are bound.
     */
    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    public interface ImageCheckListener {
        boolean onImageToggled(ImageEntity image, ImageView thumbnial);
    }
}

/*
 * Holds at most one chosen image. Adding always replaces it and reports a count of 1, and the
 * removal calls leave it unchanged.
 */
package com.LorreLio.potobase.activity.mainpage.gallery;

import android.support.annotation.NonNull;
import android.view.View;

import com.LorreLio.potobase.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

class SingleImageSelection implements ImageSelection {

    private ImageEntity selected;
    private final int limit = 1;

    private GalleryHost host;

    public SingleImageSelection(GalleryHost host) {
        this.host = host;
    }

    @Override
    public boolean allowsMultiple() {
        return false;
    }

    @Override
    public boolean addImage(View thumbnail, ImageEntity image, SelectionListener callback) {
        selected = image;
        if (callback != null) {
            callback.onAdded(1);
        }
        if (host != null)
            host.onSelectionChanged(true, thumbnail, image);
        return true;
    }

    @Override
    public void replaceAll(List<ImageEntity> newImages) {
        // A null or empty list keeps the current image; otherwise only the first entry is used.
        if (newImages != null && newImages.size() > 0) {
            selected = newImages.get(0);
        }
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public int indexOf(ImageEntity image) {
        // Matches by native id rather than equals, returning 0 for the held image and -1 for any
        // other.
        return ImageEntity.getIdForNative(image).equals(ImageEntity.getIdForNative(selected)) ? 0 : -1;
    }

    @Override
    public int removeImage(@NonNull ImageEntity image) {
        // Returns -1 and changes nothing, so the image only changes through addImage or
        // replaceAll.
        return -1;
    }

    @Override
    public void removeAt(int index) {
    }

    @Override
    public List<ImageEntity> getImages() {
        // Builds a new one-element list on each call; before any image is chosen, that entry is
        // null.
        List<ImageEntity> images = new ArrayList<>();
        images.add(selected);
        return images;
    }
}

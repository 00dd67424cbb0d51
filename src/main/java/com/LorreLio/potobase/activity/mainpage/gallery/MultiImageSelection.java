/*
 * Keeps an ordered list of chosen images, capped by maxCount, and reports changes to the
 * GalleryHost and, when one is given, to a SelectionListener. addImage rejects the image when the
 * list is full and otherwise appends it. removeImage and removeAt drop an entry and tell the host
 * with a null thumbnail, while replaceAll swaps the contents without notifying anyone. A limit of
 * 1 turns adding into replacing.
 */
package com.LorreLio.potobase.activity.mainpage.gallery;

import android.view.View;

import com.LorreLio.potobase.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

public class MultiImageSelection implements ImageSelection {

    private final List<ImageEntity> selectedImages = new ArrayList<>();
    private transient GalleryHost host;
    private int maxCount;

    @Override
    public boolean allowsMultiple() {
        return true;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    protected MultiImageSelection(int maxCount, GalleryHost host) {
        this.maxCount = maxCount;
        this.host = host;
    }

    public boolean isFull() {
        // A limit of 1 never counts as full, so addImage replaces the image instead of rejecting
        // it. For example, a limit of 3 with three images is full, while a limit of 0 is full from
        // the start, so every add is rejected.
        return selectedImages.size() >= maxCount && maxCount != 1;
    }

    @Override
    public boolean addImage(View thumbnail, ImageEntity image, SelectionListener callback) {
        if (isFull()) {
            if (callback != null)
                callback.onRejected();
            return false;
        }
        if (maxCount == 1) {
            selectedImages.clear();
        }
        selectedImages.add(image);
        if (callback != null) {
            callback.onAdded(selectedImages.size());
            // Checked after the add so the listener hears onFull on the add that reaches the
            // limit, for example the third image with a limit of 3.
            if (isFull())
                callback.onFull();
        }
        if (host != null) {
            host.onSelectionChanged(true, thumbnail, image);
        }
        return true;
    }

    @Override
    public void replaceAll(List<ImageEntity> newImages) {
        selectedImages.clear();
        if (newImages != null) {
            selectedImages.addAll(newImages);
        }
    }

    @Override
    public int getLimit() {
        return maxCount;
    }

    @Override
    public int indexOf(ImageEntity image) {
        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).equals(image))
                return i;
        }
        return -1;
    }

    @Override
    public int removeImage(ImageEntity image) {
        int index = indexOf(image);
        if (index >= 0) {
            selectedImages.remove(index);
            if (host != null)
                host.onSelectionChanged(false, null, image);
        }
        return index;
    }

    @Override
    public void removeAt(int index) {
        // Negative indexes are ignored. An index at or past the size is passed to the list, which
        // throws.
        if (index >= 0) {
            ImageEntity image = selectedImages.get(index);
            selectedImages.remove(index);
            if (host != null)
                host.onSelectionChanged(false, null, image);
        }
    }

    @Override
    public List<ImageEntity> getImages() {
        // Returns the live list, so callers see later changes, and edits made through it skip the
        // host notifications.
        return selectedImages;
    }
}

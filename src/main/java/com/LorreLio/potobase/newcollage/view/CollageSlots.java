package com.LorreLio.potobase.newcollage.view;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.View;

import com.LorreLio.potobase.activity.mainpage.gallery.ImageSelection;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.ImageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The images of a collage by slot, at most maxCount of them, with the filter and strength chosen
 * for each image and a default filter for the images that have none.
 */
public class CollageSlots implements ImageSelection {

    private final int maxCount;
    private final ArrayList<ImageEntity> images = new ArrayList<>();
    private final Map<ImageEntity, Pair<Filter2Proxy, Float>> filters = new HashMap<>();
    private Pair<Filter2Proxy, Float> defaultFilter;

    public CollageSlots(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Puts the image into the given slot; slots before it that were never filled stay null.
     */
    public void setImageAt(int index, ImageEntity image) {
        if (index < 0 || index >= maxCount) {
            return;
        }
        while (images.size() <= index) {
            images.add(null);
        }
        images.set(index, image);
    }

    /**
     * The image's own filter, else the default one (null when none was set).
     */
    public Pair<Filter2Proxy, Float> getFilterFor(ImageEntity image) {
        Pair<Filter2Proxy, Float> pair = image == null ? null : filters.get(image);
        return pair != null ? pair : defaultFilter;
    }

    /**
     * A new default replaces every image's own filter.
     */
    public void setDefaultFilter(Pair<Filter2Proxy, Float> filter) {
        defaultFilter = filter;
        filters.clear();
    }

    /**
     * Sets the image's own filter; with asDefault it also becomes the default of the collage.
     */
    public void applyFilter(ImageEntity image, Pair<Filter2Proxy, Float> filter, boolean asDefault) {
        if (image != null) {
            filters.put(image, filter);
        }
        if (asDefault) {
            defaultFilter = filter;
        }
    }

    @Override
    public boolean allowsMultiple() {
        return true;
    }

    @Override
    public int getLimit() {
        return maxCount;
    }

    @Override
    public int indexOf(@NonNull ImageEntity entry) {
        return images.indexOf(entry);
    }

    @Override
    public void replaceAll(List<ImageEntity> entries) {
        images.clear();
        for (ImageEntity entry : entries) {
            if (images.size() >= maxCount) {
                break;
            }
            images.add(entry);
        }
    }

    @Override
    public boolean addImage(View thumbView, ImageEntity entry, SelectionListener listener) {
        if (images.size() >= maxCount) {
            if (listener != null) {
                listener.onRejected();
            }
            return false;
        }
        images.add(entry);
        if (listener != null) {
            listener.onAdded(images.size());
            if (images.size() >= maxCount) {
                listener.onFull();
            }
        }
        return true;
    }

    @Override
    public void removeAt(int index) {
        if (index >= 0 && index < images.size()) {
            ImageEntity removed = images.remove(index);
            if (removed != null && !images.contains(removed)) {
                filters.remove(removed);
            }
        }
    }

    @Override
    public int removeImage(ImageEntity entry) {
        int index = images.indexOf(entry);
        removeAt(index);
        return index;
    }

    @Override
    public List<ImageEntity> getImages() {
        return images;
    }
}

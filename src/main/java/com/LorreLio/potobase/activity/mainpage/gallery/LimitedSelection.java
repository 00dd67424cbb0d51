/*
 * Keeps chosen images in insertion order up to a fixed limit, and tells both a per-call
 * SelectionListener and the GalleryHost about changes.
 */
package com.LorreLio.potobase.activity.mainpage.gallery;

import android.view.View;

import com.LorreLio.potobase.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持一定数量的图片的选择
 */

/* package */ class LimitedSelection implements ImageSelection {

    private final int limit;

    private final List<ImageEntity> items = new ArrayList<>();
    /**
     * The host is told of every add and removal; removals pass no view and no entry.
     */
    private transient GalleryHost listener;

    @Override
    public boolean allowsMultiple() {
        return true;
    }

    protected LimitedSelection(int limit, GalleryHost listener) {
        this.limit = limit;
        this.listener = listener;
    }


    /**
     * With a limit of 9, the ninth add makes this true and the tenth add is rejected.
     */
    public boolean isFull() {
        return items.size() >= limit;
    }

    /**
     * Replaces the contents without checking the limit or telling the host.
     */
    @Override
    public void replaceAll(List<ImageEntity> entries) {
        items.clear();
        items.addAll(entries);
    }

    /**
     * On success the callbacks run in this order: onAdded with the new size, then onFull if that
     * add reached the limit, then the host. A full set calls only onRejected and returns false.
     * The entry is added without an indexOf check, so callers that must avoid duplicates check
     * first.
     */
    @Override
    public boolean addImage(View thumbView, ImageEntity entry, SelectionListener sListener) {

        // with limit
        if (isFull()) {

            if (sListener != null) {
                sListener.onRejected();
            }

            return false;
        }

        items.add(entry);

        if (sListener != null) {
            sListener.onAdded(items.size());
            if (isFull()) {
                sListener.onFull();
            }
        }

        if (listener != null) {
            listener.onSelectionChanged(true, thumbView, entry);
        }

        return true;
    }

    @Override
    public void removeAt(int idx) {

        // A negative index, such as the -1 that indexOf returns for a missing entry, is ignored.
        if (idx >= 0) {
            items.remove(idx);
            if (listener != null) {
                listener.onSelectionChanged(false, null, null);
            }
        }
    }

    @Override
    public int getLimit() {
        return limit;
    }

    /**
     * Matches on ImageEntity.getIdForNative rather than object identity and skips null items; a
     * null entry gives -1.
     */
    @Override
    public int indexOf(ImageEntity entry) {

        if (entry != null) {

            for (int i = 0; i < items.size(); i++) {
                ImageEntity enti = items.get(i);
                if (enti != null) {
                    if (ImageEntity.getIdForNative(entry).equals(ImageEntity.getIdForNative(enti))) {
                        return i;
                    }
                }
            }

            return -1;
        }

        return -1;
    }


    /**
     * Returns the removed index, or -1 when the entry is not found.
     */
    @Override
    public int removeImage(ImageEntity entry) {
        final int idx = indexOf(entry);
        if (idx >= 0) {
            items.remove(idx);
            if (listener != null) {
                listener.onSelectionChanged(false, null, null);
            }
        }

        return idx;
    }

    /**
     * Returns the live list, so changes made to it bypass the limit and the host callbacks.
     */
    @Override
    public List<ImageEntity> getImages() {
        return items;
    }
}

/*
 * Supplies the shared GalleryPresenter and receives notice of selection changes.
 */
package com.LorreLio.potobase.activity.mainpage.gallery;

import android.view.View;

import com.LorreLio.potobase.entity.ImageEntity;

public interface GalleryHost {
    void onSelectionChanged(boolean added, View item, ImageEntity entry);
    GalleryPresenter getPresenter();
}

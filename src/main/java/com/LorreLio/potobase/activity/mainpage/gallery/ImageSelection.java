/*
 * Contract for a set of chosen images with a limit. addImage returns whether the entry went in,
 * and reports through SelectionListener when it is added, fills the set or is rejected.
 */
package com.LorreLio.potobase.activity.mainpage.gallery;

import android.support.annotation.NonNull;
import android.view.View;

import com.LorreLio.potobase.entity.ImageEntity;

import java.util.List;

public interface ImageSelection {
    interface SelectionListener {
        void onFull();
        void onAdded(int newSize);
        void onRemoved(int newSize);
        void onRejected();
    }

    boolean allowsMultiple();

    int getLimit();

    int indexOf(@NonNull ImageEntity entry);

    void replaceAll(List<ImageEntity> entries);

    boolean addImage(View thumbView, ImageEntity entry, SelectionListener listener);

    void removeAt(int index);

    int removeImage(ImageEntity entry);

    List<ImageEntity> getImages();
}

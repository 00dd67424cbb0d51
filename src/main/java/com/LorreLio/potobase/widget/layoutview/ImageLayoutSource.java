package com.LorreLio.potobase.widget.layoutview;

import android.graphics.Bitmap;

/**
 * Supplies the pictures that a layout preview draws into its cells, one per cell index, and tells
 * its listeners when one of them changes.
 */
public interface ImageLayoutSource {

    interface LayoutChangeListener {
        /**
         * The picture at position changed; count is the number of pictures now held.
         */
        void onItemChanged(int position, int count);
    }

    /**
     * The pictures by cell index; entries may be null while loading.
     */
    Bitmap[] getBitmaps();
}

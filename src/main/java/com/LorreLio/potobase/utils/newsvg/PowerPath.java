package com.LorreLio.potobase.utils.newsvg;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Places a cell's photo in the cell's bounds.
 */
public final class PowerPath {

    private PowerPath() {
    }

    /**
     * Builds into {@code matrix} the transform that centers {@code bitmap} on {@code rect}: scaled
     * to cover it (the overflow cropped), or with {@code inside} scaled to show it whole.
     */
    public static void fitBitmapToRect(RectF rect, Bitmap bitmap, Matrix matrix, boolean inside) {
        LayoutShape.fitBitmap(rect, bitmap, 0, matrix, inside);
    }

    /**
     * Builds into {@code matrix} the transform that scales {@code bitmap} to cover {@code rect},
     * centered.
     */
    public static void mapBitmapToRect(RectF rect, Bitmap bitmap, Matrix matrix) {
        LayoutShape.fitBitmap(rect, bitmap, 0, matrix, false);
    }
}

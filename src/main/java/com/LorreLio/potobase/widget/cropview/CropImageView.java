/*
 * An ImageView subclass whose only logic is a private helper that reads the Bitmap backing its
 * current drawable.
 */
package com.LorreLio.potobase.widget.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private final String simpleName = getClass().getSimpleName();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
    }

    /**
     * Yields null when no drawable is set or when the drawable is any type other than
     * BitmapDrawable.
     */
    private Bitmap getBitmap() {
        Drawable d = getDrawable();
        if (d != null && (d instanceof BitmapDrawable))
            return ((BitmapDrawable) d).getBitmap();
        return null;
    }


}

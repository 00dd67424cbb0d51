/*
 * Passes every drawable this view is given to one optional listener, set through setCB, after the
 * normal image view handling has stored it; with no listener set, the view works like any
 * AppCompatImageView.
 */
package com.LorreLio.potobase.utils.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that tells its listener about each drawable it is given.
 */
public class ImageCallView extends AppCompatImageView {
    private ImageCallListener cb;

    public ImageCallView(Context context) {
        super(context);
    }

    public ImageCallView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCB(ImageCallListener cb) {
        this.cb = cb;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // The null check also covers calls made before setCB. A null drawable is passed on as it
        // is.
        if (cb != null) {
            cb.setImage(drawable);
        }
    }

    public interface ImageCallListener {
        void setImage(Drawable drawable);
    }
}

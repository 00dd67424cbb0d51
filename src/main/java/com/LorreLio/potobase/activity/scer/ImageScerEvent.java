package com.LorreLio.potobase.activity.scer;

import android.graphics.Point;

import com.LorreLio.potobase.activity.ImageEvent;

/**
 * The ImageEvent posted from a list whose items open an ImageScerActivity; handlers of
 * ImageEvent receive it too.
 */
public class ImageScerEvent extends ImageEvent {
    public ImageScerEvent(Point size, Point position) {
        super(size, position);
    }
}

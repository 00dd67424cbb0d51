package com.LorreLio.potobase.activity;

import android.graphics.Point;

/**
 * Tells an open image transition screen where its source image now lies on screen (size in
 * pixels, position as screen coordinates of the top-left corner), so that the exit animation
 * returns to it.
 */
public class ImageEvent {
    public final Point size;
    public final Point position;

    public ImageEvent(Point size, Point position) {
        this.size = size;
        this.position = position;
    }
}

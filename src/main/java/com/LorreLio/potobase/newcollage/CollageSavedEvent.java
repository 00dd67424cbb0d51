/*
 * Event carrying the bitmap of a saved collage to its subscribers.
 */
package com.LorreLio.potobase.newcollage;

import android.graphics.Bitmap;

public class CollageSavedEvent {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }


    public CollageSavedEvent(Bitmap bmp) {
        this.bitmap = bmp;
    }

    @Override
    public String toString() {
        // Reports whether the carried bitmap has been recycled.
        return "EvCollageSaved{" +
                "bmp is recycled=" + bitmap.isRecycled() +
                "@" + bitmap.toString() +
                '}';
    }
}

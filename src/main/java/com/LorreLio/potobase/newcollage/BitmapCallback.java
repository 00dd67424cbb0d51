/*
 * Single-method callback that hands a Bitmap to its caller.
 */
package com.LorreLio.potobase.newcollage;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bmp);
}

// Stand-in for Google Mobile Ads' native ad base (formats.NativeAd). No instance is ever made by the
// stand-in: no ad loads.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }
}

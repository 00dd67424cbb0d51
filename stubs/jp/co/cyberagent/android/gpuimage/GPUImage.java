// Stand-in for GPUImage 1.x (jp.co.cyberagent.android.gpuimage) GPUImage: holds an image and a
// filter. This stand-in has no off-screen GL renderer (none runs here), so the filter is not
// applied: getBitmapWithFilterApplied() answers a copy of the image.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A copy of the image (the filter is not run: no GL renderer); null without an image. */
    public Bitmap getBitmapWithFilterApplied() {
        if (image == null) {
            return null;
        }
        Bitmap.Config config = image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888;
        return image.copy(config, true);
    }
}

/*
 * Computes pixel sizes for decoding and showing images, each passed as an int[2] of {width,
 * height}. fitInside is the shared step: it scales an image size down into a bounding box and
 * keeps the aspect ratio. fitToDisplay and computeThumbnailSize build the box from the screen or
 * from a 140dp square. limitPixels caps the decoded memory, and calculateInSampleSize picks a
 * power-of-two decode factor.
 */
package com.LorreLio.potobase.utils;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.utils.cache.ViewValueParser;
import com.LorreLio.potobase.utils.density.DensityUtils;

public class ImageSizes {
    public static final int[] defaultSize = new int[]{2048, 2048};

    /**
     * The box is two thirds of the display. A 1080x1920 screen gives 720x1280, and a 4000x3000
     * image then fits as 720x540.
     */
    public static int[] fitToDisplay(WindowManager wm, int maxWidth, int maxHeight) {
        int[] displaySizes = getDisplaySize(wm);//设备尺寸
        displaySizes[0] = (int) (displaySizes[0] * 2 / 3f);
        displaySizes[1] = (int) (displaySizes[1] * 2 / 3f);
        return fitInside(displaySizes, maxWidth, maxHeight);
    }

    /**
     * maxPixels is a byte budget, 60 MiB times rate, raised by 1.5 on screens taller than 2000 px,
     * and compared with width * height * 4 bytes. At rate 1, 6000x4000 needs 96,000,000 bytes
     * against 62,914,560. rx = sqrt(0.65536) ≈ 0.8095, giving 4857x3238. When the size fits, the
     * input array itself is returned.
     */
    public static int[] limitPixels(int[] sizes, float rate) {//像素限制
        int maxPixels = (int) (60 * 1024 * 1024 * rate);//像素内存上限 60MB
        try {
            DisplayMetrics dm = ResourceUtils.getAppContext().getResources().getDisplayMetrics();
            if (dm.heightPixels > 2000) {
                maxPixels *= 1.5;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int[] limits = new int[2];
        if (sizes[0] * sizes[1] * 4 > maxPixels) {//设备支持的最大尺寸
            double rx = Math.sqrt(maxPixels / (sizes[0] * sizes[1] * 4.0));
            limits[0] = (int) (sizes[0] * rx);
            limits[1] = (int) (sizes[1] * rx);
        } else {
            limits = sizes;
        }
        return limits;
    }

    /**
     * Scales by the tighter axis, and rx is capped at 1, so images are never enlarged. A width or
     * height of 0 or less returns {0, 0}.
     */
    public static int[] fitInside(int[] bounds, int width, int height) {
        int sizes[] = new int[2];
        if (width <= 0 || height <= 0) return sizes;
        float rx;
        if (bounds[1] * width < bounds[0] * height) {
            rx = bounds[1] / (float) height;
        } else {
            rx = bounds[0] / (float) width;
        }
        rx = Math.min(1, rx);
        sizes[0] = (int) (width * rx);
        sizes[1] = (int) (height * rx);
        return sizes;
    }

    /**
     * When the entity has no stored dimensions, they are read from the file header at its URL.
     */
    public static int[] computeThumbnailSize(ImageEntity e, int[] bounds) {
        if (e == null) return new int[]{0, 0};
        if (bounds == null) {
            bounds = new int[]{ViewValueParser.getInstance().dpToPx(PotoApplication.getAppContext(), 140), ViewValueParser.getInstance().dpToPx(PotoApplication.getAppContext(), 140)};
        }
        int w = e.getWidth();
        int h = e.getHeight();
        if (w == 0 || h == 0) {
            int[] size = getImageSize(e.getUrl());
            w = size[0];
            h = size[1];
        }
        return fitInside(bounds, w, h);
    }

    /**
     * inJustDecodeBounds reads only the header, without allocating pixels. If decoding fails,
     * BitmapFactory reports -1 for the sizes, and fitInside then turns them into {0, 0}.
     */
    public static int[] getImageSize(String path) {
        int[] size = new int[2];
        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            size[0] = options.outWidth;
            size[1] = options.outHeight;
        }
        return size;
    }

    public static int[] getDisplaySize(WindowManager wm) {
        int[] size = new int[2];
        Point p = new Point();
        wm.getDefaultDisplay().getSize(p);
        size[0] = p.x;
        size[1] = p.y;
        return size;
    }

    /**
     * Converts the configuration's dp width back to pixels through DensityUtils, instead of
     * querying the display.
     */
    public static int getScreenWidth() {
        Configuration conf = PotoApplication.getAppContext().getResources().getConfiguration();
        return DensityUtils.dpToPx(conf.screenWidthDp);
    }

    public static int getScreenHeight() {
        Configuration conf = PotoApplication.getAppContext().getResources().getConfiguration();
        return DensityUtils.dpToPx(conf.screenHeightDp);
    }

    /**
     * Doubles the factor and halves the size until both dimensions fit. For 4000x3000 with a
     * request of 1000x1000, the steps give 2 (2000x1500) and then 4 (1000x750), which fits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        while (reqWidth < outHeight || reqHeight < outWidth) {
            inSampleSize = inSampleSize << 1;
            outHeight = outHeight >> 1;
            outWidth = outWidth >> 1;
        }
        return inSampleSize;
    }
}

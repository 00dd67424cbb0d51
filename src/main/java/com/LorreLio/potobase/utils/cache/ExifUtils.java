package com.LorreLio.potobase.utils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads a photo's EXIF orientation and turns bitmaps upright by it.
 */
public class ExifUtils {
    private static ExifUtils instance;

    private ExifUtils() {
    }

    public static synchronized ExifUtils getInstance() {
        if (instance == null) {
            instance = new ExifUtils();
        }
        return instance;
    }

    /**
     * Clockwise turn, 0, 90, 180 or 270 degrees, that makes the photo at path upright. 0 when it
     * has no orientation tag or can't be read.
     */
    public static int getRotationDegree(String path) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return 0;
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * A copy of bitmap turned clockwise by degrees. The source is left as it is.
     */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The photo at path, upright, scaled down if needed to fit within maxWidth x maxHeight while
     * keeping its shape. It is decoded at the coarsest power-of-two sampling that still leaves
     * it at least that size, then scaled the rest of the way. Null if it can't be decoded.
     */
    public Bitmap loadScaledBitmap(String path, int maxWidth, int maxHeight) {
        int degrees = getRotationDegree(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Upright width and height.
        int width = degrees % 180 == 0 ? options.outWidth : options.outHeight;
        int height = degrees % 180 == 0 ? options.outHeight : options.outWidth;
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        int sampleSize = 1;
        while ((float) width / (sampleSize * 2) >= width * scale
                && (float) height / (sampleSize * 2) >= height * scale) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        if (degrees != 0) {
            Bitmap upright = rotateBitmap(degrees, bitmap);
            if (upright != bitmap) {
                bitmap.recycle();
            }
            bitmap = upright;
        }
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        if (bitmap.getWidth() > targetWidth || bitmap.getHeight() > targetHeight) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }
}

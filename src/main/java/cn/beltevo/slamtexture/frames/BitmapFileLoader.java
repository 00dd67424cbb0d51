package cn.beltevo.slamtexture.frames;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads and writes the render's intermediate image files.
 */
public class BitmapFileLoader {
    private static final String TAG = "BitmapFileLoader";

    /**
     * Message.what of a load that produced a bitmap; a failed load reports 0 with a null obj.
     */
    private static final int LOADED = -1;

    /**
     * Fills size with the pixel width and height stored in the file, without decoding it. Both
     * are 0 when the file cannot be read as an image.
     */
    public static void getImageSize(float[] size, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        size[0] = Math.max(0, options.outWidth);
        size[1] = Math.max(0, options.outHeight);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, on the calling thread. Returns false when the
     * file cannot be written.
     */
    public boolean saveBitmap(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "save failed " + file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Decodes the file on a worker thread and hands the result to callback on that thread:
     * what is -1 and obj the bitmap on success, what is 0 and obj null otherwise.
     */
    public void loadBitmap(final File file, final Handler.Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
                Message msg = Message.obtain();
                msg.what = bitmap != null ? LOADED : 0;
                msg.obj = bitmap;
                callback.handleMessage(msg);
            }
        }, "BitmapFileLoader").start();
    }
}

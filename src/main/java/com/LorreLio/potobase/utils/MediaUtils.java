package com.LorreLio.potobase.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;

import com.LorreLio.potobase.utils.cache.PhotoFileManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for new photos, and telling the media store about them.
 */
public class MediaUtils {

    /**
     * "IMG_" and the time to the second, for example IMG_20240131_154502.jpg.
     */
    public static String generateImageFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }

    /**
     * An empty file of that name in dir, which is made first if missing. An existing file of that
     * name is kept and returned.
     */
    public static File createImageFileInDir(String dir, String fileName) throws IOException {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Can't create " + dir);
        }
        File file = new File(folder, fileName);
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Can't create " + file);
        }
        return file;
    }

    /**
     * A new empty file for a camera shot in the app's album.
     */
    public static File createPictureFile() throws IOException {
        return createImageFileInDir(PhotoFileManager.getAlbumDir().getPath(), generateImageFileName());
    }

    public static String getFilePath(File file) {
        return file.getAbsolutePath();
    }

    /**
     * Asks the media scanner to add the file, so the gallery lists it.
     */
    public static void scanMediaFile(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * A mirrored copy, left to right. The source is left as it is.
     */
    public static Bitmap flipHorizontal(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1f, 1f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}

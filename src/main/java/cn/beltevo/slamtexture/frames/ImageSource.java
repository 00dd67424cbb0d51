package cn.beltevo.slamtexture.frames;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Serves bitmaps by integer id. findIndex loads a file and returns the id it is served under.
 */
public interface ImageSource {
    Bitmap getBitmap(int id);

    int findIndex(File file);
}

// Stand-in for the maker's renderer library (cn.beltevo.gpuimageplus) CacheDirectory: the app's
// directory for files the renderer side keeps (under the app's files, so they last).
package cn.beltevo.gpuimageplus.util;

import android.content.Context;

import java.io.File;

public class CacheDirectory {

    private CacheDirectory() {
    }

    /** The directory, created if missing. */
    public static File getDir(Context context) {
        File dir = new File(context.getFilesDir(), "cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}

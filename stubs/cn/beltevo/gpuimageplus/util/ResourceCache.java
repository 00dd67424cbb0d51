// Stand-in for the maker's renderer library (cn.beltevo.gpuimageplus) ResourceCache: bitmaps the
// renderer side keeps by name (the camera stand-in keeps its preview frames here) until cleared.
package cn.beltevo.gpuimageplus.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ResourceCache {

    private static ResourceCache instance;

    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    private ResourceCache() {
    }

    public static synchronized ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    public synchronized Bitmap getBitmap(String key) {
        return bitmaps.get(key);
    }

    public synchronized void putBitmap(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    /** Drops everything kept. */
    public synchronized void clear(Context context) {
        bitmaps.clear();
    }
}

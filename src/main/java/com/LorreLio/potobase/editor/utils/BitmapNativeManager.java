/*
 * Keeps one GPU renderer per registered image id, each holding that image's original bitmap, and
 * renders filtered copies of it on request. A caller registers an id with a bitmap, then asks for
 * a result either synchronously through getFilterBitmap or asynchronously through requestBitmap,
 * which works on a new thread and answers on the context's main thread. Each filter type takes its
 * own path: beauty renders with fixed parameters, avc and curve read a curve stream from a file or
 * an asset, and lut loads a lookup bitmap through Picasso. Results go into one shared LRU cache
 * keyed by image id, and the filter that produced each one is recorded beside it, so a cache hit
 * is only possible for the last filter cached for that id. unregister and releaseAll free the
 * renderers and forget the ids.
 */
package com.LorreLio.potobase.editor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.beltevo.gpuimageplus.filter.BeautyFilter;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.editor.filter.CurveFilter;
import com.LorreLio.potobase.entity.Filter2Bundle;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.utils.AppLogger;
import com.LorreLio.potobase.utils.imagecache.ImageMemoryCache;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.widget.filter.FilterImage;
import com.LorreLio.potobase.widget.filter.FilterImageRenderer;
import com.squareup.picasso.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通过gpuimage来处理图片的滤镜。
 * <p>
 * 本类的主要特透：
 * <p>
 * 1. 负责创建一层代表原图的gpu图像。
 * <p>
 * 2. 创建并缓存滤镜处理图像。
 * <p>
 * 3. 创建原图时可以通过id来区别。
 */
public class BitmapNativeManager {

    /**
     * Ids that currently own a renderer in gpuImages; register and unregister keep the two in
     * step, and requestBitmap refuses any id not in this set.
     */
    private Set<String> registeredIds;

    /**
     * 是否加载完成滤镜
     */
    private boolean loaded = false;

    /**
     * Renderer per registered id, created with the original bitmap by createGpuImage; the apply
     * methods swap its filter and render from it, so they need the id to be registered first.
     */
    public HashMap<String, FilterImageRenderer> gpuImages;

    /**
     * Filter that produced the bitmap cached under the same id; getCachedBitmap compares against
     * it so a result for one filter is not handed out for another.
     */
    public HashMap<String, Filter2Proxy> proxies;

    /**
     * 缓存滤镜处理后的图像 使用LRU 每次 取要取出最久没有使用对象
     */
    public LruCache cache;

    private static int maxCacheSize;

    private static BitmapNativeManager instance;

    /**
     * 不能被外部实例化。
     */
    private BitmapNativeManager() {
        registeredIds = new HashSet<>();
        // The heap limit is cast to int before dividing, so a 268435456-byte heap gives 67108864.
        maxCacheSize = (int) Runtime.getRuntime().maxMemory() / 4;
        initCaches();
    }

    private void initCaches() {
        // Shared cache for filtered results, keyed by image id, and for LUT bitmaps, keyed by
        // "@filter" plus the filter name.
        cache = new ImageMemoryCache(ResourceUtils.getAppContext(), 0.1f);
        gpuImages = new HashMap<>();
        proxies = new HashMap<>();
    }

    /**
     * 获得实例
     */
    public static BitmapNativeManager getInstance() {
        // Created lazily on the first call; every caller then shares the same maps and cache.
        if (instance == null) {
            instance = new BitmapNativeManager();
        }
        return instance;
    }

    public boolean isRegistered(String id) {
        return registeredIds.contains(id);
    }

    /**
     * 注册一个新的图片。
     */
    public void register(String id, Bitmap bitmap) {
        // A repeated id keeps its first bitmap and renderer, and the new bitmap is ignored until
        // the id is unregistered.
        if (!registeredIds.contains(id)) {
            //生成一个gpuImage
            createGpuImage(id, bitmap);
            //添加id到set集合
            registeredIds.add(id);
        }
    }

    /**
     * 取消注册
     */
    public void unregister(String id) {
        AppLogger.error("unregist id:" + id);
        // Unknown ids are ignored. The bitmap cached under this id stays in the cache, but once
        // its proxies entry is gone getCachedBitmap no longer returns it.
        if (registeredIds.contains(id)) {
            //释放图片
            releaseGpuImage(id);
            //从id集合中删除
            registeredIds.remove(id);
            proxies.remove(id);
        }
    }

    /**
     * 释放缓存
     */
    public void releaseAll() {
        // The ids are copied first because unregister removes them from registeredIds, and
        // removing while iterating the set directly would throw ConcurrentModificationException.
        List<String> ids = new ArrayList<>();
        if (registeredIds != null && !registeredIds.isEmpty()) {
            try {
                ids.addAll(registeredIds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Empties the whole cache, LUT bitmaps included, before the renderers are released.
        cache.evictAll();
        proxies.clear();
        for (String s : ids) {
            unregister(s);
        }
        System.gc();
    }

    /**
     * Starts a thread whose only effect is setting loaded to true; calls made after the flag is
     * already true start no thread.
     */
    public void warmUp(List<Filter2Bundle> working) {
        if (!loaded) {
            new Thread(new Runnable() {
                @Override
                public synchronized void run() {
                    if (!loaded) {
                        loaded = true;
                    }
                }
            }).start();
        }
    }

    /**
     * 加载lut滤镜图片
     */
    public synchronized Bitmap loadLutBitmap(Filter2Proxy proxy, Context context) throws
            IOException {
        // LUT bitmaps are fetched once per filter name and reused across image ids; a recycled
        // entry counts as a miss and is loaded again.
        Bitmap result = cache.get("@filter" + proxy.getName());
        if (result == null || result.isRecycled()) {
            final Uri uri = Filter2Proxy.getLut_imageUri(proxy, proxy.getParent());
            // Picasso's get() blocks, so this must run off the main thread; its IOException
            // propagates to the caller.
            result = PicassoProvider.getInstance(context).load(uri).get();
            cache.set("@filter" + proxy.getName(), result);
        }
        return result;
    }

    public synchronized InputStream openFilterStream(Context context, Filter2Proxy filter) throws
            IOException {
        if (filter != null && filter.getParent() != null && context != null) {
            InputStream inputStream = null;
            // Only file and asset origins are handled; any other origin type yields null, which
            // applyCurveFilter turns into a null result.
            if (filter.getParent().getOriginType() == MaterialOriginType.OriginType.ORIGIN_FILE) {
                inputStream = openFileStream(filter);
            } else if (filter.getParent().getOriginType() ==
                    MaterialOriginType.OriginType.ORIGIN_ASSET) {
                inputStream = openAssetStream(context, filter);
            }
            return inputStream;
        }
        return null;
    }

    public synchronized InputStream openFileStream(Filter2Proxy filter) throws IOException {
        if (filter != null) {
            final String path = filter.getParent().getFilePath();
            final String name = filter.getAvc_file();
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name)) {
                File f = new File(Uri.parse(path).getPath(), name);
                return new FileInputStream(f);
            }
        }
        return null;
    }

    public synchronized InputStream openAssetStream(Context context, Filter2Proxy filter) throws
            IOException {
        if (filter != null && context != null) {
            final String path = filter.getParent().getAssetsPath();
            final String name = filter.getAvc_file();
            // Joined before the emptiness check, e.g. "filters" and "x" give "filters/x"; nothing
            // is opened if either part is empty.
            final String pathName = path + "/" + name;
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name)) {
                return context.getAssets().open(pathName);
            }
        }
        return null;
    }

    /**
     * 获得处理后的结果
     */
    public Bitmap getFilterBitmap(@NonNull String id, @NonNull Filter2Proxy filter, Context ctx)
            throws
            IOException {
        Bitmap result = null;
        AppLogger.error("real request id: " + id + " filter: " + filter);
        if (filter != null) {
            // A cache hit needs an unrecycled bitmap under id and the same filter recorded in
            // proxies.
            result = getCachedBitmap(id, filter);
            if (result == null || result.isRecycled()) {
                // Types are matched by exact string, and an unknown type leaves result null, which
                // is returned without caching.
                if ("beauty".equals(filter.getType())) {
                    result = applyBeautyFilter(id);
                } else if ("avc".equals(filter.getType()) || "curve".equals(filter.getType())) {
                    //加载中
                    result = applyCurveFilter(id, openFilterStream(ctx, filter));
                } else if ("lut".equals(filter.getType())) {
                    //加载中
                    final Bitmap bitmap = loadLutBitmap(filter, ctx);
                    //操作gpuImage
                    result = applyLutFilter(id, bitmap);
                }
                if (result != null && !result.isRecycled()) {
                    // Results of 30000000 bytes or more are returned but not cached: a 2000x2000
                    // ARGB_8888 bitmap (16000000 bytes) is cached, while a 3000x3000 one (36000000
                    // bytes) is not.
                    if (result.getByteCount() < 30000000) {
                        // The bitmap and its proxy are written together so that getCachedBitmap
                        // can match them later.
                        cache.set(id, result);
                        proxies.put(id, filter);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获得处理后的结果
     */
    public void requestBitmap(final Context context, final String id, final Filter2Proxy
            filter, final
                              ResultCallback
                                      callback)
            throws
            UnRegistedException {
        AppLogger.error(" call request id" + id + " filter" + filter);

        // Registration is checked up front so that the worker thread below can look up a renderer
        // for id.
        if (!registeredIds.contains(id)) {
            throw new UnRegistedException(new StringBuffer().append("the image with id ").append
                    (id).append(" is not registed yet").toString());
        }

        // A cache hit is delivered synchronously on the calling thread; only a miss goes through
        // the worker thread and the main looper.
        Bitmap result = getCachedBitmap(id, filter);

        if (result == null || result.isRecycled()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap result = null;
                    try {
                        // The rendering call lives in FilterImageRenderer and receives this
                        // manager; any exception is printed and ends in onFailure.
                        result = gpuImages.get(id).loadBitmap(BitmapNativeManager.this, id,
                                filter, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (result != null) {
                            final Bitmap finalResult = result;
                            // Both outcomes are posted to the main looper of the given context, so
                            // the callbacks for a miss run there and not on the worker.
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    AppLogger.error("success id" + id + "result : " + String
                                            .valueOf(finalResult));
                                    callback.onSuccess(finalResult);
                                }
                            });
                        } else {
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    AppLogger.error("fail id" + id);
                                    callback.onFailure();
                                }
                            });
                        }

                    }
                }
            }).start();
        } else {
            callback.onSuccess(result);
        }

    }

    /**
     * 获得之前缓存的滤镜结果bitmap
     */
    public Bitmap getCachedBitmap(@NonNull String id, @NonNull Filter2Proxy filter) {
        // An empty id or a null filter counts as a miss rather than an error.
        if (!TextUtils.isEmpty(id) && filter != null) {
            final Bitmap bitmap = cache.get(id);
            final Filter2Proxy pxy = proxies.get(id);
            if (bitmap != null && !bitmap.isRecycled() && filter.equals(pxy)) {
                return bitmap;
            }
        }
        return null;
    }

    /**
     * 创建一个原始图片
     */
    private void createGpuImage(String id, Bitmap bmp) {
        AppLogger.error("new GpuImage id" + id + "bmp:" + bmp);
        // The renderer is built from the application context, not from a caller's context.
        final FilterImageRenderer gpuImage = new FilterImageRenderer(PotoApplication.instance
                .getApplicationContext());
        gpuImage.setBitmap(bmp);
        gpuImages.put(id, gpuImage);
    }

    /**
     * 释放图片
     */
    private void releaseGpuImage(String id) {
        final FilterImageRenderer renderer = gpuImages.get(id);
        if (renderer != null) {
            renderer.release();
        }
        // The id is removed from the map whether or not a renderer was found.
        gpuImages.remove(id);
    }

    /**
     * 应用lut滤镜
     *
     * @param bitmap 滤镜对应的lut设置图片
     */
    private Bitmap applyLutFilter(String id, Bitmap bitmap) {
        Bitmap result = null;
        AppLogger.error("lut filter created id:" + id);
        if (bitmap != null && !bitmap.isRecycled()) {
            final FilterImage lutFilter = new FilterImage();
            try {
                // If the LUT bitmap cannot be set, null is returned and the renderer's current
                // filter is left unchanged.
                lutFilter.setBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            final FilterImageRenderer renderer = gpuImages.get(id);
            renderer.setFilter(lutFilter);
            result = renderer.renderBitmap();
            // Detaches the LUT bitmap from the filter once rendering is done; the bitmap itself
            // stays in the cache under its "@filter" key.
            lutFilter.setBitmap(null);

        }
        return result;
    }

    /**
     * 应用美颜滤镜
     */
    private Bitmap applyBeautyFilter(String id) {
        final BeautyFilter beautyFilter = new BeautyFilter();
        // Fixed levels: this path receives no filter proxy, so every beauty request renders the
        // same way.
        beautyFilter.setLevel(1f, 0.5f);
        final FilterImageRenderer renderer = gpuImages.get(id);
        renderer.setFilter(beautyFilter);
        final Bitmap result = renderer.renderBitmap();

        return result;
    }

    /**
     * 应用滤镜效果
     */
    private Bitmap applyCurveFilter(String id, InputStream stream) {
        Bitmap result = null;
        AppLogger.error("curve filter created " + id);
        final InputStream inputStream = stream;
        if (inputStream != null) {
            // The stream is closed in the finally block even when load throws; a failure while
            // closing is only printed.
            final CurveFilter curveFilter = new CurveFilter();
            try {
                curveFilter.load(inputStream);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            final FilterImageRenderer renderer = gpuImages.get(id);
            renderer.setFilter(curveFilter);
            result = renderer.renderBitmap();
        }
        return result;
    }

    /**
     * Answers for requestBitmap: on a cache hit onSuccess runs on the caller's thread, otherwise
     * either method runs on the main thread.
     */
    public interface ResultCallback {
        void onSuccess(Bitmap result);

        void onFailure();
    }

    /**
     * Thrown by requestBitmap when the id has not been registered.
     */
    public static class UnRegistedException extends Exception {

        public UnRegistedException() {
            super();
        }

        public UnRegistedException(String message) {
            super(message);
        }

        public UnRegistedException(String message, Throwable cause) {
            super(message, cause);
        }

        public UnRegistedException(Throwable cause) {
            super(cause);
        }
    }
}

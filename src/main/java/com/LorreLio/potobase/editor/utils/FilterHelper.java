/*
 * Builds small filter previews for one source image and caches them per helper under the filter
 * name plus "@perview". The source is either a bitmap given at construction, registered at once
 * with the shared BitmapNativeManager, or a Uri (or the filter's sample image) that loadPreview
 * fetches through Picasso and registers on a worker thread. loadPreview then asks the manager to
 * render the filter on that registered image and caches the result before handing it to the
 * PreviewCallback. clearCache drops this helper's previews and unregisters its key from the
 * manager.
 */
package com.LorreLio.potobase.editor.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.utils.AppLogger;
import com.LorreLio.potobase.utils.density.DensityUtils;
import com.LorreLio.potobase.utils.imagecache.ImageMemoryCache;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.squareup.picasso.LruCache;

import java.io.IOException;

public class FilterHelper {

    private LruCache cache;

    /**
     * Id under which a supplied thumbnail is registered with the manager; it is also the id that
     * clearCache unregisters.
     */
    private String cacheKey;

    private Bitmap thumbnail;

    private Uri uri;

    private final String tag = "FilterHelper";

    public FilterHelper() {
        // With neither a bitmap nor a Uri, previews fall back to each filter's own sample image,
        // registered under the filter name.
        cache = new ImageMemoryCache(ResourceUtils.getAppContext());
        AppLogger.error("new cache for " + "fitler helper");
        cacheKey = "default";
    }

    public FilterHelper(Bitmap bitmap, String objectId) {
        AppLogger.error("new cache for " + "fitler helper oid:" + objectId);
        cache = new ImageMemoryCache(ResourceUtils.getAppContext());
        // For example, objectId "p1" gives the key "p1thubnail", and a null objectId gives
        // "nullthubnail" through string concatenation.
        cacheKey = objectId + "thubnail";
        thumbnail = bitmap;
        registerThumbnail();
    }

    public FilterHelper(Uri uri, String objectId) {
        AppLogger.error("new cache for " + "fitler helper oid:" + objectId);
        cache = new ImageMemoryCache(ResourceUtils.getAppContext());
        cacheKey = objectId + "thubnail";
        // Registration is deferred: loadPreview fetches this Uri and registers it under its path
        // on first use.
        this.uri = uri;
    }

    private void registerThumbnail() {
        final BitmapNativeManager bitmapNativeManager = BitmapNativeManager.getInstance();
        // Drops any source registered under "default" before this thumbnail is registered.
        bitmapNativeManager.unregister("default");
        if (thumbnail != null) {
            if (cacheKey == null) {
                cacheKey = String.valueOf(System.currentTimeMillis());
            }
            // Registration is skipped if the key is already registered, so the bitmap registered
            // earlier under that key is kept.
            if (!bitmapNativeManager.isRegistered(cacheKey)) {
                bitmapNativeManager.register(cacheKey, thumbnail);
            }
        }
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void clearCache() {
        cache.evictAll();
        // Only cacheKey is unregistered; a source that loadPreview registered under a Uri path or
        // a filter name stays registered.
        BitmapNativeManager.getInstance().unregister(cacheKey);
        System.gc();
    }

    /**
     * Returns a preview already cached for this filter without invoking the callback; otherwise it
     * returns null and delivers the result later through callback. A null proxy returns null and
     * posts onFailure to the main thread.
     */
    public Bitmap loadPreview(final Filter2Proxy proxy, @NonNull final PreviewCallback callback) {
        Bitmap previewBitmap = null;
        if (proxy == null) {
            new Handler(PotoApplication.getAppContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure();
                }
            });
        } else {
            String id = cacheKey;
            final BitmapNativeManager manager = BitmapNativeManager.getInstance();
            // The source id is cacheKey only when a thumbnail bitmap was supplied; otherwise it is
            // the Uri path, or the filter name when there is no Uri, so filters without a Uri each
            // register their own sample.
            if (thumbnail == null) {
                if (uri != null) {
                    id = uri.getPath();
                } else {
                    id = proxy.getName();
                }
            }
            final String finalId = id;
            previewBitmap = cache.get(proxy.getName() + "@perview");
            if (previewBitmap == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A supplied thumbnail was already registered by the constructor, so only
                        // Uri and sample sources are loaded here, and only while their id is
                        // unregistered.
                        if (thumbnail == null && !manager.isRegistered(finalId)) {
                            try {
                                //原图
                                Uri imageUri;
                                if (FilterHelper.this.uri != null) {
                                    imageUri = FilterHelper.this.uri;
                                } else if (proxy.getParent() != null) {
                                    imageUri = proxy.getParent().getSampleUri();

                                } else {
                                    imageUri = null;
                                }
                                // Uri.EMPTY replaces a missing image so the cache lookup and the
                                // Picasso calls receive a non-null Uri.
                                if (imageUri == null) {
                                    imageUri = Uri.EMPTY;
                                }
                                //读取缓存
                                Bitmap from = PicassoProvider.getMemoryCache(ResourceUtils
                                        .getAppContext()).get(imageUri.toString());
                                if (from == null || from.isRecycled()) {
                                    // There are up to three blocking Picasso attempts, each tried
                                    // only if the one before gave nothing: a 50dp square with
                                    // center crop, a 50dp resize without crop, then full size.
                                    // IllegalStateException and IllegalArgumentException fall
                                    // through to the next attempt; an IOException jumps to the
                                    // outer catch and skips the remaining attempts and
                                    // registration.
                                    try {
                                        from = PicassoProvider.getInstance(ResourceUtils
                                                .getAppContext())
                                                .load(imageUri)
                                                .resize(DensityUtils.dpToPx(50.0F), DensityUtils
                                                        .dpToPx
                                                                (50.0F)).centerCrop().get();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                        from = null;
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                        from = null;
                                    }
                                    if (from == null) {
                                        try {
                                            from = PicassoProvider.getInstance(ResourceUtils
                                                    .getAppContext())
                                                    .load(imageUri)
                                                    .resize(DensityUtils.dpToPx(50.0F), DensityUtils
                                                            .dpToPx
                                                                    (50.0F))
                                                    .get();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                            from = null;
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                            from = null;
                                        }
                                    }
                                    if (from == null) {
                                        try {
                                            from = PicassoProvider.getInstance(ResourceUtils
                                                    .getAppContext()).load(imageUri).get();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                            from = null;
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                            from = null;
                                        }
                                    }
                                    // A successful load is stored in Picasso's memory cache under
                                    // the Uri string, so a later request for the same image finds
                                    // it in the lookup above.
                                    if (from != null) {
                                        PicassoProvider.getMemoryCache(ResourceUtils
                                                .getAppContext()).set(imageUri.toString(), from);
                                    }
                                }
                                // Registers whatever was loaded under finalId; register keeps the
                                // first bitmap given for an id.
                                manager.register(finalId, from);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The preview cache is checked again after the possibly slow registration,
                        // since another loadPreview call on this helper may have filled it
                        // meanwhile.
                        Bitmap bitmap = cache.get(proxy.getName() + "@perview");
                        if (bitmap == null) {
                            try {
                                Context context = ResourceUtils.getAppContext();
                                String packageName = null;
                                try {
                                    // Any failure reading the package name is printed, and the
                                    // application context stays in use.
                                    packageName = proxy.getParent().getPackageName();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                if (packageName != null) {
                                    try {
                                        // A context for the filter's package is passed to
                                        // requestBitmap in place of the application context; if
                                        // the package is not found, the application context is
                                        // kept.
                                        context = ResourceUtils.getAppContext()
                                                .createPackageContext(packageName, Context
                                                        .CONTEXT_IGNORE_SECURITY);
                                    } catch (PackageManager.NameNotFoundException e2) {
                                        e2.printStackTrace();
                                    }
                                }

                                // If finalId was never registered, the exception is caught and
                                // onFailure is posted to the main thread.
                                BitmapNativeManager.getInstance().requestBitmap(context,
                                        finalId, proxy,
                                        new BitmapNativeManager.ResultCallback() {
                                            @Override
                                            public void onSuccess(Bitmap bitmap911) {
                                                // When the manager already held a result this runs
                                                // synchronously on the worker thread, otherwise on
                                                // the main thread; a null or recycled bitmap is
                                                // reported as a failure and is not cached.
                                                if (bitmap911 != null && !bitmap911
                                                        .isRecycled()) {
                                                    cache.set(proxy.getName() + "@perview",
                                                            bitmap911);
                                                    callback.onSuccess(bitmap911);
                                                }else{
                                                    callback.onFailure();
                                                }

                                            }

                                            @Override
                                            public void onFailure() {
                                                callback.onFailure();
                                            }
                                        });
                            } catch (BitmapNativeManager.UnRegistedException e) {
                                e.printStackTrace();
                                new Handler(PotoApplication.getAppContext().getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure();
                                    }
                                });
                            }
                        } else {
                            final Bitmap finalBitmap = bitmap;
                            // A preview cached meanwhile is delivered on the main thread without
                            // calling the manager.
                            new Handler(PotoApplication.getAppContext().getMainLooper()).post
                                    (new
                                             Runnable() {
                                                 @Override
                                                 public void run() {
                                                     callback.onSuccess(finalBitmap);
                                                 }
                                             });
                        }

                    }
                }).start();
            }
        }
        return previewBitmap;
    }

    /**
     * Receives loadPreview results only when nothing was cached at the time of the call.
     */
    public interface PreviewCallback {
        void onSuccess(Bitmap bitmap);

        void onFailure();
    }
}

package com.LorreLio.potobase.utils.imagecache;

/**
 * Image loaders. PicassoProvider is the app's one {@link com.LorreLio.potobase.utils.imagecache.PicassoProvider},
 * reachable here as ImageLoaderProvider.PicassoProvider.
 */
public class ImageLoaderProvider {
    public static class PicassoProvider extends com.LorreLio.potobase.utils.imagecache.PicassoProvider {
    }
}

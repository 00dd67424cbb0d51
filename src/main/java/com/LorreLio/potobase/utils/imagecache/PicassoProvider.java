/*
 * Hands out Picasso instances that all share one memory cache, sized at 1/3.5 of the heap. One
 * app-wide instance is created lazily. Further instances are built from other packages' contexts
 * and kept in a map keyed by package name. getForPackage turns a package name into such a context
 * and falls back to the app-wide instance when the name is null, is the app's own, or is not
 * found. ResizeTransformation scales decoded bitmaps to a target box.
 */
package com.LorreLio.potobase.utils.imagecache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.ImageSizes;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.Map;

public class PicassoProvider {
	/**
	 * Both fields are volatile so the double-checked locking in getInstance sees a fully built
	 * instance.
	 */
	static volatile Picasso instance = null;
	static volatile LruCache memoryCache = null;
	private static Map<String, Picasso> picassoByPackage;

	/**
	 * @param context
	 *            an {@link android.content.Context Context}
	 * @return a suitable {@link com.squareup.picasso.Picasso Picasso} for
	 *         specific use
	 */
	static public Picasso getInstance(Context context) {
		if (instance == null) {
			synchronized (Picasso.class) {
				if (instance == null) {
					// Reuses a cache that getForContext may already have created, so all instances
					// share the same memory.
					if (memoryCache == null) {
						memoryCache = new ImageMemoryCache(context, 1F / 3.5F);
					}
					instance = new Picasso.Builder(context).memoryCache(memoryCache).build();
				}
			}
		}
		return instance;
	}

	public static Picasso getForContext(Context context) {
		final Picasso picasso;
		// A null context is served by the app-wide instance, built from the application context.
		if (context == null)
			picasso = getInstance(PotoApplication.getAppContext());
		else {
			if (memoryCache == null) {
				memoryCache = new ImageMemoryCache(context, 1F / 3.5F);
			}
			if (picassoByPackage == null)
				picassoByPackage = new HashMap<String, Picasso>();
			// Each package name gets one instance, built from the first context seen for that
			// package and reused afterwards.
			if (picassoByPackage.containsKey(context.getPackageName())) {
				picasso = picassoByPackage.get(context.getPackageName());
			} else {
				picasso = new Picasso.Builder(context).memoryCache(memoryCache).build();
				picassoByPackage.put(context.getPackageName(), picasso);
			}
		}
		return picasso;
	}

	/**
	 * @param packageName
	 *            package name for the context
	 * @return the Picasso for that package, or the shared one if the package
	 *         is this app's own or cannot be found
	 */
	public static Picasso getForPackage(final String packageName) {
		final Context appContext = ResourceUtils.getAppContext();
		if (packageName == null || appContext.getPackageName().equals(packageName)) {
			return getInstance(ResourceUtils.getAppContext());
		} else {
			try {
				// These flags load the other package's code, so Picasso can resolve that package's
				// resources.
				return getForContext(ResourceUtils.getAppContext().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Reached only when the package is not installed.
			return getInstance(ResourceUtils.getAppContext());
		}
	}

	public static LruCache getMemoryCache(Context context) {
		if (memoryCache == null) {
			// getInstance creates the cache as a side effect.
			getInstance(context);
		}
		return memoryCache;
	}

	public static class ResizeTransformation implements Transformation {

		/**
		 * Holds a copy of the caller's array, so later changes to that array cannot alter the
		 * output or the cache key.
		 */
		private int[] size = new int[2];

		public ResizeTransformation(int[] size) {
			this.size[0] = size[0];
			this.size[1] = size[1];
		}

		@Override
		public Bitmap transform(Bitmap source) {
			int[] newSize = ImageSizes.fitInside(size, source.getWidth(), source.getHeight());
            // The final false turns off bilinear filtering, which makes scaling faster at some
            // cost in quality.
            Bitmap result = Bitmap.createScaledBitmap(source, newSize[0], newSize[1], false);
			// Picasso requires the source to be recycled when a different bitmap is returned.
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			}
			return result;

		}

		@Override
		public String key() {
			// Includes the target size so that each size is cached separately; for example, {200,
			// 100} gives "transformation resize200#100".
			return "transformation " + "resize" + size[0] + "#" + size[1];
		}
	}
}

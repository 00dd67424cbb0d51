/*
 * Sizes a Picasso LRU memory cache in bytes as a fraction of the app's per-process heap limit,
 * which the system reports in megabytes. Every constructor ends in the int constructor, and the
 * large-heap limit replaces the normal one when the app's manifest requests a large heap on API 11
 * or later.
 */
package com.LorreLio.potobase.utils.imagecache;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.squareup.picasso.LruCache;

public class ImageMemoryCache extends LruCache {
	/**
	 * Keeps the API 11 call in its own class, and it is only reached after the SDK check in
	 * calculateCacheSize.
	 */
	@TargetApi(11)
	private static class LargeMemoryHelper {
		static int largeMemoryClass(ActivityManager am) {
			return am.getLargeMemoryClass();
		}
	}

	public ImageMemoryCache(Context context, float ratio) {
		this(calculateCacheSize(context, ratio));
	}

	public ImageMemoryCache(Context context) {
		this(defaultCacheSize(context));
	}

	public ImageMemoryCache(int cacheSize) {
		super(cacheSize);
	}

	static <T> T systemService(Context context, String service) {
		return (T) context.getSystemService(service);
	}

	public static int defaultCacheSize(Context context) {
		return calculateCacheSize(context, 1F / 7F);
	}

	public static int calculateCacheSize(Context context, float ratio) {
		// Ratios outside 0 to 1 fall back to the default of one seventh instead of failing.
		if (ratio < 0 || ratio > 1) {
			ratio = 1F / 7F;
		}
		ActivityManager am = systemService(context, Context.ACTIVITY_SERVICE);
		boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
		// For example, a 64 MB memory class with a ratio of 1/7 gives 64 * 1048576 * 0.142857,
		// which is about 9.59 million bytes.
		int memoryClass = am.getMemoryClass();
		if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			memoryClass = LargeMemoryHelper.largeMemoryClass(am);
		}

		// memory class is in megabytes
		return (int) (memoryClass * 1024 * 1024 * ratio);
	}
}

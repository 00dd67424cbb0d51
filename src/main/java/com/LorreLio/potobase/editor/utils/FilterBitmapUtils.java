/*
 * Renders colour filters onto bitmaps off-screen and builds reusable filter objects from
 * Filter2Proxy descriptors. The proxy's type chooses the path. The "avc" and "curve" types read a
 * curve file into a CurveFilter, opened from a file or from a package's assets depending on the
 * parent bundle's origin type. The "lut" type loads a lookup bitmap into a FilterImage. Each
 * render creates a new FilterImageRenderer on the application context, sets the source bitmap,
 * then the filter, then calls renderBitmap. Callers can get a filter once from createFilter and
 * pass it back through the GPUImageFilter overload of applyFilterWithStrength.
 */
package com.LorreLio.potobase.editor.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.editor.filter.CurveFilter;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.utils.AssetUtils;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.widget.filter.FilterImage;
import com.LorreLio.potobase.widget.filter.FilterImageRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterBitmapUtils {

    /**
     * Only the avc, curve and lut types are handled. A null proxy or any other type, "beauty"
     * included, returns null rather than the input bitmap.
     */
    public static Bitmap applyFilterWithStrength(Bitmap bmp, Filter2Proxy filter2Proxy, float strength) {
        Bitmap result = null;
        if (filter2Proxy != null) {
            if (Filter2Proxy.TYPE_AVC.equals(filter2Proxy.getType()) || Filter2Proxy.TYPE_CURVE.equals(filter2Proxy.getType())) {
                result = renderCurve(bmp, filter2Proxy, strength);
            } else if (Filter2Proxy.TYPE_LUT.equals(filter2Proxy.getType())) {
                result = applyLutFilterWithStrength(bmp, filter2Proxy, strength);
            }
        }
        return result;
    }
    /**
     * Full-strength variant. The curve path passes an intensity of 1f, while the LUT path never
     * calls setIntensity, so the FilterImage keeps whatever intensity it starts with.
     */
    public static Bitmap applyFilter(Bitmap bmp, Filter2Proxy filter2Proxy) {
        Bitmap result = null;
        if (filter2Proxy != null) {
            if (Filter2Proxy.TYPE_AVC.equals(filter2Proxy.getType()) || Filter2Proxy.TYPE_CURVE.equals(filter2Proxy.getType())) {
                result = renderCurveDefault(bmp, filter2Proxy);
            } else if (Filter2Proxy.TYPE_LUT.equals(filter2Proxy.getType())) {
                result = applyLutFilter(bmp, filter2Proxy);
            }
        }

        return result;
    }



    /**
     * Only CurveFilter and FilterImage instances are rendered; any other GPUImageFilter gives
     * null. The strength is written into the passed filter, so a filter reused between calls keeps
     * the last strength set.
     */
    public static Bitmap applyFilterWithStrength(Bitmap widthBitmap, GPUImageFilter filter, float strength) {
        Bitmap filterBitmap = null;
        if (filter != null) {
            if (filter instanceof CurveFilter)
                filterBitmap = applyCurveFilter(widthBitmap, (CurveFilter) filter, strength);
            else if (filter instanceof FilterImage) {
                filterBitmap = applyFilterImage(widthBitmap, (FilterImage) filter, strength);
            }
        }
        return filterBitmap;
    }

    /**
     * Builds the filter without rendering anything. For curves the file is read and its stream
     * closed here. For LUTs the lookup bitmap is fetched here before the filter is returned.
     */
    public static GPUImageFilter createFilter(Filter2Proxy filter2Proxy) {
        GPUImageFilter mFilter = null;
        if (filter2Proxy != null) {
            if (Filter2Proxy.TYPE_AVC.equals(filter2Proxy.getType()) || Filter2Proxy.TYPE_CURVE.equals(filter2Proxy.getType())) {
                mFilter = loadCurveFilter(filter2Proxy);
            } else if (Filter2Proxy.TYPE_LUT.equals(filter2Proxy.getType())) {
                mFilter = createLutFilter(filter2Proxy);
            }
        }
        return mFilter;
    }



    // Without a filter the input bitmap is returned unchanged.
    private static Bitmap applyCurveFilter(Bitmap bmp, CurveFilter curveFilter, float strength) {
        Bitmap filterBitmap = bmp;
        if (bmp == null) {
            filterBitmap = null;
        }
        else {
            if (curveFilter != null) {
                // This changes the caller's filter object, not a copy.
                curveFilter.setIntensity(strength);
                FilterImageRenderer imageRenderer = new FilterImageRenderer(PotoApplication.getAppContext());
                imageRenderer.setBitmap(bmp);
                imageRenderer.setFilter(curveFilter);
                filterBitmap = imageRenderer.renderBitmap();
            }
        }
        return filterBitmap;
    }


    private static Bitmap renderCurveDefault(Bitmap bitmap, Filter2Proxy filter2Proxy) {
        return renderCurve(bitmap, filter2Proxy, 1f);
    }

    /**
     * A new CurveFilter is loaded from storage on every call, even when the bitmap is null. Unlike
     * applyCurveFilter, a missing bitmap or a missing filter both give null, not the input.
     */
    private static Bitmap renderCurve(Bitmap bitmap, Filter2Proxy filter2Proxy,float strength) {
        Bitmap filterBitmap = null;
        CurveFilter curveFilter = loadCurveFilter(filter2Proxy);
        if (bitmap == null || curveFilter == null) {
            filterBitmap = null;
        }
        else {
            curveFilter.setIntensity(strength);
            FilterImageRenderer imageRenderer = new FilterImageRenderer(PotoApplication.getAppContext());
            imageRenderer.setBitmap(bitmap);
            imageRenderer.setFilter(curveFilter);
            filterBitmap = imageRenderer.renderBitmap();
        }
        return filterBitmap;
    }

    /**
     * Returns null when no stream could be opened: an IOException (logged), an unsupported origin,
     * or an empty path or file name. The stream is closed in the finally block even if load
     * throws, and load's own exceptions still propagate.
     */
    private static CurveFilter loadCurveFilter(Filter2Proxy filter2Proxy) {
        CurveFilter filter = null;
        InputStream in = null;
        try {
            in = openFilterStream(filter2Proxy);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (in != null) {
            filter = new CurveFilter();
            try {
                filter.load(in);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filter;
    }


    /**
     * The outer if has no braces and governs the whole if/else chain after it. Only the
     * ORIGIN_FILE and ORIGIN_ASSET origins open a stream; a missing parent or any other origin
     * gives null.
     */
    private static InputStream openFilterStream(Filter2Proxy filter2Proxy) throws IOException {
        InputStream in = null;
        if (filter2Proxy != null && filter2Proxy.getParent() != null)
            if (filter2Proxy.getParent().getOriginType() == MaterialOriginType.OriginType.ORIGIN_FILE) {
                in = openFileStream(filter2Proxy);
            } else if (filter2Proxy.getParent().getOriginType() == MaterialOriginType.OriginType.ORIGIN_ASSET) {
                in = openAssetStream(filter2Proxy);
            }
        return in;
    }

    private static InputStream openFileStream(Filter2Proxy filter2Proxy) throws IOException {
        InputStream in = null;
        if (filter2Proxy != null) {
            // Expects a parent to be set; openFilterStream checks this before calling.
            String filePath = filter2Proxy.getParent().getFilePath();
            String fileName = filter2Proxy.getAvc_file();
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
                Uri uri = Uri.parse(filePath);
                File file = new File(uri.getPath(), fileName);
                in = new FileInputStream(file);

            }
        }

        return in;
    }

    private static InputStream openAssetStream(Filter2Proxy filter2Proxy) throws IOException {
        InputStream in = null;
        if (filter2Proxy != null) {
            String filePath = filter2Proxy.getParent().getAssetsPath();
            String fileName = filter2Proxy.getAvc_file();
            // The joined path is built before the emptiness check but is used only when both parts
            // are non-empty. For example, "filters/pack" and "a.acv" give "filters/pack/a.acv".
            String file = filePath + "/" + fileName;
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
                in = AssetUtils.getPackageContext(filter2Proxy.getParent().getPackageName()).getAssets().open(file);
            }
        }

        return in;
    }



    private static Bitmap applyLutFilterWithStrength(Bitmap bitmap, Filter2Proxy filter2Proxy, float strength) {
        Bitmap filterBitmap = bitmap;
        if (bitmap == null) {
            filterBitmap = null;
        }
        else {
            if (filter2Proxy != null) {
                FilterImageRenderer imageRenderer = new FilterImageRenderer(PotoApplication.getAppContext());
                imageRenderer.setBitmap(bitmap);

                // A new LUT filter, with its lookup bitmap loaded again, is built for every call.
                FilterImage filterImage = createLutFilter(filter2Proxy);
                filterImage.setIntensity(strength);
                imageRenderer.setFilter(filterImage);
                filterBitmap = imageRenderer.renderBitmap();
            }
        }
        return filterBitmap;
    }

    private static Bitmap applyLutFilter(Bitmap bitmap, Filter2Proxy filter2Proxy) {
        Bitmap filterBitmap = bitmap;
        if (bitmap == null) {
            filterBitmap = null;
        }
        else {
            if (filter2Proxy != null) {
                FilterImageRenderer imageRenderer = new FilterImageRenderer(PotoApplication.getAppContext());
                imageRenderer.setBitmap(bitmap);
                imageRenderer.setFilter(createLutFilter(filter2Proxy));
                filterBitmap = imageRenderer.renderBitmap();
            }
        }
        return filterBitmap;
    }

    /**
     * Same contract as applyCurveFilter, but for a FilterImage that already exists: a null bitmap
     * gives null, a null filter returns the input unchanged.
     */
    private static Bitmap applyFilterImage(Bitmap widthBitmap, FilterImage filter, float strength) {
        Bitmap bitmap = widthBitmap;
        if (widthBitmap == null) {
            bitmap = null;
        } else {
            if (filter != null) {
                filter.setIntensity(strength);
                FilterImageRenderer imageRenderer = new FilterImageRenderer(PotoApplication.getAppContext());
                imageRenderer.setBitmap(widthBitmap);
                imageRenderer.setFilter(filter);
                bitmap = imageRenderer.renderBitmap();
            }
        }
        return bitmap;
    }


    /**
     * The lookup bitmap is attached exactly as loadLutBitmap returns it.
     */
    private static FilterImage createLutFilter(Filter2Proxy filter2Proxy) {
        FilterImage filter = new FilterImage();
        Bitmap bitmap = loadLutBitmap(filter2Proxy);
        filter.setBitmap(bitmap);
        return filter;
    }

    private static Bitmap loadLutBitmap(Filter2Proxy filter2Proxy) {
        Bitmap bitmap = null;
        if (filter2Proxy != null) {
            try {
                // The lookup Uri joins the parent's filePath with lut_image, so the assetsPath is
                // never consulted here. get() returns the bitmap directly, and an IOException is
                // logged, leaving the result null.
                bitmap = PicassoProvider.getInstance(PotoApplication.getAppContext()).load(Filter2Proxy.getLut_imageUri(filter2Proxy ,filter2Proxy.getParent())).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }



}

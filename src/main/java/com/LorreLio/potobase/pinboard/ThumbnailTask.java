/*
 * Loads an image file downscaled through Picasso in an AsyncLoader job, applies the binding's
 * filter at its strength, and hands the bitmap to PinBoardActivity.updateImageBitmap. The activity
 * is held weakly, and both loading and delivery are skipped once it is gone or finishing. Created
 * filters are shared across jobs in BraveCollageActivity.entityStateCache, keyed by image and
 * guarded by a lock on this class.
 */
package com.LorreLio.potobase.pinboard;

import android.graphics.Bitmap;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.editor.utils.FilterBitmapUtils;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.newcollage.view.BraveCollageActivity;
import com.LorreLio.potobase.newcollage.view.FilterBinding;
import com.LorreLio.potobase.newcollage.view.FilterData;
import com.LorreLio.potobase.utils.AsyncLoader;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.imagecache.ImageLoaderProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Background job for loading the filtered thumbnail of an image being edited.
 */
class ThumbnailTask extends AsyncLoader.Job<FilterBinding, Bitmap> {
    private WeakReference<PinBoardActivity> activityRef; // weak reference to PinBoardActivity
    private ImageEntity imageEntity;


    /**
     * Fills the inherited input and callback fields; load casts its parameter to FilterBinding.
     */
    public ThumbnailTask(PinBoardActivity activity, FilterBinding binding) {
        activityRef = new WeakReference<PinBoardActivity>(activity);
        input = binding;
        imageEntity = binding.getImage();
        callback = new AsyncLoader.Loader() {
            @Override
            public Object load(Object param) {
                return loadThumbnail((FilterBinding) param);
            }

            @Override
            public void deliver(Object result) {
                deliverBitmap((Bitmap) result);
            }

            private Bitmap loadThumbnail(FilterBinding binding) {

                PinBoardActivity activity = activityRef.get();
                ImageEntity image = imageEntity;
                Bitmap bmp = null;
                if (activity != null && !activity.isFinishing()) {
                    int[] size = ImageSizes.fitToDisplay(
                            activity.getWindowManager(),
                            image.getWidth(),
                            image.getHeight());
                    // Low-end devices get half the normal pixel limit.
                    float perWidth = PotoApplication.isLowEndDevice() ? 0.05F / 2.0F : 0.05F;
                    size = ImageSizes.limitPixels(size, perWidth);

                    // When sizing gives no usable width or height, asks for a quarter of the
                    // screen width with height 0, which Picasso treats as keeping the aspect
                    // ratio.
                    if (size[0] <= 0 && size[1] <= 0) {
                        size[0] = ScreenUtil.getScreenWidth() / 4;
                        size[1] = 0;
                    }
                    // get() loads synchronously, so this must run off the main thread.
                    // onlyScaleDown leaves small images at their own size, and a failed read
                    // leaves bmp null, so no filter is applied.
                    try {
                        bmp = ImageLoaderProvider.PicassoProvider.getInstance(activity)
                                .load(imageEntity.getFile())
                                .resize(size[0], size[1])
                                .onlyScaleDown().get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bmp == null ? null : loadThumbnails(image, binding, bmp);
                }

                return bmp;
            }

            private Bitmap loadThumbnails(ImageEntity entity, FilterBinding binding, Bitmap bmp) {
                // reuse the cached filter of the image if its name matches, then apply it with the binding's strength.
                FilterData data;
                // The class-wide lock serializes all jobs' access to the shared cache. A cached
                // filter is reused only while its name matches the binding's filter, and with no
                // cache a fresh filter is built every time.
                synchronized (ThumbnailTask.class) {
                    Map<ImageEntity, FilterData> cache = BraveCollageActivity.entityStateCache;
                    data = cache == null ? null : cache.get(binding.getImage());
                    if (data == null || !data.name.equals(binding.getFilter().getName())) {
                        data = new FilterData(FilterBitmapUtils.createFilter(binding.getFilter()), binding.getFilter().getName());
                        if (cache != null) {
                            cache.put(entity, data);
                        }
                    }
                }

                return FilterBitmapUtils.applyFilterWithStrength(bmp, data.filter, binding.getStrength());
            }

            // A null bitmap from a failed load is still passed on when the activity is alive.
            private void deliverBitmap(Bitmap result) {
                PinBoardActivity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.updateImageBitmap(imageEntity, result);
                }
            }

        };
    }


}

/*
 * Supplies a layout view with thumbnail bitmaps for the images in an ImageSelection, kept in the
 * shared Picasso memory cache under the key "thumb" plus the image's native id. scheduleLoad()
 * posts one pass on the main looper. That pass refills the thumbnail array from the cache and
 * lists the misses. A ThumbnailTask then decodes those misses on the thread pool and stores them
 * in the cache; when it finishes it schedules another pass, which moves the new bitmaps into the
 * array. Each pass that starts a task stamps a request time, and a task whose stamp is no longer
 * the latest stops early and schedules nothing. loadThumbnail() is a separate single-image path
 * with an optional asynchronous callback.
 */
package com.LorreLio.potobase.newcollage.thumb;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.mainpage.gallery.ImageSelection;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.newcollage.BitmapCallback;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.imagecache.PicassoProvider;
import com.LorreLio.potobase.widget.layoutview.ImageLayoutSource;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * LayoutView数据源
 */

public class ThumbnailLoader implements ImageLayoutSource
{
    /**
     * Its image list is read again on every pass and lookup; a null entry stands for an empty
     * slot.
     */
    private ImageSelection dataSource;
    private LoadListener listener;
    /**
     * Created lazily on the main looper, so every load pass runs on the main thread, whichever
     * thread calls scheduleLoad().
     */
    private Handler handler;

    /**
     * One slot per image, replaced as a whole at the start of each pass; a null slot means an
     * empty image, a failed decode or a bitmap not yet cached.
     */
    private Bitmap[] thumbnails;

    /**
     * Task for the latest pass; a new pass cancels it before starting its own.
     */
    private ThumbnailTask task;

    // Picasso holds a Target only weakly, so each load's target is kept here until it answers.
    private final Set<Target> pendingTargets = new HashSet<>();

    /**
     * Runs on the main looper, posted by scheduleLoad(). It rebuilds the thumbnail array from the
     * current selection, fills the slots it can from the memory cache, and queues for
     * ThumbnailTask the misses that have not already failed to decode.
     */
    private final Runnable loadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            final int itemCount = dataSource.getImages().size();
            // A fresh array each pass drops earlier slots; the loop below refills them from the
            // cache.
            allocateThumbnails(itemCount);
            synchronized(ThumbnailLoader.class)
            {
                // Takes the same class-wide lock that ThumbnailTask holds while it copies
                // pendingItems, so the list is never cleared or added to while the task is
                // copying it.
                pendingItems.clear();
            }

            // Gather the information about current items
            for (int i = 0; i < itemCount; ++i)
            {
                if(dataSource.getImages().get(i) == null)
                {
                    setThumbnail(i, (Bitmap)null);
                }
                else
                {
                    // Same key format as ThumbnailTask and loadThumbnail use, so a bitmap cached
                    // by any of them is found here.
                    final String key = "thumb" + ImageEntity.getIdForNative(dataSource.getImages().get(i));
                    final Bitmap memoryCache = PicassoProvider.getMemoryCache(ResourceUtils.getAppContext()).get(key);
                    // A failed key falls to the else branch with a null bitmap, so its slot stays
                    // empty and it is not queued again; nothing in this class removes keys from
                    // failedKeys.
                    if (memoryCache == null && !failedKeys.contains(key))
                    {
                        synchronized(ThumbnailLoader.class)
                        {
                            // The pair holds the image and its slot index.
                            pendingItems.add(new Pair(dataSource.getImages().get(i), i));
                        }
                    }
                    else
                    {
                        setThumbnail(i, memoryCache);
                    }
                }
            }

            if(pendingItems.size() >= 1) {
                // The current time stamps this pass; ThumbnailTask compares it with
                // lastRequestTime to tell whether it is still the latest.
                long requestId = System.currentTimeMillis();
                lastRequestTime = requestId;

                // Once an AsyncTask is cancelled, onPostExecute is not called for it, so the old
                // task cannot reschedule.
                if(task != null) {
                    task.cancel(true);
                    task = null;
                }
                task = new ThumbnailTask();
                // THREAD_POOL_EXECUTOR lets the task run beside other AsyncTasks instead of
                // waiting on the serial default executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestId);
            }
            else {
                // The listener fires only on a pass where every non-null image was already cached
                // or had failed to decode. After a task finishes, scheduleLoad() reruns this
                // runnable to pick up what it cached.
                if(listener != null) {
                    listener.onThumbnailsReady();
                }
            }
        }
    };

    /**
     * Stays -1 until the first pass that starts a task.
     */
    private long lastRequestTime = -1;
    private final List<Pair<ImageEntity, Integer>> pendingItems = new ArrayList<>();
    // Keys of images that could not be decoded; later passes leave their slots empty.
    private final Set<String> failedKeys = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Each slot change is reported to these listeners together with the current slot count.
     */
    private final Set<LayoutChangeListener> listeners = new HashSet<>();

    public ThumbnailLoader(ImageSelection source, LoadListener callback)
    {
        this.dataSource = source;
        listener = callback;
    }

    private void setThumbnail(int position, Bitmap thumb)
    {
        thumbnails[position] = thumb;
        notifyItemChanged(position, getThumbnailCount());
    }

    /**
     * Removing any queued run before posting merges several calls made before the main thread runs
     * into a single pass.
     */
    public synchronized void	scheduleLoad()
    {
        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.removeCallbacks(loadRunnable);
        handler.post(loadRunnable);
    }

    /**
     * Keeps the length but empties every slot. Does nothing before the first allocation and
     * notifies no listener.
     */
    public void clearThumbnails()
    {
        if(this.thumbnails!= null) {
            this.thumbnails = new Bitmap[thumbnails.length];
        }
    }

    private void notifyItemChanged(int position, int count)
    {
        for(LayoutChangeListener l : listeners)
        {
            if(l != null)
            {
                l.onItemChanged(position, count);
            }
        }
    }

    public void	allocateThumbnails(int count)
    {
        this.thumbnails = new Bitmap[count];
    }

    @Override
    public Bitmap[] getBitmaps() {
        return this.thumbnails;
    }

    public int	getThumbnailCount() {
        return (thumbnails == null ? 0 : thumbnails.length);
    }

    public void addListener(LayoutChangeListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(LayoutChangeListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Cache-only lookup: with no callback, a miss returns null and starts no load.
     */
    public Bitmap getThumbnail(int index)
    {
        return loadThumbnail(index, null);
    }

    public Bitmap loadThumbnail(int index, final BitmapCallback callback)
    {
        // An out-of-range index or a null image returns null without ever calling the callback.
        if(index < 0 || index >= dataSource.getImages().size()) {
            return null;
        }
        final ImageEntity image = dataSource.getImages().get(index);
        if(image == null) {
            return null;
        }
        final String key = "thumb" + ImageEntity.getIdForNative(image);
        Bitmap bitmap = PicassoProvider.getMemoryCache(ResourceUtils.getAppContext()).get(key);
        // On a hit the callback is called synchronously before the bitmap is returned.
        if(bitmap != null) {
            if(callback != null) {
                callback.onBitmap(bitmap);
            }
            return bitmap;
        }
        if(callback != null) {
            // Square request sized by layoutperview_size and centre-cropped; onlyScaleDown leaves
            // smaller images at their own size.
            final int size = ResourceUtils.getDimensionPixelSize(R.dimen.layoutperview_size);
            RequestCreator creator = PicassoProvider.getInstance(ResourceUtils.getAppContext()).load(image.getFile());
            // OFFLINE keeps Picasso off the network, so the load is served from cache or the local
            // file.
            creator.networkPolicy(NetworkPolicy.OFFLINE);
            creator.config(Bitmap.Config.ARGB_8888);
            creator.resize(size, size).centerCrop().onlyScaleDown();
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    pendingTargets.remove(this);
                    // Cached under the same key, so later lookups and passes find it.
                    PicassoProvider.getMemoryCache(ResourceUtils.getAppContext()).set(key, bitmap);
                    callback.onBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    pendingTargets.remove(this);
                    callback.onBitmap(null);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Added before into(), because Picasso can answer synchronously on a memory hit and
            // the removal must come after the add.
            pendingTargets.add(target);
            creator.into(target);
        }
        // A miss returns null; the bitmap reaches the callback later, or null if the load fails.
        return null;
    }

    /**
     * Called on the main looper when a pass finds nothing left to decode.
     */
    public interface LoadListener
    {
        void    onThumbnailsReady();
    }

    /**
     * Decodes the pending items one after another on the thread pool. The pending list is locked
     * only while the task copies it, so the main thread never waits for a decode.
     */
    public class ThumbnailTask extends AsyncTask<Long, Object, Long> {
        @Override
        protected Long doInBackground(Long... params) {
            // A stale task returns its own id, which finishLoad then ignores.
            if(params[0] != lastRequestTime) {
                return params[0];
            }

            final List<Pair<ImageEntity, Integer>> items;
            synchronized (ThumbnailLoader.class)
            {
                items = new ArrayList<>(pendingItems);
            }
            for (Pair<ImageEntity, Integer> item : items)
            {
                final ImageEntity data = item.first;
                final int position = item.second + 1;

                // Load the thumbnail
                final String key = "thumb" + ImageEntity.getIdForNative(data);
                // Checked again because another path, such as loadThumbnail, may have cached the
                // image since the pass listed it.
                Bitmap thumb = PicassoProvider.getMemoryCache(ResourceUtils.getAppContext()).get(key);
                if(thumb == null) {
                    // Checked before each decode, so a newer pass stops this task between images
                    // rather than in the middle of one.
                    if(params[0] != lastRequestTime) {
                        return params[0];
                    }
                    // Both sides start at two thirds of the collage item height and are halved on
                    // low-end devices, e.g. a 300 px height gives a 200 x 200 box, or 100 x 100 on
                    // a low-end device.
                    int width = (int) (2f * ResourceUtils.getDimension2(R.dimen.layout_item_height_collage) / 3.0f);
                    int height = (int)(2f * ResourceUtils.getDimension2(R.dimen.layout_item_height_collage) / 3.0f);
                    if (PotoApplication.isLowEndDevice())
                    {
                        width = (int)(width / 2.0f);
                        height = (int)(height / 2.0f);
                    }

                    int [] sampleDim = {width, height};
                    // ImageSizes adjusts the box against the image's stored width and height and
                    // then limits it; if either side ends up not positive, the request falls back
                    // to 100 x 100.
                    sampleDim = ImageSizes.fitInside(sampleDim, data.getWidth(), data.getHeight());
                    sampleDim = ImageSizes.limitPixels(sampleDim, 0.01f);
                    RequestCreator creator = PicassoProvider.getInstance(ResourceUtils.getAppContext()).load(data.getFile());
                    creator.networkPolicy(NetworkPolicy.OFFLINE);
                    creator.config(Bitmap.Config.ARGB_8888);
                    if(sampleDim[0] > 0 && sampleDim[1] > 0) {
                        creator.resize(sampleDim[0], sampleDim[1]).onlyScaleDown();
                    }
                    else{
                        creator.resize(100, 100).onlyScaleDown();
                    }
                    try {
                        // get() decodes synchronously; Picasso allows this only off the main
                        // thread, which holds here.
                        thumb = creator.get();
                    }
                    catch (IOException ex) {
                        // On failure thumb stays null, and the key is marked failed instead of cached.
                        ex.printStackTrace();
                    }
                    if(thumb != null) {
                        PicassoProvider.getMemoryCache(ResourceUtils.getAppContext()).set(key, thumb);
                    } else {
                        // Written from this worker thread and read on the main thread, hence the
                        // synchronized set.
                        failedKeys.add(key);
                    }
                }
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Long resultId) {
            finishLoad(resultId);
        }

        protected void finishLoad(Long resultId)
        {
            super.onPostExecute(resultId);
            // Only the latest task reschedules. The rerun finds the new bitmaps in the cache and,
            // if no misses remain, fires onThumbnailsReady.
            if(resultId == lastRequestTime){
                scheduleLoad();
            }
        }
    }

}

/*
 * Rebuilds the app's gallery buckets from the device's MediaStore image table on a background
 * worker. startIfStale starts the service only when enough time has passed since the last
 * completed scan. onHandleIntent then queries every external image newest first, turns each row
 * into an ImageEntity via readImageEntity, and hands it to BucketManager2. Images go in either
 * directly or as pending entries committed together at the end. When a scan finishes, the service
 * records lastScanTime and posts a GalleryUpdatedEvent on the app event bus, where it is
 * registered between onCreate and onDestroy.
 */
package com.LorreLio.potobase.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.BucketEntity;
import com.LorreLio.potobase.entity.BucketManager2;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.event.AppEventBus;
import com.LorreLio.potobase.event.GalleryUpdatedEvent;
import com.LorreLio.potobase.utils.ImageSizes;
import com.LorreLio.potobase.utils.cache.ExifUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MediaUpdateService extends IntentService {

    private static final String[] bucketColumns;

    static {
        bucketColumns = new String[]{
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
    }

    /**
     * The order of this array matters because readImageEntity and the sort clause refer to columns
     * by index: index 3 must stay DATE_ADDED, and 7 and 8 must stay WIDTH and HEIGHT.
     */
    private final String[] imageColumns = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
    };

    private BucketEntity bucket = null;

    public MediaUpdateService() {
        super("MediaUpdateService");
    }

    /**
     * Builds one ImageEntity from the cursor's current row, or returns null when the row has no
     * file path so the caller skips it.
     */
    private ImageEntity readImageEntity(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndexOrThrow(imageColumns[0]));
        String url = cursor.getString(cursor.getColumnIndexOrThrow(imageColumns[1]));
        if (url == null)
            return null;

        String name = cursor.getString(cursor.getColumnIndexOrThrow(imageColumns[2]));
        long dateCreated = cursor.getLong(cursor.getColumnIndexOrThrow(imageColumns[3]));
        long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(imageColumns[4]));
        String bktName = cursor.getString(cursor.getColumnIndexOrThrow(imageColumns[5]));
        Integer bktId = cursor.getInt(cursor.getColumnIndexOrThrow(imageColumns[6]));


        boolean rotate = false;
        try {
            // A rotation of 90 or 270 degrees leaves a remainder and counts as rotated; if reading
            // the rotation fails, the image is treated as unrotated.
            rotate = ExifUtils.getRotationDegree(url) % 180 != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        int width = cursor.getInt(cursor.getColumnIndexOrThrow(imageColumns[7]));
        int height = cursor.getInt(cursor.getColumnIndexOrThrow(imageColumns[8]));
        // A zero width or height from MediaStore is replaced by the size read from the file
        // itself, with index 0 as width and 1 as height.
        if (width == 0 || height == 0) {
            int[] size = ImageSizes.getImageSize(url);
            width = size[0];
            height = size[1];
        }

        // For rotated images the stored dimensions are swapped so they describe the image as
        // displayed; for example, a 4000 by 3000 row with rotation 90 becomes width 3000, height
        // 4000.
        ImageEntity image = new ImageEntity(id, url, name, dateCreated, dateModified, bktName, bktId, rotate ? height : width, rotate ? width : height);
        return image;
    }

    /**
     * Time in milliseconds of the last completed scan; volatile because it is written on the
     * worker thread and read by callers of startIfStale. Starting at 0 makes the first call always
     * start a scan.
     */
    private static volatile long lastScanTime = 0;

    public static void startIfStale(Context context, boolean force) {

        // Without force, a scan starts only after more than 1,000,000 ms (about 16.7 minutes);
        // force lowers this to 30 seconds. For example, 40 seconds after the last scan a forced
        // call starts the service and an unforced one does nothing.
        long delta = System.currentTimeMillis() - lastScanTime;
        long threshold = 1000000;
        if (force) threshold = 30 * 1000;
        if (delta > threshold) context.startService(new Intent(context, MediaUpdateService.class));
    }


    @Override
    public void onCreate() {
        super.onCreate();
        AppEventBus.getInstance().register(this);

    }

    @Override
    public void onDestroy() {
        AppEventBus.getInstance().unregister(this);
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        /*
         * Iterate through the images, and add the info to the related buckets
         */
        //Get album, photo, name, width, height.
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    imageColumns,
                    null,
                    null,
                    imageColumns[3] + " DESC");
        } catch (final SQLiteDiskIOException e) {
            e.printStackTrace();
            // onHandleIntent runs on a worker thread, so the toast is posted to the main looper;
            // returning here leaves lastScanTime unchanged, so the next startIfStale call can try
            // again.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ResourceUtils.getAppContext(), "Database error. Please check your phone memory.", Toast.LENGTH_LONG).show();
                }
            });
            return;

        }
        if (cursor == null)
            return;


        if (cursor.getCount() > 0 && bucket == null) {
            boolean updating = false;

            // When prepareBuckets returns true, images are staged with addPendingImage and
            // published together by commitBuckets after the loop; otherwise they are added
            // directly.
            updating = BucketManager2.prepareBuckets();

            if (cursor.moveToFirst()) {
                do {
                    ImageEntity image = readImageEntity(cursor);
                    // In a do-while, continue jumps to the moveToNext condition, so skipped rows
                    // still advance the cursor.
                    if (image == null)
                        continue;

                    FileInputStream fis = null;
                    try {
                        File file = new File(image.getUrl());
                        // A row whose file no longer exists is still added, while an existing file
                        // that reports no available bytes is skipped.
                        if (!file.exists()) {
                            if (!updating)
                                BucketManager2.addImage(image);
                            else
                                BucketManager2.addPendingImage(image);
                            continue;
                        }
                        fis = new FileInputStream(file);
                        if (fis.available() == 0)
                            continue;

                        if (!updating)
                            BucketManager2.addImage(image);
                        else
                            BucketManager2.addPendingImage(image);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            fis = null;
                        }
                    }


                } while (cursor.moveToNext());
            }

            if (updating)
                BucketManager2.commitBuckets();
        }

        cursor.close();
        // The timestamp and the event are set even when the query returned no rows.
        lastScanTime = System.currentTimeMillis();
        AppEventBus.getInstance().post(new GalleryUpdatedEvent());
    }


}

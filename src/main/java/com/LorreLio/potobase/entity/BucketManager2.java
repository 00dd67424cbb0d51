/*
 * Groups gallery images into buckets held in static state. There is one live set of buckets and a
 * parallel pending set that a rescan fills before it is swapped in. resetBuckets seeds the live
 * set with three fixed buckets (all photos, camera, pictures), and putImage files each image into
 * its folder's bucket and also into the all-photos bucket. prepareBuckets, addPendingImage and
 * commitBuckets do the same for the pending set, then replace the live map and list contents with
 * it. putImage needs resetBuckets to have run first, and addPendingImage needs prepareBuckets,
 * because both add to the all-photos bucket without a null check.
 */
package com.LorreLio.potobase.entity;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BucketManager2 {

    /**
     * Live buckets keyed by bucket id; getImages with a non-null id looks buckets up here.
     */
    private static final HashMap<Integer, ImageBucket> bucketsById = new HashMap<>();
    /**
     * Live buckets in display order; sortBuckets reorders this list in place, and getBuckets hands
     * out this same list.
     */
    private static final List<ImageBucket> buckets = new ArrayList<>();
    private static ImageBucket cameraBucket;
    private static ImageBucket picturesBucket;
    private static ImageBucket allPhotosBucket;

    /**
     * Pending counterparts filled during a rescan; commitBuckets copies them into the live fields
     * and then nulls them, so prepareBuckets must run again before the next addPendingImage.
     */
    private static HashMap<Integer, ImageBucket> pendingBucketsById = new HashMap<>();
    private static List<ImageBucket> pendingBuckets = new ArrayList<>();
    private static ImageBucket pendingCameraBucket;
    private static ImageBucket pendingPicturesBucket;
    private static ImageBucket pendingAllPhotosBucket;

    /**
     * Suffix matched against an image's bucket path to route it to the fixed camera bucket, e.g.
     * any path ending in "/Camera".
     */
    private final static String cameraFolder = File.separator + "Camera";
    private static String cameraPath;
    private static String picturesPath;
    /**
     * Separator plus the public Pictures directory's name, used as a path suffix the same way as
     * cameraFolder.
     */
    private static String picturesFolderName;
    private static final Object lock = new Object();

    static {
        // Resolved once at class load from the public DCIM and Pictures directories; these become
        // the paths of the fixed camera and pictures buckets.
        cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + cameraFolder;
        picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        picturesFolderName = File.separator + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getName();
    }

    public static List<ImageBucket> getBuckets() {
        // Sorts under the class lock, which registerBucket and commitBuckets also take, so a
        // commit cannot swap the contents mid-sort; the list itself is returned after the lock is
        // released.
        synchronized (BucketManager2.class) {
            sortBuckets();
        }
        return buckets;
    }

    public static ImageBucket getAllPhotosBucket() {
        return allPhotosBucket;
    }

    /**
     * Removes the three fixed buckets, sorts the rest by image count, then inserts pictures,
     * camera and all photos each at index 0. That leaves the order all photos, camera, pictures,
     * then the rest. ImageBucket.equals compares bucket ids, so remove drops the entry whose id
     * matches.
     */
    private static void sortBuckets() {
        if (null != buckets) {
            synchronized (lock) {
                buckets.remove(picturesBucket);
                buckets.remove(cameraBucket);
                buckets.remove(allPhotosBucket);

                Collections.sort(buckets, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareBuckets((ImageBucket) lhs, (ImageBucket) rhs);
                    }

                    public int compareBuckets(ImageBucket lhs,
                                              ImageBucket rhs) {
                        // Descending order: a bucket of 12 images against one of 5 gives 5 - 12 =
                        // -7, so the 12-image bucket sorts first; Collections.sort is stable, so
                        // equal counts keep their prior order.
                        int i = (rhs.getImageCount()) - (lhs.getImageCount());
                        return i;
                    }

                });
            }

            // Each insert at index 0 pushes earlier inserts right, so all photos is added last in
            // order to end up first.
            synchronized (lock) {
                if (null != picturesBucket) {
                    buckets.add(0, picturesBucket);
                }

                if (null != cameraBucket) {
                    buckets.add(0, cameraBucket);
                }

                if (null != allPhotosBucket) {
                    buckets.add(0, allPhotosBucket);
                }
            }

        }
    }

    /**
     * A null id returns the first sorted bucket's images, which is the all-photos bucket when the
     * fixed buckets exist, or an empty list when there are no buckets. Otherwise the id string is
     * parsed as an integer and looked up in the live map. The result is the bucket's own list, not
     * a copy.
     */
    public static List<ImageEntity> getImages(String bucketId) {
        List<ImageEntity> images;
        if (bucketId == null) {
            List<ImageBucket> buckets = getBuckets();
            if (buckets.size() > 0) {
                images = buckets.get(0).getImages();
            } else {
                images = new ArrayList<>();
            }
        } else {
            synchronized (BucketManager2.class) {
                // Integer.valueOf throws NumberFormatException when the id is not numeric.
                ImageBucket bucket = bucketsById.get(Integer.valueOf(bucketId));
                images = bucket.getImages();
            }
        }
        return images;
    }

    public static void addImage(ImageEntity image) {
        putImage(image);
    }

    /**
     * Same routing as putImage, but into the pending map, the pending fixed buckets and the
     * pending all-photos bucket.
     */
    public static void addPendingImage(ImageEntity image) {
        ImageBucket bucket = pendingBucketsById.get(image.getBucket().getBucketId());
        if (image != null
                && image.getBucket() != null
                && image.getBucket().getPath() != null) {
            if (image.getBucket().getPath().endsWith(cameraFolder)) {
                if (pendingCameraBucket != null) {
                    bucket = pendingCameraBucket;
                }
            } else if (image.getBucket().getPath().endsWith(picturesFolderName)) {
                if (pendingPicturesBucket != null) {
                    bucket = pendingPicturesBucket;
                }
            }
        }
        if (bucket == null) {
            bucket = new ImageBucket(new ArrayList<ImageEntity>(),
                    image.getBucket());
            registerPendingBucket(bucket);
        }
        bucket.addImage(image);
        pendingAllPhotosBucket.addImage(image);
    }

    /**
     * Finds the bucket by the image's bucket id, then switches to the fixed camera or pictures
     * bucket when the bucket path ends with that folder suffix. If nothing matched, it creates a
     * bucket around the image's BucketEntity and registers it. Every image is also appended to the
     * all-photos bucket, so each image appears in two buckets.
     */
    public static void putImage(ImageEntity image) {
        ImageBucket bucket = bucketsById.get(image.getBucket().getBucketId());
        if (image != null
                && image.getBucket() != null
                && image.getBucket().getPath() != null) {
            if (image.getBucket().getPath().endsWith(cameraFolder)) {
                if (cameraBucket != null) {
                    bucket = cameraBucket;
                }
            } else if (image.getBucket().getPath().endsWith(picturesFolderName)) {
                if (picturesBucket != null) {
                    bucket = picturesBucket;
                }
            }
        }
        if (bucket == null) {
            bucket = new ImageBucket(new ArrayList<ImageEntity>(),
                    image.getBucket());
            registerBucket(bucket);
        }
        bucket.addImage(image);
        allPhotosBucket.addImage(image);
    }


    private static void registerBucket(ImageBucket bucket) {
        if (buckets == null) {
            resetBuckets();
        }
        synchronized (BucketManager2.class) {
            bucketsById.put(bucket.getBucketId(), bucket);
            buckets.add(bucket);
        }
    }


    private static void registerPendingBucket(ImageBucket bucket) {
        if (pendingBuckets == null) {
            prepareBuckets();
        }
        synchronized (lock) {
            pendingBucketsById.put(bucket.getBucketId(), bucket);
            pendingBuckets.add(bucket);
        }
    }

    /**
     * Clears the live set and seeds the three fixed buckets with ids -100, -101 and -102,
     * registering each so it is in both the map and the list.
     */
    public static void resetBuckets() {
        bucketsById.clear();
        buckets.clear();
        allPhotosBucket = new ImageBucket(new ArrayList<ImageEntity>(), new BucketEntity("ALL PHOTOS", -100, null));
        registerBucket(allPhotosBucket);
        cameraBucket = new ImageBucket(new ArrayList<ImageEntity>(), new BucketEntity("CAMERA", -101, cameraPath));
        registerBucket(cameraBucket);
        picturesBucket = new ImageBucket(new ArrayList<ImageEntity>(), new BucketEntity("PICTURES", -102, picturesPath));
        registerBucket(picturesBucket);
    }

    /**
     * Starts a rescan: replaces the pending map and list with fresh ones, seeds the same three
     * fixed buckets under the same ids, and returns true. The false branch, which resets the live
     * set instead, runs only if the live map is null.
     */
    public static boolean prepareBuckets() {
        if (bucketsById == null) {
            resetBuckets();
            return false;
        } else {
            pendingBucketsById = new HashMap<Integer, ImageBucket>();
            pendingBuckets = new ArrayList<ImageBucket>();
            pendingAllPhotosBucket = new ImageBucket(new ArrayList<ImageEntity>(), new BucketEntity("ALL PHOTOS", -100, null));
            registerPendingBucket(pendingAllPhotosBucket);
            pendingCameraBucket = new ImageBucket(new ArrayList<ImageEntity>(), new BucketEntity("CAMERA", -101, cameraPath));
            registerPendingBucket(pendingCameraBucket);
            pendingPicturesBucket = new ImageBucket(new ArrayList<ImageEntity>(), new BucketEntity("PICTURES", -102, picturesPath));
            registerPendingBucket(pendingPicturesBucket);

            return true;
        }
    }

    /**
     * Under the class lock, clears the live map and list and refills them from the pending ones.
     * Callers holding the live list therefore see the new contents. The fixed-bucket fields then
     * point at the pending fixed buckets, and the pending fields are nulled.
     */
    public static void commitBuckets() {
        synchronized (BucketManager2.class) {
            bucketsById.clear();
            if (pendingBucketsById != null) {
                bucketsById.putAll(pendingBucketsById);
            }
            buckets.clear();
            if (pendingBuckets != null) {
                buckets.addAll(pendingBuckets);
            }
            allPhotosBucket = pendingAllPhotosBucket;
            cameraBucket = pendingCameraBucket;
            picturesBucket = pendingPicturesBucket;

            pendingPicturesBucket = null;
            pendingCameraBucket = null;
            pendingAllPhotosBucket = null;
            pendingBucketsById = null;
            pendingBuckets = null;
        }
    }

    public static List<Bitmap> bitmaps = new ArrayList<>();

}

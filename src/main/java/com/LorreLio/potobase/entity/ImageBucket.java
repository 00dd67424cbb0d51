/*
 * Pairs a BucketEntity, which supplies name, id and path, with the list of images filed under it.
 * Two buckets are equal when their bucket ids are equal, which lets removal by object find a
 * bucket with the same id.
 */
package com.LorreLio.potobase.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ImageBucket {

    private List<ImageEntity> images = new ArrayList<>();
    private BucketEntity bucket;

    public ImageBucket(List<ImageEntity> images, BucketEntity bucket) {
        // Keeps the caller's list rather than copying it, so addImage and getImages work on that
        // same list.
        this.images = images;
        this.bucket = bucket;
    }

    public String getBucketName() {
        return bucket.getBucketName();
    }

    public Integer getBucketId() {
        return bucket.getBucketId();
    }

    public String getBucketPath() {
        return bucket.getPath();
    }

    public void addImage(ImageEntity image) {
        images.add(image);
    }

    public int getImageCount() {
        return images == null ? 0 : images.size();
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ImageBucket) {
            return Objects.equals(getBucketId(), ((ImageBucket) obj).getBucketId());
        }

        return super.equals(obj);
    }
}

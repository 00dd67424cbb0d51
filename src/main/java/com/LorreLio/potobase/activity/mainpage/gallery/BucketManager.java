/*
 * Tracks which image folder is chosen and answers folder queries for it. A null folder stands for
 * "all photos": images are then fetched from BucketManager2 with a null path, the name comes from
 * the allphotos string resource, the path is null and the folder object is BucketManager2's
 * all-photos bucket.
 */
package com.LorreLio.potobase.activity.mainpage.gallery;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.entity.BucketManager2;
import com.LorreLio.potobase.entity.ImageBucket;
import com.LorreLio.potobase.entity.ImageEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 文件夹管理者
 */

public class BucketManager implements Serializable {
    /**
     * Null until setCurrentFolder gets a folder, and null again if it is passed null; every getter
     * below checks it first.
     */
    private ImageBucket currentFolder;

    public List<ImageBucket> getBuckets() {
        return BucketManager2.getBuckets();
    }

    public List<ImageEntity> getImages() {
        return currentFolder == null ? BucketManager2.getImages((String) null) : currentFolder.getImages();
    }

    public String getCurrentFolderName() {
        return currentFolder == null ? ResourceUtils.getString2(R.string.allphotos) : currentFolder.getBucketName();
    }

    public String getCurrentBucketPath() {
        return currentFolder == null ? null : currentFolder.getBucketPath();
    }

    public void setCurrentFolder(ImageBucket currentFolder) {
        this.currentFolder = currentFolder;
    }

    public ImageBucket getCurrentFolder() {
        return currentFolder == null ? BucketManager2.getAllPhotosBucket() : currentFolder;
    }

}

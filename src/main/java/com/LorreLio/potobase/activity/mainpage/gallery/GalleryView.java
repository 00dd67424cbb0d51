/*
 * Callbacks the presenter uses to show folders, selection count and limit tips.
 */
package com.LorreLio.potobase.activity.mainpage.gallery;

public interface GalleryView {
    void showBuckets(BucketManager bucketManager);

    void updateSelectedCount(int count);

    void showLimitTips(int limit);

    void onBucketPanelClosed();
}

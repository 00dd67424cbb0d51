/*
 * Holds the saved state of one placed image: its source file, a filter and its strength,
 * mirroring, centre, scale, rotation, a clip array and two widths. The first constructor takes an
 * ImageEntity and reads its file from it. The second takes the File directly and leaves the
 * ImageEntity reference null. Every other member is a plain accessor over its own field, and none
 * of them checks values or ties fields together.
 */
package com.LorreLio.potobase.widget.pieceview;

import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.StickerParentEntity;

import java.io.File;
import java.io.Serializable;

public class PinEntity extends StickerParentEntity implements Serializable {

    /**
     * Set only by the ImageEntity constructor, so it is null for pins built from a File, and this
     * class offers no getter for it.
     */
    private ImageEntity mImageEntity;
    private File mImageFile;
    private float mWidth;
    private float mBitmapWidth;
    private Filter2Proxy mFilter2Proxy;
    /**
     * The default of 1.0 never survives construction, because both constructors overwrite it with
     * the caller's value.
     */
    private float mFilterProgress = 1.0F;
    private boolean mFlip;
    private float mCenterX;
    private float mCenterY;
    private float mScale;
    private float mRotate;
    /**
     * Stored by reference: the constructors and setClips keep the caller's array and getClips
     * hands back that same array, so edits on either side show on the other.
     */
    private float[] mClips;

    public PinEntity(int id, ImageEntity imageEntity, Filter2Proxy filter2Proxy, float filterProgress, boolean flip, float centerX, float centerY, float scale, float rotate, float[] clips, float width, float bitmapWidth) {
        setId(id);

        this.mImageEntity = imageEntity;
        // The file is copied out once here; a null imageEntity throws NullPointerException, and a
        // later setImageFile replaces only mImageFile, not the ImageEntity.
        mImageFile = imageEntity.getFile();
        mFilter2Proxy = filter2Proxy;
        mFilterProgress = filterProgress;
        mFlip = flip;
        mCenterX = centerX;
        mCenterY = centerY;
        mScale = scale;
        mRotate = rotate;
        mClips = clips;
        this.mWidth = width;
        this.mBitmapWidth = bitmapWidth;
    }

    /**
     * Builds a pin from a bare File, leaving mImageEntity null.
     */
    public PinEntity(int id, File imageFile, Filter2Proxy filter2Proxy, float filterProgress, boolean flip, float centerX, float centerY, float scale, float rotate, float[] clips, float width, float bitmapWidth) {
        setId(id);
        this.mImageFile = imageFile;
        mFilter2Proxy = filter2Proxy;
        mFilterProgress = filterProgress;
        mFlip = flip;
        mCenterX = centerX;
        mCenterY = centerY;
        mScale = scale;
        mRotate = rotate;
        mClips = clips;
        this.mWidth = width;
        this.mBitmapWidth = bitmapWidth;
    }

    public File getImageFile() {
        return mImageFile;
    }

    public void setImageFile(File imageFile) {
        this.mImageFile = imageFile;
    }

    public Filter2Proxy getFilter2Proxy() {
        return mFilter2Proxy;
    }

    /**
     * Filter and strength are replaced together so a new filter never runs with the previous
     * filter's progress.
     */
    public void setFilter2Proxy(Filter2Proxy filter2Proxy, float filterProgress) {
        mFilter2Proxy = filter2Proxy;
        mFilterProgress = filterProgress;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        this.mWidth = width;
    }

    public boolean isFlip() {
        return mFlip;
    }

    public void setFlip(boolean flip) {
        mFlip = flip;
    }

    public float getBitmapWidth() {
        return mBitmapWidth;
    }

    public void setBitmapWidth(float bitmapWidth) {
        this.mBitmapWidth = bitmapWidth;
    }

    public float getFilterProgress() {
        return this.mFilterProgress;
    }

    public void setFilterProgress(float filterProgress) {
        this.mFilterProgress = filterProgress;
    }
    
    public float getCenterX() {
        return mCenterX;
    }

    public void setCenterX(float centerX) {
        mCenterX = centerX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public void setCenterY(float centerY) {
        mCenterY = centerY;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public float getRotate() {
        return mRotate;
    }

    public void setRotate(float rotate) {
        mRotate = rotate;
    }

    public float[] getClips() {
        return mClips;
    }

    public void setClips(float[] clips) {
        mClips = clips;
    }

}

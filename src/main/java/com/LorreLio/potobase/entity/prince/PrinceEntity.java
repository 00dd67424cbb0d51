/*
 * Serializable holder for one image entry: the image, its filter and filter strength, a flip flag,
 * a fit flag, float arrays for path, rect, bounds, motion matrix and old centre, and an SVG
 * outline that is either a path or a circle. setSimpleSvgPath keeps the two outline fields
 * mutually exclusive, and getSimpleSvgPath returns whichever is set through the shared
 * ISimpleSvgPath interface. Array getters and setters pass the same array object, so editing a
 * returned array changes the entity.
 */
package com.LorreLio.potobase.entity.prince;

import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.ImageEntity;
import com.caverock.androidsvg.ISimpleSvgPath;
import com.caverock.androidsvg.SimpleSvgCircle;
import com.caverock.androidsvg.SimpleSvgPath;

import java.io.Serializable;

public class PrinceEntity implements Serializable {

    private boolean isFlip = false;
    private ImageEntity image;
    private Filter2Proxy filter;
    /**
     * Starts at 0 until set.
     */
    private float filterProgress;

    private float[] pathList;
    private float[] rect;
    private float[] layoutbound;
    private float[] motionmatrix;
    private float[] oldCenter;
    private String pathId;
    private boolean needFit;
    /**
     * At most one of these two is non-null after setSimpleSvgPath; read them through the
     * ISimpleSvgPath accessors.
     */
    private SimpleSvgPath mSimpleSvgPath;
    private SimpleSvgCircle mSimpleSvgCircle;

    public boolean isNeedFit() {
        return needFit;
    }

    public void setNeedFit(boolean needFit) {
        this.needFit = needFit;
    }

    public boolean isFlip() {
        return isFlip;
    }

    public void setFlip(boolean flip) {
        isFlip = flip;
    }

    public String getPathId() {
        return pathId;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    public float[] getOldCenter() {
        return oldCenter;
    }

    public void setOldCenter(float[] oldCenter) {
        this.oldCenter = oldCenter;
    }

    /**
     * The path wins over the circle; returns null when neither has been set.
     */
    public ISimpleSvgPath getSimpleSvgPath() {
        if (mSimpleSvgPath!=null) return mSimpleSvgPath;
        else if (mSimpleSvgCircle!=null) return mSimpleSvgCircle;
        else      return null;
    }

    /**
     * Storing one kind clears the other; a null or any other ISimpleSvgPath type matches neither
     * branch and leaves both fields as they were.
     */
    public void setSimpleSvgPath(ISimpleSvgPath path) {
        if (path instanceof SimpleSvgCircle) {
            this.mSimpleSvgCircle = (SimpleSvgCircle) path;
            mSimpleSvgPath = null;
        } else if (path instanceof SimpleSvgPath){
            this.mSimpleSvgPath = (SimpleSvgPath) path;
            mSimpleSvgCircle = null;
        }
    }

    public float[] getPathList() {
        return pathList;
    }

    public void setPathList(float[] pathList) {
        this.pathList = pathList;
    }

    public float[] getRect() {
        return rect;
    }

    public void setRect(float[] rect) {
        this.rect = rect;
    }

    public float[] getLayoutbound() {
        return layoutbound;
    }

    public void setLayoutbound(float[] layoutbound) {
        this.layoutbound = layoutbound;
    }

    public float[] getMotionmatrix() {
        return motionmatrix;
    }

    public void setMotionmatrix(float[] motionmatrix) {
        this.motionmatrix = motionmatrix;
    }

    public ImageEntity getImage() {
        return image;
    }

    public void setImage(ImageEntity image) {
        this.image = image;
    }

    public Filter2Proxy getFilter() {
        return filter;
    }

    public void setFilter(Filter2Proxy filter) {
        this.filter = filter;
    }

    public float getFilterProgress() {
        return filterProgress;
    }

    public void setFilterProgress(float filterProgress) {
        this.filterProgress = filterProgress;
    }

}

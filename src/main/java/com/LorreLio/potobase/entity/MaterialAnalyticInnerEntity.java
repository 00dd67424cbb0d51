/*
 * Mutable counters for one material id: how often it was shown, clicked, downloaded and used. Each
 * count starts at 0, and nothing here increments it; it is replaced through its setter.
 */
package com.LorreLio.potobase.entity;

import java.io.Serializable;

/**
 * Counts of one material within a MaterialAnalyticEntity.
 */
public class MaterialAnalyticInnerEntity implements Serializable {
    /**
     * This class does nothing to keep material ids unique across entries.
     */
    private int materialId;
    /**
     * Counts are plain ints, so a caller adding to one must read it, add, and set it back.
     */
    private int showCount;
    private int clickCount;
    private int downloadCount;
    private int useCount;

    public int getMaterialId() {
        return materialId;
    }

    public void setMaterialId(int materialId) {
        this.materialId = materialId;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }
}

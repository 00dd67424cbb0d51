/*
 * Serialisable statistics record holding an id, where it came from (home or all) and a list of
 * inner entries.
 */
package com.LorreLio.potobase.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @description 数据统计
 */

public class MaterialAnalyticEntity implements Serializable {
    private int analyticId;
    /**
     * Defaults to all until setFrom is called.
     */
    private From from = From.all;
    private List<MaterialAnalyticInnerEntity> innerEntityList;

    public enum From {
        home,
        all
    }

    public From getFrom() {
        return from;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    public int getAnalyticId() {
        return analyticId;
    }

    public void setAnalyticId(int analyticId) {
        this.analyticId = analyticId;
    }

    public List<MaterialAnalyticInnerEntity> getInnerEntityList() {
        return innerEntityList;
    }

    public void setInnerEntityList(List<MaterialAnalyticInnerEntity> innerEntityList) {
        this.innerEntityList = innerEntityList;
    }

    @Override
    public String toString() {
        // The from field is not included in this output.
        return "MaterialAnalyticEntity{" +
                "analyticId=" + analyticId +
                ", innerEntityList=" + innerEntityList +
                '}';
    }
}

/*
 * Immutable pairing of a filter id, its Filter2Proxy and a strength; the two-argument constructor
 * sets full intensity, 1.0.
 */
package com.LorreLio.potobase.event;

import com.LorreLio.potobase.entity.Filter2Proxy;

/**
 * 图片滤镜
 */
public class FilterItem {
    public final Filter2Proxy filter;
    public final int filterId;
    public final float intensity;

    public FilterItem(int filterId, Filter2Proxy filter) {
        this.filterId = filterId;
        this.filter = filter;
        intensity = 1.f;
    }

    public FilterItem(int filterId, Filter2Proxy filter, float intensity) {
        this.filterId = filterId;
        this.filter = filter;
        this.intensity = intensity;
    }
}

package com.LorreLio.potobase.newcollage.view;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A filter built once for an image, kept with the name of the filter it was built from so that a
 * cache can tell when it is stale.
 */
public class FilterData {
    public final GPUImageFilter filter;
    public final String name;

    public FilterData(GPUImageFilter filter, String name) {
        this.filter = filter;
        this.name = name;
    }
}

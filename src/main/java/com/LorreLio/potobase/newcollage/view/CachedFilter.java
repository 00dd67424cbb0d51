package com.LorreLio.potobase.newcollage.view;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The poster editor's name for a FilterData cache entry.
 */
public class CachedFilter extends FilterData {
    public CachedFilter(GPUImageFilter filter, String name) {
        super(filter, name);
    }
}

/*
 * Supplies GPU filters by integer id, where the id is the hashCode of a filter's string id or of
 * "beauty". getFilter builds a fresh BeautyFilter for the beauty id. Otherwise it returns a filter
 * held weakly in filterCache, or, when none is alive, creates one from the first matching
 * Filter2Proxy in the bundle list. Filters enter the cache only through putFilter, so a created
 * filter is reused only if the caller registers it. The bundle list combines file bundles, other
 * loaded bundles and whatever filterUnavailable returns, and it is rebuilt on every getFilter
 * call.
 */
package com.LorreLio.potobase.editor.activity;

import cn.beltevo.gpuimageplus.filter.BeautyFilter;
import cn.beltevo.slamtexture.frames.FilterSource;

import com.LorreLio.potobase.editor.utils.FilterBitmapUtils;
import com.LorreLio.potobase.entity.Filter2Bundle;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.utils.BundleHelper;
import com.LorreLio.potobase.utils.FilterLoader;
import com.LorreLio.potobase.utils.network.MaterialDataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterProvider implements FilterSource {

    /**
     * Weak values let filters that nothing else holds be garbage collected. A cleared entry stays
     * in the map, and getFilter then rebuilds the filter from the bundles.
     */
    private Map<Integer, WeakReference<GPUImageFilter>> filterCache;
    private List<Filter2Bundle> bundles;

    private float intensity = 1.0f;
    private int lastFilterId ;

    public FilterProvider() {
        if (filterCache == null) {
            filterCache = new HashMap<>();
        }

        if (bundles == null) {
            bundles = loadBundles();
        }
    }

    @Override
    public GPUImageFilter getFilter(int filterId) {
        GPUImageFilter result = null;
        // Reloaded on every call, so each lookup sees current material data but pays for a full
        // loadBundles.
        bundles = loadBundles();
        if(filterId == "beauty".hashCode()){
            result = new BeautyFilter();
        }else{
            WeakReference<GPUImageFilter> ref = filterCache.get(filterId);
            if (ref != null) {
                result = ref.get();
                if (result == null) {
                    for (Filter2Bundle bundle : bundles) {
                        if (bundle.getFilters() != null) {
                            for (Filter2Proxy proxy : bundle.getFilters()) {
                                // Ids are compared by hash, so if two filter ids share a hashCode,
                                // the first in bundle order wins. With no match, result stays
                                // null.
                                if (proxy.getFilterId().hashCode() == filterId) {
                                    return FilterBitmapUtils.createFilter(proxy);
                                }
                            }
                        }
                    }
                }
            } else {
                for (Filter2Bundle bundle : bundles) {
                    if (bundle.getFilters() != null) {
                        for (Filter2Proxy proxy : bundle.getFilters()) {
                            if (proxy.getFilterId().hashCode() == filterId) {
                                return FilterBitmapUtils.createFilter(proxy);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }


    public void putFilter(int filterId, GPUImageFilter filter) {
        lastFilterId = filterId;
        // Id 0 is recorded as lastFilterId but is never cached.
        if (filterId != 0) {
            filterCache.put(filterId, new WeakReference<GPUImageFilter>(filter));
        }
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    private List<Filter2Bundle> loadBundles() {
        List<Filter2Bundle> result = new ArrayList<>();
        List filters = MaterialDataManager.getInstance().getFilterBundles();

        List<Filter2Bundle> filter2List = FilterLoader.getInstance().loadFileFilters(filters);
        BundleHelper.getInstance().sortById(filter2List);
        result.addAll(filter2List);

        List<Filter2Bundle> loaded = FilterLoader.getInstance().loadAllFilters();
        List<Filter2Bundle> duplicate = new ArrayList<>();
        // Drops any loaded bundle whose identity equals that of a file bundle, so file bundles
        // take precedence. An exception while comparing is printed, and the scan moves on to the
        // next file bundle.
        for (Filter2Bundle f : loaded) {
            for (Filter2Bundle f2 : filter2List) {
                try {
                    if (f2.getIdentity().equals(f.getIdentity())) {
                        duplicate.add(f);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        loaded.removeAll(duplicate);
        result.addAll(loaded);

        List<Filter2Bundle> filter2Bundles = BundleHelper.getInstance().filterUnavailable(result, filters);
        result.addAll(filter2Bundles);
        return result;
    }

}

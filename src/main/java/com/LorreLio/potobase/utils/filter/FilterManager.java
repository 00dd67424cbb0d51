/*
 * Gathers filter bundles from downloaded folders, app assets and server data on a worker thread,
 * then swaps them into this manager on the main thread along with a flat list of their filters.
 * The loading flag lets only one load run at a time: a call made while loading is ignored and its
 * listener is never called. The flat filter list backs a cursor where -1 means no filter, and
 * nextFilter and previousFilter wrap through that state.
 */
package com.LorreLio.potobase.utils.filter;

import android.os.Handler;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.event.DataUpdateEvent;
import com.LorreLio.potobase.event.EventCenter;
import com.LorreLio.potobase.entity.Filter2Bundle;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.utils.BundleHelper;
import com.LorreLio.potobase.utils.FilterLoader;
import com.LorreLio.potobase.utils.network.MaterialDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取Filters
 */
public class FilterManager {

    /**
     * Set on the calling thread and cleared only inside the main-thread post.
     */
    private boolean loading = false;

    private int currentIndex = -1;
    private List<Filter2Bundle> bundles;
    private List<Filter2Proxy> filters;

    public interface FilterLoadListener {
        void onFiltersLoaded(List<Filter2Bundle> bundles);
    }

    public FilterManager() {
        bundles = new ArrayList<>();
        filters = new ArrayList<>();
    }


    /**
     * 从资源和文件载入
     */
    private List<Filter2Bundle> collectBundles() {
        List<Filter2Bundle> collectedBundles = new ArrayList<>();
        List<Filter2Bundle> serverBundles = MaterialDataManager.getInstance().getFilterBundles();

        //文件夹
        List<Filter2Bundle> fileBundles = FilterLoader.getInstance().loadFileFilters(serverBundles);


        // 以下为客户端filter
        List<Filter2Bundle> assetBundles = FilterLoader.getInstance().loadAllFilters();

        // 按照id，排序
        BundleHelper.getInstance().sortById(fileBundles);

        // 1.添加下载的
        collectedBundles.addAll(fileBundles);
        // 2.根据identity，如果没有缓存，就是下载的滤镜，结果与上面1，取并集
        // 下载下来的bundle集合
        List<Filter2Bundle> tmp = new ArrayList<>();

        // An asset bundle whose identity matches a downloaded folder bundle is dropped, so the
        // downloaded copy wins; an exception from one pair, such as a null identity, is logged and
        // that pair is skipped.
        for (Filter2Bundle template : assetBundles) {
            for (Filter2Bundle stickerBundle : fileBundles) {
                try {
                    if (stickerBundle.getIdentity().equals(template.getIdentity())) {
                        tmp.add(template);
                        break;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        assetBundles.removeAll(tmp);
        collectedBundles.addAll(assetBundles);

        // 去除未下载的，就是过滤不可用的，结果与上面1的补集，只针对服务器素材
        collectedBundles.addAll(BundleHelper.getInstance().filterUnavailable(collectedBundles, serverBundles));

        return collectedBundles;
    }

    public void loadBundles(FilterLoadListener listener) {
        if (!loading) {
            loading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Filter2Bundle> newBundles = collectBundles();
                    List<Filter2Proxy> newFilters = new ArrayList<>();
                    for (Filter2Bundle bundle : newBundles) {
                        // 必须有标签，并且不能是服务器下载的
                        if (bundle != null && bundle.getFilters() != null && bundle.getOriginType() != MaterialOriginType.OriginType.ORIGIN_SERVER) {
                            newFilters.addAll(bundle.getFilters());
                        }
                    }
                    new Handler(PotoApplication.getAppContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The index is reset because positions in the new filter list need not
                            // match the old ones.
                            currentIndex = -1;
                            bundles.clear();
                            filters.clear();
                            bundles.addAll(newBundles);
                            filters.addAll(newFilters);
                            loading = false;
                            // The listener call and the DataUpdateEvent both happen only when a
                            // listener was given; the listener receives the live bundles list,
                            // which the next load clears and refills.
                            if (listener != null) {
                                listener.onFiltersLoaded(bundles);
                                EventCenter.getInstance().post(new DataUpdateEvent());
                            }
                        }
                    });
                }
            }).start();
        }
    }

    public List<Filter2Bundle> getBundles() {
        return bundles;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public Filter2Proxy getCurrentFilter() {
        // -1 yields null for no filter; any other value indexes filters directly.
        return currentIndex == -1 ? null : filters.get(currentIndex);
    }

    /**
     * With 3 filters, previous goes -1, 2, 1, 0, -1, because from 0 it simply decrements to -1.
     */
    public Filter2Proxy previousFilter() {
        if (currentIndex == -1) {
            currentIndex = filters.size() - 1;
        } else {
            currentIndex--;
        }
        return getCurrentFilter();
    }

    /**
     * With 3 filters, next goes -1, 0, 1, 2, -1; with an empty list -1 equals size minus 1, so it
     * stays at -1.
     */
    public Filter2Proxy nextFilter() {
        if (currentIndex == filters.size() - 1) {
            currentIndex = -1;
        } else {
            currentIndex++;
        }
        return getCurrentFilter();
    }

}

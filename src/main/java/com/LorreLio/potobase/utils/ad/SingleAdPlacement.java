package com.LorreLio.potobase.utils.ad;

import android.content.Context;

import java.util.List;

/**
 * Requests its ad units one at a time, highest priority first, going on to the next when one
 * fails; the listener hears of failure after the last one.
 */
public abstract class SingleAdPlacement extends NativeAdManager {
    @Override
    public void loadAds(Context context) {
        if (isLoading() || isAdAvailable()) {
            return;
        }
        List<AdUtil.AdInstance> nodes = getNodes();
        if (!nodes.isEmpty()) {
            requestNode(context, nodes.get(0));
        }
    }

    @Override
    protected void onNodeFailed(Context context, AdUtil.AdInstance node) {
        List<AdUtil.AdInstance> nodes = getNodes();
        int next = nodes.indexOf(node) + 1;
        if (next > 0 && next < nodes.size()) {
            requestNode(context, nodes.get(next));
        } else {
            notifyFailed();
        }
    }
}

package com.LorreLio.potobase.utils.ad;

import android.content.Context;

/**
 * Requests all its ad units at once; the listener hears of failure when none is still loading and
 * none holds an ad.
 */
public abstract class ListAdPlacement extends NativeAdManager {
    @Override
    public void loadAds(Context context) {
        for (AdUtil.AdInstance node : getNodes()) {
            if (canRequest(node)) {
                requestNode(context, node);
            }
        }
    }

    @Override
    protected void onNodeFailed(Context context, AdUtil.AdInstance node) {
        if (!isLoading() && !isAdAvailable()) {
            notifyFailed();
        }
    }
}

package com.LorreLio.potobase.utils.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.LorreLio.potobase.utils.billing.BillingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One ad placement: the ad units it may show (its nodes, from setNodes, highest priority first),
 * their load state, and the screen listening for them. No ad network client is part of this
 * build, so every load request ends as failed; the listener is told through onTemplateHidden and
 * nothing is ever shown.
 */
public abstract class NativeAdManager {
    public String adName = "";
    private final List<AdUtil.AdInstance> nodes = new ArrayList<>();
    private AdUtil.AdListener2 adListener;
    private AdUtil.AdCallback adCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract void setNodes(List<AdUtil.AdInstance> list);

    /**
     * Starts loading, in the order the placement keeps.
     */
    public abstract void loadAds(Context context);

    /**
     * Called on the main thread when a node's request ended without an ad.
     */
    protected abstract void onNodeFailed(Context context, AdUtil.AdInstance node);

    public void setAdName(String adName) {
        this.adName = adName;
    }

    protected List<AdUtil.AdInstance> getNodes() {
        if (nodes.isEmpty()) {
            setNodes(nodes);
            Collections.sort(nodes, new Comparator<AdUtil.AdInstance>() {
                @Override
                public int compare(AdUtil.AdInstance a, AdUtil.AdInstance b) {
                    return b.priority - a.priority;
                }
            });
        }
        return nodes;
    }

    /**
     * Nodes that are neither loading nor holding an ad.
     */
    protected boolean canRequest(AdUtil.AdInstance node) {
        return !node.isInStatus(this, AdUtil.AdStatus.AD_LOADING) && !node.isInStatus(this, AdUtil.AdStatus.AD_LOADED);
    }

    protected void requestNode(final Context context, final AdUtil.AdInstance node) {
        node.startTime = System.currentTimeMillis();
        node.updateStatus(this, AdUtil.AdStatus.AD_LOADING);
        AdUtil.notifyLoading(context, adName, node);
        // The request has nowhere to go: it fails once the caller has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                node.updateStatus(NativeAdManager.this, AdUtil.AdStatus.AD_LOAD_FAIL);
                AdUtil.notifyLoadFailed(context, adName, node);
                onNodeFailed(context, node);
            }
        });
    }

    protected boolean isLoading() {
        for (AdUtil.AdInstance node : getNodes()) {
            if (node.isInStatus(this, AdUtil.AdStatus.AD_LOADING)) {
                return true;
            }
        }
        return false;
    }

    protected void notifyFailed() {
        if (adListener != null) {
            adListener.onTemplateHidden();
        }
    }

    /**
     * Plus members see no ads.
     */
    public boolean isEnabled() {
        return !BillingManager.getInstance().updatePremiumState();
    }

    public boolean isAdAvailable() {
        return pickNode(null) != null;
    }

    /**
     * The highest-priority node holding a loaded ad, or null.
     */
    public AdUtil.AdInstance pickNode(Context context) {
        for (AdUtil.AdInstance node : getNodes()) {
            if (node.adObject != null && node.isInStatus(this, AdUtil.AdStatus.AD_LOADED)) {
                return node;
            }
        }
        return null;
    }

    public void showAd(Context context, ViewGroup container) {
        showAd(context, pickNode(context), container);
    }

    /**
     * Puts the node's ad layout into the container. A null node shows nothing.
     */
    public void showAd(Context context, AdUtil.AdInstance node, ViewGroup container) {
        if (node == null || container == null) {
            return;
        }
        node.listener = new NativeAdViewHolder(context, node.layoutRes, container);
        container.removeAllViews();
        container.addView(node.listener.root);
        node.updateStatus(this, AdUtil.AdStatus.AD_USED);
        AdUtil.notifyShown(context, adName, node);
    }

    /**
     * Shows the best ad there is and returns its node, or null when there is none.
     */
    public AdUtil.AdInstance showOutmarkAd(Context context, ViewGroup container) {
        AdUtil.AdInstance node = pickNode(context);
        showAd(context, node, container);
        return node;
    }

    public void setAdListener(Context context, AdUtil.AdListener2 listener) {
        this.adListener = listener;
    }

    public AdUtil.AdListener2 getAdListener() {
        return adListener;
    }

    /**
     * Told when a shown ad has been closed.
     */
    public void setAdCallback(AdUtil.AdCallback callback) {
        this.adCallback = callback;
    }
}

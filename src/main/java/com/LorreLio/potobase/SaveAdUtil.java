package com.LorreLio.potobase;

import com.LorreLio.potobase.utils.ad.NativeAdManager;

/**
 * The ad placement of the screens after a save.
 */
public class SaveAdUtil {
    private SaveAdUtil() {
    }

    public static NativeAdManager getSaveAd() {
        return NativeAdPlacements.getSaveAd();
    }
}

/*
 * Holds shared ad-support types and helpers. AdInstance tracks one ad unit's network, id,
 * priority, load timing and status, while AdStatus and AdType list its states and networks. The
 * getAdSlot methods hand out the NativeAdManager for each placement, and the notify methods report
 * lifecycle events as AdEvent posts on the statistics bus. AdInstance status is private and read
 * only through isInStatus, which first runs checkOutdated, so a loaded ad more than 30 minutes old
 * reports AD_OUTDATE on its next check. initAds starts Google Mobile Ads and sets the Facebook
 * autoplay options.
 */
package com.LorreLio.potobase.utils.ad;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.Log;

import com.LorreLio.potobase.NativeAdPlacements;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.event.EventCenter;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * utils for ad
 */

public class AdUtil {

    /**
     * Formats hours, minutes and seconds for the outdated debug log; milliseconds are appended
     * separately.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    public enum AdStatus {
        AD_INIT,
        AD_LOADING_1ST,
        AD_LOADING_2ND,
        AD_LOADING_3RD,
        AD_LOADING_4TH,
        AD_LOADING,
        AD_LOADED,
        AD_LOAD_FAIL,
        AD_USED,
        AD_RELOADABLE,
        AD_OUTDATE          // 表示缓存广告超时
    }

    public enum AdType {
        AD_TYPE_ADMOB,
        AD_TYPE_FACEBOOK,
        AD_TYPE_PINGSTART,
        AD_TYPE_ADCOLONY_BY_ADMOB,
        AD_TYPE_ADCOLONY_ORIGIN,
        AD_TYPE_MOBVISTA,
        AD_TYPE_INMOBI_BANNER,
        AD_TYPE_INMOBI_INTERSTITIAL,
        AD_TYPE_INMOBI_NATIVE
    }

    private static boolean initialized = false;



    /**
     * Mutable record for one ad unit in a placement; the NativeAdManager passed to its status
     * methods supplies the placement name used in outdated events.
     */
    public static class AdInstance {

        public AdType type;
        public String tag = "";

        public Object adObject;                             // 广告物件

        public String adId;                                 // 广告ID
        public int priority;                                // 广告排序

        private AdStatus status;                            // 广告状态
        public long startTime;                              // 广告最初开始加载的时间
        /**
         * -1 means never loaded, which keeps checkOutdated from firing.
         */
        public long loadedTime = -1L;                       // 广告的加载时间

        public int loadAttempts = 0;                        // 广告重新加载重试次数

        @LayoutRes
        public int layoutRes;                               // 广告布局文件resId

        public NativeAdViewHolder listener;

        /**
         * The first constructor always sets this to true; only the second constructor can turn it
         * off.
         */
        public boolean autoReload = true;

        public AdInstance(String tag, String adId, AdType type, @LayoutRes int layoutRes, int priority, int attempts) {
            this.tag = tag;
            this.adId = adId;
            this.type = type;
            this.adObject = null;
            this.priority = priority;
            this.status = AdStatus.AD_INIT;

            this.listener = null;
            this.layoutRes = layoutRes;
            this.loadAttempts = attempts;
            this.autoReload = true;
        }

        public AdInstance(String tag, String adId, AdType type, @LayoutRes int layoutRes, int priority, int attempts, boolean autoReload) {
            this.tag = tag;
            this.adId = adId;
            this.type = type;
            this.adObject = null;
            this.priority = priority;
            this.status = AdStatus.AD_INIT;

            this.listener = null;
            this.layoutRes = layoutRes;
            this.loadAttempts = attempts;
            this.autoReload = autoReload;
        }

        /**
         * Every status change is followed by an outdated check, so setting AD_LOADED on an ad
         * whose loadedTime is over 30 minutes old flips it straight to AD_OUTDATE.
         */
        public void updateStatus(NativeAdManager manager, AdStatus value) {
            status = value;
            checkOutdated(manager);
        }

        public void checkOutdated(NativeAdManager manager) {
            // 检查广告是否过期
            // 已经加载的广告检查
            if (loadedTime >= 0 && status != AdStatus.AD_OUTDATE && System.currentTimeMillis() - loadedTime > 1800000L && (status == AdStatus.AD_LOADED || status == AdStatus.AD_RELOADABLE)) {
                if (PotoApplication.isDebugMode()) {
                    // The time suffix is the millisecond remainder padded to three digits, giving
                    // for example 12:03:07-045.
                    Log.d("[AD]" + tag, "outdate: " + adId + ", type:" + this.type + ", loaded time: " + timeFormat.format(new Date(this.loadedTime)) + "-" + String.format("%03d", this.loadedTime % 1000) + ", checked time: " + timeFormat.format(new Date(System.currentTimeMillis())) + "-" + String.format("%03d", System.currentTimeMillis() % 1000));
                }

                // 广告加载没有更新
                AdUtil.notifyOutdated(manager.adName, this);
                status = AdStatus.AD_OUTDATE;
            }
        }

        /**
         * Because the outdated check runs before the comparison, asking for AD_LOADED returns
         * false for a stale ad that had loaded.
         */
        public boolean isInStatus(NativeAdManager manager, AdStatus status) {
            checkOutdated(manager);

            return this.status == status;
        }

        @Override
        public String toString() {
            // Outside debug mode only the network type is exposed.
            if (!PotoApplication.isDebugMode()) {
                return "mAdType:" + this.type;
            }

            return "mAdType:" + this.type + ", id:" + adId + ", priority: " + this.priority + ", status: " + this.status;
        }


    }

    public static NativeAdManager getAdSlotG() {
        return NativeAdPlacements.getFullScreenAd();
    }

    public static NativeAdManager getAdSlotA() {
        return NativeAdPlacements.getPostDownloadAd();
    }


    public static NativeAdManager getAdSlotB() {
        return NativeAdPlacements.getExitAd();
    }

    public static NativeAdManager getAdSlotC() {
        return NativeAdPlacements.getSaveAd();
    }

    public static NativeAdManager getAdSlotD() {
        return NativeAdPlacements.getHomeAd();
    }

    public static NativeAdManager getAdSlotE() {
        return NativeAdPlacements.getChargeScreenAd();
    }

    public static void initAds(Context context) {

        try {
            // An exception from SDK initialisation is logged, and the Facebook settings below
            // still run.
            MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Lets Facebook video ads autoplay, including on mobile data.
        AdSettings.setVideoAutoplay(true);
        AdSettings.setVideoAutoplayOnMobile(true);



    }

    public static void notifyShown(Context context, String tag, AdInstance adInstance) {
        // Each notify method posts an AdEvent made of the placement tag, the instance tag and an
        // action suffix.
        EventCenter.getStatBus().post(new AdEvent(tag, adInstance.tag, "_show"));
    }

    public static void notifyLoading(Context context, String tag, AdInstance adInstance) {
        EventCenter.getStatBus().post(new AdEvent(tag, adInstance.tag, "_loading"));
    }

    public static void notifyOutdated(String tag, AdInstance adInstance) {
        EventCenter.getStatBus().post(new AdEvent(tag, adInstance.tag, "_outdate"));
    }

    public static void notifyLoadFailed(Context context, String tag, AdInstance adInstance) {
        EventCenter.getStatBus().post(new AdEvent(tag, adInstance.tag, "_loadfailed"));
    }

    public static void notifyLoaded(Context context, String tag, AdInstance adInstance) {
        // Load duration is sent in whole seconds by integer division: startTime 1000 and
        // loadedTime 5500 give 4.
        EventCenter.getStatBus().post(new AdEvent(tag, adInstance.tag, "_loaded", (adInstance.loadedTime - adInstance.startTime) / 1000));
    }

    public static void notifyClicked(Context context, String tag, AdInstance adInstance) {
        EventCenter.getStatBus().post(new AdEvent(tag, adInstance.tag, "_click"));
    }

    public interface AdCallback {

        void onComplete();

    }


    public interface AdListener2 {

        void onTemplateHidden();

        void onAdDismissed();

        void onAdFinished();

    }
}

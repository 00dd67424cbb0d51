/*
 * Holds the app's native ad placements as static singletons, each built the first time its getter
 * is called and reused on every later call. Each getter creates an anonymous ListAdPlacement or
 * SingleAdPlacement whose setNodes override fills a list of AdUtil.AdInstance entries, and then
 * names it with setAdName. When setNodes runs is decided by those base classes. The private
 * getters supply the Facebook placement ids for those entries and read PotoApplication.isOptedIn()
 * at the moment setNodes calls them. loadAds only delegates to AdUtil.getAdSlotC() and creates
 * none of the placements.
 */
package com.LorreLio.potobase;

import android.app.Activity;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.ad.ListAdPlacement;
import com.LorreLio.potobase.utils.ad.NativeAdManager;
import com.LorreLio.potobase.utils.ad.SingleAdPlacement;

import java.util.List;

public class NativeAdPlacements {

    /**
     * Cached placements. Each stays null until its getter first runs and is never reset in this
     * class, so one instance serves the rest of the process.
     */
    private static NativeAdManager postDownloadAd;
    private static NativeAdManager saveAd;
    private static NativeAdManager homeAd;

    private static NativeAdManager newSaveAd;
    private static SingleAdPlacement fullScreenAd;

    /**
     * The id is chosen through PotoApplication.isOptedIn(), but both outcomes give the same
     * string, so the result here does not change with the opt-in state.
     */
    private static String getHomeFacebookPlacementId() {
        return PotoApplication.isOptedIn() ? "YOUR_FACEBOOK_PLACEMENT_ID_HOME" : "YOUR_FACEBOOK_PLACEMENT_ID_HOME";
    }

    private static String getExitFacebookPlacementId() {
        return PotoApplication.isOptedIn() ? "YOUR_FACEBOOK_PLACEMENT_ID_EXIT" : "YOUR_FACEBOOK_PLACEMENT_ID_EXIT";
    }

    @Deprecated
    private static String getNewSaveFacebookPlacementId() {
        return "";
    }

    private static String getSaveFacebookPlacementId() {
        return PotoApplication.isOptedIn() ? "YOUR_FACEBOOK_PLACEMENT_ID_SAVE" : "YOUR_FACEBOOK_PLACEMENT_ID_SAVE";
    }

    private static String getPostDownloadFacebookPlacementId() {
        return PotoApplication.isOptedIn() ? "YOUR_FACEBOOK_PLACEMENT_ID_POSTDOWN" : "YOUR_FACEBOOK_PLACEMENT_ID_POSTDOWN";
    }

    /**
     * Passes the activity to the slot returned by AdUtil.getAdSlotC(). None of the placement
     * fields in this class are read or created by this call.
     */
    public static void loadAds(Activity activity) {
        AdUtil.getAdSlotC().loadAds(activity);
    }

    /**
     * Built on the first call as a list placement with two entries, the Facebook one first and the
     * AdMob one second. It is the only placement here whose entries pass 1 as the last argument;
     * the others pass 0.
     */
    public static NativeAdManager getPostDownloadAd() {
        if (postDownloadAd == null) {
            postDownloadAd = new ListAdPlacement() {
                @Override
                protected void setNodes(List<AdUtil.AdInstance> list) {
                    // The Facebook id is fetched when setNodes runs, not when the getter is
                    // called, so the opt-in state at that moment decides the id.
                    list.add(new AdUtil.AdInstance("ff_native_ad_1_postdown", getPostDownloadFacebookPlacementId(), AdUtil.AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_posterd, 20, 1));
                    list.add(new AdUtil.AdInstance("gg_native_ad_1_postdown", "YOUR_ADMOB_AD_UNIT_ID_POSTDOWN", AdUtil.AdType.AD_TYPE_ADMOB, R.layout.ad_native_posterd, 10, 1));
                }

            };
            postDownloadAd.setAdName("postdownload");
        }
        return postDownloadAd;
    }

    /**
     * Declared as SingleAdPlacement yet returned as NativeAdManager by getExitAd, which compiles
     * because SingleAdPlacement is assignable to NativeAdManager.
     */
    private static SingleAdPlacement exitAd;

    /**
     * Same lazy pattern as getPostDownloadAd, but built as a single placement, with
     * R.layout.ad_native_exit named by both entries.
     */
    public static NativeAdManager getExitAd() {
        if (exitAd == null) {
            exitAd = new SingleAdPlacement() {
                @Override
                protected void setNodes(List<AdUtil.AdInstance> list) {
                    list.add(new AdUtil.AdInstance("ff_native_ad_1_exit", getExitFacebookPlacementId(), AdUtil.AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_exit, 20, 0));
                    list.add(new AdUtil.AdInstance("gg_native_ad_1_exit", "YOUR_ADMOB_AD_UNIT_ID_EXIT", AdUtil.AdType.AD_TYPE_ADMOB, R.layout.ad_native_exit, 10, 0));
                }
            };

            exitAd.setAdName("exit");
        }
        return exitAd;
    }


    /**
     * List placement whose Facebook and AdMob entries name the same layout,
     * R.layout.ad_native_progress_saver.
     */
    public static NativeAdManager getSaveAd() {
        if (saveAd == null) {
            saveAd = new ListAdPlacement() {
                @Override
                protected void setNodes(List<AdUtil.AdInstance> list) {
                    list.add(new AdUtil.AdInstance("ff_native_ad_1_save", getSaveFacebookPlacementId(), AdUtil.AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_progress_saver, 20, 0));
                    list.add(new AdUtil.AdInstance("gg_native_ad_1_save", "YOUR_ADMOB_AD_UNIT_ID_SAVE", AdUtil.AdType.AD_TYPE_ADMOB, R.layout.ad_native_progress_saver, 10, 0));
                }
            };

            saveAd.setAdName("save");
        }
        return saveAd;
    }

    /**
     * Home list placement. Its ad name is gifbox_home, not home, so any lookup by ad name has to
     * use that string.
     */
    public static NativeAdManager getHomeAd() {
        if (homeAd == null) {
            homeAd = new ListAdPlacement() {
                @Override
                protected void setNodes(List<AdUtil.AdInstance> list) {
                    list.add(new AdUtil.AdInstance("ff_native_ad_1_home", getHomeFacebookPlacementId(), AdUtil.AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_home4, 20, 0));
                    list.add(new AdUtil.AdInstance("gg_native_ad_1_home", "YOUR_ADMOB_AD_UNIT_ID_HOME", AdUtil.AdType.AD_TYPE_ADMOB, R.layout.ad_native_home4, 10, 0));

                }
            };
            homeAd.setAdName("gifbox_home");
        }

        return homeAd;
    }

    private static NativeAdManager chargeScreenAd;

    /**
     * Its one entry is AdMob only. It is the only entry in this class built with the
     * seven-argument AdInstance constructor, and it passes false as the extra argument.
     */
    @Deprecated
    public static NativeAdManager getChargeScreenAd() {
        if (chargeScreenAd == null) {
            chargeScreenAd = new SingleAdPlacement() {
                @Override
                protected void setNodes(List<AdUtil.AdInstance> list) {
                    list.add(new AdUtil.AdInstance("gg_native_ad_1_chargescreen", "", AdUtil.AdType.AD_TYPE_ADMOB, R.layout.ad_native_screen, 10, 0,false));
                }
            };

            chargeScreenAd.setAdName("chargeScreen");
        }
        return chargeScreenAd;
    }


    /**
     * Its Facebook entry takes its id from getNewSaveFacebookPlacementId, which is itself marked
     * deprecated.
     */
    @Deprecated
    public static NativeAdManager getNewSaveAd() {
        if (newSaveAd == null) {
            newSaveAd = new SingleAdPlacement() {
                @Override
                protected void setNodes(List<AdUtil.AdInstance> list) {
                    list.add(new AdUtil.AdInstance("ff_native_ad_1_newsave", getNewSaveFacebookPlacementId(), AdUtil.AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_newsaver, 20, 0));
                    list.add(new AdUtil.AdInstance("gg_native_ad_1_newsave", "", AdUtil.AdType.AD_TYPE_ADMOB, R.layout.ad_native_newsaver, 10, 0));
                }
            };

            newSaveAd.setAdName("newsave");
        }
        return newSaveAd;
    }

    /**
     * Returns the concrete SingleAdPlacement type rather than NativeAdManager, and holds a single
     * Facebook entry with no AdMob entry after it.
     */
    @Deprecated
    public static SingleAdPlacement getFullScreenAd() {
        if (fullScreenAd == null) {
            fullScreenAd = new SingleAdPlacement() {
                @Override
                protected void setNodes(List<AdUtil.AdInstance> list) {
                    list.add(new AdUtil.AdInstance("ff_native_ad_1_fullscreen", "", AdUtil.AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_fullscreen, 20, 0));
                }
            };
            fullScreenAd.setAdName("fullScreen");
        }
        return fullScreenAd;
    }
}

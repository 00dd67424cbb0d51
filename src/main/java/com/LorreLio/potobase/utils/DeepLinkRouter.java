package com.LorreLio.potobase.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.LorreLio.potobase.activity.BaseAdSaverActivity;
import com.LorreLio.potobase.activity.MainCollageActivity;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.activity.SettingActivity;
import com.LorreLio.potobase.editor.activity.BaseEditActivity;
import com.LorreLio.potobase.newcollage.view.BraveCollageActivity;
import com.LorreLio.potobase.newcollage.view.addactivity.CollageAddActivity;
import com.LorreLio.potobase.pinboard.activity.PinBoardSelectPhotoActivity;
import com.LorreLio.potobase.postcard2.view.PostcardListActivity;
import com.LorreLio.potobase.shop.NewStoreActivity;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;
import com.prilalio.PotoCameraActivity;

import java.util.List;

/**
 * Router for photable:// deep-link URIs.
 */
public class DeepLinkRouter {

    private static AppLogger logger = AppLogger.getInstance(DeepLinkRouter.class);

    public interface UriTarget {
        String getHost();
        void handle(Activity activity, Uri data, Bundle state);
    }

    /**
     * savedInstanceState reaches only the UriTarget handlers. The fixed hosts are checked first,
     * so a launcher whose getHost equals one of them would never be reached.
     */
    public static void route(Activity activity, Uri data, @Nullable Bundle savedInstanceState) {
        if (activity == null || data == null) {
            return;
        }

        logger.info("uri=%s", data.toString());

        // Uri.getHost returns null when the URI has no authority part; such links are dropped
        // without launching anything.
        String host = data.getHost();
        if (host == null) {
            return;
        }
        if (host.equals("collage")) {
            openCollage(activity, data);
        } else if (host.equals("poster")) {
            openPoster(activity, data);
        } else if (host.equals("enhance")) {
            openEdit(activity, data);
        } else if (host.equals("selfie")) {
            openSelfie(activity, data);
        } else if (host.equals("pin")) {
            openPin(activity, data);
        } else if (host.equals(BraveCollageActivity.LAUNCHER.getHost())) {
            BraveCollageActivity.LAUNCHER.handle(activity, data, savedInstanceState);
        } else if (host.equals(CollageAddActivity.LAUNCHER.getHost())) {
            CollageAddActivity.LAUNCHER.handle(activity, data, savedInstanceState);
        } else if (host.equals(BaseAdSaverActivity.saverHandler.getHost())) {
            BaseAdSaverActivity.saverHandler.handle(activity, data, savedInstanceState);
        } else if (host.equals("store")) {
            openStore(activity, data);
        } else if (host.equals("setting")) {
            openSetting(activity, data);
        } else if (host.equals("plus")) {
            openPlus(activity, data);
        }
    }

    // ---------- URI builders ----------

    public static Uri buildUri(UriTarget target) {
        return Uri.parse("photable://" + target.getHost());
    }

    public static String getPlusUrl() {
        return "photable://plus";
    }

    public static String getCollageUrl() {
        return "photable://collage";
    }

    public static String getPosterUrl() {
        return "photable://poster";
    }

    public static String getEnhanceUrl() {
        return "photable://enhance";
    }

    public static String getSelfieUrl() {
        return "photable://selfie";
    }

    public static String getPinUrl() {
        return "photable://pin";
    }

    public static String getStoreUrl() {
        return "photable://store";
    }

    public static String getSettingUrl() {
        return "photable://setting";
    }

    /**
     * Same string as getPlusUrl, so a home banner link opens the plus screen through openPlus.
     */
    public static String getHomeBannerUrl() {
        return "photable://plus";
    }

    // ---------- Route handlers ----------

    private static void openPlus(Activity activity, Uri data) {
        // The URI is ignored, and the same "push" value is passed for both arguments on every
        // call.
        PlusDetailActivity.start(activity, "push", "push");
    }

    private static void openCollage(Activity activity, Uri data) {
        MainCollageActivity.start2(activity);
    }

    private static void openPoster(Activity activity, Uri data) {
        PostcardListActivity.start(activity);
    }

    private static void openPin(Activity activity, Uri data) {
        PinBoardSelectPhotoActivity.start3(activity);
    }

    private static void openEdit(Activity activity, Uri data) {
        List<String> segments = data.getPathSegments();
        if (segments != null && segments.size() == 2) {
            int first;
            int second;
            try {
                first = Integer.parseInt(segments.get(0));
                second = Integer.parseInt(segments.get(1));
            } catch (NumberFormatException e) {
                BaseEditActivity.startEditor(activity);
                return;
            }
            BaseEditActivity.startEditorWithType(activity, first, second);
        } else {
            BaseEditActivity.startEditor(activity);
        }
    }

    private static void openSelfie(Activity activity, Uri data) {
        activity.startActivity(new Intent(activity, PotoCameraActivity.class));
    }

    private static void openStore(Activity activity, Uri data) {
        String typeStr = data.getQueryParameter("type");
        String idStr = data.getQueryParameter("id");
        String from = data.getQueryParameter("from");
        String cantry = data.getQueryParameter("cantry");
        if (StringUtils.isBlank(typeStr) || StringUtils.isBlank(idStr)) {
            NewStoreActivity.start(activity);
        } else {
            int id;
            try {
                id = Integer.parseInt(idStr);
            } catch (NumberFormatException e) {
                NewStoreActivity.start(activity);
                return;
            }
            // The last argument is whether the cantry parameter is blank, so a link without cantry
            // passes the result of StringUtils.isBlank for that value.
            StoreMaterialDetailActivity.start(activity, typeStr,
                    id, from, null, StringUtils.isBlank(cantry));
        }
    }

    /**
     * type and id are joined as given with no encoding, so they must already be safe as query
     * values for openStore to read them back.
     */
    public static String getStoreDetailUrl(String type, String id) {
        return "photable://store?type=" + type + "&id=" + id;
    }

    private static void openSetting(Activity activity, Uri data) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }
}

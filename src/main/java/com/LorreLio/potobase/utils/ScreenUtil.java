package com.LorreLio.potobase.utils;

import android.util.DisplayMetrics;

import com.LorreLio.potobase.base.ResourceUtils;

/**
 * The screen's size in pixels and its density, from the app's display metrics.
 */
public class ScreenUtil {

    private static DisplayMetrics metrics() {
        return ResourceUtils.getAppResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getDensity() {
        return metrics().density;
    }
}

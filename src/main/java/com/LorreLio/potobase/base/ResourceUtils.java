/*
 * Static helpers that reach application resources, layout inflation, Realm and shared preferences
 * through the PotoApplication.instance singleton, so callers need no Activity or Context of their
 * own. Every method except findView and inflateLayout goes through getAppContext, so that
 * singleton must be set before any of them is called. The colour and drawable helpers pick an
 * API-specific overload at run time.
 */
package com.LorreLio.potobase.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.realm.Realm;

/**
 * 访问程序资源常用的方法
 */

@SuppressWarnings("deprecation")
public class ResourceUtils {

    public static Context getAppContext() {
        return PotoApplication.instance;
    }

    public static Resources getAppResources() {
        return getAppContext().getResources();
    }

    /**
     * Resolved against the application context, so the string follows the app's current
     * configuration, not any one Activity's.
     */
    public static String getString2(@StringRes int resId) {
        return getAppResources().getString(resId);
    }

    public static String getFormattedString(@StringRes int resId, Object... formatArgs) {
        return getAppResources().getString(resId, formatArgs);
    }

    public static <T extends View> T findView(@NonNull View parentView, @IdRes int viewId) {
        //noinspection unchecked
        return (T)parentView.findViewById(viewId);
    }

    public static float getDimension2(@DimenRes int resId) {
        return getAppResources().getDimension(resId);
    }

    /**
     * Casts the float dimension to int, so the value is truncated rather than rounded: 12.7 px
     * becomes 12.
     */
    public static int getDimensionPixelSize(@DimenRes int resId) {
        return (int)getDimension2(resId);
    }

    /**
     * On API 23 and up the theme-aware overload is called with a null theme; older versions use
     * the deprecated call, which the class-level SuppressWarnings covers.
     */
    public static int getColor2(@ColorRes int colorRes) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getAppResources().getColor(colorRes, null) :
            getAppResources().getColor(colorRes);
    }

    public static Drawable getDrawable2(@DrawableRes int drawableRes) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getAppResources().getDrawable(drawableRes, null) :
            getAppResources().getDrawable(drawableRes);
    }

    /**
     * Returns null when the resource is not a BitmapDrawable, such as a shape or vector drawable,
     * so callers must handle null.
     */
    public static Bitmap getBitmap2(@DrawableRes int bitmapRes) {
        Drawable drawable = getDrawable2(bitmapRes);
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        }
        return bitmap;
    }

    public static View inflateLayout(Activity activity, @LayoutRes int res, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(activity).inflate(res, root, attachToRoot);
    }

    /**
     * 兼容写法
     */
    @Deprecated
    public static View inflateLayoutCompat(@LayoutRes int res, ViewGroup root, boolean attachToRoot) {
        // Uses the root's context when there is one, so the inflated views pick up that parent's
        // theme; with a null root it falls back to the application context.
        return LayoutInflater.from(null == root ? getAppContext() : root.getContext()).inflate(res, root, attachToRoot);
    }

    /**
     * Goes through buildRealmConfig on every call, so each caller gets the Realm that call
     * returns.
     */
    public static Realm getRealm() {
        return PotoApplication.instance.buildRealmConfig();
    }

    public static SharedPreferences getPreferences(String name) {
        return getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}

/*
 * Each opener sends an ACTION_VIEW intent through open, which, when no app handles the first URI,
 * retries once with the fallback address; isInstalled asks the app context's package manager.
 */
package com.LorreLio.potobase.utils.source_thirdparty;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.LorreLio.potobase.base.ResourceUtils;

/**
 * Opens the store's pages: the subscription manager, and an app's install page. Also tells
 * whether an app is installed.
 */
public class ManagerLauncher {
    private ManagerLauncher() {
    }

    public static void launch(Context context) {
        open(context, Uri.parse("https://play.google.com/store/account/subscriptions"), null);
    }

    public static void install(Activity activity, String packageName) {
        // The market URI opens the store app; the https page is tried when nothing handles it.
        open(activity, Uri.parse("market://details?id=" + packageName),
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
    }

    public static boolean isInstalled(String packageName) {
        try {
            ResourceUtils.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void open(Context context, Uri uri, Uri fallback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a context that is no Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (fallback != null) {
                // Passing null as the next fallback stops after this one retry; without a fallback
                // the failure is dropped.
                open(context, fallback, null);
            }
        }
    }
}

package com.LorreLio.potobase.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.migration.SchemaMigration;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application. On creation it sets up Realm (the default configuration at the schema version
 * that SchemaMigration reaches), keeps ActivityStack, binds the billing service and starts the
 * ads.
 */
public class PotoApplication extends Application {
    /**
     * The schema version SchemaMigration migrates up to.
     */
    private static final long SCHEMA_VERSION = 7;
    /**
     * The copy of assets/backup.realm that LayoutConfigManager keeps in the files dir.
     */
    private static final String LAYOUT_REALM = "thebackup2.realm";

    public static PotoApplication instance;
    /**
     * Counts the push messages received in this process; the parameters of message n are kept in
     * cachedParams under n until an action has been taken on them.
     */
    public static int appFlags;
    public static final HashMap<Integer, HashMap<String, String>> cachedParams = new HashMap<>();
    /**
     * The country code last worked out by getCountryCode; empty means work it out again.
     */
    public static String cachedCountry = "";
    /**
     * True once an activity of the app has started in this process.
     */
    public static boolean sessionStarted;
    /**
     * The activity last resumed, or null once it is destroyed.
     */
    public static Context currentContext;

    private static boolean debug;
    private static boolean optedOut;

    private RealmConfiguration layoutRealmConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(SCHEMA_VERSION)
                .migration(new SchemaMigration())
                .build());

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.getInstance().add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sessionStarted = true;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentContext = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.getInstance().remove(activity);
                if (currentContext == activity) {
                    currentContext = null;
                }
            }
        });

        BillingManager.getInstance().bindBillingService();
        AdUtil.initAds(this);
    }

    public static PotoApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Opens the Realm of the collage layout configs.
     */
    public Realm buildRealmConfig() {
        if (layoutRealmConfig == null) {
            layoutRealmConfig = new RealmConfiguration.Builder().name(LAYOUT_REALM).build();
        }
        return Realm.getInstance(layoutRealmConfig);
    }

    /**
     * Whether this is a debuggable build.
     */
    public static boolean isDebug() {
        return debug;
    }

    /**
     * Whether debug logging is on: in a debuggable build.
     */
    public static boolean isDebugMode() {
        return debug;
    }

    /**
     * A device that reports low RAM, or gives the app a heap of 64 MB or less.
     */
    public static boolean isLowEndDevice() {
        ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && am.isLowRamDevice()) || am.getMemoryClass() <= 64;
    }

    public static void setOptedOut(boolean out) {
        optedOut = out;
    }

    public static boolean isOptedIn() {
        return !optedOut;
    }

    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The lower-case country of the SIM, else of the network, else of the default locale.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(cachedCountry)) {
            String code = null;
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                code = tm.getSimCountryIso();
                if (TextUtils.isEmpty(code)) {
                    code = tm.getNetworkCountryIso();
                }
            }
            if (TextUtils.isEmpty(code)) {
                code = Locale.getDefault().getCountry();
            }
            cachedCountry = code.toLowerCase(Locale.US);
        }
        return cachedCountry;
    }

    /**
     * A random id made on first use and kept in the preferences, naming this install in analytics.
     */
    public String getDeviceTag() {
        SharedPreferences prefs = getSharedPreferences("device", Context.MODE_PRIVATE);
        String tag = prefs.getString("device_tag", null);
        if (tag == null) {
            tag = UUID.randomUUID().toString();
            prefs.edit().putString("device_tag", tag).apply();
        }
        return tag;
    }
}

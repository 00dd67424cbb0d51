/*
 * Wraps SharedPreferences reads and writes, mostly through ResourceUtils.getPreferences by file
 * name. The "setting" file holds the save and download counters and the feedback timestamps that
 * FeedbackPrompts reads. Other parts store per-filename flags, an opaque-color list saved with
 * Java serialization plus Base64, and a flag read from another installed app. openPrefs and
 * putSharedBoolean share a static preferences field. Most writes commit synchronously and return
 * success; setHsvList and putSharedBoolean use apply.
 */
package com.LorreLio.potobase.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PrefsUtils {
    /**
     * Set only by openPrefs. putSharedBoolean writes to whichever file was opened last and does
     * nothing before the first openPrefs.
     */
    private static SharedPreferences sharedPrefs;
    public static String photoPrefName = "photo";
    public static String toolsShowKey = "tools_show";
    public static String photoShowKey = "photo_show";
    public static String saveKey = "save_key";
    public static String filterKey = "filter_key";

    /**
     * key names the preferences file and key2 the entry inside it. commit blocks until written and
     * reports success.
     */
    public static boolean putStringPref(String key, String key2, String str) {
        return ResourceUtils.getPreferences(key).edit().putString(key2, str).commit();
    }

    /**
     * A missing entry comes back as an empty string, not null.
     */
    public static String getStringPref(String key, String key2) {
        return ResourceUtils.getPreferences(key).getString(key2, "");
    }

    public static boolean getBooleanPref(String file, String key, boolean defVal) {
        return ResourceUtils.getPreferences(file).getBoolean(key, defVal);
    }

    public static boolean putBooleanPref(String file, String key, boolean val) {
        return ResourceUtils.getPreferences(file).edit().putBoolean(key, val).commit();
    }

    public static boolean setSaveCount(int count) {
        return ResourceUtils.getPreferences("setting").edit().putInt("key_count_save", count).commit();
    }

    /**
     * FeedbackPrompts.shouldShowCommentPrompt takes this count modulo commentX.
     */
    public static int getSaveCount() {
        return ResourceUtils.getPreferences("setting").getInt("key_count_save", 0);
    }

    public static boolean setDownCount(int count) {
        return ResourceUtils.getPreferences("setting").edit().putInt("key_count_down", count).commit();
    }

    public static int getDownCount() {
        return ResourceUtils.getPreferences("setting").getInt("key_count_down", 0);
    }

    public static boolean setFeedbackShowTime(long time) {
        return ResourceUtils.getPreferences("setting").edit().putLong("key_feedback_last_show_time", time).commit();
    }

    /**
     * Epoch milliseconds, or 0 if never set, so FeedbackPrompts' elapsed-time checks treat a
     * missing value as long ago.
     */
    public static long getFeedbackShowTime() {
        return ResourceUtils.getPreferences("setting").getLong("key_feedback_last_show_time", 0);
    }

    public static boolean setFeedbackIntervalTime(long time) {
        return ResourceUtils.getPreferences("setting").edit().putLong("key_feedback_last_interval_time", time).commit();
    }

    /**
     * 0 means unset; rollIntervalIfExpired stores the current time on its first call.
     */
    public static long getFeedbackIntervalTime() {
        return ResourceUtils.getPreferences("setting").getLong("key_feedback_last_interval_time", 0);
    }

    /**
     * Each filename gets its own boolean in a dedicated preferences file, which isEditorSign reads
     * back with false as the default.
     */
    public static boolean setEditorSign(String filename, boolean useDef) {
        SharedPreferences prefs = PotoApplication.getAppContext().getSharedPreferences("key_filename_editor_sign", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(filename, useDef);
        return editor.commit();
    }

    public static boolean setPosterSign(String filename, boolean useDef) {
        SharedPreferences prefs = PotoApplication.getAppContext().getSharedPreferences("key_filename_poster_sign", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(filename, useDef);
        return editor.commit();
    }

    public static boolean isEditorSign(String filename) {
        SharedPreferences prefs = PotoApplication.getAppContext().getSharedPreferences("key_filename_editor_sign", Context.MODE_PRIVATE);
        return prefs.getBoolean(filename, false);
    }

    public static boolean setCollageEditorSign(String filename, boolean useDef) {
        return ResourceUtils.getPreferences("key_filename_collage_editor_sign").edit()
                .putBoolean(filename, useDef).commit();
    }

    public static boolean isCollageEditorSign(String filename) {
        return ResourceUtils.getPreferences("key_filename_collage_editor_sign")
                .getBoolean(filename, false);
    }

    public static boolean isPosterSign(String filename) {
        return ResourceUtils.getPreferences("key_filename_poster_sign")
                .getBoolean(filename, false);
    }

    /**
     * Returns null when nothing is stored or when deserialization fails. The cast to
     * ArrayList<Integer> is unchecked.
     */
    public static ArrayList<Integer> getHsvList() {
        String hsvStr = ResourceUtils.getPreferences("filename_hsv").getString("key_hsv", null);
        if (hsvStr == null) {
            return null;
        }
        ArrayList<Integer> result = null;
        try {
            byte[] data = Base64.decode(hsvStr, Base64.DEFAULT);
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bis);
            result = (ArrayList<Integer>) ois.readObject();
        } catch (IOException exIO) {
            exIO.printStackTrace();
        } catch (ClassNotFoundException exClz) {
            exClz.printStackTrace();
        }
        return result;
    }

    /**
     * null is stored as an empty list. Each value is ORed with 0xff000000 to force full alpha, so
     * 0x00336699 becomes 0xff336699. The write uses apply, so it finishes in the background.
     */
    public static void setHsvList(ArrayList<Integer> hsvs) {
        try {
            if (hsvs == null) {
                hsvs = new ArrayList<Integer>();
            }
            ArrayList<Integer> colors = new ArrayList<Integer>();
            for (Integer hsv : hsvs) {
                colors.add(hsv | 0xff000000);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(colors);
            String encodeStr = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            ResourceUtils.getPreferences("filename_hsv").edit().putString("key_hsv", encodeStr).apply();
        } catch (IOException exIO) {
            exIO.printStackTrace();
        }
    }

    /**
     * Returns false for null, for this app's own package, or for a package that is not installed.
     * Otherwise it opens that package's context and reads its preferences with mode 4
     * (Context.MODE_MULTI_PROCESS). The two flags are distinct bits, so adding them equals OR-ing
     * them. Only NameNotFoundException is caught here.
     */
    public static boolean isSourceAppActivated(String packageName) {
        if (packageName == null || packageName.equals(PotoApplication.getAppContext().getPackageName())) {
            return false;
        } else {
            try {
                Context sourceContext = PotoApplication.getAppContext()
                        .createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE + Context.CONTEXT_IGNORE_SECURITY);
                SharedPreferences sourcePrefs = sourceContext.getSharedPreferences("value_sourceapp_filename", 4);
                return sourcePrefs.getBoolean("key_sourceapp_activate", false);
            } catch (PackageManager.NameNotFoundException exPNF) {
                Log.w("sourceApp", "not activated");
            }
        }
        return false;
    }

    /**
     * Replaces the shared static field, so it must be called before putSharedBoolean, and a later
     * call redirects all following writes.
     */
    public static SharedPreferences openPrefs(String key) {
        sharedPrefs = PotoApplication.getAppContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPrefs;
    }

    public static void putSharedBoolean(String key, boolean value) {
        if (sharedPrefs != null) {
            SharedPreferences.Editor edit = sharedPrefs.edit();
            edit.putBoolean(key, value);
            edit.apply();
        }
    }
}

package com.LorreLio.cthulhu.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock screen's flags, kept in the "lockscreen" preferences. init must run before the first
 * read or write.
 */
public class SharedPreferencesUtil {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        if (preferences == null && context != null) {
            preferences = context.getApplicationContext().getSharedPreferences("lockscreen", Context.MODE_PRIVATE);
        }
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}

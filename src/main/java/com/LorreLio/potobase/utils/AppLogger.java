package com.LorreLio.potobase.utils;

import android.util.Log;

/**
 * Log lines tagged with a class name. The static {@link #error(String)} writes under the tag
 * "AppLogger".
 */
public class AppLogger {
    private static final String TAG = "AppLogger";

    private final String tag;

    private AppLogger(String tag) {
        this.tag = tag;
    }

    public static AppLogger getInstance(Class<?> cls) {
        return new AppLogger(cls.getSimpleName());
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    /**
     * The message is a {@link String#format} pattern over args.
     */
    public void info(String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }
}

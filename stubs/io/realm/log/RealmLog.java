// Stand-in for Realm's RealmLog (its engine is a native Android library that can't load on a JVM).
package io.realm.log;

import android.util.Log;

/** Realm's log, written to the Android log under the tag REALM. */
public final class RealmLog {
    private static final String TAG = "REALM";

    private RealmLog() {
    }

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void error(Throwable throwable, String message, Object... args) {
        Log.e(TAG, format(message, args), throwable);
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}

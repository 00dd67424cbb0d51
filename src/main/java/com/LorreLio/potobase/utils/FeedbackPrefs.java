/*
 * Keeps feedback counters in the "feedback" preferences: a running download count, a threshold
 * stored under showRateAfterDownload, a feedback-done flag and the last seen version name.
 * checkVersionChange resets the flag and the download count whenever the app's version name
 * differs from the stored one. Counting therefore starts again for each version.
 */
package com.LorreLio.potobase.utils;

import android.content.SharedPreferences;
import android.util.Log;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.download.DownloadManager;

public class FeedbackPrefs {
    public static SharedPreferences getPrefs() {
        return ResourceUtils.getPreferences("feedback");
    }

    /**
     * Synchronized so that two callers cannot both read the same old count. apply updates the
     * in-memory value at once, so the next read sees it; for example, a stored 4 is saved as 5 and
     * 5 is returned.
     */
    public static synchronized int incrementDownloadCount() {
        int count = getPrefs().getInt("alreadyDownload", 0);
        getPrefs().edit()
                .putInt("alreadyDownload", ++count)
                .apply();

        if (PotoApplication.isDebugMode()) {
            Log.d("downnnn", "finished"+count);
        }

        return count;
    }

    public static synchronized void setRateAfterDownload(int count) {
        SharedPreferences prefs = getPrefs();

        // Counts of zero or less are ignored. The write also holds the DownloadManager class lock,
        // so it cannot interleave with code synchronized on that class.
        if (count > 0) {
            synchronized (DownloadManager.class) {
                prefs.edit()
                        .putInt("showRateAfterDownload", count)
                        .apply();

                if (PotoApplication.isDebugMode()) {
                    Log.d("downnnn", count+" showRateUpdated");
                }
            }
        }
    }

    public static String getLastVersion() {
        return getPrefs().getString("lastVersion", "");
    }

    public static void markFeedbackDone() {
        getPrefs().edit().putBoolean("alreadyFeedback", true).apply();
    }

    public static void checkVersionChange() {
        String version = AppUtils.getVersionName(PotoApplication.getAppContext());
        // When the version name differs, all three keys are written in a single apply, so the new
        // version starts with no feedback and a zero download count.
        if (!version.equals(getLastVersion())){
            getPrefs().edit()
                    .putString("lastVersion", version)
                    .putBoolean("alreadyFeedback", false)
                    .putInt("alreadyDownload", 0)
                    .apply();
        }
    }
}

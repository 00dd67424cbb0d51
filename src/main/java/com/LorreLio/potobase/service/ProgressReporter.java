package com.LorreLio.potobase.service;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Passes export progress to a listener that may be null, and announces a saved image to the
 * media store so that galleries list it.
 */
public class ProgressReporter {

    public static void report(ProgressListener listener, float progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    public static void report(Context context, File file) {
        if (context != null && file != null) {
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, null, null);
        }
    }
}

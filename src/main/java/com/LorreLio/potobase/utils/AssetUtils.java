/*
 * Copies a bundled asset into a temporary file so code that reads File objects can parse it, and
 * resolves a Context for another installed package so that package's assets can be opened.
 */
package com.LorreLio.potobase.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.LorreLio.potobase.base.PotoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
    /**
     * Returns null when either argument is null, otherwise a new temp file holding the asset's
     * full contents, copied in 1 KB chunks.
     */
    public static File copyAssetToTempFile(Context context, String path) throws IOException {
        if (path == null || context == null) {
            return null;
        }

        // The file goes in the default temporary directory, and the caller must delete it; the
        // loaders in this package delete it right after parsing.
        File file = File.createTempFile("prefix", "suffix");
        InputStream is = context.getAssets().open(path);
        FileOutputStream fos = new FileOutputStream(file);

        byte[] buff = new byte[1024];
        int read = 0;
        while ((read = is.read(buff)) != -1) {
            fos.write(buff, 0, read);
        }

        fos.flush();
        is.close();
        fos.close();

        return file;
    }

    public static Context getPackageContext(String name) {
        Context context = PotoApplication.getAppContext();
        try {
            // A null name or the app's own package name returns the application context unchanged;
            // only a different package name calls createPackageContext.
            if (name !=null && !context.getPackageName().equals(name)) {
                context = PotoApplication.getAppContext().createPackageContext(name, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled package is logged, and the application context is returned in its
            // place.
            e.printStackTrace();
        }
        return context;
    }
}

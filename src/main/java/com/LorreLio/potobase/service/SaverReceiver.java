package com.LorreLio.potobase.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts that SaverService sends under the export's action: "progress" while
 * it runs, then "SaverPath" on success or "ERROR" on failure.
 */
public abstract class SaverReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("ERROR")) {
            onFailed(intent.getStringExtra("ERROR"));
        } else if (intent.hasExtra("SaverPath")) {
            onSaved(intent.getStringExtra("SaverPath"));
        } else if (intent.hasExtra("progress")) {
            onProgress(intent.getFloatExtra("progress", 0f));
        }
    }

    public abstract void onSaved(String path);

    public abstract void onProgress(float progress);

    public abstract void onFailed(String message);
}

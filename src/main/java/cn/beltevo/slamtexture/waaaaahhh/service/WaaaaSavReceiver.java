/*
 * Turns the save service's broadcasts into callbacks for an activity: register listens for the
 * start, progress and end actions and unregister removes it. On end, success requires a SaverPath
 * extra naming a file that exists; otherwise the ERROR extra goes to onSaveError. onSaveEnd
 * follows every end or unknown action, after success or error.
 */
package cn.beltevo.slamtexture.waaaaahhh.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public abstract class WaaaaSavReceiver extends BroadcastReceiver {

    /**
     * Each register needs a matching unregister on the same activity; unregistering a receiver
     * that is not registered throws IllegalArgumentException.
     */
    public void register(Activity activity) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_glsaver_start");
        intentFilter.addAction("action_glsaver_process");
        intentFilter.addAction("action_glsaver_end");
        activity.registerReceiver(this, intentFilter);
    }

    public void unregister(Activity activity) {
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String path = intent.getStringExtra("SaverPath");

        final String action = intent.getAction();
        if ("action_glsaver_start".equals(action)) {
            onSaveStart();
        } else if ("action_glsaver_process".equals(action)) {
            // A missing progress extra reads as -1 and is dropped, so onProgress only ever sees
            // values of 0 or more.
            float progress = intent.getFloatExtra("progress", -1.0f);
            if (progress >= 0)
                onProgress(progress);
        } else if ("action_glsaver_end".equals(action)) {

            Log.e("aaaaa", "path " + path);
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                onSaveSuccess(path);
            } else {
                String extra = intent.getStringExtra("ERROR");
                onSaveError("file not exsit+\n" + extra);
            }
            onSaveEnd();
        } else {
            String extra = intent.getStringExtra("ERROR");
            onSaveError(extra);
            onSaveEnd();
        }
    }

    public abstract void onSaveStart();

    public abstract void onProgress(float progress);

    public abstract void onSaveSuccess(String path);

    public abstract void onSaveEnd();

    public abstract void onSaveError(String message);
}

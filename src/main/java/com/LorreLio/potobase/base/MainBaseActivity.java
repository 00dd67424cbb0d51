/*
 * Base activity that creates a PermissionHelper and an EventTracker in onCreate and exposes them,
 * so both are null until super.onCreate has run. Permission results from the system become a map
 * from permission name to grant code, which is passed to the helper. The remaining methods wrap a
 * main-looper Handler for posting, delaying and removing tasks, and add toasts and link opening
 * that acts only when some activity can handle the link.
 */
package com.LorreLio.potobase.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.permission.PermissionHelper;

import java.util.HashMap;

/**
 * The helpers every screen has: a main-thread handler, the permission helper, the event tracker,
 * toasts and opening links. BaseActivity adds the screen's set-up hooks.
 */
public abstract class MainBaseActivity extends AppCompatActivity {
    /**
     * Bound to the main looper whatever thread creates the activity; removeFromUi cancels a task
     * only when given the same Runnable instance that was posted.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected PermissionHelper permissionManager;
    protected EventTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionManager = new PermissionHelper(this);
        tracker = new EventTracker(this);
    }

    public PermissionHelper getPermissionManager() {
        return permissionManager;
    }

    public EventTracker getTracker() {
        return tracker;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HashMap<String, Integer> grant = new HashMap<>();
        // Stops at the shorter array so mismatched lengths cannot index out of range; a permission
        // listed twice keeps its last result.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            grant.put(permissions[i], grantResults[i]);
        }
        permissionManager.dispatchPermissionResults(grant);
    }

    public void postOnUi(Runnable task) {
        handler.post(task);
    }

    public void postDelayedOnUi(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void removeFromUi(Runnable task) {
        handler.removeCallbacks(task);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(@StringRes int message) {
        showToast(getString(message));
    }

    /**
     * Opens the link in the app that handles it, if one does.
     */
    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // When no activity matches, nothing is started and the call returns quietly instead of
        // startActivity failing.
        if (isIntentResolvable(this, intent)) {
            startActivity(intent);
        }
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        // Resolvable means at least one activity matches the intent.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}

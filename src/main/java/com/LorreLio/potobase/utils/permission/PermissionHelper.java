/*
 * Runs runtime permission requests for an activity through PermissionCallback objects. request
 * grants at once below Android M or when the permission is already held. Otherwise it either
 * queues the callback and shows a dialog that opens the app's system settings page, or reports a
 * permanent denial. dispatchPermissionResults takes a result map, updates the set of denied
 * permissions, notifies each queued callback and drops those whose isFinished is true.
 */
package com.LorreLio.potobase.utils.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.utils.AppUtils;
import com.LorreLio.potobase.utils.click.SafeClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class PermissionHelper {

    /**
     * Permissions that dispatchPermissionResults saw denied. A member whose rationale the system
     * no longer offers is treated as permanently denied.
     */
    private final HashSet<String> requestedPermissions;
    private Activity activity;

    /**
     * Callbacks waiting for dispatchPermissionResults. Each stays queued until its isFinished
     * returns true.
     */
    private List<PermissionCallback> pendingRequests = new ArrayList<>();

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        requestedPermissions = new HashSet<String>();
    }

    public void addRequestedPermission(String permission) {
        requestedPermissions.add(permission);
    }

    public void removeRequestedPermission(String permission) {
        requestedPermissions.remove(permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void request(PermissionCallback callback) {
        if (callback == null) {
            return;
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.M) {
            callback.onGranted();
            return;
        }

        int state = PermissionChecker.checkSelfPermission(activity, callback.getPermission());
        if (state == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }

        // The dialog appears when the permission was never recorded as denied or the system still
        // offers a rationale. A denied permission with no rationale goes straight to
        // onPermanentlyDenied.
        if (!requestedPermissions.contains(callback.getPermission())
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, callback.getPermission())) {
            pendingRequests.add(callback);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_permission, null);
            TextView detaiTv = dialogView.findViewById(R.id.dialog_detail);
            String str = callback.getPermission();
            // Camera gets the camera text; every other permission gets the picture text.
            if ( "android.permission.CAMERA".equals(str) ) {
                detaiTv.setText(ResourceUtils.getString2(R.string.camera_permission));
            } else {
                detaiTv.setText(ResourceUtils.getString2(R.string.picture_permission));
            }
            TextView confirmTv = dialogView.findViewById(R.id.dialog_confrim);
            confirmTv.setText(ResourceUtils.getString2(R.string.settings));
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            // 点击确定跳转到系统权限页
            confirmTv.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    dialog.dismiss();
                }
            });
            // setOnClickListener keeps only the last listener, so this one, which dismisses and
            // also opens settings, replaces the dismiss-only listener above.
            confirmTv.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    dialog.dismiss();
                    Intent localIntent = new Intent();
                    // Needed because the settings screen may be started from a context outside an
                    // existing task.
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    localIntent.setData(Uri.fromParts("package", AppUtils.getPackageName(activity), null));

                    // If the app details screen cannot start, this falls back to the general
                    // application list. A failure of that second start is not caught.
                    try {
                        activity.startActivity(localIntent);
                    } catch (Exception exception) {
                        localIntent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                        activity.startActivity(localIntent);
                    }
            }
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);


        } else {
            callback.onPermanentlyDenied();
        }
    }

    /**
     * Anything other than GRANTED counts as a denial and marks the permission as denied; a grant
     * clears the mark. A permission missing from the map makes the Integer unboxing throw
     * NullPointerException.
     */
    public void dispatchPermissionResults(@NonNull HashMap<String, Integer> grant) {
        List<PermissionCallback> finishRequest = new ArrayList<>();
        for (PermissionCallback callback : pendingRequests) {
            if (grant.get(callback.getPermission()) != PackageManager.PERMISSION_GRANTED) {
                callback.onRequestDenied();
                addRequestedPermission(callback.getPermission());
            } else {
                callback.onRequestGranted();
                removeRequestedPermission(callback.getPermission());
            }
            if (callback.isFinished()) {
                finishRequest.add(callback);
            }
        }
        // Finished callbacks are removed after the loop, because removing them while iterating
        // would throw ConcurrentModificationException.
        pendingRequests.removeAll(finishRequest);
    }
}

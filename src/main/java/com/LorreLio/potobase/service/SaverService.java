/*
 * Runs image exports in a foreground service and reports progress and results through broadcasts
 * whose action is the same string that chose the exporter. startSaver packs the caller's bundle
 * and action into an intent, adds a premium flag when it applies, and starts the service.
 * onHandleIntent raises the saving flag, shows a saving notification and picks an exporter by
 * action. It runs exportPin with a listener that broadcasts progress, then broadcasts either the
 * saved path or an error message before clearing the flag and leaving the foreground.
 */
package com.LorreLio.potobase.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdSaverActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.postcard2.viewmodel.PosterExporter;
import com.LorreLio.potobase.utils.billing.BillingManager;

public class SaverService extends IntentService {

    /**
     * Set while an export is under way; volatile so that isSaving, called from other threads, sees
     * the worker thread's writes.
     */
    private static volatile boolean saving = false;

    public static boolean isSaving() {
        return saving;
    }

    public SaverService() {
        super("WaaaaSavService");
    }

    /**
     * The bundle is written to, so it must not be null. The action both selects the exporter in
     * onHandleIntent and is the action of every broadcast sent back, so callers listen for that
     * same string.
     */
    public static void startSaver(Context context, Bundle bundle, @NonNull String action) {
        Intent intent = new Intent(context, SaverService.class);

        BillingManager billingManager = BillingManager.getInstance();
        // When the premium check returns true, the bundle gains aha=true before it is copied into
        // the intent.
        if (billingManager.updatePremiumState()) {
            bundle.putBoolean("aha", true);
        }

        intent.putExtras(bundle);
        intent.setAction(action);

        // Start failures are printed and reported to the caller as an ERROR broadcast.
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent2 = new Intent(action);
            intent2.putExtra("ERROR", e.getMessage());
            context.sendBroadcast(intent2);
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // IntentService handles one intent at a time on its worker thread, so at most one
            // export runs at once and this flag tracks it.
            saving = true;
            Notification.Builder builder = new Notification.Builder(PotoApplication.getAppContext());
            Intent notificationIntent = new Intent(this, AdSaverActivity.class);
            notificationIntent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, 0);
            builder.setSmallIcon(R.drawable.ic_push_small)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_push_big));
            builder.setContentTitle(PotoApplication.getAppContext().getResources().getString(R.string.saving));
            builder.setContentText(PotoApplication.getAppContext().getResources().getString(R.string.saving));
            builder.setContentIntent(pendingIntent);
            Notification notification;
            // Notification.Builder.build exists from API 16; older releases use getNotification
            // instead.
            if (Build.VERSION.SDK_INT >= 16) {
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }
            // Foreground state with the fixed id 12446 keeps the export running under a visible
            // notification that opens AdSaverActivity; stopForeground(true) below removes it.
            startForeground(12446, notification);
            final String action = intent.getAction();
            if (action != null) {
                ProgressListener listener = new ProgressListener() {
                    @Override
                    public void onProgress(float progress) {
                        // Each progress callback becomes a broadcast carrying the float value
                        // under the extra progress.
                        Intent intent = new Intent(action);
                        intent.putExtra("progress", progress);
                        sendBroadcast(intent);
                    }
                };

                try {
                    PinExporter exporter = null;
                    String path = null;
                    try {
                        // The action is compared against each exporter's constant; an action that
                        // matches none of them leaves exporter null.
                        if (action.equals(CollageExporter.saveCollageDir)) {
                            exporter = CollageExporter.getInstance();
                        } else if (action.equals(PosterExporter.savePosterAuthority)) {
                            exporter = PosterExporter.getInstance();
                        } else if (action.equals(EditorSaveParser.saveEnhanceTag)) {
                            exporter = EditorSaveParser.getInstance();
                        } else if (action.equals(StickerOverlayExporter.SAVE_TEXT_OVERLAY_ACTION)) {
                            exporter = new StickerOverlayExporter();
                        }
                        else if (action.equals(PinImageExporter.savePinPath)) {
                            exporter = PinImageExporter.getInstance();
                        }

                        if (exporter == null && PotoApplication.isDebugMode()) {
                            throw new RuntimeException("invalid action for saver");
                        }

                        // The returned path is broadcast under SaverPath; any exception from the
                        // export goes to the catch, which broadcasts its message under ERROR
                        // instead.
                        path = exporter.exportPin(intent, listener);
                        Intent intent2 = new Intent(action);
                        intent2.putExtra("SaverPath", path);
                        sendBroadcast(intent2);
                    } catch (Exception e) {
                        Log.i("saverserv", "---e>", e);
                        e.printStackTrace();
                        Intent intent2 = new Intent(action);
                        intent2.putExtra("ERROR", e.getMessage());
                        sendBroadcast(intent2);
                    }
                }finally {
                    // The flag is cleared in finally, so it drops whether the export succeeded or
                    // failed.
                    saving = false;
                }
                stopForeground(true);

            }

        }
    }
}

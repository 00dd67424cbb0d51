/*
 * IntentService that performs one offscreen save per intent on its worker thread, using FrameSaver
 * with the image source and filter options the subclass builds from the intent extras. It
 * broadcasts action_glsaver_start, shows a foreground notification during the work, then
 * broadcasts action_glsaver_end carrying either SaverPath or ERROR, the extras WaaaaSavReceiver
 * reads. The static running and stopRequested flags are shared by the whole process.
 */
package cn.beltevo.slamtexture.waaaaahhh.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import cn.beltevo.slamtexture.frames.FilterSource;
import cn.beltevo.slamtexture.frames.ImageSource;

import java.io.File;

public abstract class WaaaaSavService extends IntentService {

    /**
     * running is set at the start of onHandleIntent and cleared after a save, on destroy and on
     * task removal; stopRequested is read only after a save finishes.
     */
    public static boolean running = false;//是否正在服务
    public static boolean stopRequested = false;


    public WaaaaSavService() {
        super(WaaaaSavService.class.getName());
    }

    public abstract ImageSource createSource(Bundle extras);

    public abstract FilterSource createOptions(Bundle extras);


    private void showForegroundNotification() {
        Notification.Builder builder = new Notification.Builder(WaaaaSavService.this);
        builder.setSmallIcon(getNotificationIcon()).setLargeIcon(getLargeIcon());
        builder.setContentTitle(getNotificationTitle());
        builder.setContentText(getNotificationText());
        Notification n;
        // Notification.Builder.build exists from API 16; older releases use getNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            n = builder.build();
        } else {
            n = builder.getNotification();
        }
        startForeground(12346, n);
    }

    private void stopForegroundNotification() {
        stopForeground(true);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Exception exception = null;
        running = true;
        // Intents without an action produce no broadcasts and no save.
        if (intent != null && intent.getAction() != null) {
            //通知
            sendBroadcast(new Intent("action_glsaver_start"));
            showForegroundNotification();
            String path = null;
            try {
                FrameSaver frameSaver = new FrameSaver(getApplicationContext(),
                        createSource(intent.getExtras()),
                        createOptions(intent.getExtras()));
                FrameSaver.SaveListener listener = new FrameSaver.SaveListener() {
                };
                path = frameSaver.saveFromIntent(intent,listener);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("timerchecker ",e.getMessage()+intent.getExtras().toString());
                exception = e;
            }

            // Success needs no exception, a non-empty path and an existing file; otherwise the
            // exception message, or "invalid path" for an empty result such as an intent without
            // extras, is sent as ERROR.
            Intent intent1 = new Intent("action_glsaver_end");
            if (exception == null && !TextUtils.isEmpty(path) && new File(path).exists()) {
                intent1.putExtra("SaverPath", path);
            } else if (exception != null) {
                intent1.putExtra("ERROR", exception.getMessage());
            } else {
                intent1.putExtra("ERROR", "invalid path");
            }
            sendBroadcast(intent1);

            stopForegroundNotification();
            running = false;
            System.gc();
            // A pending stopRequested is cleared and the service stops itself only after the end
            // broadcast has gone out.
            if (stopRequested) {
                stopRequested = false;
                stopSelf();
            }
        }
    }

    public abstract Bitmap getLargeIcon();


    @DrawableRes
    public abstract int getNotificationIcon();

    public abstract String getNotificationText();

    public abstract String getNotificationTitle();


    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        running = false;
    }

    /**
     * Starts serviceClass with the given extras and action; a failure to start is printed and
     * swallowed, so the caller gets no error.
     */
    public static void start(Context context, Class serviceClass, Bundle extras, String action) {
        final Intent serviceIntent = new Intent(context, serviceClass);
        serviceIntent.putExtras(extras);
        serviceIntent.setAction(action);
        try {
            context.startService(serviceIntent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public interface SaveProvider {

        void onSaved(Bundle extras, String filePath);

        /**
         * 是否为大图输出
         */
        boolean isLargeOutput();

        File getOutputFile();
    }
}

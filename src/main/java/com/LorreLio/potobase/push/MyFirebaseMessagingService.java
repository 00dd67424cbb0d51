/*
 * Turns incoming Firebase data messages into custom notifications while the app is in the
 * background, and records each message for analytics. onMessageReceived logs the payload and
 * passes the data map to showNotification, which returns at once if the app's process is in the
 * foreground. Otherwise it resets the per-message fields and sorts the data keys into display
 * values and extra parameters kept in the shared PotoApplication.cachedParams. It then logs an
 * analytics event and reports the message id to the server. Finally, if the user's notification
 * setting allows it, it builds a RemoteViews notification whose icon comes from the local album or
 * from a URL.
 */
package com.LorreLio.potobase.push;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.ClickActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.base.StatisticService;
import com.LorreLio.potobase.config.AppStateHolder;
import com.LorreLio.potobase.home.viewmodel.HomeConfigEntity;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.cache.ViewValueParser;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * These fields live on the service instance and are reset to their defaults before each
     * message is read. A key that is missing or blank in a message leaves the default value.
     */
    String messageTitle = ResourceUtils.getString2(R.string.potoapp_name);
    String message = "";
    String messageId = "";
    String imageUrl = "";
    String iconUrl = "";
    private EventTracker analytics;

    /**
     * Scans the running process list for a process named after this package with foreground
     * importance; a null list, or a matching process at any lower importance, gives false.
     */
    public static boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) ResourceUtils.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = ResourceUtils.getAppContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // Only the data map drives the display; the notification body is logged above but not
        // used, and an empty data map still produces a notification with the default title and
        // empty text.
        showNotification(remoteMessage.getData());
    }

    //This method is generating push notification
    private void showNotification(Map<String, String> data) {
        boolean isInForeground = isAppInForeground();
        if (isInForeground) return;
        // Looper.prepare throws if the thread already has a Looper, hence the check; after this
        // line the thread running the message callback has one for the later calls.
        if (Looper.myLooper() == null) Looper.prepare();
        Intent intent = new Intent(this, ClickActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Bumping the shared counter gives this message its own key in cachedParams, so
        // putEventParam files the extra keys under a fresh slot; for example, with appFlags at 4
        // it becomes 5 and a payload entry campaign=x lands in cachedParams[5].
        PotoApplication.appFlags++;
        // The fields are instance state on the service, so they are cleared here before each
        // message; without this, values from the previous message would carry over into this one.
        messageTitle = ResourceUtils.getString2(R.string.potoapp_name);
        message = "";
        messageId = "";
        imageUrl = "";
        iconUrl = "";

        for (Map.Entry<String, String> e : data.entrySet()) {
            // Entries with a blank key or value are dropped entirely, so they neither override a
            // default nor reach cachedParams.
            if (StringUtils.isBlank(e.getKey()) || StringUtils.isBlank(e.getValue()))
                continue;
            if (e.getKey().equals("icon")) {
                iconUrl = e.getValue();
            } else if (e.getKey().equals("imgUrl")) {
                imageUrl = e.getValue();
            } else if (e.getKey().equals("message")) {
                message = e.getValue();
            } else if (e.getKey().equals("message_title")) {
                messageTitle = e.getValue();
            } else if (e.getKey().equals("message_id")) {
                // message_id is the one display key that is also stored as an event parameter; the
                // icon, image, text and title keys are kept only in the fields, and any other key
                // only in cachedParams.
                messageId = e.getValue();
                putEventParam(e.getKey(), e.getValue());
            } else {
                putEventParam(e.getKey(), e.getValue());
            }
        }

        // The tracker is created on the first message and reused for later ones on the same
        // service instance; the event carries the message id, which is an empty string when the
        // payload had none.
        if (analytics == null) analytics = new EventTracker(this);
        Bundle bundle = new Bundle();
        bundle.putString("event_param_firebase_notification", messageId);
        analytics.logEvent("event_name_firebase_notification", bundle);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification from here shares one
        // PendingIntent for ClickActivity rather than getting its own.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Log.d(TAG, "sendNotification");
        //posting data to server
        StatisticService statisticService = RESTfulFactory
                .getInstance().createJson(StatisticService.class);
        // The id is reported with the constant 1 on the io scheduler; onError is empty, so a
        // failed report is dropped without a trace and does not stop the notification.
        statisticService
                .uploadMessageId(1, messageId)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }


                    @Override
                    public void onNext(JSONObject jsonObject) {
                        handleResponse(jsonObject);
                    }

                    public void handleResponse(JSONObject response) {
                    }
                });

        // Settings -> Notifications off: the message is still logged and reported, but not shown.
        if (!ResourceUtils.getPreferences("setting").getBoolean(getString(R.string.setting_notification), true)) return;
        String imgUrl = imageUrl;
        String icUrl = iconUrl;
        try {

            // A blank image URL selects the compact layout; any other value selects the big
            // layout, which has a picture slot.
            RemoteViews views = new RemoteViews(getPackageName(), (imgUrl == null || imgUrl.equals("")) ? R.layout.notification_customer : R.layout.notification_customer_big);
            views.setTextViewText(R.id.title, messageTitle);
            views.setTextViewText(R.id.text, message);
            Bitmap iconBitmap = null;

            try {

                File file = PhotoFileManager.getAlbumDir();
                // When shouldUseLocalPicture returns true and the album directory exists, the last
                // entry returned by listFiles becomes the icon, with the icon URL used only if the
                // directory is empty; otherwise the icon URL is used when present.
                boolean useLocal = shouldUseLocalPicture();
                if (useLocal && file.exists()) {
                    File[] fs = file.listFiles();
                    if (fs.length > 0) {
                        File f = fs[fs.length - 1];
                        // Picasso's get loads the bitmap synchronously on this thread; any failure
                        // in this block is printed and leaves iconBitmap null.
                        iconBitmap = Picasso.with(PotoApplication.getAppContext()).load(f).get();
                    } else if (icUrl != null && !icUrl.equals("")) {
                        iconBitmap = Picasso.with(PotoApplication.getAppContext()).load(icUrl).get();
                    }
                } else if (icUrl != null && !icUrl.equals("")) {
                    iconBitmap = Picasso.with(PotoApplication.getAppContext()).load(icUrl).get();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The bundled large icon is the fallback whenever neither a local file nor a URL
            // produced a bitmap.
            if (iconBitmap == null) {
                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_push_big);
            }
            views.setImageViewBitmap(R.id.icon, iconBitmap);

            if (imgUrl == null || imgUrl.equals("")) {
                // Without a big picture, the custom views become the normal content view of the
                // notification.
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_push_small)
                        .setContentTitle(messageTitle)
                        .setContentText(message)
                        .setAutoCancel(false)
                        .setOngoing(false)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setContent(views);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // A random id per message means a new notification normally appears alongside
                // earlier ones instead of replacing them.
                notificationManager.notify(new Random().nextInt() /* ID of notification */, notificationBuilder.build());
            } else {
                // The big picture is loaded synchronously; if this throws, the outer catch ends
                // the method and no notification is posted for this message.
                Bitmap bm = Picasso.with(PotoApplication.getAppContext()).load(imgUrl).get();
                if (bm != null)
                    views.setImageViewBitmap(R.id.pic, bm);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // With a picture, the custom views are attached only as the expanded content, so
                // the collapsed notification shows the title and text set on the builder.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_push_small)
                        .setContentTitle(messageTitle)
                        .setContentText(message)
                        .setAutoCancel(false)
                        .setOngoing(false)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setCustomBigContentView(views);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(new Random().nextInt() /* ID of notification */, notificationBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one extra payload entry under the current appFlags value, creating that message's map
     * on first use; a repeated key within one message overwrites the earlier value.
     */
    private void putEventParam(String paramKey, String paramValue) {
        if (!PotoApplication.cachedParams.containsKey(PotoApplication.appFlags))
            PotoApplication.cachedParams.put(PotoApplication.appFlags, new HashMap<String, String>());
        PotoApplication.cachedParams.get(PotoApplication.appFlags).put(paramKey, paramValue);
    }

    /**
     * Returns true with a probability equal to the notificationShowLocalPictureOrOnline config
     * value read as a percentage. nextInt(100) yields 0 to 99, so a value of 30 gives true for
     * draws 0 to 29, about 30 percent of the time. A missing entry, a null config list or an
     * unparsable value leaves 0 and always gives false, while 100 or more always gives true.
     */
    private boolean shouldUseLocalPicture() {
        int numRatio = 0;
        List<HomeConfigEntity> configs = AppStateHolder.homeConfigs;
        if (configs != null) {
            for (HomeConfigEntity entity : configs) {
                if (entity != null && "notificationShowLocalPictureOrOnline".equals(entity.key)) {

                    try {
                        numRatio = ViewValueParser.toInteger((Object) entity.value);
                    } catch (Exception e) {
                        if (PotoApplication.isDebugMode())
                            e.printStackTrace();
                        numRatio = 0;
                    } finally {
                        // The break in finally ends the scan after the first matching entry,
                        // whether parsing succeeded or not.
                        break;
                    }
                }
            }
        }

        return (new Random().nextInt(100) < numRatio) ? true : false;
    }

}

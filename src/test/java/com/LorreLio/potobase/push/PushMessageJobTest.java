/*
 * Tests push-message handling: each test fills a data bundle, hands it to
 * MyFirebaseMessagingService.onMessageReceived, and then inspects two things. The first is the
 * notifications recorded by Robolectric's NotificationManager shadow. The second is the static
 * PotoApplication.cachedParams map, which is keyed by PotoApplication.appFlags. The app is made to
 * look backgrounded by emptying the ActivityManager's running-process list, because by default
 * Robolectric's own process counts as foreground and nothing would be posted. The store test then
 * replays a notification tap by starting each resulting intent in turn, from ClickActivity through
 * LogoActivity and HomeActivity to NewStoreActivity. cachedParams and appFlags are shared static
 * state, so every test relies on tearDown to reset them.
 */
package com.LorreLio.potobase.push;

import static com.LorreLio.potobase.Looping.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.activity.ClickActivity;
import com.LorreLio.potobase.activity.LogoActivity;
import com.LorreLio.potobase.activity.SettingActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.shop.NewStoreActivity;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Job 12: a push message received while the app is in the background posts a notification; its
 * click goes through ClickActivity and the splash to Home, which acts on the message's action.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageJobTest {

    @After
    public void tearDown() {
        // Without this, a pair cached by an earlier test would still be present and make the later
        // cachedParams.isEmpty assertions fail.
        PotoApplication.cachedParams.clear();
        // The tests read the cache through cachedParams.get(appFlags), so the key is returned to 0
        // as well.
        PotoApplication.appFlags = 0;
    }

    /**
     * Starts whichever activity an explicit intent names by loading its class from the component
     * name and running Robolectric's full setup on it; an intent without a component throws here.
     */
    private static Activity start(Intent intent) throws Exception {
        // The cast is not checked at runtime, because Class.forName only yields Class<?>.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aStoreMessageNotifiesAndItsClickOpensTheStoreFromHome() throws Exception {
        ServerStandIn.ensureRunning();
        Context app = RuntimeEnvironment.getApplication();
        // the app is in the background
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());

        // These keys make up the data payload: message_title must become the notification title,
        // and action "store" decides where Home goes once the tap reaches it.
        Bundle delivery = new Bundle();
        delivery.putString("from", "sender");
        delivery.putString("message_title", "New stickers");
        delivery.putString("message", "Come and see");
        delivery.putString("message_id", "42");
        delivery.putString("action", "store");
        // create() runs the service's onCreate, so the service has its context before
        // onMessageReceived is called directly.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(delivery));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must result from one message.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New stickers", posted.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent unwraps the Intent held inside the PendingIntent, so the tap can be
        // replayed by starting that intent rather than sending the PendingIntent.
        Intent click = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ClickActivity.class.getName(), click.getComponent().getClassName());

        // ClickActivity must finish straight away and remove the notification, as the next two
        // assertions require.
        Activity clicked = start(click);
        assertTrue(clicked.isFinishing());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // The intent taken from ClickActivity must lead to the splash screen, LogoActivity, rather
        // than straight to Home.
        Intent launch = next(clicked);
        assertEquals(LogoActivity.class.getName(), launch.getComponent().getClassName());
        // The splash, once set up, must hand over to HomeActivity.
        Intent toHome = next(start(launch));
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        Activity home = start(toHome);
        // Home acts on the cached action "store" by starting NewStoreActivity.
        assertEquals(NewStoreActivity.class.getName(), next(home).getComponent().getClassName());
        // acted on once
        assertTrue(PotoApplication.cachedParams.isEmpty());
    }

    /**
     * Runs the same message twice, first in the foreground and then in the background, to show
     * that only the background delivery posts and caches anything.
     */
    @Test
    public void inTheForegroundNothingIsPostedAndBlankPairsAreNeverCached() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle delivery = new Bundle();
        delivery.putString("action", "plus");
        // The id value is a single space, which counts as blank, so it must not reach the cache.
        delivery.putString("id", " ");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Robolectric's own process is in the foreground
        service.onMessageReceived(new RemoteMessage(delivery));
        // In the foreground neither a notification nor a cache entry may appear.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(PotoApplication.cachedParams.isEmpty());

        // The same service instance is reused; only the process list changes, so the app now looks
        // backgrounded.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        service.onMessageReceived(new RemoteMessage(delivery));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The cached map must be exactly {action=plus}, which shows that the blank id pair was
        // dropped rather than stored.
        assertEquals(Collections.singletonMap("action", "plus"), PotoApplication.cachedParams.get(PotoApplication.appFlags));
    }

    @Test
    public void aMessageWithoutATitleIsShownUnderTheAppsNameNotTheLastTitle() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle first = new Bundle();
        first.putString("message_title", "New stickers");
        first.putString("message", "Come and see");
        service.onMessageReceived(new RemoteMessage(first));
        // The second message has no message_title, so its notification must fall back to the app
        // name; carrying over "New stickers" from the first message would fail the assertion.
        Bundle second = new Bundle();
        second.putString("message", "Still here");
        service.onMessageReceived(new RemoteMessage(second));

        List<String> titles = new ArrayList<>();
        for (Notification posted : shadowOf(notifications).getAllNotifications()) {
            titles.add(posted.extras.getString(Notification.EXTRA_TITLE));
        }
        // Sorting removes any dependence on the order in which the shadow lists the notifications.
        Collections.sort(titles);
        assertEquals(Arrays.asList("New stickers", app.getString(R.string.potoapp_name)), titles);
    }

    /** Taps the Notifications row of the settings screen, which flips its switch. */
    private static void tapNotificationsSetting(Activity settings) {
        // Scans the settings list rows for the one whose title equals the setting_notification
        // string; contentEquals is used because getText returns a CharSequence.
        ViewGroup list = (ViewGroup) settings.findViewById(R.id.setting_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.setting_item_title);
            // Rows without a setting_item_title view give null and are skipped rather than causing
            // a crash.
            if (title != null && settings.getString(R.string.setting_notification).contentEquals(title.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Fails loudly, because otherwise a missing row would silently leave the switch untouched
        // and make the test meaningless.
        throw new AssertionError("no Notifications row");
    }

    @Test
    public void theSettingsNotificationsSwitchDecidesWhetherAMessageIsShown() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The settings screen is opened the way a deep link would open it: a bare activity routes
        // the settings URL, and SettingActivity is built from the intent it started.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkRouter.route(home, Uri.parse(DeepLinkRouter.getSettingUrl()), null);
        Activity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Bundle delivery = new Bundle();
        delivery.putString("message", "Come and see");
        delivery.putString("message_id", "7");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // The first tap turns notifications off, so the message that follows must post nothing.
        tapNotificationsSetting(settings);
        service.onMessageReceived(new RemoteMessage(delivery));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // still reported and cached as before
        assertEquals(Collections.singletonMap("message_id", "7"), PotoApplication.cachedParams.get(PotoApplication.appFlags));

        // The second tap turns them back on, and the same delivery must now post exactly one
        // notification.
        tapNotificationsSetting(settings);
        service.onMessageReceived(new RemoteMessage(delivery));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}

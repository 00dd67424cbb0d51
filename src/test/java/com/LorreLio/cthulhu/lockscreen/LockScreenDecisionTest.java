package com.LorreLio.cthulhu.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.LorreLio.cthulhu.CthyllaActivity;
import com.LorreLio.potobase.utils.ad.AdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The lock-screen page's decision: once the device is locked by the app, an unlock opens the page
 * only after the full-screen delay since the last showing, and only with slot G's ad ready.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenDecisionTest {

    @Test
    public void unlockOpensThePageOnlyAfterTheDelayAndOnceTheAdIsReady() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockScreenManager.getInstance(app).lockDevice(activity);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LiveForeverService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LiveForeverService.class, service).create().startCommand(0, 1);

        // first unlock: no showing is stored yet, so the delay starts now
        unlock(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(AdUtil.getAdSlotG().getAdListener());

        // after the delay: no ad is ready, so the page waits for one
        ShadowSystemClock.advanceBy(Duration.ofMillis(LockConfig.getFullScreenDelay() + 1000));
        unlock(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        AdUtil.AdListener2 waiting = AdUtil.getAdSlotG().getAdListener();
        assertNotNull(waiting);
        waiting.onAdFinished();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(CthyllaActivity.class.getName(), page.getComponent().getClassName());
        assertNull("one showing per ad", AdUtil.getAdSlotG().getAdListener());

        // the showing restarts the delay
        unlock(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(AdUtil.getAdSlotG().getAdListener());
    }

    private static void unlock(Application app) {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
    }
}

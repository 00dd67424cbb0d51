/*
 * Checks that home can open the full-screen ad page and that the page counts down by the app
 * clock. The test starts the local server, builds HomeActivity and asks AdHomeScreenActivity to
 * start from it. It then builds the page from the intent home started and gives it window focus.
 * After one second of main-looper time the view a0a must read "2". Two seconds later the view e3
 * must be visible.
 */
package com.LorreLio.cthulhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.StartTest;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.alphatech.photable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The full-screen ad page as home opens it: it shows over home and counts down to its close button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AdPageJobTest {

    @Test
    public void homeOpensTheAdPageWhichCountsDownToItsCloseButton() throws Exception {
        // ensureRunning starts the server only if nothing answers on port 8090, so home is built
        // with the server already reachable.
        ServerStandIn.ensureRunning();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AdHomeScreenActivity.startFromHome(home);
        Intent opened;
        // getNextStartedActivity takes started intents off home's queue in order, so any
        // activities started before the ad page are skipped; if the queue runs out first, opened
        // is null and getComponent() fails the test.
        do {
            opened = shadowOf(home).getNextStartedActivity();
        } while (!AdHomeScreenActivity.class.getName().equals(opened.getComponent().getClassName()));
        AdHomeScreenActivity page = Robolectric.buildActivity(AdHomeScreenActivity.class, opened).setup().windowFocusChanged(true).get();
        // Only tasks due within the first second of app time run here, so the text is read while
        // it still shows "2".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse("it stays over home", page.isFinishing());
        TextView countdown = (TextView) page.findViewById(R.id.a0a);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("2", countdown.getText().toString());
        // shoot idles the looper without moving the clock, so the second count below starts from
        // the same point.
        StartTest.shoot(page, new File("target/jobs/ad_page.png"));
        // After three seconds of app time in all, e3 must have become visible.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, page.findViewById(R.id.e3).getVisibility());
    }
}

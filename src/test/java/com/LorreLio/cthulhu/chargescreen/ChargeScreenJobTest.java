/*
 * Drives the charge screen through broadcasts on the test application, idling the main looper
 * after each step so posted work runs before the checks. A power-connected broadcast must start
 * AlahuekbActivity. The screen is then built after a sticky battery broadcast for level 50 of 100
 * while charging. The test clicks b0, the first row of the popup's qt list and fp in the dialog
 * that follows. After that, a second power-connected broadcast must start no activity.
 */
package com.LorreLio.cthulhu.chargescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alphatech.photable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 14: plugging in a charger opens the charge screen; the user turns it off from its menu, and
 * the next plug-in opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeScreenJobTest {

    @Test
    public void chargerOpensTheChargeScreenUntilTheUserTurnsItOff() {
        Application app = RuntimeEnvironment.getApplication();
        // sendBroadcast only queues delivery; idleMainLooper then runs the receivers, so the start
        // shows up on the next line.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the charge screen opens", opened);
        assertEquals(AlahuekbActivity.class.getName(), opened.getComponent().getClassName());

        // Sent sticky and before the screen is built, so a receiver that the screen registers for
        // this action gets this intent at registration.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        AlahuekbActivity screen = Robolectric.buildActivity(AlahuekbActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("50", ((TextView) screen.findViewById(R.id.av)).getText().toString());
        // below 80% while charging: the first stage is lit
        assertTrue(screen.findViewById(R.id.x6).isSelected());
        assertFalse(screen.findViewById(R.id.x8).isSelected());
        screen.findViewById(R.id.b0).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        RecyclerView items = menu.getContentView().findViewById(R.id.qt);
        // The popup's list has had no layout pass, so it is measured with unspecified specs (0)
        // and laid out at 300 by 300; without this it has no children and getChildAt(0) returns
        // null.
        items.measure(0, 0);
        items.layout(0, 0, 300, 300);
        items.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.fp).performClick();
        ShadowLooper.idleMainLooper();

        // The first start was already taken off the queue, so a null after this plug-in means this
        // broadcast started nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertNull("turned off: no charge screen", shadowOf(app).getNextStartedActivity());
    }
}

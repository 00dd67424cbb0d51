package com.LorreLio.cthulhu.chargescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.LorreLio.potobase.base.ResourceUtils;

/**
 * Opens the charge screen when a charger is plugged in, as long as the user has not turned the
 * charge screen off from its menu (battery_screen_state in the "setting" preferences).
 */
public class BatteryReceiver extends BroadcastReceiver {

    public static boolean isChargeScreenEnabled() {
        return ResourceUtils.getPreferences("setting").getBoolean("battery_screen_state", true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) return;
        if (!isChargeScreenEnabled()) return;
        Intent screen = new Intent(context, AlahuekbActivity.class);
        screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(screen);
    }
}

package com.LorreLio.cthulhu.chargescreen;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import com.LorreLio.potobase.base.PotoApplication;

/**
 * Battery figures read from the system's BatteryManager.
 */
public class BatteryHelper {

    /**
     * Milliseconds a charge from empty to full takes at the present charging current: the full
     * capacity (the remaining charge over the level) divided by the current. 0 when the device
     * does not report charge or current, or is not taking current in.
     */
    public static float getFullChargeDuration() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return 0;
        Context context = PotoApplication.getAppContext();
        BatteryManager manager = context == null ? null : (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (manager == null) return 0;
        int chargeMicroAh = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        int percent = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        int currentMicroA = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        if (chargeMicroAh <= 0 || percent <= 0 || percent > 100 || currentMicroA <= 0) return 0;
        float fullMicroAh = chargeMicroAh * 100f / percent;
        return fullMicroAh / currentMicroA * 3600f * 1000f;
    }
}

/*
 * Service that, on its first start command, registers one receiver for the user-present broadcast.
 * Each broadcast reads the ISLOCK flag and, when it is set, calls
 * LockScreenManager.showAdThenOpen. START_STICKY asks the system to recreate the service after it
 * is killed, and onDestroy unregisters the receiver.
 */
package com.LorreLio.cthulhu.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Long-lived service started by LockScreenManager.lockDevice. While the lock flag (ISLOCK) is set,
 * each time the user unlocks the device it asks LockScreenManager to open the lock-screen page.
 */
public class LiveForeverService extends Service {

    private BroadcastReceiver unlockReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The receiver reads preferences, so init must come first; init keeps any instance already
        // made.
        SharedPreferencesUtil.init(this);
        // onStartCommand can run many times; the null check keeps a single receiver.
        if (unlockReceiver == null) {
            unlockReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The flag is read on each unlock, so clearing it stops the page without
                    // stopping the service.
                    if (SharedPreferencesUtil.getBoolean("ISLOCK", false)) {
                        LockScreenManager.showAdThenOpen(context.getApplicationContext());
                    }
                }
            };
            registerReceiver(unlockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (unlockReceiver != null) {
            unregisterReceiver(unlockReceiver);
            // Clearing the field lets a later start register a fresh receiver.
            unlockReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

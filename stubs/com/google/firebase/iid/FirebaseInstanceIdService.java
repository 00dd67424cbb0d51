// Stand-in for Firebase Instance ID's FirebaseInstanceIdService: a plain Service. No token server is
// reachable here, so no refresh ever happens and onTokenRefresh is never called by the stand-in.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the registration token changes; the base class does nothing. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

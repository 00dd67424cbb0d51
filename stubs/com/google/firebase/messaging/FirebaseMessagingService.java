// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): a plain Service
// that nothing feeds, since no push backend is reachable here. A subclass receives a message only
// when one is handed to onMessageReceived directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each message received; the base class does nothing with it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

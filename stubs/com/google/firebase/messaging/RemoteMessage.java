// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message read from the Bundle that a push
// delivery carries ("from", the data pairs, and the "gcm.n.*" notification keys).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The sender of the message. */
    public String getFrom() {
        return bundle.getString("from");
    }

    /** The data pairs: every string entry except the delivery's own keys. */
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    /** The notification part, or null when the message carries none. */
    public Notification getNotification() {
        if (notification == null && (bundle.containsKey("gcm.n.body") || bundle.containsKey("gcm.n.title"))) {
            notification = new Notification(bundle);
        }
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(Bundle bundle) {
            body = bundle.getString("gcm.n.body");
        }

        public String getBody() {
            return body;
        }
    }
}

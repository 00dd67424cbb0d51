// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): accepts events and
// keeps nothing; no analytics backend is reachable here.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Accepted and dropped. */
    public void logEvent(String name, Bundle params) {
    }
}

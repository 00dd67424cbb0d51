// Stand-in for Firebase Instance ID's FirebaseInstanceId: there is no token server here, so no
// registration token is ever issued and getToken() answers null, as the library does before a
// token is available.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The registration token, or null while none has been issued (always, here). */
    public String getToken() {
        return null;
    }
}

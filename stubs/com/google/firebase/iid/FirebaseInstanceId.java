// Stand-in for Firebase Instance ID (hands out a device token): a random token made once per install.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        // Never null here; Firebase's getToken() returns null while no token has been made yet.
        return token;
    }
}

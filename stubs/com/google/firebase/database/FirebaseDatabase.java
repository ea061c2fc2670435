// Stand-in for the Firebase Realtime Database (the server the chat runs through): an in-memory tree of nested maps.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    final Map<String, Object> root = new HashMap<>();
    private boolean inUse;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public synchronized void setPersistenceEnabled(boolean enabled) {
        if (inUse) {
            throw new IllegalStateException("Calls to setPersistenceEnabled() must be made before any other usage of FirebaseDatabase instance.");
        }
    }

    public synchronized DatabaseReference getReference() {
        inUse = true;
        return new DatabaseReference(this, "");
    }
}

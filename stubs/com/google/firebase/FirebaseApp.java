// Stand-in for the Firebase app handle: keeps the context, so the app's start-up runs without Google's servers.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        // Makes a new handle on every call here, where Firebase hands back the same default app
        // after the first call.
        return new FirebaseApp(context);
    }
}

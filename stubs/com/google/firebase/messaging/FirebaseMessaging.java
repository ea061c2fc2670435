// Stand-in for Firebase Messaging (push messages): hands out the device token, so the app's login runs without Google's servers.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        // Already complete here; Firebase's task finishes later, once the token comes from its
        // servers.
        return Tasks.forResult(FirebaseInstanceId.getInstance().getToken());
    }
}

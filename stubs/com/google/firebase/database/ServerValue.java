// Stand-in for Firebase Database's server values: a placeholder the in-memory tree turns into the time of writing.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    /**
     * Becomes the device's clock when written here, where Firebase fills in the server's time.
     */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}

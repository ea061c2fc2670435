/*
 * Lazily creates one Volley queue per process and adds requests to it. The queue is built on the
 * application context, so no activity is held. The context passed on later calls plays no part
 * once the instance exists.
 */
package apps.corbelbiz.nevendo.demo.lib;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The request queue of the uploads.
 */
public class VolleySingleton {

    private static VolleySingleton instance;
    private final RequestQueue queue;

    private VolleySingleton(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) instance = new VolleySingleton(context);
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        queue.add(request);
    }
}

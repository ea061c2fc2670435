/*
 * Application subclass that keeps a static reference to itself and builds one Volley queue on
 * first use. The queue is built from the application context, so requests outlive the screen that
 * sent them. Requests are tagged as they are queued, which lets cancelPendingRequests drop a group
 * by its tag. At start-up it also points GlobalStuffs.imagepath at a sponsors folder under the
 * app's private files.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import apps.corbelbiz.nevendo.demo.model.AdsClass;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;

/**
 * The application: holds the one Volley request queue that every screen sends through.
 */
public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns this reference, so it is null until this method has run.
        mInstance = this;
        GlobalStuffs.imagepath = new File(getFilesDir(), "sponsors").getPath();
        GS.loadApplication(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // An empty or null tag falls back to TAG, so such requests are cancelled together with
        // those queued without a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Before the first request the queue does not exist yet, so there is nothing to cancel and
        // no queue is created here.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * The banner of a previous edition for this placement, or null when it has none.
     */
    public AdsClass getAds(String placement, Activity activity) {
        return GlobalStuffs.Event2018.bannerslist.get(placement);
    }
}

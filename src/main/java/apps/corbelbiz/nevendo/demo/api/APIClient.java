/*
 * Builds the Retrofit client for ST.NEVENDO_URL on the first call and returns that same instance
 * afterwards. Callbacks are posted to the main looper, so they may update views. No converter is
 * added, so calls return raw ResponseBody objects.
 */
package apps.corbelbiz.nevendo.demo.api;

import android.os.Handler;
import android.os.Looper;

import apps.corbelbiz.nevendo.demo.ST;

import retrofit2.Retrofit;

/**
 * Retrofit client of the event-configuration server.
 */
public class APIClient {
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        // Only the first call builds the client; later calls reuse it.
        if (retrofit == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(ST.NEVENDO_URL)
                    // callbacks update the screen, so they run on the main thread
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}

package apps.corbelbiz.nevendo.demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Runs each test against a freshly seeded stub server, and waits for the app's network calls by
 * running the main looper, where Volley, Retrofit and Picasso deliver their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // the user has accepted what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The app's preferences. */
    public static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(GlobalStuffs.PrefName, 0);
    }

    /** The bundled database in place, as Splash leaves it. */
    public static void copyDatabase() {
        Context app = RuntimeEnvironment.getApplication();
        GlobalStuffs.copyDatabase(app, GlobalStuffs.DBNAME, app.getDatabasePath(GlobalStuffs.DBNAME).getPath());
    }

    public static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return done.getAsBoolean();
    }

    /** The next activity that this one starts, waiting for it. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}

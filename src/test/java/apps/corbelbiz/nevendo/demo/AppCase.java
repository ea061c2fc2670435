/*
 * Before each test it starts and resets the StubServer, registers Picasso's provider, grants the
 * app's permissions and registers a camera activity for image-capture intents. After each test it
 * clears the camera.frame property. waitFor is the one waiting primitive: the sign-in, navigation,
 * toast and list helpers all poll through it while it advances the main looper, so network
 * callbacks land between checks. The home helpers run in a fixed order: copy the bundled database,
 * sign in through LoginActivity2, then build home and wait until its event days match the
 * server's.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Runs each test against a freshly seeded stub server, and waits for the app's network calls by
 * running the main looper, where Volley, Retrofit and Picasso deliver their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        // Reset after start, so every test sees freshly seeded data whatever the previous test
        // changed.
        StubServer.reset();
        // Picasso takes its context from this provider, which Robolectric does not start by
        // itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // the user has accepted what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device's camera app, a stand-in (stubs/device)
        ComponentName camera = new ComponentName(RuntimeEnvironment.getApplication(), device.CameraApp.class);
        // The filter with the default category lets implicit image-capture intents resolve to the
        // registered activity.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    @After
    public void cameraAway() {
        // Undoes holdUpToCamera, so one test's frame never reaches the next.
        System.clearProperty("camera.frame");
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
        // Thirty seconds of real time bound the wait; the result is the last check, so callers can
        // assert on it.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass runs 50 ms of simulated main-looper time, which delivers posted results,
            // then sleeps 10 ms of real time so background threads can work.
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
        // getNextStartedActivity consumes the intent, so the first one seen is kept in next and
        // later checks stop polling; null comes back on timeout.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Signs this seeded delegate in through LoginActivity2, which starts home. */
    public static void signIn(String delegateId, String password) {
        // commit writes synchronously, so the login screen built next already sees this delegate
        // id.
        pref().edit().putString(GlobalStuffs.PrefDelegateID, delegateId).commit();
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btOk).performClick();
        // Fails unless the click started home within the wait.
        assertEquals(HomeScreenActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    /** This delegate signed in over the bundled database, at home. */
    public static HomeScreenActivity home(String delegateId, String password) {
        copyDatabase();
        signIn(delegateId, password);
        // The database is copied before sign-in, and home is built only after both.
        return refreshed(Robolectric.buildActivity(HomeScreenActivity.class).setup().get());
    }

    /** Home, once it has refreshed the event's settings, and so its days, from the server. */
    public static HomeScreenActivity refreshed(HomeScreenActivity home) {
        // day(0).toString() is ISO yyyy-MM-dd, so the check passes only once home has stored the
        // server's first day in that form.
        assertTrue(waitFor(() -> ST.EventDates.length > 0 && ST.EventDates[0].equals(day(0).toString())));
        return home;
    }

    /** The event's day n, 0 being the first, as the stub server serves it. */
    public static LocalDate day(int n) {
        return StubServer.firstDay().plusDays(n);
    }

    /** The event's day n in this date format. */
    public static String day(int n, String format) {
        // Locale.US keeps month and weekday names in English whatever the machine's locale.
        return day(n).format(DateTimeFormatter.ofPattern(format, Locale.US));
    }

    /** Anna Weber (1001) at home. */
    public static HomeScreenActivity home() {
        return home("1001", "482913");
    }

    /** Signs in as a guest from the login screen. */
    public static void signInAsGuest() {
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tvguest).performClick();
        // Returns nothing, so the caller does not learn of a timeout here.
        waitFor(() -> !pref().getString(GlobalStuffs.PrefToken, "").isEmpty());
    }

    /** Whether a toast with this text comes. */
    public static boolean toasted(String text) {
        // Only the latest toast counts: a matching toast followed by another one returns false.
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The text of the TextView with this id in the view. */
    public static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id on the screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The screen that this one starts, checked to be of this class, built and set up. */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** The screen that this one starts, checked to be of this class. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        return started(from, screen).get();
    }

    /** Taps the home grid's item with this label, once the grid shows it. */
    public static void tapGrid(HomeScreenActivity home, String name) {
        GridView grid = home.findViewById(R.id.gridHome);
        int[] at = {-1};
        assertTrue(waitFor(() -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Builds each cell afresh with no convertView to read its label; if labels repeat,
                // the last match wins.
                if (text(grid.getAdapter().getView(i, null, grid), R.id.grid_text).equals(name)) at[0] = i;
            }
            return at[0] >= 0;
        }));
        // Passes no view, so the grid's click listener gets only the position.
        grid.performItemClick(null, at[0], 0);
    }

    /** Taps the home grid's item with this label and builds the screen it starts. */
    public static <T extends Activity> T fromGrid(HomeScreenActivity home, String name, Class<T> screen) {
        tapGrid(home, name);
        return open(home, screen);
    }

    /** Taps the home grid's item at this position and builds the screen it starts. */
    public static <T extends Activity> T fromGrid(HomeScreenActivity home, int position, Class<T> screen) {
        ((GridView) home.findViewById(R.id.gridHome)).performItemClick(null, position, 0);
        return open(home, screen);
    }

    /** The drawer row with this name, bound; its count is in drawerListValue. */
    public static RecyclerView.ViewHolder drawerRow(HomeScreenActivity home, String name) {
        RecyclerView drawer = home.findViewById(R.id.lvdrawerList);
        RecyclerView.Adapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Fresh holders bound outside layout, so rows can be read while the drawer is closed.
            RecyclerView.ViewHolder row = adapter.createViewHolder(drawer, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            if (text(row.itemView, R.id.drawerListText).equals(name)) return row;
        }
        // Reached only when no row carries this label.
        throw new AssertionError("no drawer row " + name);
    }

    /** The list's laid-out row at this position, once it is there. */
    public static View row(RecyclerView list, int position) {
        // Waits because rows exist only after the list has been laid out.
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Row position of the screen's list, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    public static View bound(Activity screen, int list, int position) {
        RecyclerView rv = screen.findViewById(list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        // Uses view type 0 for every position, so this fits lists with a single view type.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The number of rows of the screen's list; 0 before it has an adapter. */
    public static int count(Activity screen, int list) {
        RecyclerView rv = screen.findViewById(list);
        // A list with no adapter counts as empty rather than failing.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** A server on the app's port that takes connections and never answers, as a hung one does. */
    public static ServerSocket silentServer() throws Exception {
        // The stub server is stopped first so that its port is free to bind.
        StubServer.stop();
        ServerSocket silent = new ServerSocket();
        // Bound but never accepting: connections queue and no byte ever comes back, so the app's
        // requests end by timeout.
        silent.bind(new InetSocketAddress("127.0.0.1", 443));
        return silent;
    }

    /** Holds an image that the stub server serves in front of the scanner's camera. */
    public static void holdUpToCamera(String url) throws Exception {
        File picture = File.createTempFile("frame", ".png");
        picture.deleteOnExit();
        // Fetches the image from the given URL into a temp file that is removed when the JVM
        // exits.
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The frame stays in place until cameraAway clears the property after the test.
        System.setProperty("camera.frame", picture.getPath());
    }
}

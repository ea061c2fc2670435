/*
 * Tests the extras around the event home: full-screen sponsor ads and their view count, the
 * delegate badge, guest limits, and badge scanning that saves a contact. It also covers the
 * server's update prompt, switching between events, the splash route for a single event and the
 * offline screen. Several tests read or change the stub server's static state through reflection,
 * either to check a count it keeps or to edit its seed before home loads. The event switch test
 * changes GlobalStuffs.EventID, which is static, so it is reset after every test.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.barscan.CaptureActivity;
import apps.corbelbiz.nevendo.demo.slideimage.SliderLayout;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The extras around the event home and the offline screen. */
public class HomeExtrasTest extends AppCase {

    @After
    public void backToTheFirstEvent() {
        // The switch test moves GlobalStuffs.EventID to another event; resetting it keeps later
        // tests on the first event.
        GlobalStuffs.EventID = ST.EVENT_ID + "";
    }

    /** A field of the stub server's state. */
    private static Object stub(String name) {
        try {
            Field f = StubServer.class.getDeclaredField(name);
            f.setAccessible(true);
            // get(null) works only for static fields. For an object field it returns the stub's
            // live instance, so changes made to the result affect what the stub serves.
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            // Reflective failures are wrapped as unchecked, so callers need not declare them.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void sponsorAdsShowOnReturnToHomeAndCountTheirViews() {
        copyDatabase();
        signIn("1001", "482913");
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        HomeScreenActivity home = controller.get();
        // Two full ads are loaded on the first showing, but the ad panel stays hidden then.
        assertTrue(waitFor(() -> home.fullads_list.size() == 2));
        assertEquals(View.GONE, home.findViewById(R.id.rl_sponsor).getVisibility());

        // Pausing and resuming stands for returning to home, which is when the panel appears.
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_sponsor).getVisibility());
        ((SliderLayout) home.findViewById(R.id.sliderSponor)).setCurrentPosition(1);  // the last ad
        // The stub counts ad views on its side, and the test waits for that count to reach one.
        assertTrue(waitFor(() -> (int) stub("adViews") == 1));

        home.findViewById(R.id.btwebsite).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals("https://app.sample.example/sponsors/lumen_travel", web.getDataString());
        // Opening the sponsor's website also closes the ad panel.
        assertEquals(View.GONE, home.findViewById(R.id.rl_sponsor).getVisibility());
        // The shown ad's position is saved in preferences, and the default of -1 shows that
        // nothing was written.
        assertEquals(1, pref().getInt(GlobalStuffs.Pref_fullAds_pos, -1));
    }

    @Test
    public void badgeShowsTheDelegatesNameAndCodes() {
        HomeScreenActivity home = home();
        // imageView7 is the badge button on the home toolbar.
        home.findViewById(R.id.imageView7).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UserBadge.class.getName(), next.getComponent().getClassName());

        UserBadge badge = Robolectric.buildActivity(UserBadge.class, next).setup().get();
        assertEquals("Anna Weber", ((TextView) badge.findViewById(R.id.tvBadgeName)).getText().toString());
        assertEquals("1001", ((TextView) badge.findViewById(R.id.tvDelegateID)).getText().toString());
        ImageView qr = badge.findViewById(R.id.ivQR);
        ImageView barcode = badge.findViewById(R.id.ivBarcode);
        // The QR code and the barcode are drawn asynchronously, so the test waits until both
        // images have a drawable.
        assertTrue(waitFor(() -> qr.getDrawable() != null && barcode.getDrawable() != null));
    }

    @Test
    public void guestsGetNeitherBadgeNorScanner() {
        copyDatabase();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvguest).performClick();
        nextStarted(login);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        for (int id : new int[]{R.id.imageView7, R.id.btScan}) {
            // The shadow dialog is reset before each click, so getLatestDialog refers to the
            // dialog of this click only.
            ShadowDialog.reset();
            home.findViewById(id).performClick();
            assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        }
        // Neither button may start an activity for a guest; they only show a dialog.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void scannedBadgeIsSavedAndCountedInTheDrawer() throws Exception {
        copyDatabase();
        signIn("1001", "482913");
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        HomeScreenActivity home = controller.get();
        home.findViewById(R.id.btScan).performClick();
        // The scan button first asks for camera permission with this request code.
        assertEquals(GSC.CAMERA_PERMISSION_CODE, shadowOf(home).getLastRequestedPermission().requestCode);
        // Robolectric shows no permission prompt, so the grant is passed to the callback directly.
        home.onRequestPermissionsResult(GSC.CAMERA_PERMISSION_CODE, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());

        holdUpToCamera("http://media.example/badge/qr/1002.png");  // Dr. Rahul Menon's badge
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, next).setup().get();
        // The scanner finishes by itself once it decodes a known badge.
        assertTrue(waitFor(scanner::isFinishing));
        assertEquals("Dr. Rahul Menon is saved in your scanned contacts", ShadowToast.getTextOfLatestToast());

        controller.pause().resume();
        // After resume the drawer shows one scanned contact and no scanned exhibitors.
        assertTrue(waitFor(() -> "1".equals(text(drawerRow(home, "My Scanned Contacts").itemView, R.id.drawerListValue))));
        assertEquals("0", text(drawerRow(home, "My Scanned Exhibitors").itemView, R.id.drawerListValue));
    }

    @Test
    public void scannerWaitsForACodeAndRefusesUnknownOnes() throws Exception {
        copyDatabase();
        signIn("1001", "482913");
        holdUpToCamera("http://media.example/ads/nimbus_stage_full.jpg");  // a picture without a code
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));  // four frames
        // Without a code in view, the scanner keeps running and does not close or toast.
        assertFalse(scanner.isFinishing());

        holdUpToCamera("http://media.example/badge/barcode/7777.png");  // a bar code of no delegate
        assertTrue(waitFor(scanner::isFinishing));
        // A bar code that matches no delegate or exhibitor closes the scanner with this message.
        assertEquals("This is not a badge or an exhibitor code of this event", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverAsksForAnUpdateAndTheStoreOpens() throws Exception {
        JsonObject version = ((JsonObject) stub("seed")).getAsJsonObject("app_version");
        version.addProperty("min_version", "4.10");
        // The stub's seed is changed before home is built, so the version check reads the new
        // minimum version and update type.
        version.addProperty("update_type", "20");
        HomeScreenActivity home = home();
        // The test waits until the dialog is an AlertDialog and the screen has set
        // isUpdateBlocked.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && home.isUpdateBlocked));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is present on this dialog.
        assertNotNull(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = nextStarted(home);
        // The positive button opens the store page for the app's own package ID.
        assertEquals("market://details?id=apps.corbelbiz.nevendo.demo", store.getDataString());
    }

    @Test
    public void switchingEventReopensHomeForTheChosenEvent() {
        copyDatabase();
        signIn("1001", "482913");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = nextStarted(splash);
        // With the copied database, Splash opens the event switcher rather than home.
        assertEquals(EventSwitchActivity.class.getName(), next.getComponent().getClassName());

        EventSwitchActivity switcher = Robolectric.buildActivity(EventSwitchActivity.class, next).setup().get();
        RecyclerView list = switcher.findViewById(R.id.recycler);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        // Position 1 is bound into a fresh holder to read the second event's row.
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals("Nevendo Venue Expo 2027", ((TextView) row.itemView.findViewById(R.id.tvEventName)).getText().toString());
        assertEquals("10 Mar 2027 - 11 Mar 2027", ((TextView) row.itemView.findViewById(R.id.tvEventDates)).getText().toString());
        row.itemView.performClick();

        Intent home = nextStarted(switcher);
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // The chosen event's ID is saved in preferences before home opens.
        assertEquals("5", pref().getString(GlobalStuffs.PrefEventID, ""));
        HomeScreenActivity screen = Robolectric.buildActivity(HomeScreenActivity.class, home).setup().get();
        // Home built from that intent shows the chosen event's name in its toolbar.
        assertEquals("Nevendo Expo 2027", ((TextView) screen.findViewById(R.id.tvToolbarTitle)).getText().toString());
    }

    @Test
    public void aSingleEventAppGoesStraightHome() {
        copyDatabase();
        signIn("1001", "482913");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath(GlobalStuffs.DBNAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // events_stage is set to 20 on every event row, which changes the route Splash takes, as
        // the next assertion checks.
        db.execSQL("UPDATE events SET events_stage = 20");
        db.close();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(HomeScreenActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void offlineScreenStaysUntilTheNetworkIsBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored later, and clearing it makes the device
        // look offline.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        // Without a network, login goes straight to the offline screen.
        assertEquals(Error_activity.class.getName(), next.getComponent().getClassName());

        Error_activity offline = Robolectric.buildActivity(Error_activity.class, next).setup().get();
        offline.findViewById(R.id.btRetry).performClick();
        // Retry while still offline keeps the screen open and shows the no-internet toast.
        assertFalse(offline.isFinishing());
        assertEquals(offline.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        offline.findViewById(R.id.btRetry).performClick();
        // Once the network is back, retry closes the offline screen.
        assertTrue(offline.isFinishing());
    }
}

/*
 * Robolectric tests of the event home screen. Most start from the seeded database and a signed-in
 * user, build HomeScreenActivity, and check its menu grid, banner slider and drawer against the
 * configuration the stub server returns. Others check what grid taps lead to for delegates and
 * guests. The static ST fields and the database carry state between activities built within one
 * test, so later assertions depend on earlier steps.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apps.corbelbiz.nevendo.demo.adapter.HomeGridAdapter;
import apps.corbelbiz.nevendo.demo.slideimage.SliderLayout;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The event home, its menus and drawer, drawn from the event's configuration. */
public class HomeScreenTest extends AppCase {

    @Test
    public void homeIsDrawnFromTheRefreshedEventConfig() throws Exception {
        copyDatabase();
        // nothing stored: what home shows comes from the event-config server
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath(GlobalStuffs.DBNAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Emptying events_data before the first start makes the activity fetch the configuration;
        // otherwise the seeded row would be shown and the grid of 18 would not show a refresh.
        db.delete("events_data", null, null);
        db.close();
        signInAsGuest();
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridHome);
        // The adapter arrives asynchronously, so the test polls until all 18 menu cells exist
        // instead of reading the grid straight after setup.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 18));
        TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_text);
        assertEquals("Event Details", first.getText().toString());
        // The fetched event is stored under event id 4, which lets the second activity below show
        // its name at once.
        assertEquals("Nevendo 2026", new DBHelper(home).getEventDetails("4").getString("event_short_name"));
        assertEquals(4, ST.EventDates.length);
        // one slide a banner
        ViewPager banners = (ViewPager) ((SliderLayout) home.findViewById(R.id.slider)).getChildAt(0);
        // The slider's first child is its ViewPager, and three pages means one per banner in the
        // refreshed configuration.
        assertEquals(3, banners.getAdapter().getCount());

        // the next start shows the stored event at once
        HomeScreenActivity again = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // This activity is built after the first one stored the event, so the title is read on
        // creation with no wait.
        assertEquals("Nevendo 2026", ((TextView) again.findViewById(R.id.tvToolbarTitle)).getText().toString());
        RecyclerView drawer = again.findViewById(R.id.lvdrawerList);
        assertEquals(15, drawer.getAdapter().getItemCount());
    }

    @Test
    public void withNoAppLayoutTheHomeGridIsThePlainGrid() {
        HomeScreenActivity home = home();
        JSONObject layout = ST.AppLayout;
        // AppLayout is shared static state, so it is nulled only for this adapter call. The
        // finally block restores it even if the assertion fails.
        ST.AppLayout = null;
        try {
            View cell = new HomeGridAdapter(home, home.menus_list, 0).getView(0, null, null);
            assertEquals("Event Details", text(cell, R.id.grid_text));
        } finally {
            ST.AppLayout = layout;
        }
    }

    @Test
    public void aPollOpensOnlyWhenTheServerSaysItIsOpen() {
        HomeScreenActivity home = home();
        GridView grid = home.findViewById(R.id.gridHome);
        grid.performItemClick(null, 7, 0);  // Opinion Poll: closed in the seed
        assertTrue(toasted("Opinion Poll is not Opened Now"));
        grid.performItemClick(null, 6, 0);  // Quiz: open
        // The open quiz starts the web view activity, read from the intent the tap started.
        Intent web = nextStarted(home);
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
    }

    @Test
    public void guestsAreAskedToLogInForDelegateMenus() {
        copyDatabase();
        signInAsGuest();
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridHome);
        grid.performItemClick(null, 3, 0);  // Delegates
        // The guest prompt is the latest dialog Robolectric recorded, and a null here would mean
        // the tap showed nothing.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
    }
}

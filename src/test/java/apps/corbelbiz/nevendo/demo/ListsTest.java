/*
 * Robolectric tests of the list screens reached from the home drawer and grid: notifications with
 * their read state, favourite and scanned contacts, scanned exhibitors, support categories,
 * logistics and the app developer page. Each test signs in, drives the real activities and follows
 * the intent each tap starts into the next activity. Because of this, state written on one screen
 * (favourites, scans, read flags) is checked from another. Lists fill asynchronously, so sizes and
 * child counts are polled with waitFor before any row is read.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.barscan.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Notifications, my contact lists, support, logistics and the app developer. */
public class ListsTest extends AppCase {

    /** Holds a QR code of this text, as the stub server draws it, in front of the scanner. */
    private static void scan(String code) throws Exception {
        // The code is held up before the scanner activity is built, so it is in view as soon as
        // scanning starts.
        holdUpToCamera("http://media.example/badge/qr/" + code + ".png");
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Waiting for the scanner to finish means the scan has been handled before the list
        // screens that follow read it.
        assertTrue(waitFor(scanner::isFinishing));
    }

    @Test
    public void notificationsShowUnreadInBlackAndOpeningThemClearsTheDrawerCount() {
        copyDatabase();
        signIn("1001", "482913");
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        HomeScreenActivity home = controller.get();
        // The drawer count for Notifications arrives asynchronously and starts at 3, the unread
        // notifications in the seed.
        assertTrue(waitFor(() -> "3".equals(text(drawerRow(home, "Notifications").itemView, R.id.drawerListValue))));
        drawerRow(home, "Notifications").itemView.performClick();
        NotificationActivity list = open(home, NotificationActivity.class);
        assertTrue(waitFor(() -> list.List.size() == 3));
        ListView rows = list.findViewById(R.id.lvList);
        TextView first = rows.getAdapter().getView(0, null, rows).findViewById(R.id.notititle);
        assertEquals("Your badge is ready: show it at the registration desk in Hall A.", first.getText().toString());
        // An unread notification's title is drawn in black.
        assertEquals(home.getColor(R.color.Black), first.getCurrentTextColor());

        // Pausing and resuming home makes it read the count again. It has dropped to 0, so opening
        // the list marked all three read.
        controller.pause().resume();
        assertTrue(waitFor(() -> "0".equals(text(drawerRow(home, "Notifications").itemView, R.id.drawerListValue))));
        NotificationActivity again = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(waitFor(() -> again.List.size() == 3));
        // The row is built on the new activity's adapter, reusing the earlier ListView as parent,
        // and read rows are grey.
        TextView read = again.adapter.getView(0, null, rows).findViewById(R.id.notititle);
        assertEquals(home.getColor(R.color.textGrey), read.getCurrentTextColor());
    }

    @Test
    public void favouritedAndScannedContactsAndScannedExhibitorsShowInTheirListsAndOpen() throws Exception {
        HomeScreenActivity home = home();
        // The delegate ID is static and read when DelegateDetailsActivity is created, so it must
        // be set before the activity is built.
        GlobalStuffs.setDelegateID("1003");
        DelegateDetailsActivity details = Robolectric.buildActivity(DelegateDetailsActivity.class).setup().get();
        TextView favourite = details.findViewById(R.id.btFavourite);
        // The label is set only after the server says whether this delegate is already a
        // favourite, so it is polled.
        assertTrue(waitFor(() -> favourite.getText().toString().equals("Add to Favourites")));
        favourite.performClick();
        assertTrue(toasted("Added to favourites"));

        scan("1005");  // James Okafor's badge
        scan("203");   // Chao Phraya Venues' stand

        drawerRow(home, "My Scanned Contacts").itemView.performClick();
        MyContactsActivity scanned = open(home, MyContactsActivity.class);
        assertEquals("My Scanned Contacts", text(scanned, R.id.tvToolbarTitle));
        // Only the badge scan is listed here, because the stand scan goes to the scanned
        // exhibitors list instead.
        assertTrue(waitFor(() -> scanned.List.size() == 1));
        assertEquals("James Okafor", scanned.List.get(0).getName());

        drawerRow(home, "My Scanned Exhibitors").itemView.performClick();
        MyContactsActivity stands = open(home, MyContactsActivity.class);
        assertTrue(waitFor(() -> stands.exhibitors.size() == 1));
        RecyclerView stand = stands.findViewById(R.id.lvList);
        // The list size is not enough before clicking: a laid-out child view must exist too.
        assertTrue(waitFor(() -> stand.getChildCount() == 1));
        assertEquals("Chao Phraya Venues", text(stand.getChildAt(0), R.id.tvName));
        stand.getChildAt(0).performClick();
        assertEquals(ActivityWeb.class.getName(), nextStarted(stands).getComponent().getClassName());

        drawerRow(home, "My Favourite Contacts").itemView.performClick();
        // Built from the intent home started, so the activity receives whatever extras the drawer
        // entry put on it.
        ActivityController<MyContactsActivity> favourites = Robolectric.buildActivity(MyContactsActivity.class,
                nextStarted(home)).setup();
        assertTrue(waitFor(() -> favourites.get().List.size() == 1));
        RecyclerView rows = favourites.get().findViewById(R.id.lvList);
        assertTrue(waitFor(() -> rows.getChildCount() == 1));
        assertEquals("Somchai Prasert", text(rows.getChildAt(0), R.id.tvName));
        rows.getChildAt(0).performClick();
        DelegateDetailsActivity opened = open(favourites.get(), DelegateDetailsActivity.class);
        TextView toggle = opened.findViewById(R.id.btFavourite);
        // For a delegate who is already a favourite, the details screen shows the remove label
        // once the state has loaded.
        assertTrue(waitFor(() -> toggle.getText().toString().equals("Remove from Favourites")));
        toggle.performClick();
        assertTrue(toasted("Removed from favourites"));

        // back on the list, it is read again
        favourites.pause().resume();
        assertTrue(waitFor(() -> favourites.get().List.isEmpty()));
    }

    @Test
    public void supportListsEachCategoryWithItsHelpPoints() {
        HomeScreenActivity home = home();
        SupportActivity support = fromGrid(home, "Support", SupportActivity.class);
        // Three categories come back, and each category row holds its own nested list of help
        // points.
        assertTrue(waitFor(() -> support.List.size() == 3));
        RecyclerView categories = support.findViewById(R.id.lvList);
        assertTrue(waitFor(() -> categories.getChildCount() > 0));
        View first = categories.getChildAt(0);
        assertEquals("Registration", text(first, R.id.tv_cat_name));
        RecyclerView entries = first.findViewById(R.id.recycler_two);
        assertEquals(2, entries.getAdapter().getItemCount());
        // The nested adapter is driven by hand: a holder is created and bound to position 1,
        // reading the second entry without scrolling.
        RecyclerView.ViewHolder entry = entries.getAdapter().createViewHolder(entries, 0);
        entries.getAdapter().bindViewHolder(entry, 1);
        assertEquals("Badge reprint", text(entry.itemView, R.id.tvName));
        // A positive height means the nested list was given room for its entries inside the
        // category row.
        assertTrue(entries.getLayoutParams().height > 0);
    }

    @Test
    public void logisticsOpensVenueNavigationAndAppDeveloperItsWebPage() {
        HomeScreenActivity home = home();
        tapGrid(home, "Logistics");
        assertEquals(VenueNavigation.class.getName(), nextStarted(home).getComponent().getClassName());

        // the drawer lists the refreshed configuration from the next home on
        HomeScreenActivity again = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        drawerRow(again, "App Developer").itemView.performClick();
        assertEquals(ActivityWeb.class.getName(), nextStarted(again).getComponent().getClassName());
        assertEquals("App Developer", GlobalStuffs.getWebViewTitle());
        // The page URL is the configured domain, the app_developer path and the stored token, so
        // the signed-in user's token is passed on.
        assertEquals(ST.domain0 + "app_developer?&token=" + pref().getString(GlobalStuffs.PrefToken, ""),
                GlobalStuffs.getWebViewUrl());
    }

    @Test
    public void aRowRecycledFromAnUnreadNotificationShowsAReadOneInGrey() {
        copyDatabase();
        signIn("1001", "482913");
        NotificationActivity unread = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(waitFor(() -> unread.List.size() == 3));
        ListView rows = unread.findViewById(R.id.lvList);
        // A row built with no convertView gets the unread colour, and it is kept so it can be
        // recycled below.
        View row = unread.adapter.getView(0, null, rows);
        assertEquals(unread.getColor(R.color.Black), ((TextView) row.findViewById(R.id.notititle)).getCurrentTextColor());
        // opened once, they are read
        NotificationActivity read = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(waitFor(() -> read.List.size() == 3));
        // Passing the old row as convertView makes the adapter reuse it. Both the title and the
        // time must turn grey, so a recycled view keeps no colour from its earlier binding.
        read.adapter.getView(0, row, rows);
        assertEquals(read.getColor(R.color.textGrey), ((TextView) row.findViewById(R.id.notititle)).getCurrentTextColor());
        assertEquals(read.getColor(R.color.textGrey), ((TextView) row.findViewById(R.id.notitime)).getCurrentTextColor());
    }
}

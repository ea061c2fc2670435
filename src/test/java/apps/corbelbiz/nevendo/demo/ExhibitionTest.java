/*
 * Tests the exhibition screens: sponsor categories with nested sponsor lists, and the exhibitor
 * list with keyword search, category spinner and a sort popup. It also covers an exhibitor's
 * details with mail, brochure, chat and meeting actions and the cases where these are refused,
 * plus awards, a stale session, overlapping searches and a recycled link row. The exhibitor list
 * keeps its sort choice in the static fields GlobalStuffs.sortorder and sorttype, so the tests
 * that use the list set both before opening it and put them back afterwards. The detail tests
 * choose the exhibitor through GlobalStuffs.setExhibitorID before building the screen.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.ExhibitorNewAdapter;
import apps.corbelbiz.nevendo.demo.sponsorlist.SponserActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Sponsors, exhibitors (search, category, sort), an exhibitor's details, awards. */
public class ExhibitionTest extends AppCase {

    /** The screen behind a home grid item, as the user opens it. */
    private static <T extends Activity> T openFromHome(int position, Class<T> screen) {
        // A fresh home screen is built for every call, so the grid click always starts from a
        // clean home.
        return fromGrid(Robolectric.buildActivity(HomeScreenActivity.class).setup().get(), position, screen);
    }

    /** The listed exhibitors' names once the list holds count rows and no loading row. */
    private static String names(ExhibitorListActivity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.lvList);
        // The adapter count and the screen's List size must both equal count. This excludes a list
        // whose adapter count includes a loading row.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == count && screen.List.size() == count));
        // Checks that the first row on screen shows the first entry of List, so the row views
        // match the data and are not stale.
        assertEquals(screen.List.get(0).getName(), text(row(list, 0), R.id.tvName));
        StringBuilder names = new StringBuilder();
        // Names are joined with commas and no trailing comma; three names a, b, c give "a,b,c".
        for (int i = 0; i < count; i++) names.append(i == 0 ? "" : ",").append(screen.List.get(i).getName());
        return names.toString();
    }

    private static ExhibitorsDetailsActivity details(String exhibitorId) {
        // ExhibitorsDetailsActivity takes the exhibitor from this global, not from an intent.
        GlobalStuffs.setExhibitorID(exhibitorId);
        return Robolectric.buildActivity(ExhibitorsDetailsActivity.class).setup().get();
    }

    @Test
    public void sponsorsAreListedByCategoryAndOpenTheirWebsite() {
        copyDatabase();
        signIn("1001", "482913");
        SponserActivity sponsors = openFromHome(4, SponserActivity.class);
        RecyclerView categories = sponsors.findViewById(R.id.recycler_one);
        // The outer list holds three category rows, and row 1 is the Gold category.
        assertTrue(waitFor(() -> categories.getAdapter().getItemCount() == 3));
        View gold = row(categories, 1);
        assertEquals("Gold", text(gold, R.id.tv_cat_name));
        // Each category row contains its own RecyclerView of sponsors, and row 1 of that inner
        // list is the one clicked.
        View second = row(gold.findViewById(R.id.recycler_two), 1);
        assertEquals("Chao Phraya Venues", text(second, R.id.tvName));
        second.performClick();
        Intent web = nextStarted(sponsors);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // A sponsor click opens its website through a plain ACTION_VIEW intent.
        assertEquals("https://cp-venues.example", web.getDataString());
    }

    @Test
    public void exhibitorsAreSearchedFilteredSortedAndOpened() {
        GlobalStuffs.sortorder = "10";
        // Both sort globals are static and persist between tests, so they are fixed before the
        // list loads and reset at the end.
        GlobalStuffs.sorttype = "10";
        copyDatabase();
        signIn("1001", "482913");
        ExhibitorListActivity screen = openFromHome(5, ExhibitorListActivity.class);
        RecyclerView list = screen.findViewById(R.id.lvList);
        // by booth first
        assertEquals("Lumen Travel GmbH,Beacon Badge Systems,Chao Phraya Venues,Nimbus Stage Systems,"
                + "Harbour View Hotels,Aurora Light & Sound", names(screen, 6));

        ((EditText) screen.findViewById(R.id.etKeyword)).setText("hotel");
        screen.findViewById(R.id.btSearch).performClick();
        // The keyword matches one exhibitor, and names() also checks that no earlier row is left
        // in List.
        assertEquals("Harbour View Hotels", names(screen, 1));

        ((EditText) screen.findViewById(R.id.etKeyword)).setText("");
        Spinner categories = screen.findViewById(R.id.spinner);
        // the spinner's own first selection, once its categories are shown, is not a choice
        assertTrue(waitFor(() -> categories.getCount() == 4 && !screen.firstload));
        // a pick the spinner reports once, on layout
        categories.setSelection(1, false);
        assertEquals("Venue Technology", categories.getSelectedItem().toString());
        // Category index 1 leaves two exhibitors, still in booth order.
        assertEquals("Beacon Badge Systems,Chao Phraya Venues", names(screen, 2));

        screen.findViewById(R.id.tvSort).performClick();
        // The popup is read from the screen's field, because the tvSort click creates it and shows
        // it.
        PopupWindow sort = screen.popUp_sort;
        sort.getContentView().findViewById(R.id.name_rb2).performClick();
        // Choosing the second name option writes "20" to both sort globals, which the next request
        // sends.
        assertEquals("20", GlobalStuffs.sortorder);
        assertEquals("20", GlobalStuffs.sorttype);
        // The same two exhibitors come back in the opposite order, so the new sort reached the
        // reload.
        assertEquals("Chao Phraya Venues,Beacon Badge Systems", names(screen, 2));

        // a row opens the exhibitor's web page
        row(list, 0).performClick();
        // The clicked row stores its exhibitor ID globally before the web screen starts, and the
        // web screen opens without the ID in the intent.
        assertEquals("203", GlobalStuffs.getExhibitorID());
        assertEquals(ActivityWeb.class.getName(), nextStarted(screen).getComponent().getClassName());
        GlobalStuffs.sortorder = "10";
        // The static sort fields are returned to their starting values so later tests find the
        // same state.
        GlobalStuffs.sorttype = "10";
    }

    @Test
    public void exhibitorDetailsOfferMailChatAndMeeting() {
        copyDatabase();
        signIn("1005", "908217");  // the exhibitor's own delegate joins chat
        signIn("1001", "482913");
        ExhibitorsDetailsActivity screen = details("201");
        TextView name = screen.findViewById(R.id.tvExhibitorName);
        // The name is filled in after the detail request, so the test waits for it before checking
        // the booth label.
        assertTrue(waitFor(() -> "Nimbus Stage Systems".equals(name.getText().toString())));
        assertEquals("Stall No: B04", ((TextView) screen.findViewById(R.id.tvBoothno)).getText().toString());

        screen.findViewById(R.id.tvExhibitorEmail).performClick();
        // The email field opens a mailto URI built from the exhibitor's address.
        assertEquals("mailto:hello@nimbus-stage.example", nextStarted(screen).getDataString());
        screen.findViewById(R.id.btBrochure).performClick();
        assertEquals("http://media.example/brochures/201.pdf", nextStarted(screen).getDataString());

        View chat = screen.findViewById(R.id.btChat);
        // Chat is shown only when the exhibitor has a linked delegate.
        assertEquals(View.VISIBLE, chat.getVisibility());
        chat.performClick();
        Intent intent = nextStarted(screen);
        assertEquals("apps.corbelbiz.nevendo.demo.chat.ChatActivity", intent.getComponent().getClassName());
        assertEquals("James Okafor", intent.getStringExtra("tousername"));
        // The chat intent carries the delegate's display name and a non-empty chat ID. The ID
        // exists because that delegate signed in first, at the start of this test.
        assertFalse(intent.getStringExtra("toID").isEmpty());

        screen.findViewById(R.id.btb2b).performClick();
        intent = nextStarted(screen);
        assertEquals("apps.corbelbiz.nevendo.demo.AppointmentNewActivity", intent.getComponent().getClassName());
        // The meeting intent passes the exhibitor's delegate ID and company name to
        // AppointmentNewActivity.
        assertEquals("1005", intent.getStringExtra("delegid"));
        assertEquals("Nimbus Stage Systems", intent.getStringExtra("comp"));
    }

    @Test
    public void chatAndMeetingAreRefusedForSelfOfflineAndBlocked() {
        copyDatabase();
        signIn("1001", "482913");
        // Exhibitor 202 belongs to the signed-in delegate, so both actions must be refused for
        // self.
        ExhibitorsDetailsActivity own = details("202");
        assertTrue(waitFor(() -> own.findViewById(R.id.btChat).getVisibility() == View.VISIBLE));
        own.findViewById(R.id.btChat).performClick();
        assertTrue(toasted("Self Chat Not Available"));
        own.findViewById(R.id.btb2b).performClick();
        assertTrue(toasted("Self B2b Not Available"));

        // its delegate never joined chat, and blocks appointments
        ExhibitorsDetailsActivity other = details("203");
        assertTrue(waitFor(() -> other.findViewById(R.id.btChat).getVisibility() == View.VISIBLE));
        other.findViewById(R.id.btChat).performClick();
        assertTrue(toasted("Currently Not Logged in"));
        other.findViewById(R.id.btb2b).performClick();
        assertTrue(toasted("Appointments are Blocked"));

        // no delegate, no brochure, no video
        ExhibitorsDetailsActivity plain = details("204");
        // The brochure button is disabled only after the detail reply, so the test waits for it.
        assertTrue(waitFor(() -> !plain.findViewById(R.id.btBrochure).isEnabled()));
        // With no linked delegate, the chat button stays GONE.
        assertEquals(View.GONE, plain.findViewById(R.id.btChat).getVisibility());
        plain.findViewById(R.id.ivVideo).performClick();
        assertTrue(toasted("Video not available"));

        ExhibitorsDetailsActivity gone = details("999");
        assertTrue(toasted("No data found"));
        // An unknown exhibitor toasts and also closes the screen.
        assertTrue(gone.isFinishing());
    }

    @Test
    public void awardsAreListedByCategory() {
        copyDatabase();
        // Awards are checked as a guest, so this screen must not need a delegate sign-in.
        signInAsGuest();
        AwardActivity awards = openFromHome(12, AwardActivity.class);
        RecyclerView categories = awards.findViewById(R.id.recycler_one);
        assertTrue(waitFor(() -> categories.getAdapter().getItemCount() == 2));
        View innovation = row(categories, 1);
        assertEquals("Innovation", text(innovation, R.id.tv_cat_name));
        View award = row(innovation.findViewById(R.id.recycler_two), 0);
        assertEquals("Hybrid Venue of the Year", text(award, R.id.tvName));
        // The award date is shown as day(3, ...) in the day, short month and four-digit year
        // format.
        assertEquals(day(3, "dd MMM yyyy"), text(award, R.id.tvDate));
        assertTrue(text(award, R.id.tvDescription).startsWith("Chao Phraya Venues"));
    }

    @Test
    public void aStaleSessionGoesBackToLogin() {
        // A token the stub server rejects must send the exhibitor list back to login before
        // anything is shown.
        pref().edit().putString(GlobalStuffs.PrefToken, "stale").commit();
        ExhibitorListActivity screen = Robolectric.buildActivity(ExhibitorListActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void aNewSearchDropsThePageOfTheSearchBefore() {
        GlobalStuffs.sortorder = "10";
        GlobalStuffs.sorttype = "10";
        copyDatabase();
        signIn("1001", "482913");
        ExhibitorListActivity screen = openFromHome(5, ExhibitorListActivity.class);
        // The first full load of six rows must finish before the searches, so its page is not the
        // one being raced.
        names(screen, 6);
        EditText keyword = screen.findViewById(R.id.etKeyword);
        keyword.setText("hotel");
        screen.findViewById(R.id.btSearch).performClick();
        // searched again before the first search's page has come
        keyword.setText("venues");
        screen.findViewById(R.id.btSearch).performClick();
        // Only the later search's single result may be shown.
        assertEquals("Chao Phraya Venues", names(screen, 1));
        long end = System.currentTimeMillis() + 1000;
        // A one-second pause gives the earlier search's reply time to arrive; List must still hold
        // one entry, so that reply was dropped and not appended.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, screen.List.size());
    }

    @Test
    public void aBrochureSentAsNullLeavesTheBrochureButtonOff() {
        copyDatabase();
        signIn("1001", "482913");
        ExhibitorsDetailsActivity screen = details("205");
        // The detail reply sends the brochure as null, and that must be treated the same as having
        // no brochure.
        assertTrue(waitFor(() -> "Harbour View Hotels".equals(text(screen, R.id.tvExhibitorName))));
        assertFalse(screen.findViewById(R.id.btBrochure).isEnabled());
        screen.findViewById(R.id.btBrochure).performClick();
        // The disabled button still takes the click and explains why nothing opens.
        assertTrue(toasted("Brochure not available"));
    }

    @Test
    public void aRecycledLinkRowWithoutAFileOpensNothing() throws Exception {
        copyDatabase();
        signIn("1001", "482913");
        ExhibitorsDetailsActivity screen = details("201");
        // The second link has a null title and a null file.
        JSONObject links = new JSONObject("{\"data\":[{\"title\":\"Stage brochure\",\"file\":\"http://media.example/brochures/201.pdf\"},"
                + "{\"title\":null,\"file\":null}]}");
        // The adapter is built directly in its links_view mode, so the test controls the rows
        // without the detail request.
        ExhibitorNewAdapter adapter = new ExhibitorNewAdapter(screen, "links_view", links);
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        ExhibitorNewAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);  // the holder recycled for the row without a file
        row.itemView.findViewById(R.id.img).performClick();
        row.itemView.findViewById(R.id.title).performClick();
        // Neither the icon nor the title of the recycled row may start an activity, so the first
        // row's file must not remain on its click handlers.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A null title must show as empty, not as the word "null" or the previous row's title.
        assertEquals("", text(row.itemView, R.id.title));
    }
}

/*
 * Robolectric tests of a past edition's screens, which are opened through the home drawer rather
 * than the grid. openEdition finds the drawer entry by name and passes it to
 * GlobalStuffs.OnMenuClick, which sets the static edition state (checkyear and the Event2018 URLs
 * and models) that the Prev activities read. The tests then walk the edition's own grid into
 * details, programme, speakers and delegates. Failure paths are checked by pointing an Event2018
 * URL at an unknown year or a silent socket, or by stopping the server. Each such URL change is
 * restored in finally because static fields outlive the test.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.model.MenuModel;
import apps.corbelbiz.nevendo.demo.zprevious.PrevDelegateDetailsActivity;
import apps.corbelbiz.nevendo.demo.zprevious.PrevDelegateListActivity;
import apps.corbelbiz.nevendo.demo.zprevious.PrevEventDetailsActivity;
import apps.corbelbiz.nevendo.demo.zprevious.PrevHomeScreenActivity;
import apps.corbelbiz.nevendo.demo.zprevious.PrevProgramDetailsListActivity;
import apps.corbelbiz.nevendo.demo.zprevious.PrevProgramScheduleActivity;
import apps.corbelbiz.nevendo.demo.zprevious.PrevSpeakersListActivity;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;


/** A past edition opened from the drawer, its details, programme, speakers and delegates. */
public class PastEventsTest extends AppCase {

    /** A delegate signed in on home, who opens the drawer's entry of that edition. */
    private static Activity openEdition(String name) {
        HomeScreenActivity home = home();
        // Every drawer entry is checked, and a name that matches none triggers no click.
        for (MenuModel m : ST.getMenuesSide()) {
            if (m.getEvent_functionality_name().equals(name)) {
                // The token comes from preferences, so home() must have signed the delegate in
                // first.
                new GlobalStuffs().OnMenuClick(home, m, false, pref().getString(GlobalStuffs.PrefToken, ""));
            }
        }
        return open(home, PrevHomeScreenActivity.class);
    }

    @Test
    public void theDrawerOpensThe2018EditionWithItsSponsorsAndBanner() {
        openEdition("ISC 2018");
        // checkyear is set by the drawer click before any edition screen is built.
        assertEquals(2018, GlobalStuffs.checkyear);
        // The two sponsors are fetched into the static Event2018 model, which is what the next
        // visit below shows.
        assertTrue(waitFor(() -> GlobalStuffs.Event2018.sponsorModels.size() == 2));
        // the next visit shows the fetched sponsors full screen; close hides them
        PrevHomeScreenActivity home = Robolectric.buildActivity(PrevHomeScreenActivity.class).setup().get();
        // rr1, the full-screen sponsor view, is visible when the screen starts.
        assertEquals(View.VISIBLE, home.findViewById(R.id.rr1).getVisibility());
        assertTrue(waitFor(() -> home.findViewById(R.id.ivAd).getVisibility() == View.VISIBLE));
        home.findViewById(R.id.tvclose).performClick();
        // Close hides rr1 with INVISIBLE rather than GONE and shows rr2 in its place.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.rr1).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rr2).getVisibility());

        // another visit while the server is away shows the sponsors held, and their website opens
        StubServer.stop();
        PrevHomeScreenActivity again = Robolectric.buildActivity(PrevHomeScreenActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.rr1).getVisibility());
        again.findViewById(R.id.tvwebsite).performClick();
        assertEquals("https://web.conference.example/2018/riverside", nextStarted(again).getDataString());
    }

    @Test
    public void detailsShowTheVenueAndADayOpensTheProgrammeAtThatDay() {
        Activity home = openEdition("ISC 2018");
        ((android.widget.GridView) home.findViewById(R.id.gridHome)).performItemClick(null, 0, 0);
        Intent next = nextStarted(home);
        PrevEventDetailsActivity details = Robolectric.buildActivity(PrevEventDetailsActivity.class, next).setup().get();
        details.findViewById(R.id.ivMap).performClick();
        // The first tap may come before the venue has loaded, so the loop taps again until a
        // started map intent names the venue, whatever the response timing.
        assertTrue(waitFor(() -> {
            details.findViewById(R.id.ivMap).performClick();
            Intent map = shadowOf(details).getNextStartedActivity();
            return map != null && map.getDataString().contains("Riverside Expo Centre");
        }));
        details.findViewById(R.id.ivMap).performClick();
        // The geo URI gives latitude and longitude twice: once as the point, and once in the query
        // with the venue name as its label.
        assertEquals("geo:-6.2088,106.8456?q=-6.2088,106.8456(Riverside Expo Centre)", nextStarted(details).getDataString());
        // llday2 is the second day, so the programme opens at position 1, counted from zero.
        details.findViewById(R.id.llday2).performClick();
        next = nextStarted(details);
        assertEquals(PrevProgramDetailsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
    }

    @Test
    public void theProgrammeListsADaysSessionsAndASessionItsTalksAndSpeakers() {
        Activity home = openEdition("ISC 2018");
        ((android.widget.GridView) home.findViewById(R.id.gridHome)).performItemClick(null, 1, 0);
        PrevProgramDetailsListActivity days = Robolectric.buildActivity(PrevProgramDetailsListActivity.class, nextStarted(home)).setup().get();
        // The programme has one tab per day, five for this edition.
        assertEquals(5, ((com.google.android.material.tabs.TabLayout) days.findViewById(R.id.tabs)).getTabCount());
        android.widget.ListView first = days.findViewById(R.id.lvList);
        assertTrue(waitFor(() -> first.getAdapter().getCount() == 2));  // the keynote and a break
        // Tapping the first session row, the keynote, opens its schedule screen.
        first.getAdapter().getView(0, null, first).performClick();
        Intent next = nextStarted(days);
        assertEquals(PrevProgramScheduleActivity.class.getName(), next.getComponent().getClassName());
        PrevProgramScheduleActivity session = Robolectric.buildActivity(PrevProgramScheduleActivity.class, next).setup().get();
        android.widget.ListView talks = session.findViewById(R.id.lvSubSession);
        assertTrue(waitFor(() -> talks.getAdapter().getCount() == 1));
        assertEquals("Keynote: Travel Without Friction",
                ((android.widget.TextView) session.findViewById(R.id.tvSessionName)).getText().toString());
    }

    @Test
    public void speakersOfTheEditionOpenTheirDetails() {
        Activity home = openEdition("ISC 2018");
        ((android.widget.GridView) home.findViewById(R.id.gridHome)).performItemClick(null, 2, 0);
        PrevSpeakersListActivity speakers = Robolectric.buildActivity(PrevSpeakersListActivity.class, nextStarted(home)).setup().get();
        RecyclerView list = speakers.findViewById(R.id.lvList);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        // The RecyclerView has no child views until it is measured and laid out. A 480 by 2000
        // layout leaves room for both rows, so getChildAt(0) exists.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).performClick();
        Intent next = nextStarted(speakers);
        assertEquals(PrevDelegateDetailsActivity.class.getName(), next.getComponent().getClassName());
        PrevDelegateDetailsActivity details = Robolectric.buildActivity(PrevDelegateDetailsActivity.class, next).setup().get();
        android.widget.ListView talks = details.findViewById(R.id.lvSessions);
        assertTrue(waitFor(() -> talks.getAdapter().getCount() == 2));  // a keynote talk and a track talk
        assertEquals("Mira Santoso", ((android.widget.TextView) details.findViewById(R.id.tvName)).getText().toString());
        // Position 1 is the track talk, and its session ID 1803 is kept statically for the
        // schedule screen.
        talks.getAdapter().getView(1, null, talks).performClick();
        assertEquals(PrevProgramScheduleActivity.class.getName(), nextStarted(details).getComponent().getClassName());
        assertEquals("1803", GlobalStuffs.getMainSessionID());
    }

    @Test
    public void delegatesAreFilteredByTypeAndSearch() {
        Activity home = openEdition("ISC 2018");
        ((android.widget.GridView) home.findViewById(R.id.gridHome)).performItemClick(null, 3, 0);
        PrevDelegateListActivity delegates = Robolectric.buildActivity(PrevDelegateListActivity.class, nextStarted(home)).setup().get();
        RecyclerView list = delegates.findViewById(R.id.lvList);
        Spinner type = delegates.findViewById(R.id.spinner);
        // Both the list and the type spinner load asynchronously: four delegates and four type
        // entries.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 4 && type.getCount() == 4));
        type.setSelection(1);  // Speaker
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        ((EditText) delegates.findViewById(R.id.etKeyword)).setText("gridline");
        delegates.findViewById(R.id.btSearch).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
    }

    @Test
    public void delegatesAreFilteredByEachBusinessType() {
        Activity home = openEdition("ISC 2018");
        ((android.widget.GridView) home.findViewById(R.id.gridHome)).performItemClick(null, 3, 0);
        PrevDelegateListActivity delegates = Robolectric.buildActivity(PrevDelegateListActivity.class, nextStarted(home)).setup().get();
        RecyclerView list = delegates.findViewById(R.id.lvList);
        Spinner business = delegates.findViewById(R.id.spinner2);
        // The business spinner holds three entries, and position 1, Travel, keeps two of the four
        // delegates.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 4 && business.getCount() == 3));
        assertEquals("Travel", business.getItemAtPosition(1));
        business.setSelection(1);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
    }

    @Test
    public void the2019DetailsShowThe2019VenueOnTheMap() {
        Activity home = openEdition("ISC 2019");
        ((android.widget.GridView) home.findViewById(R.id.gridHome)).performItemClick(null, 0, 0);
        PrevEventDetailsActivity details = Robolectric.buildActivity(PrevEventDetailsActivity.class, nextStarted(home)).setup().get();
        // The details screen shows a loading dialog, and waiting for it to close ensures the venue
        // has loaded before the map tap.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        details.findViewById(R.id.ivMap).performClick();
        assertEquals("geo:-8.6500,115.2167?q=-8.6500,115.2167(Garden Bay Pavilion)", nextStarted(details).getDataString());
    }

    @Test
    public void detailsThatTheServerRefusesCloseTheLoadingDialog() {
        Activity home = openEdition("ISC 2018");
        // The URL is static, so the original is kept here and put back in finally for the tests
        // that follow.
        String url = GlobalStuffs.Event2018.eventDetailsURL;
        GlobalStuffs.Event2018.eventDetailsURL = url.replace("year=2018", "year=2016");  // an edition the server does not know
        try {
            ((android.widget.GridView) home.findViewById(R.id.gridHome)).performItemClick(null, 0, 0);
            Robolectric.buildActivity(PrevEventDetailsActivity.class, nextStarted(home)).setup();
            // The server's refusal is shown as a toast, and the loading dialog must not be left on
            // screen.
            assertTrue(toasted("No such edition"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            GlobalStuffs.Event2018.eventDetailsURL = url;
        }
    }

    @Test
    public void aDayWithoutSessionsLeftAtOnceDoesNotCrash() {
        Activity home = openEdition("ISC 2018");
        // A one-element array lets the lambda count, because a captured local must be effectively
        // final.
        int[] answered = {0};
        com.android.volley.RequestQueue.RequestFinishedListener<Object> counter = r -> {
            // Only programme requests are counted, so other requests finishing on the shared queue
            // do not change the total.
            if (r.getUrl().contains("program_schedule")) answered[0]++;
        };
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(counter);
        try {
            // the fourth day has no sessions; the screen asks for it and its neighbours, then is left
            Intent days = new Intent(home, PrevProgramDetailsListActivity.class).putExtra("position", 3);
            // The activity is destroyed at once, so the responses arrive after it is gone, and
            // they must be handled without a crash.
            Robolectric.buildActivity(PrevProgramDetailsListActivity.class, days).setup().pause().stop().destroy();
            // Three requests must finish: the chosen day and its two neighbours.
            assertTrue(waitFor(() -> answered[0] == 3));
        } finally {
            // The listener is removed from the app-wide queue so later tests are not counted.
            AppController.getInstance().getRequestQueue().removeRequestFinishedListener(counter);
        }
    }

    @Test
    public void speakersGiveUpSoonOnAServerThatDoesNotAnswer() throws Exception {
        Activity home = openEdition("ISC 2018");
        String url = GlobalStuffs.Event2018.speaker_listURL;
        // Port 0 picks a free port. The socket queues connections on loopback but never reads or
        // replies, so the request can only end by timing out.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            GlobalStuffs.Event2018.speaker_listURL = "http://127.0.0.1:" + silent.getLocalPort() + "/?type=speaker_list&year=2018";
            ((android.widget.GridView) home.findViewById(R.id.gridHome)).performItemClick(null, 2, 0);
            Robolectric.buildActivity(PrevSpeakersListActivity.class, nextStarted(home)).setup();
            // The loading dialog is shown at once while the request hangs.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // 2 s, then 4 s on the one retry
            assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            GlobalStuffs.Event2018.speaker_listURL = url;
        }
    }
}

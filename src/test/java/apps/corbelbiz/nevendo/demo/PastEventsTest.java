package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.robolectric.Robolectric;


/** J48-J52: a past edition opened from the drawer, its details, programme, speakers and delegates. */
public class PastEventsTest extends AppCase {

    /** A delegate signed in on home, who opens the drawer's entry of that edition. */
    private static Activity openEdition(String name) {
        HomeScreenActivity home = home();
        for (MenuModel m : ST.getMenuesSide()) {
            if (m.getEvent_functionality_name().equals(name)) {
                new GlobalStuffs().OnMenuClick(home, m, false, pref().getString(GlobalStuffs.PrefToken, ""));
            }
        }
        return open(home, PrevHomeScreenActivity.class);
    }

    @Test
    public void theDrawerOpensThe2018EditionWithItsSponsorsAndBanner() {
        openEdition("ISC 2018");
        assertEquals(2018, GlobalStuffs.checkyear);
        assertTrue(waitFor(() -> GlobalStuffs.Event2018.sponsorModels.size() == 2));
        // the next visit shows the fetched sponsors full screen; close hides them
        PrevHomeScreenActivity home = Robolectric.buildActivity(PrevHomeScreenActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rr1).getVisibility());
        assertTrue(waitFor(() -> home.findViewById(R.id.ivAd).getVisibility() == View.VISIBLE));
        home.findViewById(R.id.tvclose).performClick();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.rr1).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rr2).getVisibility());
    }

    @Test
    public void detailsShowTheVenueAndADayOpensTheProgrammeAtThatDay() {
        Activity home = openEdition("ISC 2018");
        ((android.widget.GridView) home.findViewById(R.id.gridHome)).performItemClick(null, 0, 0);
        Intent next = nextStarted(home);
        PrevEventDetailsActivity details = Robolectric.buildActivity(PrevEventDetailsActivity.class, next).setup().get();
        details.findViewById(R.id.ivMap).performClick();
        assertTrue(waitFor(() -> {
            details.findViewById(R.id.ivMap).performClick();
            Intent map = shadowOf(details).getNextStartedActivity();
            return map != null && map.getDataString().contains("Riverside Expo Centre");
        }));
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
        assertEquals(5, ((com.google.android.material.tabs.TabLayout) days.findViewById(R.id.tabs)).getTabCount());
        android.widget.ListView first = days.findViewById(R.id.lvList);
        assertTrue(waitFor(() -> first.getAdapter().getCount() == 2));  // the keynote and a break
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
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).performClick();
        Intent next = nextStarted(speakers);
        assertEquals(PrevDelegateDetailsActivity.class.getName(), next.getComponent().getClassName());
        PrevDelegateDetailsActivity details = Robolectric.buildActivity(PrevDelegateDetailsActivity.class, next).setup().get();
        android.widget.ListView talks = details.findViewById(R.id.lvSessions);
        assertTrue(waitFor(() -> talks.getAdapter().getCount() == 2));  // a keynote talk and a track talk
        assertEquals("Mira Santoso", ((android.widget.TextView) details.findViewById(R.id.tvName)).getText().toString());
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
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 4 && type.getCount() == 4));
        type.setSelection(1);  // Speaker
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        ((EditText) delegates.findViewById(R.id.etKeyword)).setText("gridline");
        delegates.findViewById(R.id.btSearch).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
    }
}

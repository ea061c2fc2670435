/*
 * Robolectric tests for event details, the day-by-day programme, a session's own screen, and
 * asking a question or rating a session, all against the stub back end. Screens are reached the
 * way a user reaches them, through the home grid by fromGrid or the guest button. The helpers day,
 * row and keynote give the tests a loaded day list, a freshly built row view and an opened first
 * session. Tests that need the back end to fail stop StubServer, hold its class lock or fix its
 * clock. The tests then read what the server recorded from ProgrammeApi's questions and ratings
 * lists.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import apps.corbelbiz.nevendo.demo.model.ProgramSession;

import java.time.Clock;
import java.time.ZoneOffset;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.ProgrammeApi;
import server.StubServer;

/** Event details, the programme by day, a session, asking and rating. */
public class ProgrammeTest extends AppCase {

    /** A guest at home, who came in through the login screen. */
    private static HomeScreenActivity guestHome() {
        // A fresh database copy is made first, since the guest path goes straight in without the
        // sign-in the other tests use.
        copyDatabase();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvguest).performClick();
        return refreshed(open(login, HomeScreenActivity.class));
    }

    /** The list of the programme page showing this day, once loaded. */
    private static ListView day(ProgramDetailsListActivity programme, String date) {
        // A one-element array, because the lambda below cannot assign a local variable but can
        // fill an array slot.
        ListView[] list = new ListView[1];
        assertTrue(waitFor(() -> {
            for (Fragment f : programme.getSupportFragmentManager().getFragments()) {
                // The pager can hold fragments for several days, so the matching fragment must
                // have this date in its day field and a view already created.
                if (f instanceof ProgramDetailsListFragment && date.equals(((ProgramDetailsListFragment) f).day)
                        && f.getView() != null) list[0] = f.getView().findViewById(R.id.lvList);
            }
            // Waiting for a non-empty adapter, not just the view, makes sure the day's sessions
            // have loaded.
            return list[0] != null && list[0].getAdapter().getCount() > 0;
        }));
        return list[0];
    }

    private static View row(ListView list, int i) {
        // Passing null as convertView makes the adapter build a new row each time, so the row does
        // not depend on the ListView having laid itself out.
        return list.getAdapter().getView(i, null, list);
    }

    /** The session screen of the first session of the first day (sub-sessions 201 and 202), reached from the programme. */
    private static ProgramScheduleActivity keynote() {
        ProgramDetailsListActivity programme = fromGrid(home(), "Program Schedule", ProgramDetailsListActivity.class);
        // Row 0 of the first day is the opening keynote; tapping it starts the session screen that
        // open then builds.
        row(day(programme, day(0).toString()), 0).performClick();
        ProgramScheduleActivity session = open(programme, ProgramScheduleActivity.class);
        ListView subs = session.findViewById(R.id.lvSubSession);
        // The session screen loads its sub-sessions, 201 and 202, separately, so the count is
        // polled.
        assertTrue(waitFor(() -> subs.getAdapter().getCount() == 2));
        return session;
    }

    @Test
    public void eventDetailsShowTheEventAndADayOpensItsProgramme() {
        EventDetailsActivity details = fromGrid(home(), "Event Details", EventDetailsActivity.class);
        assertEquals("Nevendo Demo Summit 2026", ((TextView) details.findViewById(R.id.tvAboutHead)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.tvCoreAbout)).getText().toString().startsWith("Connected Events"));
        // In these tests the map fragment's view is a TextView, so the place name and coordinates
        // can be checked as text.
        TextView map = (TextView) details.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        assertTrue(waitFor(() -> map.getText().toString().contains("Riverside Convention Hall, Bangkok (13.7236, 100.5597)")));
        LinearLayout days = details.findViewById(R.id.lldates);
        // Four day buttons in the date row; day(1, pattern) formats the second day with the
        // weekday, day and month on separate lines.
        assertEquals(4, days.getChildCount());
        assertEquals(day(1, "EEE'\n'dd'\n'MMM"), ((TextView) days.getChildAt(1)).getText().toString());

        days.getChildAt(1).performClick();
        ProgramDetailsListActivity programme = open(details, ProgramDetailsListActivity.class);
        ListView list = day(programme, day(1).toString());
        // The programme opens on the tapped day, so the pager sits at index 1 for the second day.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) programme.findViewById(R.id.viewpager)).getCurrentItem());
        // sessions and the tea break, in order of time
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Data-Driven Matchmaking", ((ProgramSession) list.getAdapter().getItem(0)).getName());
        assertEquals("Tea Break", ((ProgramSession) list.getAdapter().getItem(1)).getName());
    }

    @Test
    public void aStarredSessionStaysStarredOnReopening() {
        HomeScreenActivity home = home();
        ProgramDetailsListActivity programme = fromGrid(home, "Program Schedule", ProgramDetailsListActivity.class);
        ListView list = day(programme, day(0).toString());
        ProgramSession keynote = (ProgramSession) list.getAdapter().getItem(0);
        // "20" marks a session as not starred and "10" as starred; the star click must change the
        // shown item in place.
        assertEquals("20", keynote.getFavorite());
        row(list, 0).findViewById(R.id.ivFavorite).performClick();
        assertTrue(waitFor(() -> "10".equals(keynote.getFavorite())));

        // A new programme screen reads the flag back, so the star must have reached the server.
        ProgramDetailsListActivity again = fromGrid(home, "Program Schedule", ProgramDetailsListActivity.class);
        assertEquals("10", ((ProgramSession) day(again, day(0).toString()).getAdapter().getItem(0)).getFavorite());
        // a break is not a session: its row opens nothing
        row(day(again, day(0).toString()), 1).performClick();
        // Row 1 of the first day is a break; no activity starting after its click shows it is not
        // treated as a session.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void guestsCannotStarAskOrRate() {
        ProgramDetailsListActivity programme = fromGrid(guestHome(), "Program Schedule", ProgramDetailsListActivity.class);
        ListView list = day(programme, day(0).toString());
        // For guests the star is refused locally with a toast.
        row(list, 0).findViewById(R.id.ivFavorite).performClick();
        assertTrue(toasted("Not available for guest users"));
        row(list, 0).performClick();
        ProgramScheduleActivity session = open(programme, ProgramScheduleActivity.class);
        View bar = session.findViewById(R.id.ll_bottom);
        // The bottom bar with ask and rate appears once the session has loaded, so it is polled
        // before Ask is tapped.
        assertTrue(waitFor(() -> bar.getVisibility() == View.VISIBLE));
        session.findViewById(R.id.llAsk).performClick();
        // A guest tapping Ask gets a dialog and no ask screen starts.
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertNull(shadowOf(session).getNextStartedActivity());
    }

    @Test
    public void aStaleTokenOnAStarEndsTheSession() {
        ProgramDetailsListActivity programme = fromGrid(home(), "Program Schedule", ProgramDetailsListActivity.class);
        ListView list = day(programme, day(0).toString());
        // The stale token is set after the list has loaded, so only the star request is refused,
        // and that must log the user out.
        pref().edit().putString(GlobalStuffs.PrefToken, "stale").commit();
        row(list, 0).findViewById(R.id.ivFavorite).performClick();
        Intent next = nextStarted(programme);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", pref().getString(GlobalStuffs.PrefToken, ""));
    }

    @Test
    public void aSessionShowsItsPartsSpeakersSlidesAndLiveLinks() {
        ProgramScheduleActivity session = keynote();
        assertEquals("Opening Keynote: Events Without Borders", ((TextView) session.findViewById(R.id.tvSessionName)).getText().toString());
        assertEquals(day(0, "dd MMM yyyy"), ((TextView) session.findViewById(R.id.tvDate)).getText().toString());
        ListView subs = session.findViewById(R.id.lvSubSession);
        View welcome = row(subs, 0);
        View keynote = row(subs, 1);
        // The welcome part has no slides, so its slides label is INVISIBLE and still holds its
        // space.
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.tvPpt).getVisibility());

        welcome.findViewById(R.id.tvName).performClick();
        // A part without a synopsis toasts; one with a synopsis shows it in a dialog.
        assertTrue(toasted("Synopsis not available"));
        keynote.findViewById(R.id.tvName).performClick();
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());

        keynote.findViewById(R.id.tvPpt).performClick();
        assertEquals("https://app.sample.example/slides/202.pdf", nextStarted(session).getDataString());
        ViewGroup live = keynote.findViewById(R.id.ll_live);
        // The keynote part has two live links, each opened as a view intent with its own URL.
        assertEquals(2, live.getChildCount());
        live.getChildAt(0).performClick();
        assertEquals("https://zoom.us/j/84110001001", nextStarted(session).getDataString());
        live.getChildAt(1).performClick();
        assertEquals("https://www.youtube.example/watch?v=summit202", nextStarted(session).getDataString());

        ListView speakers = keynote.findViewById(R.id.lvList);
        assertEquals(1, speakers.getAdapter().getCount());
        speakers.getAdapter().getView(0, null, speakers).performClick();
        assertEquals(DelegateDetailsActivity.class.getName(), nextStarted(session).getComponent().getClassName());
        // Tapping a speaker sets the global delegate id to that speaker (1002) before
        // DelegateDetailsActivity starts, since that screen reads its delegate from there.
        assertEquals("1002", GlobalStuffs.getDelegateID());
    }

    @Test
    public void aQuestionNeedsASpeakerAndTextAndIsStored() {
        ProgramScheduleActivity session = keynote();
        session.findViewById(R.id.llAsk).performClick();
        ProgramSessionAskActivity ask = open(session, ProgramSessionAskActivity.class);
        Spinner subSessions = ask.findViewById(R.id.spinnerSubSession);
        // only the part open for questions
        assertEquals(1, subSessions.getAdapter().getCount());
        Spinner speakers = ask.findViewById(R.id.spinnerSpeaker);
        // Two entries once loaded: position 0 is not a real speaker, which is why the first OK is
        // refused until position 1 is chosen.
        assertTrue(waitFor(() -> speakers.getAdapter().getCount() == 2));

        ask.findViewById(R.id.btOk).performClick();
        assertTrue(toasted("Please Choose a Speaker"));
        speakers.setSelection(1);
        ask.findViewById(R.id.btOk).performClick();
        assertTrue(toasted("Please enter a query"));
        ((EditText) ask.findViewById(R.id.etQuery)).setText("How do time zones change the programme?");
        ask.findViewById(R.id.btOk).performClick();
        // The toast text has two spaces; the check matches the app's string exactly.
        assertTrue(toasted("Query posted  successfully"));
        assertEquals(ProgramScheduleActivity.class.getName(), nextStarted(ask).getComponent().getClassName());
        assertEquals(1, ProgrammeApi.questions.size());
        // The stored question names part 202 and speaker 1002, taken from the two spinners.
        assertEquals("202", ProgrammeApi.questions.get(0).get("id").getAsString());
        assertEquals("1002", ProgrammeApi.questions.get(0).get("speaker").getAsString());
    }

    @Test
    public void aRatingNeedsStarsAndIsStored() {
        ProgramScheduleActivity session = keynote();
        session.findViewById(R.id.llRate).performClick();
        ProgramSessionRateActivity rate = open(session, ProgramSessionRateActivity.class);
        rate.findViewById(R.id.btOk).performClick();
        assertTrue(toasted("Pls rate the session"));
        ((RatingBar) rate.findViewById(R.id.ratingBarSession)).setRating(4);
        ((EditText) rate.findViewById(R.id.etNote)).setText("Clear and useful");
        rate.findViewById(R.id.btOk).performClick();
        assertTrue(toasted("Feedback posted successfully"));
        assertEquals(1, ProgrammeApi.ratings.size());
        // The rating bar's float value 4 is sent as the string "4.0".
        assertEquals("4.0", ProgrammeApi.ratings.get(0).get("rate").getAsString());
        assertEquals("Clear and useful", ProgrammeApi.ratings.get(0).get("note").getAsString());
    }

    @Test
    public void theHomeCardOpensTheLiveSession() {
        // 10:30 at the event on its second day: Data-Driven Matchmaking is on
        StubServer.clock = Clock.fixed(day(1).atTime(10, 30).toInstant(ZoneOffset.ofHours(7)), ZoneOffset.UTC);
        HomeScreenActivity home = home();
        ViewGroup card = home.findViewById(R.id.card);
        // The home card is added once the live session is found, so its single child is polled.
        assertTrue(waitFor(() -> card.getChildCount() == 1));
        assertTrue(((TextView) card.findViewById(R.id.tv_title)).getText().toString().startsWith("LIVE SESSION"));
        card.getChildAt(0).performClick();
        Intent next = nextStarted(home);
        assertEquals(ProgramScheduleActivity.class.getName(), next.getComponent().getClassName());
        // The card passes the live part's meeting id as the "meeting_id" extra.
        assertEquals("84110001003", next.getStringExtra("meeting_id"));
        ProgramScheduleActivity session = Robolectric.buildActivity(ProgramScheduleActivity.class, next).setup().get();
        assertEquals("Data-Driven Matchmaking", ((TextView) session.findViewById(R.id.tvSessionName)).getText().toString());
        ListView subs = session.findViewById(R.id.lvSubSession);
        // Built from the card's intent, the session screen shows only its one sub-session.
        assertTrue(waitFor(() -> subs.getAdapter().getCount() == 1));
    }

    @Test
    public void eventDetailsResumedOfflineOpenTheOfflineScreen() {
        HomeScreenActivity home = home();
        tapGrid(home, "Event Details");
        ActivityController<EventDetailsActivity> details = started(home, EventDetailsActivity.class);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, resuming the details screen must send the user to
        // Error_activity; the pause and resume make the screen run its resume check again.
        shadowOf(cm).setActiveNetworkInfo(null);
        details.pause().resume();
        assertEquals(Error_activity.class.getName(), nextStarted(details.get()).getComponent().getClassName());
    }

    @Test
    public void eventDetailsWithoutADescriptionStillShowTheEvent() {
        HomeScreenActivity home = home();
        // The description key is removed before the screen opens, so the screen must cope with its
        // absence and show an empty description.
        ST.EventDetails.remove("event_description");
        EventDetailsActivity details = fromGrid(home, "Event Details", EventDetailsActivity.class);
        assertEquals("Nevendo Demo Summit 2026", text(details, R.id.tvAboutHead));
        assertEquals("", text(details, R.id.tvAbout));
    }

    @Test
    public void recycledRowsShowTheirOwnCategoryAndVenue() {
        ProgramDetailsListActivity programme = fromGrid(home(), "Program Schedule", ProgramDetailsListActivity.class);
        ListView list = day(programme, day(0).toString());
        // the tea break has no category: its row hides it, then shows the keynote's
        View recycled = row(list, 1);
        assertEquals(View.GONE, recycled.findViewById(R.id.tvCategory).getVisibility());
        // Reusing the break's row as convertView for the keynote must turn the category back on
        // and set its text, not keep the break's hidden state.
        list.getAdapter().getView(0, recycled, list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.tvCategory).getVisibility());
        assertEquals("Category: Keynote", text(recycled, R.id.tvCategory));
        // a session with no venue keeps none of the row's last venue
        ((ProgramSession) list.getAdapter().getItem(2)).setVenue("");
        list.getAdapter().getView(2, recycled, list);
        assertEquals("", text(recycled, R.id.tvVenue));
    }

    @Test
    public void aSessionWithoutAFavouriteFlagIsStarred() {
        ProgramDetailsListActivity programme = fromGrid(home(), "Program Schedule", ProgramDetailsListActivity.class);
        ListView list = day(programme, day(0).toString());
        ProgramSession keynote = (ProgramSession) list.getAdapter().getItem(0);
        // A null favourite flag is treated as not starred, so a single click stars it ("10").
        keynote.setFavorite(null);
        row(list, 0).findViewById(R.id.ivFavorite).performClick();
        assertTrue(waitFor(() -> "10".equals(keynote.getFavorite())));
    }

    @Test
    public void aStarIsAskedForOnceWhenTheServerIsSlow() {
        HomeScreenActivity home = home();
        ProgramDetailsListActivity programme = fromGrid(home, "Program Schedule", ProgramDetailsListActivity.class);
        ListView list = day(programme, day(0).toString());
        // While this thread holds StubServer's class lock the server does not answer, so the star
        // request outlasts the app's 2 s wait.
        synchronized (StubServer.class) {  // the server answers past the 2 s the app waits
            row(list, 0).findViewById(R.id.ivFavorite).performClick();
            long held = System.currentTimeMillis() + 3000;
            waitFor(() -> System.currentTimeMillis() > held);
        }
        // Another 4 s lets the held reply and any resend reach the server before the flag is read
        // back.
        long end = System.currentTimeMillis() + 4000;
        waitFor(() -> System.currentTimeMillis() > end);
        // asked for once, so starred: a resent toggle would take the star off again
        ProgramDetailsListActivity again = fromGrid(home, "Program Schedule", ProgramDetailsListActivity.class);
        assertEquals("10", ((ProgramSession) day(again, day(0).toString()).getAdapter().getItem(0)).getFavorite());
    }

    @Test
    public void askingWhenTheSpeakersCannotBeHadClosesTheDialog() {
        ProgramScheduleActivity session = keynote();
        // The global main session id now points at a session the server has not got, so loading
        // the speakers fails with "Session not found".
        GlobalStuffs.setMainSessionID("999");  // a session the server no longer has
        session.findViewById(R.id.llAsk).performClick();
        ProgramSessionAskActivity ask = open(session, ProgramSessionAskActivity.class);
        assertTrue(toasted("Session not found"));
        // The loading dialog must close on that failure too.
        assertFalse(ask.pDialog.isShowing());
    }

    @Test
    public void askingBeforeTheSpeakersCameAsksForASpeaker() {
        ProgramScheduleActivity session = keynote();
        // With the server stopped the speaker list never loads; the dialog closes and the spinner
        // has no speaker to choose.
        StubServer.stop();
        session.findViewById(R.id.llAsk).performClick();
        ProgramSessionAskActivity ask = open(session, ProgramSessionAskActivity.class);
        assertTrue(waitFor(() -> !ask.pDialog.isShowing()));
        ((EditText) ask.findViewById(R.id.etQuery)).setText("Is there a recording?");
        ask.findViewById(R.id.btOk).performClick();
        assertTrue(toasted("Please Choose a Speaker"));
    }

    @Test
    public void aQuestionThatCannotBeSentSaysSo() {
        ProgramScheduleActivity session = keynote();
        session.findViewById(R.id.llAsk).performClick();
        ProgramSessionAskActivity ask = open(session, ProgramSessionAskActivity.class);
        Spinner speakers = ask.findViewById(R.id.spinnerSpeaker);
        assertTrue(waitFor(() -> speakers.getAdapter().getCount() == 2));
        speakers.setSelection(1);
        ((EditText) ask.findViewById(R.id.etQuery)).setText("Is there a recording?");
        // The server is stopped only after the speakers loaded, so the send itself fails with
        // "Network Error" and the dialog is closed.
        StubServer.stop();
        ask.findViewById(R.id.btOk).performClick();
        assertTrue(toasted("Network Error"));
        assertFalse(ask.pDialog.isShowing());
    }

    @Test
    public void aRatingThatCannotBeSentSaysSo() {
        ProgramScheduleActivity session = keynote();
        session.findViewById(R.id.llRate).performClick();
        ProgramSessionRateActivity rate = open(session, ProgramSessionRateActivity.class);
        ((RatingBar) rate.findViewById(R.id.ratingBarSession)).setRating(4);
        // Same as for questions: the rating passes its own checks, then the send fails with a
        // toast and no dialog left open.
        StubServer.stop();
        rate.findViewById(R.id.btOk).performClick();
        assertTrue(toasted("Network Error"));
        assertFalse(rate.pDialog.isShowing());
    }

    @Test
    public void aRatingWithNoSessionToRateIsNotSent() {
        // The sub-session list is set directly, with only part 201 and its question flag "20", so
        // the rate screen finds nothing it can rate.
        ProgramSession closed = new ProgramSession();
        closed.setId("201");
        closed.setName("Welcome Address");
        closed.setQuestion("20");
        ArrayList<ProgramSession> subs = new ArrayList<>();
        subs.add(closed);
        GlobalStuffs.setSubSessionList(subs);
        ProgramSessionRateActivity rate = Robolectric.buildActivity(ProgramSessionRateActivity.class).setup().get();
        ((RatingBar) rate.findViewById(R.id.ratingBarSession)).setRating(3);
        rate.findViewById(R.id.btOk).performClick();
        assertTrue(toasted("No session to rate"));
        // The refusal happens before any request, so the server records no rating.
        assertEquals(0, ProgrammeApi.ratings.size());
    }
}

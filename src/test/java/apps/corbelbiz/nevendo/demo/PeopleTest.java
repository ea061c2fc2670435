/*
 * Robolectric tests of the people screens: the speakers list, the delegate directory with
 * server-side search, type filters and paging, and the directory used as a picker for appointments
 * and chat. They also cover a delegate's details with the favourite toggle, and notes kept on a
 * delegate. Helpers bind and tap rows by hand, set the static delegate ID before building details
 * screens, and wait for server responses before asserting. Silent sockets or a stopped stub server
 * check how loading dialogs and error messages behave when the network fails, and static
 * GlobalStuffs fields a test sets are reset in finally.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.model.Delegate;
import apps.corbelbiz.nevendo.demo.model.MenusModel;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Speakers, the delegate directory and its picker use, a delegate's details, notes on delegates. */
public class PeopleTest extends AppCase {

    /** Taps the row of the list showing this delegate. */
    private static void tap(RecyclerView list, ArrayList<Delegate> rows, String name) {
        // This finds the index of the first row with the name. A name missing from the list runs
        // past the end and throws IndexOutOfBoundsException.
        int i = 0;
        while (!rows.get(i).getName().equals(name)) i++;
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder is created and bound directly, so the row can be tapped without the list being
        // laid out or scrolled to it.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, i);
        row.itemView.performClick();
    }

    /** The delegate list as the appointment ("Appoint") or chat ("chat") screens open it, to pick one. */
    private static DelegateListActivity picker(String use) {
        // The boolean extra named by use selects the picker mode, for example Appoint for choosing
        // an appointee.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DelegateListActivity.class).putExtra(use, true);
        return Robolectric.buildActivity(DelegateListActivity.class, intent).setup().get();
    }

    /** Picks a spinner entry; the listener hears of it once, from the spinner's own layout pass. */
    private static void select(AppCompatSpinner spinner, int position) {
        spinner.setSelection(position);
    }

    private static DelegateDetailsActivity details(String delegateId) {
        // The ID is set before the activity is built, because the activity reads the static
        // delegate ID on creation.
        GlobalStuffs.setDelegateID(delegateId);
        DelegateDetailsActivity details = Robolectric.buildActivity(DelegateDetailsActivity.class).setup().get();
        TextView name = details.findViewById(R.id.tvName);
        // The name stays empty until the details arrive, so a non-empty name marks the load as
        // done.
        assertTrue(waitFor(() -> name.length() > 0));
        return details;
    }

    @Test
    public void speakersListOpensASpeakersDetailsWithTheirSessions() {
        SpeakersListActivity speakers = fromGrid(home(), 2, SpeakersListActivity.class);
        RecyclerView list = speakers.findViewById(R.id.lvList);
        assertTrue(waitFor(() -> speakers.List.size() == 2));
        tap(list, speakers.List, "Dr. Rahul Menon");
        DelegateDetailsActivity details = open(speakers, DelegateDetailsActivity.class);
        assertTrue(waitFor(() -> "Dr. Rahul Menon".equals(((TextView) details.findViewById(R.id.tvName)).getText().toString())));
        assertEquals("rahul.menon@example.com", ((TextView) details.findViewById(R.id.tvEmail)).getText().toString());
        ListView sessions = details.findViewById(R.id.lvSessions);
        // This speaker has four sessions. Position 1 leads to session 102, which is kept
        // statically for the schedule screen.
        assertEquals(4, sessions.getAdapter().getCount());
        sessions.getAdapter().getView(1, null, sessions).performClick();
        assertEquals(ProgramScheduleActivity.class.getName(), nextStarted(details).getComponent().getClassName());
        assertEquals("102", GlobalStuffs.getMainSessionID());
    }

    @Test
    public void aServerThatNeverAnswersHoldsTheSpeakersDialogForSecondsOnly() throws Exception {
        HomeScreenActivity home = home();
        try (ServerSocket silent = silentServer()) {
            SpeakersListActivity speakers = fromGrid(home, 2, SpeakersListActivity.class);
            // The dialog shows at once because the silent server never answers, and it must close
            // on its own once the retry gives up.
            assertTrue(speakers.progressDialog.isShowing());
            assertTrue(waitFor(() -> !speakers.progressDialog.isShowing()));
        }
    }

    @Test
    public void guestsSeeSpeakersButGetTheGuestAlertOnATap() {
        copyDatabase();
        signInAsGuest();
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        SpeakersListActivity speakers = fromGrid(home, 2, SpeakersListActivity.class);
        assertTrue(waitFor(() -> speakers.List.size() == 2));
        // Guests can load the list, but tapping a row raises the guest alert instead of opening
        // the details.
        tap(speakers.findViewById(R.id.lvList), speakers.List, "Somchai Prasert");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert != null && alert.isShowing());
    }

    @Test
    public void delegatesAreSearchedFilteredAndPagedByTheServer() {
        DelegateListActivity delegates = fromGrid(home(), 3, DelegateListActivity.class);
        RecyclerView list = delegates.findViewById(R.id.lvList);
        // The first page holds 50 of the 60 records. The test also waits for both spinner loads
        // and isLoading to clear, so no other request can still replace the list.
        assertTrue(waitFor(() -> delegates.List.size() == 50 && !delegates.sp_load1 && !delegates.sp_load2 && !delegates.isLoading));
        assertEquals(60, delegates.record_count);
        // The adapter shows 50 delegates plus one loading row, since 60 in all means another page
        // remains.
        assertEquals(51, list.getAdapter().getItemCount());  // the loading row
        assertEquals("Aisha Berg", delegates.List.get(0).getName());
        // the end of the list asks for page 2, the last one
        int[] turn = {0};  // scrolled down to the end, and up and down again until page 2 has come
        assertTrue(waitFor(() -> {
            // Alternating between row 50 and row 0 makes every poll a real scroll, so the
            // end-of-list check fires again if the first scroll came too early.
            list.scrollToPosition(turn[0]++ % 2 == 0 ? 50 : 0);
            return delegates.List.size() == 60;
        }));
        // With all 60 loaded, the loading row is dropped: 60 items, not 61.
        assertEquals(60, list.getAdapter().getItemCount());

        ((EditText) delegates.findViewById(R.id.etKeyword)).setText("kumar");
        delegates.findViewById(R.id.btSearch).performClick();
        // The search is answered by the server, which returns the two matching delegates.
        assertTrue(waitFor(() -> delegates.List.size() == 2));
        assertEquals("Fatima Kumar", delegates.List.get(0).getName());

        // delegate type: Organiser, with the search still applied
        ((EditText) delegates.findViewById(R.id.etKeyword)).setText("");
        select(delegates.findViewById(R.id.spinner), 4);
        // Type position 4 yields 13 delegates from the server.
        assertTrue(waitFor(() -> delegates.List.size() == 13));
        // business type: Venues, on top of it
        select(delegates.findViewById(R.id.spinner2), 3);
        // Business position 3 sets category_id2 to 3 and narrows the 13 to 3, so both filters are
        // sent together.
        assertTrue(waitFor(() -> delegates.List.size() == 3 && delegates.category_id2.equals("3")));
    }

    @Test
    public void thePickerReturnsAnAppointeeOnlyWhenTheDelegateAllowsIt() {
        home();
        DelegateListActivity picker = picker("Appoint");
        RecyclerView list = picker.findViewById(R.id.lvList);
        assertTrue(waitFor(() -> picker.List.size() == 50));
        tap(list, picker.List, "Anna Weber");
        // Picking yourself, or a delegate who blocks appointments, only toasts a refusal and
        // leaves the picker open.
        assertTrue(toasted("Self Appointments are not Allowed"));
        tap(list, picker.List, "Maria Santos");
        assertTrue(toasted("Appointments are Blocked"));
        tap(list, picker.List, "Dr. Rahul Menon");
        // An allowed pick finishes the picker with result code 100 and the delegate's ID under
        // delegid.
        assertTrue(picker.isFinishing());
        assertEquals(100, shadowOf(picker).getResultCode());
        assertEquals("1002", shadowOf(picker).getResultIntent().getStringExtra("delegid"));
    }

    @Test
    public void theChatPickerNeedsADelegateOnChatWhoAllowsIt() {
        home();
        DelegateListActivity picker = picker("chat");
        RecyclerView list = picker.findViewById(R.id.lvList);
        assertTrue(waitFor(() -> picker.List.size() == 50));
        tap(list, picker.List, "James Okafor");
        // A delegate not logged in to chat is refused with a toast.
        assertTrue(toasted("Currently Not Logged in"));
        tap(list, picker.List, "Maria Santos");
        assertTrue(toasted("Chat Blocked"));
        // The blocked tap also starts that delegate's details screen, read from the next started
        // intent.
        assertEquals(DelegateDetailsActivity.class.getName(), nextStarted(picker).getComponent().getClassName());
        tap(list, picker.List, "Dr. Rahul Menon");
        // An accepted chat pick returns code 200 and the delegate's FCM ID under fcmid rather than
        // the delegate ID.
        assertEquals(200, shadowOf(picker).getResultCode());
        assertEquals("fcm-1002", shadowOf(picker).getResultIntent().getStringExtra("fcmid"));
    }

    @Test
    public void aNoteIsKeptAndTheDelegateListedUnderSavedNotes() {
        HomeScreenActivity home = home();
        DelegateDetailsActivity details = details("1005");
        details.findViewById(R.id.btNotes).performClick();
        DelegateNotesActivity notes = open(details, DelegateNotesActivity.class);
        notes.findViewById(R.id.btOk).performClick();
        // An empty note is refused on the screen itself.
        assertTrue(toasted("Pls enter notes to be saved"));
        ((EditText) notes.findViewById(R.id.etNotes)).setText("Met at the keynote; send the stage brochure");
        notes.findViewById(R.id.btOk).performClick();
        // once the server has saved it
        assertEquals(DelegateDetailsActivity.class.getName(), nextStarted(notes).getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("Updated successfully"));
        assertTrue(toasted("Note saved"));

        // drawer: Notes Added
        drawerRow(home, "Notes Added").itemView.performClick();
        SavedNotesList saved = open(home, SavedNotesList.class);
        assertTrue(waitFor(() -> saved.List.size() == 1));
        tap(saved.findViewById(R.id.lvList), saved.List, "James Okafor");
        assertEquals(DelegateDetailsActivity.class.getName(), nextStarted(saved).getComponent().getClassName());
        // A new notes activity picks up the delegate ID set by the tap and loads the saved note
        // into its field.
        DelegateNotesActivity again = Robolectric.buildActivity(DelegateNotesActivity.class).setup().get();
        EditText text = again.findViewById(R.id.etNotes);
        assertTrue(waitFor(() -> text.getText().toString().equals("Met at the keynote; send the stage brochure")));
    }

    @Test
    public void detailsShowOnlyTheContactADelegateSharesAndToggleTheFavourite() {
        home();
        DelegateDetailsActivity details = details("1003");
        // This delegate does not share an email, so the field is GONE rather than blank.
        assertEquals(View.GONE, details.findViewById(R.id.tvEmail).getVisibility());
        TextView favourite = details.findViewById(R.id.btFavourite);
        assertEquals("Add to Favourites", favourite.getText().toString());
        favourite.performClick();
        assertTrue(toasted("Added to favourites"));
        assertEquals("Remove from Favourites", favourite.getText().toString());
        // read back from the server
        TextView again = details("1003").findViewById(R.id.btFavourite);
        assertEquals("Remove from Favourites", again.getText().toString());
        again.performClick();
        assertTrue(toasted("Removed from favourites"));
    }

    @Test
    public void anExpiredTokenOnDetailsSendsTheUserBackToLogin() {
        home();
        // commit writes synchronously, so the details request below already carries the expired
        // token.
        pref().edit().putString(GlobalStuffs.PrefToken, "expired").commit();
        GlobalStuffs.setDelegateID("1002");
        DelegateDetailsActivity details = Robolectric.buildActivity(DelegateDetailsActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(details).getComponent().getClassName());
    }

    /** Runs the app's main looper for this long. */
    private static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Late responses are delivered during the span, so assertions made after settle see their
        // effect.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aNewSearchDropsThePageOfTheSearchBefore() {
        DelegateListActivity delegates = fromGrid(home(), 3, DelegateListActivity.class);
        assertTrue(waitFor(() -> delegates.List.size() == 50 && !delegates.isLoading));
        EditText keyword = delegates.findViewById(R.id.etKeyword);
        keyword.setText("kumar");
        delegates.findViewById(R.id.btSearch).performClick();
        // searched again before the first search's page has come
        keyword.setText("okafor");
        // The second search is sent before the first one's response arrives, so the late first
        // response must neither replace nor extend the okafor result.
        delegates.findViewById(R.id.btSearch).performClick();
        assertTrue(waitFor(() -> delegates.List.size() > 0 && !delegates.isLoading));
        // An extra second lets any stale response arrive, and the list must still hold only the
        // one match.
        settle(1000);
        assertEquals(1, delegates.List.size());
        assertEquals("James Okafor", delegates.List.get(0).getName());
    }

    @Test
    public void aBusinessTypeThatTheMenuPresetsIsShownInItsSpinner() {
        home();
        // The menu presets both spinners through its JSON config: delegate type 4 and business
        // type 3.
        GlobalStuffs.menusModel = new MenusModel("delegates", "Delegates", 20, 20, "", "",
                "{\"spinner1\":true,\"spinner2\":true,\"spinner1_value\":\"4\",\"spinner2_value\":\"3\"}");
        try {
            DelegateListActivity delegates = Robolectric.buildActivity(DelegateListActivity.class).setup().get();
            AppCompatSpinner business = delegates.findViewById(R.id.spinner2);
            // Three delegates match both presets, and sp_load2 being false shows the business
            // types have loaded.
            assertTrue(waitFor(() -> business.getCount() > 1 && delegates.List.size() == 3 && !delegates.sp_load2));
            assertEquals("Organiser", ((AppCompatSpinner) delegates.findViewById(R.id.spinner)).getSelectedItem().toString());
            assertEquals("Venues", business.getSelectedItem().toString());
            settle(500);
            // After the wait the filtered three rows must remain, with no later request replacing
            // them.
            assertEquals(3, delegates.List.size());
        } finally {
            // menusModel is static and must be cleared for the tests that follow.
            GlobalStuffs.menusModel = null;
        }
    }

    @Test
    public void leavingTheListWhileItsTypesLoadClosesTheLoadingDialog() throws Exception {
        home();
        try (ServerSocket silent = silentServer()) {
            ActivityController<DelegateListActivity> list = Robolectric.buildActivity(DelegateListActivity.class).setup();
            ProgressDialog loading = list.get().progressDialog;
            // The types request hangs on the silent server, so the loading dialog is showing.
            assertTrue(loading.isShowing());
            list.pause().stop().destroy();
            // Destroying the activity while the request hangs must dismiss the dialog.
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void aNoteThatCannotBeSentIsNotReportedSaved() {
        home();
        GlobalStuffs.setDelegateID("1005");
        DelegateNotesActivity notes = Robolectric.buildActivity(DelegateNotesActivity.class).setup().get();
        // The server is stopped after the screen is built, so only the save fails.
        StubServer.stop();
        ((EditText) notes.findViewById(R.id.etNotes)).setText("Met at the keynote");
        notes.findViewById(R.id.btOk).performClick();
        // A failed send shows only the network error: no success toast, no details screen started,
        // and the notes screen stays open.
        assertTrue(toasted("Network Error"));
        assertFalse(ShadowToast.showedToast("Updated successfully"));
        assertNull(shadowOf(notes).getNextStartedActivity());
        assertFalse(notes.isFinishing());
    }

    @Test
    public void savedNotesGiveUpOnAServerThatNeverAnswers() throws Exception {
        home();
        try (ServerSocket silent = silentServer()) {
            SavedNotesList saved = Robolectric.buildActivity(SavedNotesList.class).setup().get();
            // The loading dialog shows while the request hangs on the silent server.
            assertTrue(saved.progressDialog.isShowing());
            // a 2 s try and a 4 s retry, not eleven tries of doubling length
            assertTrue(waitFor(() -> !saved.progressDialog.isShowing()));
        }
    }
}

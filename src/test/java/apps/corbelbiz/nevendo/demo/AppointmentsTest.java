/*
 * Robolectric tests that drive the appointment screens end to end: the drawer count, the day tabs
 * built from ST.EventDates, the request form with its delegate picker, and to-do notes. The
 * helpers find the page of the day tab in front and poll its ListView until the rows match,
 * because the lists load asynchronously. When a test needs the other party's view, it calls
 * copyDatabase and then signIn as that delegate before building a fresh AppointmentActivity, so
 * each test must write, copy, switch user and then read, in that order. ST.EventDates is static
 * shared state, and the last test swaps it and restores it in a finally block.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My Appointments by day, B2B appointment requests and their answers, to-dos. */
public class AppointmentsTest extends AppCase {

    /** The drawer's My Appointments row, once the counts are in. */
    private static RecyclerView.ViewHolder appointmentsRow(HomeScreenActivity home) {
        // Waits until the row shows a count, then looks the row up again rather than reusing the
        // holder read inside the polling lambda.
        assertTrue(waitFor(() -> !text(drawerRow(home, "My Appointments").itemView, R.id.drawerListValue).isEmpty()));
        return drawerRow(home, "My Appointments");
    }

    /** My Appointments, shown at this event day's tab. */
    private static ActivityController<AppointmentActivity> appointments(String day) {
        // setup() takes the activity through create, start and resume before the pager is moved to
        // the wanted day.
        ActivityController<AppointmentActivity> c = Robolectric.buildActivity(AppointmentActivity.class).setup();
        showDay(c, day);
        return c;
    }

    /**
     * The tab index is the day's position in ST.EventDates, so day(1) selects tab 1; the wait ends
     * once some fragment is resumed and has a view.
     */
    private static void showDay(ActivityController<AppointmentActivity> c, String day) {
        ((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(Arrays.asList(ST.EventDates).indexOf(day));
        assertTrue(waitFor(() -> page(c.get()) != null));
    }

    /** The page of the day tab in front. */
    private static View page(AppointmentActivity screen) {
        // Treats the one resumed fragment as the tab in front; returning null until then is what
        // lets showDay's wait keep polling.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.isResumed()) return f.getView();
        }
        return null;
    }

    /** Whether the day in front comes to list these rows, each as "title / text". */
    private static boolean shows(AppointmentActivity screen, String... rows) {
        // Each poll rebuilds the shown rows from the adapter's Map items, using the "title" and
        // "text" keys, and compares them in order with the expected rows; passing no rows means
        // the day is expected to be empty.
        return waitFor(() -> {
            ListView list = page(screen).findViewById(R.id.lvList);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getCount(); i++) {
                Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
                shown.add(row.get("title") + " / " + row.get("text"));
            }
            return shown.equals(Arrays.asList(rows));
        });
    }

    /**
     * Passing a null view and id 0 still fires the list's item click listener for that position,
     * with no need to lay out the rows.
     */
    private static void tapRow(AppointmentActivity screen, int position) {
        ((ListView) page(screen).findViewById(R.id.lvList)).performItemClick(null, position, 0);
    }

    /** Sets the open time picker to this time and presses OK. */
    private static void pickTime(int hour, int minute) {
        // Relies on the time picker being the latest dialog, so call this right after the tap that
        // opens it.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Presses the form's main button: on a new form it sends the request, and on an appointment
     * opened for viewing it confirms.
     */
    private static void request(AppointmentNewActivity form) {
        form.findViewById(R.id.btreq).performClick();
    }

    @Test
    public void aRequestForDayTwoShowsInBothDelegatesDaysAndInTheDrawerCount() {
        // The drawer count starts at 0, goes to 1 once the request is sent, and the same slot then
        // shows for the invitee with their own status text.
        HomeScreenActivity home = home();
        RecyclerView.ViewHolder row = appointmentsRow(home);
        assertEquals("0", text(row.itemView, R.id.drawerListValue));
        row.itemView.performClick();
        ActivityController<AppointmentActivity> c = started(home, AppointmentActivity.class);
        ViewPager pager = c.get().findViewById(R.id.viewpager);
        // One tab per event date, each titled in the "EEE dd MMM" pattern.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(day(1, "EEE dd MMM"), pager.getAdapter().getPageTitle(1));
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // The pager opens on today's tab; when today is not an event day, indexOf gives -1 and
        // Math.max turns that into tab 0.
        assertEquals(Math.max(0, Arrays.asList(ST.EventDates).indexOf(today)), pager.getCurrentItem());
        showDay(c, day(1).toString());
        assertTrue(shows(c.get()));

        // A new appointment asks for the start time before the form opens; picking 10:00 fills the
        // date and start on the form.
        page(c.get()).findViewById(R.id.btAppointment).performClick();
        pickTime(10, 0);
        AppointmentNewActivity form = open(c.get(), AppointmentNewActivity.class);
        assertEquals(day(1).toString(), text(form.getWindow().getDecorView(), R.id.btdate));
        // The end defaults to fifteen minutes after the start, so 10:00 gives 10:15.
        assertEquals("10:15", text(form.getWindow().getDecorView(), R.id.btto));
        // The form checks fields in a fixed order, delegate and then location, and each failure
        // shows its own toast without sending anything.
        request(form);
        assertEquals("Select a Delegate", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btdelegate).performClick();
        // The delegate picker is started for a result; the wait holds until its 50 delegates have
        // loaded.
        Intent pick = nextStarted(form);
        DelegateListActivity picker = Robolectric.buildActivity(DelegateListActivity.class, pick).setup().get();
        assertTrue(waitFor(() -> picker.List.size() == 50));
        RecyclerView list = picker.findViewById(R.id.lvList);
        // Binds a single holder by hand at the wanted delegate's position instead of laying out
        // the whole RecyclerView; the search loop assumes that name is in the list.
        RecyclerView.ViewHolder rahul = list.getAdapter().onCreateViewHolder(list, 0);
        int at = 0;
        while (!picker.List.get(at).getName().equals("Dr. Rahul Menon")) at++;
        list.getAdapter().onBindViewHolder(rahul, at);
        rahul.itemView.performClick();
        // Hands the picker's result back to the form by hand, since each activity here is built on
        // its own.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        request(form);
        assertEquals("Please mention a location", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etloc)).setText("Hall B lounge");
        request(form);
        // A successful request toasts its confirmation and closes the form.
        assertTrue(toasted("Appointment request sent to Dr. Rahul Menon"));
        assertTrue(form.isFinishing());

        // Pausing and resuming makes the day list reload, which is how the test sees the new row.
        c.pause().resume();
        showDay(c, day(1).toString());
        assertTrue(shows(c.get(), "10:00 - 10:15  Dr. Rahul Menon / Requested - Hall B lounge"));
        // A freshly built home screen reads the count again, and it now shows the one request.
        assertEquals("1", text(appointmentsRow(Robolectric.buildActivity(HomeScreenActivity.class).setup().get()).itemView, R.id.drawerListValue));

        copyDatabase();
        signIn("1002", "735104");
        // After the switch to the invitee, the same slot shows the requester's name and an
        // awaiting-reply status.
        assertTrue(shows(appointments(day(1).toString()).get(), "10:00 - 10:15  Anna Weber / Awaiting your reply - Hall B lounge"));
    }

    @Test
    public void theInviteeConfirmsFromTheDayAndTheRequesterCancels() {
        home();
        // The delegate ID chosen here is the one the details screen loads.
        GlobalStuffs.setDelegateID("1002");
        DelegateDetailsActivity details = Robolectric.buildActivity(DelegateDetailsActivity.class).setup().get();
        assertTrue(waitFor(() -> details.delegate != null));
        details.findViewById(R.id.btAppointment).performClick();
        AppointmentNewActivity form = open(details, AppointmentNewActivity.class);
        View v = form.getWindow().getDecorView();
        // The delegate button is filled in from the details screen as three lines: name,
        // designation and company.
        assertEquals("Dr. Rahul Menon\nChief Scientist\nKerala Data Labs", text(v, R.id.btdelegate));
        form.findViewById(R.id.btfrom).performClick();
        pickTime(6, 30);
        // A start before 7 AM is refused as soon as it is picked.
        assertEquals("Time Should be After 7 AM", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btfrom).performClick();
        pickTime(11, 7);
        // A picked 11:07 is snapped to 11:05, and the end follows fifteen minutes later at 11:20.
        assertEquals("11:05 11:20", text(v, R.id.btfrom) + " " + text(v, R.id.btto));
        form.findViewById(R.id.btto).performClick();
        pickTime(11, 0);
        ((EditText) form.findViewById(R.id.etloc)).setText("Stand 12");
        request(form);
        // An end time before the start is accepted by the picker and only refused when the request
        // is sent.
        assertEquals("Error: Check the time of meeting", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btto).performClick();
        pickTime(11, 45);
        request(form);
        assertTrue(toasted("Appointment request sent to Dr. Rahul Menon"));
        // The date was set by the form itself rather than picked, so it is read back here to open
        // the matching day tab.
        String day = text(v, R.id.btdate);

        copyDatabase();
        signIn("1002", "735104");
        AppointmentActivity days = appointments(day).get();
        assertTrue(shows(days, "11:05 - 11:45  Anna Weber / Awaiting your reply - Stand 12"));
        tapRow(days, 0);
        AppointmentNewActivity seen = open(days, AppointmentNewActivity.class);
        v = seen.getWindow().getDecorView();
        // Opening an existing request as the invitee shows the view title, with the two buttons
        // relabelled to confirm and reject.
        assertEquals("View Appointment Confirm Appointment Reject Appointment",
                text(v, R.id.tvToolbarTitle) + " " + text(v, R.id.btreq) + " " + text(v, R.id.btcancel));
        request(seen);
        assertTrue(toasted("Appointment confirmed"));
        // Once confirmed, the main button is hidden and the reject button becomes a cancel button.
        assertEquals(View.GONE, seen.findViewById(R.id.btreq).getVisibility());
        assertEquals("Cancel Appointment", text(v, R.id.btcancel));

        copyDatabase();
        signIn("1001", "482913");
        ActivityController<AppointmentActivity> c = appointments(day);
        assertTrue(shows(c.get(), "11:05 - 11:45  Dr. Rahul Menon / Confirmed - Stand 12"));
        tapRow(c.get(), 0);
        seen = open(c.get(), AppointmentNewActivity.class);
        // The requester cannot press confirm either; the only action left is cancel.
        assertEquals(View.GONE, seen.findViewById(R.id.btreq).getVisibility());
        seen.findViewById(R.id.btcancel).performClick();
        assertTrue(toasted("Appointment cancelled"));
        assertTrue(seen.isFinishing());
        c.pause().resume();
        showDay(c, day);
        // The cancelled appointment no longer appears on its day.
        assertTrue(shows(c.get()));
    }

    @Test
    public void aToDoIsAddedEditedAndDeleted() {
        HomeScreenActivity home = home();
        // Opens the appointments screen from the home grid's tile instead of the drawer.
        tapGrid(home, "Appointments");
        ActivityController<AppointmentActivity> c = started(home, AppointmentActivity.class);
        showDay(c, day(2).toString());
        // The to-do button asks for a time first; 09:30 on the selected day then appears on the
        // note screen.
        page(c.get()).findViewById(R.id.btTodo).performClick();
        pickTime(9, 30);
        AppointNoteViewActivity todo = open(c.get(), AppointNoteViewActivity.class);
        assertEquals(day(2) + " 09:30", text(todo.getWindow().getDecorView(), R.id.tvDate) + " " + text(todo.getWindow().getDecorView(), R.id.tvtime));
        todo.findViewById(R.id.bt1).performClick();
        // An empty note is refused, and the screen stays open.
        assertTrue(toasted("Please write what to do"));
        ((EditText) todo.findViewById(R.id.editText)).setText("Call the venue about the stage");
        todo.findViewById(R.id.bt1).performClick();
        assertTrue(toasted("To-do saved"));
        assertTrue(todo.isFinishing());

        c.pause().resume();
        showDay(c, day(2).toString());
        // A to-do row shows its time with "To Do" as the title and the note as the text.
        assertTrue(shows(c.get(), "09:30  To Do / Call the venue about the stage"));
        tapRow(c.get(), 0);
        todo = open(c.get(), AppointNoteViewActivity.class);
        EditText note = todo.findViewById(R.id.editText);
        // A saved note opens read-only: it has no key listener, and the main button offers to
        // delete it.
        assertNull(note.getKeyListener());
        assertEquals("Delete this event", text(todo.getWindow().getDecorView(), R.id.bt1));
        // The edit icon makes the note editable, and the same main button then saves the change.
        todo.findViewById(R.id.imageView7).performClick();
        note.setText("Call the venue about the stage and the lights");
        todo.findViewById(R.id.bt1).performClick();
        assertTrue(toasted("To-do updated"));

        c.pause().resume();
        showDay(c, day(2).toString());
        assertTrue(shows(c.get(), "09:30  To Do / Call the venue about the stage and the lights"));
        tapRow(c.get(), 0);
        todo = open(c.get(), AppointNoteViewActivity.class);
        // Pressed without editing, the main button deletes the note.
        todo.findViewById(R.id.bt1).performClick();
        assertTrue(toasted("To-do deleted"));
        c.pause().resume();
        showDay(c, day(2).toString());
        assertTrue(shows(c.get()));
    }

    @Test
    public void requestsToABlockingDelegateOrToOneselfAreRefusedAndNoneAfterTheEvent() {
        home();
        // This delegate has appointments switched off, so the details screen only toasts and
        // starts nothing.
        GlobalStuffs.setDelegateID("1004");
        DelegateDetailsActivity details = Robolectric.buildActivity(DelegateDetailsActivity.class).setup().get();
        // Waits for the details screen to finish loading, judged by its name field.
        assertTrue(waitFor(() -> text(details.getWindow().getDecorView(), R.id.tvName).equals("Maria Santos")));
        details.findViewById(R.id.btAppointment).performClick();
        assertEquals("Appointments are Blocked", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());

        // a caller that doesn't look at the delegate's switch, as the exhibitor's B2B button: the server refuses
        for (String[] invitee : new String[][]{{"1004", "Appointments are Blocked"}, {"1001", "Self Appointments are not Allowed"}}) {
            // Builds the add intent the way such a caller does, with the invitee's ID and empty
            // badge, company, designation and image extras.
            Intent add = new Intent(RuntimeEnvironment.getApplication(), AppointmentNewActivity.class).putExtra("type", "add")
                    .putExtra("delegid", invitee[0]).putExtra("badge", "").putExtra("comp", "").putExtra("design", "").putExtra("img", "");
            AppointmentNewActivity form = Robolectric.buildActivity(AppointmentNewActivity.class, add).setup().get();
            form.findViewById(R.id.btfrom).performClick();
            pickTime(10, 0);
            ((EditText) form.findViewById(R.id.etloc)).setText("Stand 4");
            request(form);
            assertTrue(toasted(invitee[1]));
            // A refusal leaves the form open with what was entered.
            assertFalse(form.isFinishing());
        }

        String[] days = ST.EventDates;
        // With event dates that have already passed, opening a new form toasts and finishes at
        // once; the expected text includes its trailing space, which assertEquals checks exactly.
        ST.EventDates = new String[]{"2020-03-10", "2020-03-11"};
        try {
            Intent add = new Intent(RuntimeEnvironment.getApplication(), AppointmentNewActivity.class).putExtra("type", "add")
                    .putExtra("date", "2020-03-11").putExtra("time", "10:00");
            assertTrue(Robolectric.buildActivity(AppointmentNewActivity.class, add).setup().get().isFinishing());
            assertEquals("Can't create new appointments now ", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the shared static array so that later tests see the real event days.
            ST.EventDates = days;
        }
    }
}

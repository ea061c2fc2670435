/*
 * Lists one day's appointments and to-dos and fetches them again from the server on every
 * onResume. getJSON posts the day and the stored token, parses the info array into list, rebuilds
 * rows for a two-line SimpleAdapter and notifies it. Tapping a row stores its model in
 * GlobalStuffs and opens the matching view screen. Both buttons pick a time first and then open an
 * add screen for this day. setDate must run before the fragment is shown, because the day goes
 * into every request and every add intent.
 */
package apps.corbelbiz.nevendo.demo.fragments;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.AppointNoteViewActivity;
import apps.corbelbiz.nevendo.demo.AppointmentNewActivity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.AppointModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * The appointments and to-dos of one day of My Appointments, fetched again each time the page
 * resumes. A tap opens the entry; the two buttons add an appointment or a to-do on this day at a
 * time the user picks. The day must be set before the fragment is created.
 */
public class AppointmentFragment extends Fragment {
    /**
     * Replaced as a whole by each successful fetch, which then rebuilds rows from it in the same
     * order. That keeps list position i matched to row i, which the click handler relies on.
     */
    private ArrayList<AppointModel> list = new ArrayList<>();
    /**
     * Final because the adapter holds this exact list. It is cleared and refilled, never replaced.
     */
    private final ArrayList<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;
    SharedPreferences pref;
    String day;

    public void setDate(String x) {
        day = x;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_appointment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pref = getActivity().getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        ListView listView = view.findViewById(R.id.lvList);
        adapter = new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "text"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        // tvEmpty shows whenever rows is empty, which includes the time before the first reply
        // arrives.
        listView.setEmptyView(view.findViewById(R.id.tvEmpty));
        listView.setOnItemClickListener((parent, row, position, id) -> {
            AppointModel m = list.get(position);
            GlobalStuffs.setAppointModel(m);
            startActivity(new Intent(getActivity(), m.getType().contentEquals("todo")
                    ? AppointNoteViewActivity.class : AppointmentNewActivity.class).putExtra("type", "view"));
        });
        view.findViewById(R.id.btAppointment).setOnClickListener(v -> add(AppointmentNewActivity.class));
        view.findViewById(R.id.btTodo).setOnClickListener(v -> add(AppointNoteViewActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        getJSON();
    }

    /** Asks for the time, then opens the screen in add mode on this day at that time. */
    private void add(Class<?> screen) {
        // The picker starts at the current hour, minute 0, in 12-hour display. Choosing 2:05 PM
        // sends time "14:05", zero-padded, with Locale.US digits.
        new TimePickerDialog(getActivity(), R.style.calender, (picker, hour, minute) ->
                startActivity(new Intent(getActivity(), screen).putExtra("type", "add").putExtra("date", day)
                        .putExtra("time", String.format(Locale.US, "%02d:%02d", hour, minute))),
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 0, false).show();
    }

    public void getJSON() {
        // Token and date travel in the query string of a POST whose body is empty.
        String url = GlobalStuffs.appointmentListURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&date=" + day;
        JsonObjectRequest jsonReq = new JsonObjectRequest(Method.POST, url, null, response -> {
            Log.d("cat", "appointments " + day + " response>>>>>>>>>>>>" + response.toString());
            // The reply can arrive after the fragment has left its activity. Returning here stops
            // the Toast and InvalidToken calls from running without an activity.
            if (getActivity() == null) return;
            try {
                if (response.getBoolean("status")) {
                    list = new Gson().fromJson(response.getJSONArray("info").toString(),
                            new TypeToken<ArrayList<AppointModel>>() {
                            }.getType());
                    rows.clear();
                    for (AppointModel m : list) {
                        Map<String, String> row = new HashMap<>();
                        // To-do rows show the start time and the note. Appointment rows show
                        // from-to and the badge, then the status and the location.
                        if (m.getType().contentEquals("todo")) {
                            row.put("title", m.getFrom() + "  To Do");
                            row.put("text", m.getNote());
                        } else {
                            row.put("title", m.getFrom() + " - " + m.getTo() + "  " + m.getBadge());
                            // b2b_status "20" reads "Awaiting your reply", "30" reads "Confirmed",
                            // and any other value reads "Requested". For example, "30" with
                            // location "Hall A" gives "Confirmed - Hall A".
                            row.put("text", (m.getB2b_status().contentEquals("20") ? "Awaiting your reply"
                                    : m.getB2b_status().contentEquals("30") ? "Confirmed" : "Requested") + " - " + m.getLocation());
                        }
                        rows.add(row);
                    }
                    adapter.notifyDataSetChanged();
                } else if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                    GlobalStuffs.InvalidToken(getActivity());
                } else {
                    Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
            }
        }, error -> VolleyLog.d("cat", "appointments Error: " + error.getMessage()));
        // Each attempt has a 2000 ms initial timeout, with up to 10 retries and Volley's default
        // backoff multiplier. The error listener runs only after all retries have failed.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonReq);
    }
}

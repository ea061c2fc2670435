/*
 * Lets the user pick a different event from a list and loads its configuration before returning to
 * the home screen. The list is first drawn from the events cached in DBHelper, then refreshed from
 * the server's events endpoint, cached again and redrawn. Choosing an entry stores its id globally
 * and in preferences and fetches that event's details. The layout, theme, functionality and
 * details sections are then copied into ST and the database, and HomeScreenActivity is restarted
 * as a new task.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.EventSwitchAdaptor;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSwitchActivity extends AppCompatActivity {
    GlobalStuffs globalStuffs;
    Boolean guest;
    SharedPreferences pref;
    /**
     * Supplies the cached events list to setList and stores fetched list and event data.
     */
    DBHelper dbHelper;

    RecyclerView recycler;

    public EventSwitchActivity() {
        this.dbHelper = new DBHelper(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_switch);

        findViewById(R.id.ivleftIcon).setOnClickListener(view -> onBackPressed());

        globalStuffs = new GlobalStuffs();

        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
        AppCompatTextView title = findViewById(R.id.tvToolbarTitle);
        title.setText("Switch Event");

        findViewById(R.id.imageView7).setOnClickListener(v -> {
            if (!guest) {
                startActivity(new Intent(EventSwitchActivity.this, UserBadge.class));
            } else {
                globalStuffs.GuestAlert(EventSwitchActivity.this);
            }
        });

        recycler = findViewById(R.id.recycler);


        // The cached list goes up first, so something shows before the refresh in getEventsList
        // rebuilds it.
        setList();
        getEventsList(this, "", "");


    }

    private void setList() {

        // A new adapter is built on each call, so a refresh replaces the whole list with the
        // current cache contents.
        JSONArray arr = dbHelper.getEventsList();
        EventSwitchAdaptor adaptor = new EventSwitchAdaptor(this, arr, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Log.e("i===", arr.getJSONObject(position).toString());
                    // event_id is read as an int and kept as a string.
                    GlobalStuffs.EventID = String.valueOf(arr.getJSONObject(position).getInt("event_id"));
                    // commit writes synchronously, so the new id is saved before the details
                    // request starts.
                    pref.edit().putString(GlobalStuffs.PrefEventID, GlobalStuffs.EventID).commit();

                    getEventDetails(EventSwitchActivity.this, "", GlobalStuffs.EventID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        recycler.setAdapter(adaptor);

    }

    @Override
    public void onBackPressed() {
        // Back replaces this screen with the home screen instead of returning to whatever was
        // below it.
        finish();
        startActivity(new Intent(this, HomeScreenActivity.class));
    }

    public void getEventDetails(Activity mActivity, String token, String eventID) {
        Log.e("getEventDetails", "GSAPI");
        // Each call creates its own dialog, which only this request's callbacks close.
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        String url = ST.NEVENDO_URL + "api/m1/events/" + eventID + "/";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET,
                url, jsonBody, response -> {
            Log.e("getEventDetails", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());

            try {

                // A response without event_details or event_id throws here before anything is
                // stored. The catch logs it, and the code after it still runs.
                String event_id = response.getJSONObject("event_details").getString("event_id");
                Map<String, String> data = new HashMap<>();
                // Sections that are absent or null are neither stored nor cleared, so ST keeps the
                // previous event's value for them.
                if (!response.isNull("app_layout")) {
                    ST.AppLayout = response.getJSONObject("app_layout");
                    data.put("app_layout", response.getJSONObject("app_layout").toString());
                }

                if (!response.isNull("app_theme")) {
                    ST.AppTheme = response.getJSONObject("app_theme");
                    data.put("app_theme", response.getJSONObject("app_theme").toString());
                }

                if (!response.isNull("app_functionality")) {
                    ST.AppFunctionality = response.getJSONArray("app_functionality");
                    data.put("app_functionality", response.getJSONArray("app_functionality").toString());
                }

                if (!response.isNull("event_details")) {
                    ST.EventDetails = response.getJSONObject("event_details");
                    data.put("event_details", response.getJSONObject("event_details").toString());
                }
                // Saved under the event's id, holding only the sections that were present.
                new DBHelper(mActivity).insertEventData(event_id, data);


            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
            }
            progressDialog.dismiss();
            // Runs after the catch as well, so the home screen opens even when parsing failed
            // partway.
            NextActivity();


        }, error -> {
            Log.e("VOLLEY ERROR", String.valueOf(error.getMessage()));
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            // On a network error the dialog closes and the user stays on this list.
            progressDialog.hide();
            progressDialog.cancel();
            // hide the progress dialog
        });
        // With doubling timeouts starting at 2000 ms over 2 attempts, one request can take up to
        // about 6,000 ms.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1.0f));
        AppController.getInstance().addToRequestQueue(objectRequest);
    }


    public void getEventsList(Activity mActivity, String token, String eventID) {
        Log.e("getEventDetails", "GSAPI");
        String url = ST.NEVENDO_URL + "api/m1/events/";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET,
                url, jsonBody, response -> {
            Log.e("getEventDetails", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());

            try {

                // A missing or null data field leaves the cache as it was, but the list is still
                // redrawn from it.
                if (!response.isNull("data")) {
                    JSONArray ar = response.getJSONArray("data");
                    new DBHelper(mActivity).insertEventData("events_list", ar.toString(), 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
            }
            // Rebuilds the list from the database, which now holds the fetched events when data
            // was present.
            setList();


        }, error -> {
            Log.e("VOLLEY ERROR", String.valueOf(error.getMessage()));
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
        });
        // With a multiplier of 1.0 each retry doubles the timeout. Ten retries allow 11 attempts,
        // with timeouts from 2000 ms up to 2,048,000 ms.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000, 10,
                1.0f));
        AppController.getInstance().addToRequestQueue(objectRequest);
    }

    private void NextActivity() {
        Intent intent = new Intent(this, HomeScreenActivity.class);
        // Clearing the task removes this screen and any earlier ones, so back from home cannot
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}

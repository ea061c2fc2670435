/*
 * onCreate hides the contact and current-event controls, attaches an adapter over the shared
 * sessions list and calls getJSON. getJSON builds the chosen year's delegate-details URL with its
 * token and the delegate id. It posts the request through the app's Volley queue behind a dialog
 * the user cannot cancel. On success it fills the header views, appends one ProgramSession per
 * returned session and then notifies the adapter.
 */
package apps.corbelbiz.nevendo.demo.zprevious;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.lib.CircleImageView;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;

/**
 * A delegate of the past event in GlobalStuffs.checkyear, given by GlobalStuffs.getDelegateID():
 * photo, name, work and the sessions they spoke in, each opening that year's session screen.
 */
public class PrevDelegateDetailsActivity extends AppCompatActivity {
    /**
     * Shown before the request and dismissed on success, on parse failure and on network error
     * alike.
     */
    ProgressDialog progressDialog;
    /**
     * Filled only by getJSON's response; the adapter reads this same list, so it must not be
     * replaced.
     */
    ArrayList<ProgramSession> sessions = new ArrayList<>();
    DelegateSessionAdaptor adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegate_details);
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText("Delegate " + GlobalStuffs.checkyear);
        // notes, favourites and chat belong to the current event
        findViewById(R.id.btNotes).setVisibility(View.GONE);
        findViewById(R.id.btFavourite).setVisibility(View.GONE);
        findViewById(R.id.btChat).setVisibility(View.GONE);
        findViewById(R.id.tvEmail).setVisibility(View.GONE);
        findViewById(R.id.tvPhone).setVisibility(View.GONE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        adapter = new DelegateSessionAdaptor(this, sessions, true);
        ((ListView) findViewById(R.id.lvSessions)).setAdapter(adapter);
        // Runs after the adapter is attached, so the later notifyDataSetChanged has a list to
        // refresh.
        getJSON();
    }

    public void getJSON() {
        String url;
        // Any year other than the two newest falls back to the oldest event's URL and token.
        if (GlobalStuffs.checkyear == 2019) {
            url = GlobalStuffs.Event2019.delegate_detailsURL + "&token=" + GlobalStuffs.Event2019.pretoken;
        } else if (GlobalStuffs.checkyear == 2018) {
            url = GlobalStuffs.Event2018.delegate_detailsURL + "&token=" + GlobalStuffs.Event2018.pretoken;
        } else {
            url = GlobalStuffs.Event2017.delegate_detailsURL + "&token=" + GlobalStuffs.Event2017.pretoken;
        }
        url += "&id=" + GlobalStuffs.getDelegateID();
        progressDialog.show();
        // POST with a null body, so every parameter travels in the query string.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            Log.d("cat", "past delegate response>>>>>>>>>>>>" + response.toString());
            try {
                // Only the first element of info is read.
                if (response.getBoolean("status")) {
                    JSONObject info = response.getJSONArray("info").getJSONObject(0);
                    ((AppCompatTextView) findViewById(R.id.tvName)).setText(info.getString("badge"));
                    ((AppCompatTextView) findViewById(R.id.tvDesignation)).setText(info.getString("designation"));
                    ((AppCompatTextView) findViewById(R.id.tvCompany)).setText(info.getString("company"));
                    CircleImageView ivDP = (CircleImageView) findViewById(R.id.ivDP);
                    // A link ending in noimage.jpg shows the bundled placeholder instead of
                    // loading it with Glide.
                    if (info.getString("img_link").endsWith("noimage.jpg"))
                        ivDP.setImageDrawable(getResources().getDrawable(R.drawable.pfnoimage));
                    else
                        Glide.with(this).load(info.getString("img_link")).into(ivDP);
                    JSONArray array = info.getJSONArray("sessions");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject row = array.getJSONObject(i);
                        ProgramSession session = new ProgramSession();
                        session.setId(row.getString("id"));
                        session.setName(row.getString("name"));
                        session.setDate(row.getString("date"));
                        session.setStart_time(row.getString("start_time"));
                        session.setEnd_time(row.getString("end_time"));
                        session.setMainSession(row.getString("main_session"));
                        session.setMainSessioniD(row.getString("main_session_id"));
                        // Appends without clearing, so a second getJSON call would list each
                        // session twice.
                        sessions.add(session);
                    }
                    adapter.notifyDataSetChanged();
                } else if (response.getString("msg").contentEquals("Invalid Token")) {
                    GlobalStuffs.InvalidToken(this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
        }, error -> {
            VolleyLog.d("cat", "past delegate Error: " + error.getMessage());
            progressDialog.dismiss();
        });
        // 2000 ms for the first attempt; with multiplier 1.0 Volley adds the current timeout to
        // itself on each retry, so the next attempt waits 4000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}

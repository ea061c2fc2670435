/*
 * Shows a list of venue locations fetched from the server. onCreate sets up the toolbar back arrow
 * and the badge icon, reads the guest flag from shared preferences, checks connectivity, attaches
 * the adapter to the empty list, and then calls getjson. getjson posts a request through the
 * app-wide request queue. Its success callback fills the same list the adapter holds and then
 * notifies the adapter. onResume repeats the connectivity check each time the screen comes back to
 * the foreground.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.ViewNavigationAdapter;
import apps.corbelbiz.nevendo.demo.model.VenueNavigationModal;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueNavigation extends AppCompatActivity {

    /**
     * The adapter holds this same instance. getjson appends entries to it and this class never
     * clears it, so each successful response adds to the rows already shown.
     */
    ArrayList<VenueNavigationModal> list = new ArrayList<>();
    ViewNavigationAdapter adapter;
    RecyclerView recycler;
    ProgressDialog progressDialog;
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    /**
     * Read once in onCreate. It decides whether the badge icon opens the user's badge or shows the
     * guest alert.
     */
    Boolean guest;
    ImageView badge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_navigation);
        AppCompatTextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText("Venue Navigation");
        badge = findViewById(R.id.imageView7);
        ImageView ivleftIcon = findViewById(R.id.ivleftIcon);
        ivleftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Mode 0 is Context.MODE_PRIVATE.
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
        globalStuffs = new GlobalStuffs();
        // With no network, the error screen is started on top, but setup continues here and the
        // request below is still sent.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(VenueNavigation.this, Error_activity.class));
        }
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guest) {
                    Intent i = new Intent(VenueNavigation.this, UserBadge.class);
                    startActivity(i);
                } else
                    globalStuffs.GuestAlert(VenueNavigation.this);

            }
        });
        // Built before getjson runs because the response callback hides this dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        recycler = findViewById(R.id.recycler);
        // The adapter is given the list instance, so rows added later appear once
        // notifyDataSetChanged is called.
        adapter = new ViewNavigationAdapter(this, list);
        recycler.setAdapter(adapter);
        getjson();
    }

    private void getjson() {
        progressDialog.setMessage("Loading.....");
        // The session token stored in preferences is added as a query parameter. If none is
        // stored, an empty token value is sent.
        String url = ST.domain + GlobalStuffs.venueNavigationURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        Log.d("venueNavigationURL", "getjson: " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A true "status" means "info" holds an array of venues, each read as id,
                    // name, latitude and longitude strings. A missing key throws JSONException,
                    // which the catch below only logs.
                    if (response.getBoolean("status")) {
                        JSONArray array = response.getJSONArray("info");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            VenueNavigationModal modal = new VenueNavigationModal();
                            modal.setId(object.getString("id"));
                            modal.setName(object.getString("name"));
                            modal.setLatitude(object.getString("latitude"));
                            modal.setLongitude(object.getString("longitude"));
                            list.add(modal);
                        }
                        adapter.notifyDataSetChanged();
                        progressDialog.hide();
                    } else {
                        // When status is false, only a message equal to the invalid-token constant
                        // calls GlobalStuffs.InvalidToken. Any other message only hides the
                        // dialog.
                        if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                            GlobalStuffs.InvalidToken(VenueNavigation.this);
                        }
                        progressDialog.hide();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(VenueNavigation.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
        // Five-second timeout, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued on the shared queue held by AppController with the tag "api".
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "api");
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, including on the first resume just after onCreate, so at
        // startup the check runs twice.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(VenueNavigation.this, Error_activity.class));
        }
        super.onResume();
    }
}

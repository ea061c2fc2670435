/*
 * Startup screen: it shows a full-screen splash image, initialises Firebase with offline
 * persistence, and copies the bundled database into place on first run. It then waits on a
 * background thread before choosing the next screen. After the 4 s wait, a saved event ID leads to
 * getEventDetails, which caches the event's sections in ST and DBHelper and then calls
 * NextActivity. With no saved ID, NextActivity runs directly with toSwitchActivity set. If the
 * database copy fails, onCreate returns before the thread starts and the splash image stays on
 * screen.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    SharedPreferences prefs;
    FirebaseAuth mAuth;
    /**
     * Set to true only on the no-saved-event path, so NextActivity can offer the event switch
     * screen only then.
     */
    boolean toSwitchActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // getDrawable with a Theme argument exists only from API 21, which is why older
            // versions use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //for Android >= 21
                Drawable background = getResources().getDrawable(R.drawable.splash, null);
                imageView.setImageDrawable(background);
            } else {
                //for Android < 21
                Drawable background = getResources().getDrawable(R.drawable.splash);
                imageView.setImageDrawable(background);
            }
            setContentView(imageView);
        FirebaseApp.initializeApp(this);
        try {
            // Firebase throws if persistence is set after the database instance is already in use,
            // e.g. when this activity is created again in the same process; the catch lets startup
            // carry on.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAuth = FirebaseAuth.getInstance();

        // COPY DATABASE
        prefs = getApplicationContext().getSharedPreferences(
                GlobalStuffs.PrefName, MODE_PRIVATE);

        String databaseName = GlobalStuffs.DBNAME;
        String dbPath = getDatabasePath(databaseName).getPath();
        File file = new File(dbPath);
        // The copy happens only when no file exists at the database path; an existing file is kept
        // as it is.
        if (!file.exists()) {
            boolean copied = GlobalStuffs.copyDatabase(this, databaseName, dbPath);
            if (copied) {
                Log.e("Copy data", " success");
            } else {
                Log.e("Copy data", " error");
                Toast.makeText(this, "Failed to copy Database traceipm", Toast.LENGTH_SHORT).show();
                // Returning here skips the splash thread, so no next screen is ever started.
                return;
            }
        }

        String loginToken = prefs.getString(GlobalStuffs.PrefToken, "");

        if (loginToken.contentEquals("")) {
        } else {
        }
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    // The finally block below runs even if the sleep is interrupted, so navigation
                    // still happens.
                    sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // With no saved event ID it navigates at once. With a saved ID, that event's
                    // settings are fetched first, and getEventDetails then navigates.
                    if (prefs.getString(GlobalStuffs.PrefEventID, "").contentEquals("")) {
                        toSwitchActivity = true;
                        NextActivity();
                    } else {
                        // This branch runs only when the saved ID is non-empty, so the ST.EVENT_ID
                        // default does not take effect here.
                        GlobalStuffs.EventID = prefs.getString(GlobalStuffs.PrefEventID, ST.EVENT_ID + "");
                        getEventDetails(Splash.this, prefs.getString(GlobalStuffs.PrefToken, ""), GlobalStuffs.EventID);
                    }
                }
            }
        };
        splashTread.start();

    }

    /**
     * Fetches event settings with a GET that carries the token in its query. It caches each
     * section in ST and the database. NextActivity runs on success, on a parse error and on a
     * network error.
     */
    public void getEventDetails(Activity activity, String Nevendo_token, String Event_id) {
        Log.e("getEventDetails", "GSAPI");
        // The event ID goes in the path and the token in the query, e.g. NEVENDO_URL +
        // "api/m1/events/7/?token=abc".
        String url = ST.NEVENDO_URL + "api/m1/events/" + Event_id + "/?token=" + Nevendo_token;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("token", Nevendo_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("getEventDetails", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            // Read first, so a reply without event_details.event_id throws before
                            // anything is cached in ST or the database, and navigation still
                            // follows.
                            String EVENT_ID = response.getJSONObject("event_details").getString("event_id");
                            //store data to db
                            Map<String, String> event_map = new HashMap<>();
                            // Each section is optional: a missing or null one is skipped and left
                            // out of event_map.
                            if (!response.isNull("app_layout")) {
                                ST.AppLayout = response.getJSONObject("app_layout");
                                event_map.put("app_layout", response.getJSONObject("app_layout").toString());
                            }
                            if (!response.isNull("app_theme")) {
                                ST.AppTheme = response.getJSONObject("app_theme");
                                event_map.put("app_theme", response.getJSONObject("app_theme").toString());
                                // text_primary overrides ST.AppThemeText only when it is present
                                // and non-empty. A missing app_theme_data throws to the outer
                                // catch, which skips the remaining sections and the database
                                // write.
                                if (!response.getJSONObject("app_theme").getJSONObject("app_theme_data").isNull("text_primary")) {
                                    String colr_code = response.getJSONObject("app_theme").getJSONObject("app_theme_data").getString("text_primary");
                                    if (!colr_code.contentEquals(""))
                                        ST.AppThemeText = ST.parseColor(colr_code);
                                }
                            }
                            if (!response.isNull("app_functionality")) {
                                ST.AppFunctionality = response.getJSONArray("app_functionality");
                                event_map.put("app_functionality", response.getJSONArray("app_functionality").toString());
                            }
                            if (!response.isNull("event_details")) {
                                ST.EventDetails = response.getJSONObject("event_details");
                                event_map.put("event_details", response.getJSONObject("event_details").toString());
                                // The inner try means a bad date leaves only ST.EventDates unset,
                                // while event_details is still cached and stored.
                                try {
                                    String d1 = response.getJSONObject("event_details").getString("event_start_date");
                                    String d2 = response.getJSONObject("event_details").getString("event_end_date");
                                    GlobalStuffs gs = new GlobalStuffs();
                                    Date start_date = gs.String2Date(d1);
                                    Date end_date = gs.String2Date(d2);
                                    ST.EventDates = gs.getDatesBetweenProgram(start_date, end_date);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // event_map holds each section's JSON text keyed by section name, and
                            // it is stored under the event ID read from the reply rather than the
                            // requested one.
                            DBHelper db = new DBHelper(activity);
                            db.insertEventData(EVENT_ID, event_map);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                        }
                        NextActivity();
                    }
                }, error -> {
            VolleyLog.d("cat", "urlEveDet Error: " + error);
            NextActivity();
        });
        // A 2000 ms timeout with one retry and a multiplier of 1 gives waits of 2 s, then 4 s,
        // before the error path navigates anyway.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * A non-empty saved token goes to HomeScreenActivity, or to EventSwitchActivity when the app
     * holds several events and none is chosen yet; an empty one goes to LoginActivity. Splash is
     * not finished here.
     */
    private void NextActivity() {
        Intent intent;
        Log.d("token", "token" + prefs.getString(GlobalStuffs.PrefToken, ""));
        // An empty token always leads to LoginActivity, whichever path called this method.
        if (!prefs.getString(GlobalStuffs.PrefToken, "").contentEquals("")) {
            // Arriving from getEventDetails, toSwitchActivity is still false, so that path always
            // ends at HomeScreenActivity without asking DBHelper.
            intent = new Intent(this, toSwitchActivity && new DBHelper(this).isMultiEvent()
                    ? EventSwitchActivity.class : HomeScreenActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }
}

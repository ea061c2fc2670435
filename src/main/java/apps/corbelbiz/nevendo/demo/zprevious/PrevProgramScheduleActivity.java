/*
 * Shows the details of one session from a previous event: the header text comes from values held
 * on GlobalStuffs, and the sub-sessions with their speakers are fetched from the server. onCreate
 * reads the guest flag, checks connectivity, wires the back, badge and scan buttons (guests get an
 * alert instead of the badge or scanner screen), binds a SubSessionAdaptor to two lists and then
 * calls getJSON. getJSON picks the URL by GlobalStuffs.checkyear, sends it through the
 * AppController queue and, on success, fills both lists the adapter holds and resizes the
 * ListView. The progress dialog is shown before sending and dismissed on every response and error
 * path.
 */
package apps.corbelbiz.nevendo.demo.zprevious;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.Error_activity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.UserBadge;
import apps.corbelbiz.nevendo.demo.adapter.SubSessionAdaptor;
import apps.corbelbiz.nevendo.demo.barscan.CaptureActivity;
import apps.corbelbiz.nevendo.demo.lib.ScanButtonView;
import apps.corbelbiz.nevendo.demo.model.Delegate;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrevProgramScheduleActivity extends AppCompatActivity {


    /**
     * Created fresh in onCreate; it supplies the preference names, the network checks, the guest
     * and token alerts and the session header values.
     */
    GlobalStuffs globalStuffs;
    /**
     * Read once in onCreate from shared preferences, defaulting to false, so the badge and scan
     * listeners see the value from creation time.
     */
    Boolean guest;
    SharedPreferences pref;
    TextView ssTime, ssDate, sessionName;

    /***** Arraylist Object *****/
    private ArrayList<ProgramSession> subSessionList = new ArrayList<ProgramSession>();
    /**
     * Speakers of every sub-session are appended to this one flat list; the only link kept to a
     * sub-session is the session id set from "seminar_id".
     */
    private ArrayList<Delegate> speakerList = new ArrayList<Delegate>();
    /*****
     * List view of sub sessions
     *****/
    ListView listSubSession;
    /***** Declaring progress dialog class *****/
    private ProgressDialog pDialog;
    private static final String TAG = "PrevProgramScheduleActivity";
    ScanButtonView scan;
    private SubSessionAdaptor adapter;
    LinearLayout ask, rate;
    AppCompatTextView title;

    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_schedule);

        globalStuffs = new GlobalStuffs();
        // Mode 0 is Context.MODE_PRIVATE.
        pref = getApplicationContext().getSharedPreferences(globalStuffs.PrefName, 0);
        guest = pref.getBoolean(globalStuffs.Prefguest, false);

        // When offline, Error_activity is started but onCreate still runs to the end, so the views
        // are set up and getJSON still sends its request.
        if (globalStuffs.isNetworkConnected(PrevProgramScheduleActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent intent = new Intent(PrevProgramScheduleActivity.this, Error_activity.class);
            startActivity(intent);
        }

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        AppCompatImageView iv_left = (AppCompatImageView) findViewById(R.id.ivleftIcon);
        iv_left.setOnClickListener(view -> onBackPressed());
        AppCompatImageView ivBadge = (AppCompatImageView) findViewById(R.id.imageView7);
        ivBadge.setOnClickListener(view -> {
            if (guest == false) {
                Intent i = new Intent(PrevProgramScheduleActivity.this, UserBadge.class);
                startActivity(i);
            } else {
                globalStuffs.GuestAlert(PrevProgramScheduleActivity.this);
            }
        });

        title = findViewById(R.id.tvToolbarTitle);
        title.setText("Session Details");

        sessionName = (TextView) findViewById(R.id.tvSessionName);
        // The header fields come from globalStuffs rather than from the request, so they are
        // filled before any response arrives.
        sessionName.setText(globalStuffs.getSessionName());
        ssTime = (TextView) findViewById(R.id.tvTime);
        ssTime.setText(globalStuffs.getSessionTime());
        ssDate = (TextView) findViewById(R.id.tvDate);
        Log.d("date", "date" + globalStuffs.getSessionDate());
        // The raw date is logged and then passed through dateFormat before display.
        ssDate.setText(globalStuffs.dateFormat(globalStuffs.getSessionDate()));
        listSubSession = (ListView) findViewById(R.id.lvSubSession);
        // getJSON shows and dismisses this dialog, so it has to be created before the getJSON call
        // at the end of onCreate.
        pDialog = new ProgressDialog(PrevProgramScheduleActivity.this);

        scan = (ScanButtonView) findViewById(R.id.btScan);
        scan.setOnClickListener(view -> {

            if (guest == false) {
                Intent i = new Intent(PrevProgramScheduleActivity.this, CaptureActivity.class);
                startActivity(i);
            } else {
                globalStuffs.GuestAlert(PrevProgramScheduleActivity.this);
            }
        });

        // The adapter keeps these two list objects, so getJSON fills them in place and only
        // notifies; assigning new lists to the fields would leave the adapter showing the old
        // ones.
        adapter = new SubSessionAdaptor(this, subSessionList, speakerList, true);
        listSubSession.setAdapter(adapter);

        ask = (LinearLayout) findViewById(R.id.llAsk);
        rate = (LinearLayout) findViewById(R.id.llRate);
        // The ask and rate actions and the bottom bar are hidden on this screen.
        ask.setVisibility(View.GONE);
        rate.setVisibility(View.GONE);

        LinearLayout bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        bottom.setVisibility(View.GONE);
        getJSON();
    }


    /**
     * Builds the schedule URL for the selected event year, posts it with no body and turns each
     * entry of the response's "info" array into a ProgramSession plus its speakers as Delegates.
     */
    public void getJSON() {
        pDialog.setMessage("Loading...");
        String url;
        // Any checkyear other than 2019 or 2018 uses the Event2017 settings; for example 2020
        // falls to the last branch.
        if (GlobalStuffs.checkyear == 2019) {
            // The token and main session id are appended as query parameters; the request body is
            // null, so they travel only in the URL.
            url = GlobalStuffs.Event2019.session_scheduleURL + "&token=" + GlobalStuffs.Event2019.pretoken + "&id=" + GlobalStuffs.getMainSessionID();
        } else if (GlobalStuffs.checkyear == 2018) {
            url = GlobalStuffs.Event2018.session_scheduleURL + "&token=" + GlobalStuffs.Event2018.pretoken + "&id=" + GlobalStuffs.getMainSessionID();
        } else {
            url = GlobalStuffs.Event2017.session_scheduleURL + "&token=" + GlobalStuffs.Event2017.pretoken + "&id=" + GlobalStuffs.getMainSessionID();
        }

        pDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                try {
                    // Parsing json object response response will be a json object
                    Boolean status = response.getBoolean("status");
                    if (status == true) {
                        JSONArray info = response.getJSONArray("info");
                        adapter.notifyDataSetInvalidated();
                        for (int k = 0; k < info.length(); k++) {
                            ProgramSession subSession = new ProgramSession();
                            JSONObject sessionInfo = info.getJSONObject(k);
                            // Each getString throws if its key is absent; a throw mid-loop leaves
                            // the rows added so far in both lists and skips the notify and height
                            // update.
                            subSession.setId(sessionInfo.getString("id"));
                            subSession.setName(sessionInfo.getString("name"));
                            subSession.setNote(sessionInfo.getString("note"));
                            subSession.setQuestion(sessionInfo.getString("question"));
                            subSession.setFeedback(sessionInfo.getString("feedback"));
                            subSession.setPdf(sessionInfo.getString("pdf"));
                            subSessionList.add(subSession);

                            JSONArray speakers = sessionInfo.getJSONArray("speakers");
                            for (int k1 = 0; k1 < speakers.length(); k1++) {
                                JSONObject speakerInfo = speakers.getJSONObject(k1);
                                Delegate speaker = new Delegate();
                                speaker.setId(speakerInfo.getString("delgate_id"));
                                speaker.setSessionId(speakerInfo.getString("seminar_id"));
                                speaker.setName(speakerInfo.getString("badge"));
                                speaker.setDesignation(speakerInfo.getString("designation"));
                                speaker.setCompany(speakerInfo.getString("company"));
                                speaker.setImage(speakerInfo.getString("img_link"));
                                Log.d("img_link", "img_link" + speakerInfo.getString("img_link"));
                                speakerList.add(speaker);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Runs after notifyDataSetChanged so the height is measured from the rows
                        // just added.
                        globalStuffs.setListViewHeightBasedOnChildren(listSubSession);

                        pDialog.hide();
                        pDialog.dismiss();

                    } else {
                        pDialog.hide();
                        pDialog.dismiss();
                        // With a false status only the Invalid_Token message is acted on; any
                        // other message is ignored, and a missing "msg" throws into the catch.
                        String msg = response.getString("msg");
                        if (msg.contentEquals(GlobalStuffs.Invalid_Token)) {
                            globalStuffs.InvalidToken(PrevProgramScheduleActivity.this);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);
                    pDialog.hide();
                    pDialog.dismiss();

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the error is logged and the lists stay empty.
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());

                pDialog.hide();
                pDialog.dismiss();
            }
        });

        // Volley's backoff adds timeout times multiplier on each retry, so 1.0 doubles it: 2 s,
        // then 4 s on the second and last attempt. The POST may be sent twice.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));


        // Volley delivers both listeners on the main thread, so they may touch the adapter and the
        // dialog directly.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


    @Override
    protected void onResume() {
        // This check runs on every return to the foreground, so Error_activity is opened again
        // whenever connectivity is gone.
        if (globalStuffs.isNetworkConnected(PrevProgramScheduleActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent intent = new Intent(PrevProgramScheduleActivity.this, Error_activity.class);
            startActivity(intent);
        }
        super.onResume();

    }
}

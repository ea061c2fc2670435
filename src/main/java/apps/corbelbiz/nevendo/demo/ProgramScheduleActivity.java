/*
 * Shows one programme session. The header is filled from GlobalStuffs' session name, time and
 * date. getJSON fetches the session's sub-sessions by GlobalStuffs' main session id. Each
 * sub-session goes into List, its speakers go into the flat speakerList, and both feed
 * SubSessionAdaptor. A live-link click opens the chosen entry's zoom or plain URL. The ask/rate
 * bar shows only when a sub-session's question value is "10", and guests get GuestAlert instead of
 * the badge, scan, ask and rate screens.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.adapter.SubSessionAdaptor;
import apps.corbelbiz.nevendo.demo.model.Delegate;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;
import apps.corbelbiz.nevendo.demo.model.ZoomSession;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One session of the programme (GlobalStuffs' session name, time, date and main session id): its
 * sub-sessions with speakers, slides and live links, and the bar to ask a question or rate it.
 */
public class ProgramScheduleActivity extends AppCompatActivity {

    /**
     * position indexes List, and zoomIndex indexes that sub-session's zoom list.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, int zoomIndex);
    }

    GlobalStuffs globalStuffs;
    boolean guest;
    SharedPreferences pref;
    private final ArrayList<ProgramSession> List = new ArrayList<>();
    /**
     * Holds the speakers of all sub-sessions in one list. Each speaker carries its "seminar_id" as
     * its session id.
     */
    private final ArrayList<Delegate> speakerList = new ArrayList<>();
    ListView listSubSession;
    LinearLayout bottom;
    private ProgressDialog pDialog;
    private SubSessionAdaptor adapter;
    private static final String TAG = "ProgramScheduleActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_schedule);

        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);

        findViewById(R.id.ivleftIcon).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.imageView7).setOnClickListener(view -> {
            if (!guest) {
                startActivity(new Intent(ProgramScheduleActivity.this, UserBadge.class));
            } else {
                globalStuffs.GuestAlert(ProgramScheduleActivity.this);
            }
        });
        findViewById(R.id.btScan).setOnClickListener(view -> {
            if (!guest)
                GlobalStuffs.CaptureActivity(ProgramScheduleActivity.this);
            else
                globalStuffs.GuestAlert(ProgramScheduleActivity.this);
        });
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText("Session Details");

        ((TextView) findViewById(R.id.tvSessionName)).setText(GlobalStuffs.getSessionName());
        // When this is empty only the session time shows. Otherwise the local time is added on a
        // second line in brackets.
        String local = GlobalStuffs.sessionTimeLocal;
        ((TextView) findViewById(R.id.tvTime)).setText(GlobalStuffs.getSessionTime()
                + (local.contentEquals("") ? "" : "\n(" + local + " local time)"));
        ((TextView) findViewById(R.id.tvDate)).setText(globalStuffs.dateFormat(GlobalStuffs.getSessionDate()));
        listSubSession = findViewById(R.id.lvSubSession);
        pDialog = new ProgressDialog(this);

        adapter = new SubSessionAdaptor(this, List, speakerList);
        // Lists are read at click time, so the indexes refer to the latest refill. A "zoom" entry
        // opens the fixed join address with the zoom id appended, and any other type opens the
        // entry's own URL.
        adapter.setListener((position, zoomIndex) -> {
            ZoomSession live = List.get(position).getZoomList().get(zoomIndex);
            globalStuffs.OpenUrl(ProgramScheduleActivity.this, live.getType().contentEquals("zoom")
                    ? "https://zoom.us/j/" + live.getZoom_id() : live.getUrl());
        });
        listSubSession.setAdapter(adapter);

        // Ask and rate list only the sub-sessions open for questions, so the bar shows once one is.
        bottom = findViewById(R.id.ll_bottom);
        bottom.setVisibility(View.GONE);
        findViewById(R.id.llAsk).setOnClickListener(view -> openForm(ProgramSessionAskActivity.class));
        findViewById(R.id.llRate).setOnClickListener(view -> openForm(ProgramSessionRateActivity.class));
        // Runs only from onCreate, so the sub-sessions are not reloaded on resume.
        getJSON();
    }

    private void openForm(Class<?> form) {
        // Guests are stopped here, so the ask and rate forms never open for them.
        if (guest) {
            globalStuffs.GuestAlert(this);
        } else {
            startActivity(new Intent(this, form));
        }
    }

    public void getJSON() {
        pDialog.setMessage("Loading...");
        String url = GlobalStuffs.session_scheduleURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "")
                + "&id=" + GlobalStuffs.getMainSessionID();
        pDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            Log.d(TAG, "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
            pDialog.dismiss();
            try {
                if (response.getBoolean("status")) {
                    JSONArray info = response.getJSONArray("info");
                    // Both lists are cleared together so the adaptor never pairs speakers from an
                    // older load with new sub-sessions.
                    List.clear();
                    speakerList.clear();
                    boolean open = false;
                    for (int k = 0; k < info.length(); k++) {
                        JSONObject x = info.getJSONObject(k);
                        ProgramSession ss = new ProgramSession();
                        ss.setId(x.getString("id"));
                        ss.setName(x.getString("name"));
                        ss.setNote(x.getString("note"));
                        ss.setQuestion(x.getString("question"));
                        ss.setFeedback(x.getString("feedback"));
                        ss.setPdf(x.getString("pdf"));
                        // "zoom" is optional. Gson needs the TypeToken to build an ArrayList of
                        // ZoomSession rather than of untyped maps. Without the key, the zoom list
                        // is not set.
                        if (x.has("zoom")) {
                            ss.setZoomList(new Gson().fromJson(x.getJSONArray("zoom").toString(),
                                    new TypeToken<ArrayList<ZoomSession>>() {
                                    }.getType()));
                        }
                        // Once true, open stays true. For example, question values "0", "10", "0"
                        // give true.
                        open |= ss.getQuestion().contentEquals("10");
                        List.add(ss);

                        // "speakers" is required. If it is missing, the loop aborts with partial
                        // lists, no notify, and the bar left hidden.
                        JSONArray speakers = x.getJSONArray("speakers");
                        for (int k1 = 0; k1 < speakers.length(); k1++) {
                            JSONObject x1 = speakers.getJSONObject(k1);
                            Delegate d = new Delegate();
                            d.setId(x1.getString("delgate_id"));
                            d.setSessionId(x1.getString("seminar_id"));
                            d.setName(x1.getString("badge"));
                            d.setDesignation(x1.getString("designation"));
                            d.setCompany(x1.getString("company"));
                            d.setImage(x1.getString("img_link"));
                            speakerList.add(d);
                        }
                    }
                    // Handed over only after the loop completes, so GlobalStuffs receives every
                    // sub-session.
                    GlobalStuffs.setSubSessionList(List);
                    adapter.notifyDataSetChanged();
                    bottom.setVisibility(open ? View.VISIBLE : View.GONE);
                } else {
                    // Only an invalid token is acted on. Any other failure message is ignored and
                    // the screen stays empty.
                    String msg = response.getString("msg");
                    if (msg.contentEquals(GlobalStuffs.Invalid_Token)) {
                        GlobalStuffs.InvalidToken(ProgramScheduleActivity.this);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
            }
        }, error -> {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            // The dialog is closed on error so the non-modal progress does not hang.
            pDialog.dismiss();
        });
        // The timeout starts at 2000 ms, with 10 retries. A multiplier of 1 doubles the timeout
        // each time.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume. Error_activity opens on top without finishing this screen.
        if (!globalStuffs.isNetworkConnected(this)) {
            startActivity(new Intent(this, Error_activity.class));
        }
    }
}

/*
 * Lets the user post a question to a speaker of a sub-session within the current main session.
 * onCreate fills the sub-session spinner from the sub-session list held by GlobalStuffs. Each
 * selection there fetches the main session's schedule and fills the speaker spinner with speakers
 * whose seminar_id matches the chosen sub-session. The OK button requires a real speaker and a
 * non-empty query, maps the shown names back to ids through sessionList and subSpeakerList, and
 * posts them through JSONPost. On success exit returns to ProgramScheduleActivity. The network is
 * checked on create and again on every resume.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.model.Delegate;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramSessionAskActivity extends AppCompatActivity {

    AppCompatButton ok;
    Spinner spSpeaker, spSubSesssion;
    ProgressDialog pDialog;
    SharedPreferences pref;
    EditText query;
    /**
     * Names shown by the speaker spinner. The adapter is bound to this list object, so it must be
     * changed in place and then notified, never replaced.
     */
    ArrayList<String> speakerAr;
    ArrayAdapter<String> spekaerAdapter;
    /**
     * Delegates behind the speaker names. The OK handler finds a speaker's id by matching the
     * chosen name against this list.
     */
    ArrayList<Delegate> subSpeakerList;
    /**
     * Id and name copies of the sub-sessions offered in the spinner, used to turn a chosen name
     * back into an id.
     */
    ArrayList<ProgramSession> sessionList = new ArrayList<>();

    GlobalStuffs globalStuffs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_session_ask);

        pDialog = new ProgressDialog(ProgramSessionAskActivity.this);

        globalStuffs = new GlobalStuffs();
        // Only the connected case is handled here. The redirect for no connection happens in
        // onResume, which runs right after onCreate.
        if (globalStuffs.isNetworkConnected(ProgramSessionAskActivity.this)) {
            globalStuffs.isInternetAvailable();
        }

        AppCompatTextView tvTitle = (AppCompatTextView) findViewById(R.id.tvToolbarTitle);
        tvTitle.setMaxLines(1);
        tvTitle.setText(GlobalStuffs.getSessionName());

        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.imageView7).setOnClickListener(v -> {
            Intent intent = new Intent(ProgramSessionAskActivity.this, UserBadge.class);
            startActivity(intent);
        });
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        query = (EditText) findViewById(R.id.etQuery);
        spSpeaker = (Spinner) findViewById(R.id.spinnerSpeaker);
        spSubSesssion = (Spinner) findViewById(R.id.spinnerSubSession);

        ArrayList<String> subSessionNames = new ArrayList<>();
        ArrayList<ProgramSession> subSessionList = GlobalStuffs.getSubSessionList();
        Log.d("size", "size" + subSessionList.size());

        for (int i = 0; i < subSessionList.size(); i++) {
            // Only sub-sessions whose question value is "10" are offered. For example, with three
            // sub-sessions of which two match, the spinner shows two names.
            if (subSessionList.get(i).getQuestion().contentEquals("10")) {
                subSessionNames.add(subSessionList.get(i).getName());
                ProgramSession programSession = new ProgramSession();
                programSession.setId(subSessionList.get(i).getId());
                programSession.setName(subSessionList.get(i).getName());

                sessionList.add(programSession);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ProgramSessionAskActivity.this, android.R.layout.simple_spinner_item, subSessionNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSubSesssion.setAdapter(adapter);

        speakerAr = new ArrayList<>();
        subSpeakerList = new ArrayList<>();

        spekaerAdapter = new ArrayAdapter<>(ProgramSessionAskActivity.this, android.R.layout.simple_spinner_item, speakerAr);
        spekaerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpeaker.setAdapter(spekaerAdapter);

        // A Spinner reports its initial selection once it is laid out, so the first sub-session's
        // speakers load without any user action.
        spSubSesssion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedSubSession = spSubSesssion.getSelectedItem().toString();
                for (int i = 0; i < sessionList.size(); i++) {
                    if (selectedSubSession.contentEquals(sessionList.get(i).getName())) {
                        String subSessiondId = sessionList.get(i).getId();
                        // Clears the shown names before the fetch, so speakers from the previously
                        // chosen sub-session do not linger in the spinner.
                        speakerAr.clear();
                        spekaerAdapter.notifyDataSetInvalidated();
                        getSpeaker(subSessiondId);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ok = (AppCompatButton) findViewById(R.id.btOk);
        ok.setOnClickListener(v -> {

            String SubSessionId = "";
            String SpeakerID = "";
            // "All" is the placeholder at index 0 with an empty id, so choosing it is rejected, as is
            // an empty speaker list (not loaded yet, or none came back).
            if (spSpeaker.getSelectedItem() == null || spSpeaker.getSelectedItem().toString().trim().equals("All")) {
                Toast.makeText(ProgramSessionAskActivity.this, "Please Choose a Speaker", Toast.LENGTH_SHORT).show();
                return;
            } else {
                String selectedSpeaker = spSpeaker.getSelectedItem().toString();
                // Matches by display name, so if two speakers share a name the later one's id
                // wins. If nothing matches, SpeakerID stays empty.
                for (int i = 0; i < subSpeakerList.size(); i++) {
                    if (selectedSpeaker.contentEquals(subSpeakerList.get(i).getName())) {
                        SpeakerID = subSpeakerList.get(i).getId();
                    }
                }
            }
            // Sent unchanged as show_member with every query.
            String showMember = "10";

            // Only an exactly empty query is rejected. Text made only of spaces passes.
            if (query.getText().toString().contentEquals("")) {
                Toast.makeText(ProgramSessionAskActivity.this, "Please enter a query", Toast.LENGTH_SHORT).show();
            } else {
                String selectedSubSession = "";
                selectedSubSession = spSubSesssion.getSelectedItem().toString();
                // Looks up the chosen sub-session's id by name. If no name matches, an empty id is
                // posted.
                for (int i = 0; i < sessionList.size(); i++) {

                    if (selectedSubSession.contentEquals(sessionList.get(i).getName())) {
                        SubSessionId = sessionList.get(i).getId();
                    }

                }
                JSONPost(query.getText().toString(), SubSessionId, SpeakerID, showMember);
            }
        });


    }

    public void getSpeaker(String subSessionId) {
        pDialog.setMessage("Loading...");

        // The schedule is requested for the whole main session, not the sub-session. Speakers are
        // filtered to the sub-session on the device below.
        String url = GlobalStuffs.session_scheduleURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&id=" + GlobalStuffs.getMainSessionID();
        // The dialog is hidden on each path of the response: success, false status, parse error
        // and network error.
        pDialog.show();
        JsonObjectRequest speakersReq = new JsonObjectRequest(Request.Method.POST, url, null,
                response -> {
                    Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());

                    try {
                        if (response.getBoolean("status")) {
                            JSONArray sessions = response.getJSONArray("info");

                            for (int i = 0; i < sessions.length(); i++) {
                                JSONObject session = sessions.getJSONObject(i);

                                // The "All" placeholder is added once, and only when the schedule
                                // has at least one session. Its Delegate, with an empty id, keeps
                                // index 0 of both lists in step.
                                if (i == 0) {
                                    speakerAr.add(i, "All");
                                    Delegate delegate = new Delegate();
                                    delegate.setId("");
                                    delegate.setName("All");
                                    subSpeakerList.add(delegate);
                                }
                                JSONArray speakers = session.getJSONArray("speakers");
                                for (int j = 0; j < speakers.length(); j++) {

                                    JSONObject speakerObject = speakers.getJSONObject(j);
                                    // Keeps only speakers whose seminar_id equals the chosen
                                    // sub-session's id. Every other speaker in the schedule is
                                    // skipped.
                                    if (subSessionId.contentEquals(speakerObject.getString("seminar_id"))) {
                                        Delegate delegate = new Delegate();
                                        speakerAr.add(speakerObject.getString("badge"));

                                        delegate.setId(speakerObject.getString("delgate_id"));
                                        delegate.setSessionId(speakerObject.getString("seminar_id"));
                                        delegate.setName(speakerObject.getString("badge"));
                                        delegate.setDesignation(speakerObject.getString("designation"));
                                        delegate.setCompany(speakerObject.getString("company"));

                                        delegate.setImage(speakerObject.getString("img_link"));

                                        Log.d("img_link", "img_link" + speakerObject.getString("img_link"));
                                        subSpeakerList.add(delegate);
                                    }
                                }
                            }
                            // The adapter shares speakerAr, so this single notify shows every name
                            // added during the loop.
                            spekaerAdapter.notifyDataSetChanged();
                            pDialog.hide();
                        } else {
                            pDialog.hide();
                            Toast.makeText(ProgramSessionAskActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                        pDialog.hide();
                    }
                }, error -> {
            error.printStackTrace();

            pDialog.hide();

        });
        // Allows up to ten retries after the first attempt. Each retry doubles the timeout (2 s, 4
        // s, 8 s, and so on), so a server that never answers can hold the dialog open for a long
        // time.
        speakersReq.setRetryPolicy(new DefaultRetryPolicy(
                2000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(speakersReq);

    }

    /**
     * The arguments are captured by getParams and sent as form fields along with the stored token.
     */
    public void JSONPost(String query, String subSessionId, String speakerId, String showMember) {
        pDialog.setMessage("Loading...");

        String url = ST.domain + GlobalStuffs.session_queryURL;
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, response -> {
            // Hidden before parsing, so a body that is not JSON is only logged and leaves no
            // dialog on screen.
            pDialog.hide();
            Log.d("SendPatch", "respone" + response);
            try {
                Log.d("SendPatch", "response" + response);
                JSONObject jObj = new JSONObject(response);
                Log.d("checkPatched", "status obj" + jObj.getBoolean("status"));
                // A false status shows a generic retry message and keeps the query, so the user
                // can press OK again.
                if (jObj.getBoolean("status")) {
                    exit();
                } else {
                    Toast.makeText(ProgramSessionAskActivity.this, "Try again...", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("SendPatch", "error>>" + e);
            }
        }, error -> {
            error.printStackTrace();
            pDialog.hide();
            Toast.makeText(ProgramSessionAskActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parms = new HashMap<>();
                parms.put("id", subSessionId);
                parms.put("speaker", speakerId);
                parms.put("query", query);
                parms.put("show_member", showMember);
                Log.d("send patch", "SubSessionId>" + subSessionId + "<SpeakerID>" + speakerId + "<query>" + query + "<show_member>" + showMember);

                parms.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                return parms;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "api");
    }

    /**
     * Confirms the post and returns to the schedule screen.
     */
    public void exit() {

        Toast.makeText(ProgramSessionAskActivity.this, "Query posted  successfully", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(ProgramSessionAskActivity.this, ProgramScheduleActivity.class);
        // CLEAR_TOP closes activities above an existing ProgramScheduleActivity in the task, this
        // screen included, instead of stacking a new schedule screen on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    @Override
    protected void onResume() {
        // Repeats the connection check on each return to this screen and opens Error_activity when
        // there is no network.
        if (globalStuffs.isNetworkConnected(ProgramSessionAskActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent i = new Intent(ProgramSessionAskActivity.this, Error_activity.class);
            startActivity(i);
        }
        super.onResume();
    }
}

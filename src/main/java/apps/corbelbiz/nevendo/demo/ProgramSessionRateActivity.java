/*
 * Collects a star rating and an optional note for one sub-session and posts them to the server.
 * onCreate filters the shared sub-session list into a spinner and a matching id list, and wires
 * the toolbar, badge and scan buttons. The OK button checks that a rating and a selection exist,
 * maps the chosen name back to its id and passes the values to JSONPost. JSONPost sends them as a
 * form POST through the app's Volley queue. A reply with status true leads to exit(), which
 * returns to the schedule screen; any other status shows the server's message.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.model.ProgramSession;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramSessionRateActivity extends AppCompatActivity {
    AppCompatButton ok;
    EditText note;
    RatingBar ratingBar;
    GlobalStuffs globalStuffs;
    ProgressDialog pDialog;
    Spinner spSpeaker;
    Spinner spSubSesssion;
    SharedPreferences pref;
    /**
     * Holds id and name copies of only the sub-sessions shown in the spinner, in the same order as
     * the spinner's items; the OK handler searches it by name to recover the id.
     */
    ArrayList<ProgramSession> sessionList = new ArrayList<>();
    String sessionID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_rate);
        pDialog = new ProgressDialog(this);
        globalStuffs = new GlobalStuffs();
        // Mode 0 is Context.MODE_PRIVATE; getParams reads the login token from this same
        // preference file.
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        ((AppCompatImageView) findViewById(R.id.ivleftIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        ((AppCompatImageView) findViewById(R.id.imageView7)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProgramSessionRateActivity.this, UserBadge.class);
                startActivity(i);
            }
        });
        findViewById(R.id.btScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalStuffs.CaptureActivity(ProgramSessionRateActivity.this);
            }
        });
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText("Session Feedback");
        note = findViewById(R.id.etNote);
        spSpeaker = findViewById(R.id.spinnerSpeaker);
        spSubSesssion = findViewById(R.id.spinnerSubSession);
        ratingBar = findViewById(R.id.ratingBarSession);
        List<String> items = new ArrayList<>();

        // Only sub-sessions whose question value is "10" are offered. Each match adds its name to
        // items and an id/name copy to sessionList, so both lists stay index-aligned. If none
        // match, the spinner is empty and getSelectedItem returns null, which the OK handler
        // checks.
        ArrayList<ProgramSession> subSessionList = GlobalStuffs.getSubSessionList();
        Log.d("size", "size" + subSessionList.size());
        for (int i = 0; i < subSessionList.size(); i++) {
            if (subSessionList.get(i).getQuestion().contentEquals("10")) {
                items.add(subSessionList.get(i).getName());
                ProgramSession prog = new ProgramSession();
                prog.setId(subSessionList.get(i).getId());
                prog.setName(subSessionList.get(i).getName());
                sessionList.add(prog);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ProgramSessionRateActivity.this,
                android.R.layout.simple_spinner_item, items);

// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

// Apply the adapter to the spinner
        spSubSesssion.setAdapter(adapter);
        ok = findViewById(R.id.btOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getRating returns 0 when no star is set, so a submission without a rating is
                // stopped before any network call.
                if (ratingBar.getRating() == 0) {
                    Toast.makeText(ProgramSessionRateActivity.this, "Pls rate the session", Toast.LENGTH_SHORT).show();
                } else if (spSubSesssion.getSelectedItem() == null) {
                    // No sub-session passed the filter, so there is nothing to rate.
                    Toast.makeText(ProgramSessionRateActivity.this, "No session to rate", Toast.LENGTH_SHORT).show();
                } else {
                    String subName = spSubSesssion.getSelectedItem().toString();

                    // If two sub-sessions share a name, the loop keeps the id of the last match.
                    // If nothing matches, the id stays an empty string and is still sent.
                    String subSesID = "";
                    for (int i = 0; i < sessionList.size(); i++) {
                        if (subName.contentEquals(sessionList.get(i).getName())) {
                            subSesID = sessionList.get(i).getId();
                        }
                    }
                    // The float rating is sent as text; for example, a rating of 4 becomes "4.0".
                    String rate = String.valueOf(ratingBar.getRating());
                    JSONPost(note.getText().toString(), subSesID, rate);
                }
            }
        });
    }

    /**
     * Shows the progress dialog and queues a POST carrying the note, sub-session id and rating.
     * The parameters are captured by the anonymous request class, which reads them only when
     * Volley builds the body on its own thread, so the language requires them to be final.
     */
    public void JSONPost(final String note, final String SubSessionId, final String rate) {


        pDialog.setMessage("Loading...");
        // ST.domain ends with "?", and the rating endpoint text is appended to it directly.
        String urlPatch = ST.domain + GlobalStuffs.session_ratingURL;


        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlPatch, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                // The dialog is hidden before parsing, so it disappears even when the reply is not
                // valid JSON.
                pDialog.hide();
                Log.d("SendPatch", "respone" + s);

                try {
                    Log.d("SendPatch", "response" + s);
                    // getBoolean throws JSONException when "status" is absent or not boolean-like,
                    // and the catch below only logs it.
                    JSONObject jsonObj = new JSONObject(s);
                    Log.d("checkPatched", "status obj" + jsonObj.getBoolean("status"));
                    if (jsonObj.getBoolean("status")) {
                        exit();
                    } else {
                        Toast.makeText(ProgramSessionRateActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        // An invalid-token message also triggers GlobalStuffs.InvalidToken after
                        // the toast; any other failure message only shows the toast.
                        if (jsonObj.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {

                            GlobalStuffs.InvalidToken(ProgramSessionRateActivity.this);
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("SendPatch", "error>>" + e);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("SendPatch", "error");
                // This runs once Volley's retries are used up, timeouts included; the form stays
                // filled, so the user can press OK again to resend.
                pDialog.hide();
                Toast.makeText(ProgramSessionRateActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {

            /**
             * Passing the form parameters of the rating
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley encodes this map as the form body. The token is read from preferences at
                // send time and is an empty string when none is stored.
                Map<String, String> params = new HashMap<>();
                params.put("id", SubSessionId);
                params.put("note", note);
                params.put("rate", rate);

                Log.d("send patch", "SubSessionId>" + SubSessionId + "<note>" + note + "<rate>" + rate);

                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));

                return params;
            }

        };
        // The first attempt times out after 5 s. With Volley's default single retry and a
        // multiplier of 1, the retry gets 5 + 5 × 1 = 10 s.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "api");
    }

    /**
     * Shows the success toast, dismisses the dialog and opens the schedule screen.
     * FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing schedule instance, this
     * form included, so Back does not return to the form. If no schedule instance exists, a new
     * one is started on top.
     */
    public void exit() {
        Toast.makeText(this, "Feedback posted successfully", Toast.LENGTH_LONG).show();
        pDialog.dismiss();
        Intent intent = new Intent(ProgramSessionRateActivity.this, ProgramScheduleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }
}

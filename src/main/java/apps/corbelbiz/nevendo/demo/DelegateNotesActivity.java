/*
 * Lets the user view and save a note about the delegate whose id GlobalStuffs.getDelegateID()
 * returns. onCreate calls getJSONNOTE to put any stored note into the text field. The OK button
 * sends the text through JSONPost, and on success exit() brings DelegateDetailsActivity forward
 * and this activity finishes. getJSONNOTE puts the token and delegate id in the URL query, while
 * JSONPost sends them as form parameters.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DelegateNotesActivity extends AppCompatActivity {
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    AppCompatButton ok;
    ProgressDialog progressDialog;
    EditText notes;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegate_notes);
        globalStuffs = new GlobalStuffs();
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent i = new Intent(DelegateNotesActivity.this, Error_activity.class);
            startActivity(i);
        }

        pref = getApplicationContext().getSharedPreferences(
                GlobalStuffs.PrefName, 0);
        ((AppCompatImageView) findViewById(R.id.ivleftIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText("Notes");
        // The field is looked up before getJSONNOTE so its response can fill it.
        notes = (EditText) findViewById(R.id.etNotes);
        getJSONNOTE();
        ok = (AppCompatButton) findViewById(R.id.btOk);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        ok.setOnClickListener(view -> {
            // Only an empty field is rejected; text made only of spaces is sent.
            if (notes.getText().toString().contentEquals("")) {
                Toast.makeText(DelegateNotesActivity.this, "Pls enter notes to be saved", Toast.LENGTH_SHORT).show();
            } else {
                // JSONPost calls exit() once the server has saved the note.
                JSONPost(notes.getText().toString());
            }
        });
    }

    /**
     * Shows a success toast and starts DelegateDetailsActivity with CLEAR_TOP, so an existing
     * instance is brought forward and the activities above it are removed.
     */
    public void exit() {
        Toast.makeText(DelegateNotesActivity.this, "Updated successfully", Toast.LENGTH_SHORT).show();
        Intent i = new Intent(DelegateNotesActivity.this, DelegateDetailsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void JSONPost(final String note) {
        final SharedPreferences pref = getApplicationContext().getSharedPreferences(
                GlobalStuffs.PrefName, 0);
        String url = GlobalStuffs.delegate_noteURL;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("SendPatch", "respone" + response);

                        try {
                            JSONObject jObj = new JSONObject(response);

                            Log.d("checkPatched", "status obj" + jObj.getBoolean("status"));
                            // On success the server message is shown and the activity finishes
                            // after exit(). On failure only the message is shown and the typed
                            // note stays on screen.
                            if (jObj.getBoolean("status")) {
                                exit();
                                Toast.makeText(DelegateNotesActivity.this, jObj.getString("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(DelegateNotesActivity.this, jObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("SendPatch", "error>>" + e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // The typed text is kept, so the user can press OK again.
                        e.printStackTrace();
                        Toast.makeText(DelegateNotesActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the form body; the token is left out of the
                // logged copy.
                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                params.put("note", note);
                params.put("delegate_id", GlobalStuffs.getDelegateID());


                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove("token");
                Log.d("params", loggedParams.toString());
                return params;
            }
        };
        // 5 s timeout with one retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "api");

    }

    public void setJSONNote(String note) {
        String url = GlobalStuffs.delegate_noteURL;
        url = url + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&note=" + Uri.encode(note) + "&delegate_id=" + GlobalStuffs.getDelegateID();
        Log.d("cat", "urlLogin" + GlobalStuffs.delegate_noteURL);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("cat", "urlLogin" + GlobalStuffs.delegate_noteURL + "  urlLogin response>>>>>>>>>>>>" + response.toString());
                        try {
                            if (response.getBoolean("status")) {
                                Toast.makeText(DelegateNotesActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "Error: " + error.getMessage());
            }
        });
        int socketTimeout = 1000;
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Fills the text field only when status is true and the stored note is not empty; otherwise
     * the field is left as it is.
     */
    public void getJSONNOTE() {
        String url = GlobalStuffs.delegate_note_detURL;
        url = url + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&delegate_id=" + GlobalStuffs.getDelegateID();
        Log.d("cat", "urlLogin" + GlobalStuffs.delegate_note_detURL);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("cat", "urlLogin" + GlobalStuffs.delegate_note_detURL + "  urlLogin response>>>>>>>>>>>>" + response.toString());
                        try {
                            if (response.getBoolean("status")) {
                                if (!response.getString("note").contentEquals("")) {
                                    notes.setText(response.getString("note"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "Error: " + error.getMessage());
            }
        });
        // 1 s first timeout with up to 10 retries; with Volley's default backoff multiplier each
        // retry doubles the timeout.
        int socketTimeout = 1000;
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued without a tag, so no tag-based cancel stops it.
        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    @Override
    protected void onResume() {
        // The network check runs again each time the screen returns to the foreground.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent i = new Intent(DelegateNotesActivity.this, Error_activity.class);
            startActivity(i);
        }
        super.onResume();
    }
}

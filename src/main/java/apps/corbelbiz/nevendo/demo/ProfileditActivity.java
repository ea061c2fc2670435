/*
 * Loads the profile of the delegate named by the stored token and delegate id, shows name, phone
 * and email as read-only text and designation, company and bio as editable fields, and posts edits
 * back. onCreate shows a progress dialog and starts the fetch, and the fetch's response fills the
 * views. The update button runs PostEdit, which reads the field values only when Volley builds the
 * request body. The password field stays hidden until its button is pressed, and only after that
 * press is a password sent.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileditActivity extends AppCompatActivity {
    TextView tvname, tvphone, tvemail;
    EditText etbio, etpwd, etdesignation, etcompany;
    /**
     * Starts false and is set true only by the password button, with nothing resetting it. After
     * one press every later update sends the password field, even when it is empty.
     */
    Boolean changepwd = false;
    AppCompatTextView title;
    ProgressDialog progressDialog;
    SharedPreferences pref;
    AppCompatButton btpwd, btupdate;
    LinearLayout llpwdbt, llpwd;
    GlobalStuffs globalStuffs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiledit);
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0); // 0 - for private mode
        // Get Loading bar
        progressDialog = new ProgressDialog(ProfileditActivity.this);
        progressDialog.setMessage("Loading.....");
        progressDialog.show();
        // The fetch starts before the views below are bound. This works because Volley delivers
        // the response on the main thread, which runs only after onCreate has returned.
        getJSON();
        tvname = (TextView) findViewById(R.id.tvname);
        tvphone = (TextView) findViewById(R.id.tvphone);
        tvemail = (TextView) findViewById(R.id.tvemail);
        etbio = (EditText) findViewById(R.id.etbio);
        etpwd = (EditText) findViewById(R.id.etPassword);
        etcompany = (EditText) findViewById(R.id.etcompany);
        etdesignation = (EditText) findViewById(R.id.etdesignation);
        llpwdbt = (LinearLayout) findViewById(R.id.llpwdbt);
        llpwd = (LinearLayout) findViewById(R.id.llpwd2);
        btpwd = (AppCompatButton) findViewById(R.id.btpwd);
        btupdate = (AppCompatButton) findViewById(R.id.btupdate);
        // Swaps the password button's row for the password input row and marks the password for
        // sending on the next update.
        btpwd.setOnClickListener(view -> {
            llpwdbt.setVisibility(View.GONE);
            llpwd.setVisibility(View.VISIBLE);
            changepwd = true;
        });
        btupdate.setOnClickListener(view -> PostEdit());
        // With no network connection, Error_activity is started on top, and this screen stays
        // underneath it.
        if (globalStuffs.isNetworkConnected(ProfileditActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent i = new Intent(ProfileditActivity.this, Error_activity.class);
            startActivity(i);
        }
        title = (AppCompatTextView) findViewById(R.id.tvToolbarTitle);
        title.setText("My Profile");

        ImageView icBadge = (ImageView) findViewById(R.id.imageView7);
        icBadge.setOnClickListener(v -> {
            Intent intent = new Intent(ProfileditActivity.this, UserBadge.class);
            startActivity(intent);
        });

        // Barcode Scanner
        findViewById(R.id.btScan).setOnClickListener(v -> GlobalStuffs.CaptureActivity(ProfileditActivity.this));
        ImageView left_back = (ImageView) findViewById(R.id.ivleftIcon);
        left_back.setOnClickListener(v -> onBackPressed());
    }

    public void getJSON() {
        progressDialog.setMessage("Loading...");

        // Token and delegate id go into the query string. A missing preference adds an empty value
        // rather than failing.
        String url = ST.domain + GlobalStuffs.profileURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&delegate_id=" +
                pref.getString(GlobalStuffs.PrefDelegateID, "");
        Log.d("profileURL", "getJSON: " + url);
        JsonObjectRequest profileRequest = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());

            try {
                // A false status shows the server's msg text, and no field is changed.
                if (response.getBoolean("status")) {
                    JSONArray info = response.getJSONArray("info");
                    // Each entry in info overwrites the same views, so with several entries the
                    // last one is what the user sees.
                    for (int i = 0; i < info.length(); i++) {
                        JSONObject profile = info.getJSONObject(i);
                        tvname.setText(profile.getString("badge"));
                        tvphone.setText(profile.getString("mobile"));
                        tvemail.setText(profile.getString("email"));
                        // Blanks the field for an empty value or the literal text "null", which is
                        // what getString returns for a JSON null. Otherwise the word "null" would
                        // show as editable text.
                        if (profile.getString("designation") != null && !profile.getString("designation").contentEquals("") && !profile.getString("designation").contentEquals("null")) {
                            etdesignation.setText(profile.getString("designation"));
                        } else {
                            etdesignation.setText("");
                        }

                        if (profile.getString("company") != null && !profile.getString("company").contentEquals("") && !profile.getString("company").contentEquals("null")) {
                            etcompany.setText(profile.getString("company"));
                        } else {
                            etcompany.setText("");
                        }


                        // The key spelling matches the server response. A JSON null is blanked
                        // here along with an empty string.
                        if (!profile.isNull("comany_description") && !profile.getString("comany_description").contentEquals("")) {
                            etbio.setText(profile.getString("comany_description"));
                        } else {
                            etbio.setText("");
                        }
                    }
                } else {
                    Toast.makeText(ProfileditActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
            }
            // hidden on every outcome: a refusal, an empty info array or a body that fails to parse
            progressDialog.hide();
        }, error -> {
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            progressDialog.hide();
        });
        // A 2 s timeout with Volley's default single retry. With multiplier 1.0, Volley doubles the
        // timeout for the retry (2 s, then 4 s) before the error callback.
        profileRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(profileRequest);
    }

    /**
     * Posts the edited profile as form parameters and returns at once; the outcome arrives in the
     * callbacks. No progress dialog is shown for this request.
     */
    public void PostEdit() {
        // This local copy shadows the field but opens the same preferences file, so the token is
        // the same one getJSON used.
        final SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0); // 0 - for private mode
        String url = ST.domain + GlobalStuffs.profileEditURL;
        Log.d("profileEditURL", "PostEdit: " + url);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, response -> {
            Log.d("SendPatch", "respone" + response);
            try {
                JSONObject jObj = new JSONObject(response);
                Log.d("checkPatched", "status obj" + jObj.getBoolean("status"));
                // On success the server message is shown and the screen closes. On failure it
                // stays open with the entered values, so the user can try again.
                if (jObj.getBoolean("status")) {

                    Toast.makeText(ProfileditActivity.this, jObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    finish();


                } else {
                    Toast.makeText(ProfileditActivity.this, jObj.getString("msg"), Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("SendPatch", "error>>" + e);
            }
        }, error -> Log.d("SendPatch", "error")) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                // Phone and email are sent back from the read-only views that getJSON filled. If
                // the profile never loaded, they carry whatever the views hold.
                params.put("phone", tvphone.getText().toString());
                params.put("email", tvemail.getText().toString());
                params.put("bio", etbio.getText().toString());
                params.put("member_designation", etdesignation.getText().toString());
                params.put("member_company", etcompany.getText().toString());
                if (changepwd) {
                    params.put("password", etpwd.getText().toString());
                }
                return params;
            }
        };
        // Sends with a 5 s timeout and allows one retry at 10 s before the error callback runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "api");
    }

}

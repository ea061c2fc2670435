/*
 * Fetches the user's saved notes from the server and shows them as a list of delegate entries.
 * onCreate sets up the toolbar, badge and scan buttons, binds a DelegateAdaptor to the List field,
 * then starts one request through getJSON and sets up banner ads. getJSON sends the stored token
 * in the URL. On a true status it turns each "info" row into a Delegate, appends it to List and
 * notifies the adapter. A progress dialog that cannot be cancelled covers the screen until the
 * reply or an error arrives.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.DelegateAdaptor;
import apps.corbelbiz.nevendo.demo.model.Delegate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedNotesList extends AppCompatActivity {
    ArrayAdapter<String> dataAdapter;
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    ProgressDialog progressDialog;
    /**
     * Rows for the adapter. getJSON appends to this list and never clears it, so each call adds
     * the fetched rows after any already present.
     */
    ArrayList<Delegate> List = new ArrayList<Delegate>();
    ArrayList<String> ar = new ArrayList<String>();
    private RecyclerView listView;
    private DelegateAdaptor adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_savednotes);
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText("Saved Notes");
        ((AppCompatImageView) findViewById(R.id.ivleftIcon)).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.imageView7).setOnClickListener(v -> {
            Intent i = new Intent(this, UserBadge.class);
            startActivity(i);
        });
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        // Logs only whether a token is stored, never its value.
        Log.d("token", "token" + (pref.getString(GlobalStuffs.PrefToken, "").isEmpty() ? " missing" : " present"));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Back cannot dismiss a non-cancelable dialog, so the screen stays blocked until one of
        // the request listeners dismisses it.
        progressDialog.setCancelable(false);

        adapter = new DelegateAdaptor(this, List);
        adapter.setIsLastPage(true);
        listView = (RecyclerView) findViewById(R.id.lvList);
        listView.setAdapter(adapter);
        findViewById(R.id.btScan).setOnClickListener(view -> GlobalStuffs.CaptureActivity(SavedNotesList.this));
        // Volley delivers the reply later on the main thread, so the banner setup below runs while
        // the request is still pending.
        getJSON();
        GlobalStuffs.setBannerAds("notes",SavedNotesList.this);
    }


    public void getJSON() {


        // The token is sent as an extra query parameter on the endpoint URL. Because the JSON
        // argument is null, the POST has no body. The log on the next line leaves the token out.
        final String url = ST.domain + GlobalStuffs.delegate_note_listURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        Log.d("str", "url" + ST.domain + GlobalStuffs.delegate_note_listURL);

        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                response -> {
                    Log.d("cat", "urlprDet" + ST.domain + GlobalStuffs.delegate_note_listURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                    try {
                        // A missing "status" throws and ends in the catch. A false status closes
                        // the dialog and leaves the list unchanged, with no message.
                        Boolean status = response.getBoolean("status");
                        if (status) {
                            // Parsing json object response
                            // response will be a json object
                            JSONArray arrayInfo = response.getJSONArray("info");
                            // Each row must have all five keys. One missing key ends the loop
                            // through the catch, which keeps the rows already added but skips the
                            // adapter notification.
                            for (int i = 0; i < arrayInfo.length(); i++) {
                                JSONObject row = arrayInfo.getJSONObject(i);
                                Delegate delegate = new Delegate();

                                delegate.setId((row.getString("delegate_id")));
                                delegate.setName(row.getString("badge"));
                                delegate.setDesignation(row.getString("designation"));
                                delegate.setCompany(row.getString("company"));
                                delegate.setImage(row.getString("img_link"));
                                List.add(delegate);

                            }
                            adapter.notifyDataSetChanged();
                            progressDialog.hide();
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                        progressDialog.dismiss();
                    }

                }, error -> {
            // This runs after the retries are spent; the list stays as it was and no message is
            // shown.
            error.printStackTrace();
            progressDialog.hide();
            progressDialog.dismiss();
        });

        // Volley adds timeout × multiplier after each failure, so with the default multiplier of 1
        // the attempts wait 2 s, then 4 s for Volley's default single retry. The dialog cannot be
        // cancelled during that time.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}

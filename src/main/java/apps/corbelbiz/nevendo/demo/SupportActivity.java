/*
 * Shows the event's support categories. onCreate wires the toolbar, builds the adapter over the
 * shared List and then calls getJSON, which posts the stored token to the support URL. On a true
 * status, each element of "info" becomes a SupportCategoryModel holding its "support" entries; it
 * is appended to List, and then the adapter is told to redraw. An invalid-token message goes to
 * GlobalStuffs.InvalidToken, and any other message is shown as a toast. The adapter holds this
 * same List object, so the data must be filled in place, not replaced.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.SupportFirstAdapter;
import apps.corbelbiz.nevendo.demo.model.SupportCategoryModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event's support categories, each with its help points.
 */
public class SupportActivity extends AppCompatActivity {
    SharedPreferences pref;
    ProgressDialog progressDialog;
    /**
     * Shared with the adapter by reference, so the adapter sees whatever getJSON appends here.
     * Each successful call adds its categories after those already present.
     */
    ArrayList<SupportCategoryModel> List = new ArrayList<>();
    SupportFirstAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savednotes);
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText("Support");
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.imageView7).setOnClickListener(v -> startActivity(new Intent(this, UserBadge.class)));
        findViewById(R.id.btScan).setOnClickListener(v -> GlobalStuffs.CaptureActivity(this));
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        adapter = new SupportFirstAdapter(this, List);
        ((RecyclerView) findViewById(R.id.lvList)).setAdapter(adapter);
        getJSON();
    }

    public void getJSON() {
        // A token that was never stored is sent as an empty value.
        final String url = GlobalStuffs.supportURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        // The dialog cannot be cancelled, so it blocks the screen until the success or the error
        // callback dismisses it.
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            progressDialog.dismiss();
            try {
                // A missing status, info, support, name or details key throws JSONException, which
                // is caught below. Categories parsed before the failure stay in List, but
                // notifyDataSetChanged is never reached.
                if (response.getBoolean("status")) {
                    JSONArray info = response.getJSONArray("info");
                    for (int i = 0; i < info.length(); i++) {
                        JSONObject cat = info.getJSONObject(i);
                        JSONArray entries = cat.getJSONArray("support");
                        ArrayList<SupportCategoryModel.Support> support = new ArrayList<>();
                        for (int j = 0; j < entries.length(); j++) {
                            // Each entry's name and details are read in order; one entry without
                            // either key ends the whole parse.
                            support.add(new SupportCategoryModel.Support(entries.getJSONObject(j).getString("name"),
                                    entries.getJSONObject(j).getString("details")));
                        }
                        List.add(new SupportCategoryModel(cat.getString("name"), support));
                    }
                    // One full redraw after all categories are added, not one per category.
                    adapter.notifyDataSetChanged();
                } else if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                    GlobalStuffs.InvalidToken(this);
                } else {
                    Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            error.printStackTrace();
            progressDialog.dismiss();
        });
        // The first attempt times out after 2000 ms. Up to 10 retries follow, each timeout grown
        // by Volley's default backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}

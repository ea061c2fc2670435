/*
 * Shows one of three per-user lists (favourite contacts, scanned contacts or scanned exhibitors),
 * chosen by the "list" extra. onCreate picks the row adaptor for that list and binds it to one of
 * two backing lists. Each onResume calls getJSON, which posts the list name and stored token and
 * then refills that backing list in place. Only one of List and exhibitors is ever filled in a
 * given instance, because both the adaptor choice and the parsing branch test the same list value.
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

import apps.corbelbiz.nevendo.demo.adapter.DelegateAdaptor;
import apps.corbelbiz.nevendo.demo.adapter.ExhibitorsAdaptor;
import apps.corbelbiz.nevendo.demo.model.Delegate;
import apps.corbelbiz.nevendo.demo.model.Exhibitor;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the user's lists, named by the drawer code in the "list" extra: favourite contacts,
 * scanned contacts or scanned exhibitors. Reloaded on every resume, so a favourite removed on the
 * details screen is gone on return.
 */
public class MyContactsActivity extends AppCompatActivity {
    SharedPreferences pref;
    ProgressDialog progressDialog;
    /**
     * Backs the DelegateAdaptor for the two contact lists. It is the same object the adaptor was
     * given, so it is refilled in place rather than replaced.
     */
    ArrayList<Delegate> List = new ArrayList<>();
    ArrayList<Exhibitor> exhibitors = new ArrayList<>();
    /**
     * Held as the base type so either adaptor fits. getJSON only needs notifyDataSetChanged from
     * it.
     */
    RecyclerView.Adapter adapter;
    String list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savednotes);
        // The caller must supply this extra. It is dereferenced with equals below, so a missing
        // value throws in onCreate.
        list = getIntent().getStringExtra("list");
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.imageView7).setOnClickListener(v -> startActivity(new Intent(this, UserBadge.class)));
        findViewById(R.id.btScan).setOnClickListener(v -> GlobalStuffs.CaptureActivity(this));
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        if (list.equals("my_scanned_exhibitors")) {
            ExhibitorsAdaptor rows = new ExhibitorsAdaptor(this, exhibitors);
            // Marked as the last page because getJSON fetches the whole list in one request, with
            // no paging parameter.
            rows.setIsLastPage(true);
            adapter = rows;
        } else {
            DelegateAdaptor rows = new DelegateAdaptor(this, List);
            rows.setIsLastPage(true);
            adapter = rows;
        }
        ((RecyclerView) findViewById(R.id.lvList)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getJSON();
    }

    public void getJSON() {
        // All parameters go in the query string, and the POST carries no body.
        final String url = GlobalStuffs.myContactsURL + "&list=" + list + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        // The dialog is not cancelable, so it blocks input until one of the two listeners
        // dismisses it.
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            progressDialog.dismiss();
            try {
                if (response.getBoolean("status")) {
                    JSONArray info = response.getJSONArray("info");
                    // Both lists are cleared before the refill, so each resume replaces the rows
                    // instead of appending to them.
                    List.clear();
                    exhibitors.clear();
                    for (int i = 0; i < info.length(); i++) {
                        JSONObject obj = info.getJSONObject(i);
                        // The JSON keys differ by list. Exhibitors take their address from
                        // "about", and delegates take their name from "badge". Any missing key
                        // throws JSONException partway through the loop, which leaves the entries
                        // parsed so far with no notify call.
                        if (list.equals("my_scanned_exhibitors")) {
                            Exhibitor x = new Exhibitor();
                            x.setId(obj.getString("id"));
                            x.setName(obj.getString("name"));
                            x.setLogo(obj.getString("logo"));
                            x.setAddress(obj.getString("about"));
                            x.setPic(obj.getString("pic"));
                            x.setBooth(obj.getString("exhibitor_stall_no"));
                            exhibitors.add(x);
                        } else {
                            Delegate d = new Delegate();
                            d.setId(obj.getString("delegate_id"));
                            d.setName(obj.getString("badge"));
                            d.setDesignation(obj.getString("designation"));
                            d.setCompany(obj.getString("company"));
                            d.setImage(obj.getString("img_link"));
                            List.add(d);
                        }
                    }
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
            // On a network failure the dialog is closed and the rows from the previous load stay
            // on screen.
            error.printStackTrace();
            progressDialog.dismiss();
        });
        // The timeout starts at 2000 ms, with up to 10 retries. With a backoff multiplier of 1,
        // each retry adds the current timeout, giving 2000, 4000, 8000 ms and so on.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}

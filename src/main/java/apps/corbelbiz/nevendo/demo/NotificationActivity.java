/*
 * Loads the user's notifications once when the screen opens and shows them in a ListView through
 * NotificationAdapter. getJSON posts the stored token and appends one NotificationModel per entry
 * of "info" to List, which the adapter reads. A false status is routed to the invalid-token
 * handler or shown as a toast.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.adapter.NotificationAdapter;
import apps.corbelbiz.nevendo.demo.model.NotificationModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's notifications, unread ones in black. The server marks them read once listed, so the
 * drawer's count drops when home comes back.
 */
public class NotificationActivity extends AppCompatActivity {
    SharedPreferences pref;
    ProgressDialog progressDialog;
    /**
     * Only ever appended to, never cleared. It stays correct because getJSON runs once per
     * instance, from onCreate.
     */
    ArrayList<NotificationModel> List = new ArrayList<>();
    NotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText("Notifications");
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.imageView7).setOnClickListener(v -> startActivity(new Intent(this, UserBadge.class)));
        findViewById(R.id.btScan).setOnClickListener(v -> GlobalStuffs.CaptureActivity(this));
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        adapter = new NotificationAdapter(this, List);
        ((ListView) findViewById(R.id.lvList)).setAdapter(adapter);
        // Called from onCreate rather than onResume, so coming back to this screen does not reload
        // the list.
        getJSON();
    }

    public void getJSON() {
        final String url = GlobalStuffs.notificationURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            Log.d("notifications", response.toString());
            progressDialog.dismiss();
            try {
                if (response.getBoolean("status")) {
                    JSONArray info = response.getJSONArray("info");
                    for (int i = 0; i < info.length(); i++) {
                        JSONObject obj = info.getJSONObject(i);
                        // Constructor order is title, time, date, status. The status string is
                        // passed through unchanged for the adapter to read.
                        List.add(new NotificationModel(obj.getString("title"), obj.getString("time"),
                                obj.getString("date"), obj.getString("status")));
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
            // On a network error, only the stack trace is logged and the dialog is closed. The
            // list stays empty.
            error.printStackTrace();
            progressDialog.dismiss();
        });
        // Same retry policy as the other screens: 2000 ms initial timeout, 10 retries, and the
        // timeout doubles on each retry.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}

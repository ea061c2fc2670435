/*
 * Shows the appointment, chat and contact_hide switches, loads their current state from the
 * server, and then lets each toggle write its new value back. onCreate builds the screen with the
 * switches disabled and calls getstatus. getstatus maps the server's "10"/"20" codes onto the
 * switches and only then calls setSwitch, which enables them and attaches this activity as their
 * listener. onCheckedChanged sends each toggle to its own POST method, which puts the saved token
 * and a status code in the URL. One ProgressDialog serves every request and is only hidden, never
 * dismissed, so it can be shown again.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single listener for all three switches, so onCheckedChanged tells them apart
 * by view ID.
 */
public class Settings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Opened in onCreate before getstatus runs, because every request URL in this class reads the
     * saved token from it.
     */
    SharedPreferences pref;
    Switch switch1appo, switch2chat, switch3contact;
    GlobalStuffs globalStuffs;
    /**
     * Built once and reused for the load and for every toggle; because it is not cancelable, the
     * screen stays blocked until a response or error callback hides it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText("Settings");

        ((AppCompatImageView) findViewById(R.id.ivleftIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((AppCompatImageView) findViewById(R.id.imageView7)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(Settings.this, UserBadge.class);
                startActivity(in);
            }
        });
        globalStuffs = new GlobalStuffs();
        // With no network, Error_activity is started but the rest of onCreate still runs, so the
        // status request is queued either way.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent in = new Intent(this, Error_activity.class);
            startActivity(in);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        switch1appo = findViewById(R.id.switch1appo);
        switch2chat = findViewById(R.id.switch2chat);
        switch3contact = findViewById(R.id.switch3contact);

        // Kept disabled until getstatus succeeds, so the user cannot toggle a switch, and no write
        // is sent, before the server's state is shown.
        switch1appo.setEnabled(false);
        switch2chat.setEnabled(false);
        switch3contact.setEnabled(false);

        // Must be assigned before getstatus, which reads the token from it straight away.
        pref = getApplicationContext().getSharedPreferences(
                GlobalStuffs.PrefName, MODE_PRIVATE);
        getstatus();
    }

    // Enables the switches and attaches listeners only after the initial state has been loaded
    public void setSwitch() {
        switch1appo.setEnabled(true);
        switch2chat.setEnabled(true);
        switch3contact.setEnabled(true);
        switch1appo.setOnCheckedChangeListener(this);
        switch2chat.setOnCheckedChangeListener(this);
        switch3contact.setOnCheckedChangeListener(this);
    }

    /**
     * Each field is expected to be "10" or "20"; any other value leaves that switch as the layout
     * set it. A missing field throws into the catch, which hides the dialog but skips setSwitch,
     * so the switches stay disabled; a network error ends the same way.
     */
    public void getstatus() {

        String url = GlobalStuffs.settingsurl + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        Log.d("str", "url" + url);
        // Shown before the request is queued; the success, parse-error and network-error paths
        // each hide it.
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            String appointment = response.getString("appointment");
                            String chat = response.getString("chat");
                            String contact_hide = response.getString("contact_hide");

                            // For appointment and chat, "20" means checked and "10" means cleared;
                            // the same codes go back out from setchangeAppoint and setchangeChat.
                            if (appointment.contentEquals("10")) {
                                switch1appo.setChecked(false);
                            } else if (appointment.contentEquals("20")) {
                                switch1appo.setChecked(true);
                            }

                            if (chat.contentEquals("10")) {
                                switch2chat.setChecked(false);
                            } else if (chat.contentEquals("20")) {
                                switch2chat.setChecked(true);
                            }
                            // contact_hide is the reverse of the other two: "10" checks the switch
                            // and "20" clears it, the mapping setchangeContact uses when sending.
                            if (contact_hide.contentEquals("10")) {
                                switch3contact.setChecked(true);
                            } else if (contact_hide.contentEquals("20")) {
                                switch3contact.setChecked(false);
                            }
                            // The setChecked calls above run while no listener is attached, so
                            // loading the state sends no writes; setSwitch has to come after them.
                            setSwitch();
                            progressDialog.hide();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hide();
                            Log.d("pat", "erorr" + e);
                        }
                    }
                }, (VolleyError error) -> {
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            progressDialog.hide();
        });
        // Volley adds timeout × multiplier after each retry, so a multiplier of 1 doubles the
        // timeout. The waits go 2 s, then 4 s for Volley's default single retry.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Runs for the user's toggles only: each revert after a refusal or a network error detaches
     * the listener first, so it sends nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The IDs here match the three switches given this listener in setSwitch; any other ID
        // matches no case and does nothing.
        switch (compoundButton.getId()) {
            case R.id.switch1appo:
                setchangeAppoint();
                break;
            case R.id.switch2chat:
                setchangeChat();
                break;
            case R.id.switch3contact:
                setchangeContact();
                break;
        }
    }

    /**
     * The switch already shows its new state when this runs, so a checked switch posts
     * contact_hide=10 and a cleared one posts contact_hide=20, e.g. clearing it sends
     * "&contact_hide=20".
     */
    private void setchangeContact() {
        String status = "10";
        if (switch3contact.isChecked()) {
            status = "10";
        } else {
            status = "20";
        }
        String url = GlobalStuffs.contact_hideurl + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&contact_hide=" + status;
        Log.d("str", "url" + url);
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            // Only an explicit status of false reverts the switch, and the
                            // server's msg is toasted in both outcomes. A reply without status
                            // lands in the catch and leaves the switch as the user set it.
                            if (!response.getBoolean("status")) {
                                switch3contact.setOnCheckedChangeListener(null);
                                if (switch3contact.isChecked()) {
                                    switch3contact.setChecked(false);
                                } else {
                                    switch3contact.setChecked(true);
                                }
                                switch3contact.setOnCheckedChangeListener(Settings.this);
                            }
                            progressDialog.hide();
                            Toast.makeText(Settings.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hide();
                            Log.d("pat", "erorr" + e);
                        }
                    }
                }, error -> {
            error.printStackTrace();
            // the server never stored the change, so the switch goes back
            switch3contact.setOnCheckedChangeListener(null);
            // Negating the current state restores the value from before the toggle, because the
            // switch already holds the user's new value.
            switch3contact.setChecked(!switch3contact.isChecked());
            switch3contact.setOnCheckedChangeListener(Settings.this);
            progressDialog.hide();
        });
        // A toggle is a write, so a timed-out attempt is not sent again.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Checked posts status=20 and cleared posts status=10, the same codes getstatus reads for
     * appointment, e.g. turning the switch on sends "&status=20".
     */
    public void setchangeAppoint() {
        String status = "10";
        if (switch1appo.isChecked()) {
            status = "20";
        } else {
            status = "10";
        }
        String url = GlobalStuffs.block_appointmenturl + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&status=" + status;
        Log.d("str", "url" + url);
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            // A refusal flips the switch back to its previous value, and the
                            // server's msg is still toasted afterwards.
                            if (!response.getBoolean("status")) {
                                switch1appo.setOnCheckedChangeListener(null);
                                if (switch1appo.isChecked()) {
                                    switch1appo.setChecked(false);
                                } else {
                                    switch1appo.setChecked(true);
                                }
                                switch1appo.setOnCheckedChangeListener(Settings.this);
                            }

                            progressDialog.hide();

                            Toast.makeText(Settings.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hide();
                            Log.d("pat", "erorr" + e);
                        }
                    }
                }, error -> {
            error.printStackTrace();
            // the server never stored the change, so the switch goes back
            switch1appo.setOnCheckedChangeListener(null);
            switch1appo.setChecked(!switch1appo.isChecked());
            switch1appo.setOnCheckedChangeListener(Settings.this);
            progressDialog.hide();
        });
        // A toggle is a write, so a timed-out attempt is not sent again.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Same flow as setchangeAppoint, but against block_chaturl: checked posts status=20 and
     * cleared posts status=10.
     */
    public void setchangeChat() {
        String status = "10";
        if (switch2chat.isChecked()) {
            status = "20";
        } else {
            status = "10";
        }
        String url = GlobalStuffs.block_chaturl + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&status=" + status;
        Log.d("str", "url" + url);
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            // A reply that has status but no msg reverts first and then throws on
                            // the msg read, so the switch is restored but no toast appears.
                            if (!response.getBoolean("status")) {
                                switch2chat.setOnCheckedChangeListener(null);
                                if (switch2chat.isChecked()) {
                                    switch2chat.setChecked(false);
                                } else {
                                    switch2chat.setChecked(true);
                                }
                                switch2chat.setOnCheckedChangeListener(Settings.this);
                            }
                            progressDialog.hide();
                            Toast.makeText(Settings.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hide();

                            Log.d("pat", "erorr" + e);
                        }
                    }
                }, error -> {
            error.printStackTrace();
            // the server never stored the change, so the switch goes back
            switch2chat.setOnCheckedChangeListener(null);
            switch2chat.setChecked(!switch2chat.isChecked());
            switch2chat.setOnCheckedChangeListener(Settings.this);
            progressDialog.hide();
        });
        // A toggle is a write, so a timed-out attempt is not sent again.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}

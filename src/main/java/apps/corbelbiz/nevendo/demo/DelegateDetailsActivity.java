/*
 * Shows one delegate's profile fetched from the server, keyed by the delegate ID that GlobalStuffs
 * holds when the screen opens. onCreate wires the buttons and calls getJSON. The response fills
 * the views, keeps the raw record in delegate and appends the sessions to the list the adapter
 * already holds. The appointment and chat buttons read delegate, so they do nothing until that
 * response arrives. The favourite button sends a toggle and relabels itself from the server's
 * answer. Every request carries the stored login token, and an "Invalid Token" answer ends the
 * session through GlobalStuffs.InvalidToken.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.chat.ChatActivity;
import apps.corbelbiz.nevendo.demo.lib.CircleImageView;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;
import apps.corbelbiz.nevendo.demo.zprevious.DelegateSessionAdaptor;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile of the delegate given by GlobalStuffs.getDelegateID(): photo, name, work, the contact
 * details the delegate shares, their sessions, a private note and the favourite contacts.
 */
public class DelegateDetailsActivity extends AppCompatActivity {
    SharedPreferences pref;
    ProgressDialog progressDialog;
    /**
     * The adapter holds this same list, so getJSON adds rows here and calls notifyDataSetChanged
     * instead of building a new adapter.
     */
    ArrayList<ProgramSession> sessions = new ArrayList<>();
    DelegateSessionAdaptor adapter;
    AppCompatButton btFavourite;
    JSONObject delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegate_details);
        // This is the same preferences file whose token and delegate keys
        // GlobalStuffs.InvalidToken clears; mode 0 is private mode.
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText("Delegate");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // The dialog can't be cancelled, so the spinner stays until getJSON's success or error
        // callback dismisses it.
        progressDialog.setCancelable(false);

        adapter = new DelegateSessionAdaptor(this, sessions, false);
        ((ListView) findViewById(R.id.lvSessions)).setAdapter(adapter);
        findViewById(R.id.btNotes).setOnClickListener(v -> startActivity(new Intent(this, DelegateNotesActivity.class)));
        // booked as ExhibitorsDetailsActivity books, with a delegate whose appointment switch is "10"
        findViewById(R.id.btAppointment).setOnClickListener(v -> {
            // delegate stays null until getJSON succeeds, so a tap before the details arrive does
            // nothing.
            if (delegate == null) return;
            if (!delegate.optString("appointment").contentEquals("10")) {
                Toast.makeText(this, "Appointments are Blocked", Toast.LENGTH_SHORT).show();
                return;
            }
            // The extras come from the loaded record; optString gives "" for a missing key instead
            // of throwing.
            startActivity(new Intent(this, AppointmentNewActivity.class).putExtra("type", "add")
                    .putExtra("delegid", delegate.optString("delegate_id")).putExtra("badge", delegate.optString("badge"))
                    .putExtra("comp", delegate.optString("company")).putExtra("design", delegate.optString("designation"))
                    .putExtra("img", delegate.optString("img_link")));
        });
        btFavourite = (AppCompatButton) findViewById(R.id.btFavourite);
        btFavourite.setOnClickListener(v -> setFavourite());
        findViewById(R.id.btChat).setOnClickListener(v -> chat());
        getJSON();
    }

    public void getJSON() {
        // The token and delegate ID travel in the query string, and the POST has no body (the null
        // argument). With no stored token, an empty token value is sent.
        String url = GlobalStuffs.delegate_detURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "")
                + "&delegate_id=" + GlobalStuffs.getDelegateID();
        progressDialog.show();
        // Volley delivers both callbacks on the main thread, so they can update views directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            Log.d("cat", "delegate details response>>>>>>>>>>>>" + response.toString());
            try {
                if (response.getBoolean("status")) {
                    JSONObject info = response.getJSONObject("info");
                    // Kept for the appointment and chat buttons, which read its fields later.
                    delegate = info;
                    ((AppCompatTextView) findViewById(R.id.tvName)).setText(info.getString("badge"));
                    ((AppCompatTextView) findViewById(R.id.tvDesignation)).setText(info.getString("designation"));
                    ((AppCompatTextView) findViewById(R.id.tvCompany)).setText(info.getString("company"));
                    // The server leaves email and mobile empty when the delegate hides them.
                    showContact(R.id.tvEmail, info.getString("email"));
                    showContact(R.id.tvPhone, info.getString("mobile"));
                    CircleImageView ivDP = (CircleImageView) findViewById(R.id.ivDP);
                    // A link ending in noimage.jpg is replaced by the bundled placeholder
                    // drawable, so no image is loaded over the network for it.
                    if (info.getString("img_link").endsWith("noimage.jpg"))
                        ivDP.setImageDrawable(getResources().getDrawable(R.drawable.pfnoimage));
                    else
                        Glide.with(this).load(info.getString("img_link")).into(ivDP);
                    showFavourite(info.getString("favourite"));

                    // Each session row must have all seven keys. A missing one throws
                    // JSONException, which stops the loop, keeps the rows already added and skips
                    // notifyDataSetChanged.
                    JSONArray array = info.getJSONArray("sessions");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject row = array.getJSONObject(i);
                        ProgramSession session = new ProgramSession();
                        session.setId(row.getString("id"));
                        session.setName(row.getString("name"));
                        session.setDate(row.getString("date"));
                        session.setStart_time(row.getString("start_time"));
                        session.setEnd_time(row.getString("end_time"));
                        session.setMainSession(row.getString("main_session"));
                        session.setMainSessioniD(row.getString("main_session_id"));
                        sessions.add(session);
                    }
                    adapter.notifyDataSetChanged();
                } else if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                    GlobalStuffs.InvalidToken(this);
                } else {
                    Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
            }
            // This sits outside the try, so the spinner closes whether parsing succeeded or not.
            progressDialog.dismiss();
        }, error -> {
            VolleyLog.d("cat", "Error: " + error.getMessage());
            // A failed request leaves the profile empty; only the spinner is closed.
            progressDialog.dismiss();
        });
        // The timeout is 2000 ms with up to 10 retries. With the default multiplier each retry
        // doubles the timeout, so the tries wait 2 s, 4 s, 8 s and so on.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Adds the delegate to the favourite contacts, or takes them out when they are in.
     */
    public void setFavourite() {
        String url = GlobalStuffs.delegate_favouriteURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "")
                + "&delegate_id=" + GlobalStuffs.getDelegateID();
        // The server answers with the new state, so the label follows the server rather than
        // flipping locally.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            try {
                if (response.getBoolean("status")) {
                    showFavourite(response.getString("favourite"));
                } else if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                    GlobalStuffs.InvalidToken(this);
                    // Returns before the toast, since InvalidToken has already started login and
                    // finished this screen.
                    return;
                }
                // Reached after a success and after a failure without the token message, so the
                // server's message shows either way.
                Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> VolleyLog.d("cat", "Error: " + error.getMessage()));
        // One retry: the first try waits 5000 ms and the retry 10000 ms with the default
        // multiplier. The "api" tag lets cancelPendingRequests("api") drop it.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "api");
    }

    private void showContact(int id, String value) {
        AppCompatTextView tv = (AppCompatTextView) findViewById(id);
        tv.setText(value);
        // An empty value hides the line instead of leaving a blank row; any other text, even
        // spaces, is shown.
        tv.setVisibility(value.contentEquals("") ? View.GONE : View.VISIBLE);
    }

    /** "10" means the delegate is among the user's favourite contacts. */
    private void showFavourite(String favourite) {
        // Any value other than "10", an empty one included, shows the favourite label.
        btFavourite.setText(favourite.contentEquals("10") ? R.string.bt_unfavourite : R.string.bt_favourite);
    }

    /** Chat as ExhibitorsDetailsActivity offers it: not with oneself, nor one not logged in to chat or blocking it. */
    private void chat() {
        if (delegate == null) return;
        // optString gives "" when the key is missing, which the empty check below treats as not
        // logged in to chat.
        String fcmId = delegate.optString("fcm_user_id");
        // Compares the user's own stored delegate ID with the viewed one. Because the checks run
        // in this order, the user's own profile always gets the self-chat message first.
        if (pref.getString(GlobalStuffs.PrefDelegateID, "").contentEquals(GlobalStuffs.getDelegateID())) {
            Toast.makeText(this, "Self Chat Not Available", Toast.LENGTH_SHORT).show();
        } else if (fcmId.isEmpty()) {
            Toast.makeText(this, "Currently Not Logged in", Toast.LENGTH_SHORT).show();
        } else if (!delegate.optString("chat").contentEquals("10")) {
            Toast.makeText(this, "Chat Blocked", Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(this, ChatActivity.class);
            // The chat ID goes both as toID and as touserid, and the delegate's badge is the name
            // shown.
            i.putExtra("chattype", "single");
            i.putExtra("toID", fcmId);
            i.putExtra("tousername", delegate.optString("badge"));
            i.putExtra("touserid", fcmId);
            startActivity(i);
        }
    }

}

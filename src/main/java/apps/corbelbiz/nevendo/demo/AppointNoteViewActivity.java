/*
 * Shows a single to-do note for a date and time and lets the user add, edit or delete it through
 * POST requests. onCreate reads the "type" extra: "add" takes date and time from the intent and
 * starts ready to save, while any other value loads the note from GlobalStuffs.getAppointModel()
 * and locks the text field until the edit label is tapped. The button caption acts as the shared
 * mode flag: "Save" routes to saveNote or editNote depending on type, and any other caption routes
 * to deleteNote. Each request sends the session token from shared preferences and, on a true
 * status, leaves the screen.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.model.AppointModel;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointNoteViewActivity extends AppCompatActivity {
    EditText editText;
    GlobalStuffs globalStuffs;
    TextView tvdate, tvtime,tvedit;
SharedPreferences pref;
    /**
     * These start empty so that, without intent extras, the contentEquals checks and request
     * parameters never meet null; with an empty type a Save click goes to editNote rather than
     * saveNote.
     */
    String type = "",date="",time="",id="";
    ProgressDialog progressDialog;
    AppCompatButton bt1;
    /**
     * Holds the EditText's original key listener so the field can be made read-only by setting
     * null and made editable again by restoring this one.
     */
    KeyListener listener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_note_view);
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        findViewById(R.id.ivleftIcon).setOnClickListener(view -> {
            onBackPressed();
        });
          tvedit = findViewById(R.id.imageView7);
// The lambda reads editText, bt1 and listener only when clicked, by which time the lines below
// have assigned them. Tapping hides the label, re-enables typing and changes the caption to
// "Save", so the next button click calls editNote, because type is not "add" on this path.
tvedit.setOnClickListener(view -> {
    tvedit.setVisibility(View.GONE);
    editText.setKeyListener(listener);
    bt1.setText("Save");

});
        AppCompatTextView tv_toolbar = findViewById(R.id.tvToolbarTitle);
        tv_toolbar.setText("To Do");
        tvdate = findViewById(R.id.tvDate);
        tvtime = findViewById(R.id.tvtime);
        editText = findViewById(R.id.editText);
        // Must be captured before the existing-note branch nulls the key listener, otherwise there
        // would be nothing to restore when editing starts.
        listener = editText.getKeyListener();
         bt1 = findViewById(R.id.bt1);
        bt1.setOnClickListener(view -> {
            // The caption decides the action: an existing note opens with "Delete this event", so
            // a first click deletes it; after tapping edit the caption is "Save" and a click calls
            // editNote instead.
            if (bt1.getText().toString().contentEquals("Save")) {
                if (type.contentEquals("add")) {
                    saveNote();
                } else
                    editNote();

            } else {
                deleteNote();
            }
            Log.e("bt1 click",bt1.getText().toString());
        });
// The dialog is not cancelable, so it stays up until a response, error or parse failure hides or
// dismisses it.
progressDialog = new ProgressDialog(this);
progressDialog.setMessage("Loading.....");
progressDialog.setCancelable(false);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = (String) (bundle.get("type"));
            if (type.contentEquals("add")) {
                date=(String)(bundle.get("date"));
                time=(String)(bundle.get("time"));
tvedit.setVisibility(View.GONE);
                tvdate.setText(date);
                tvtime.setText(time);
                bt1.setText("Save");
            } else {
                // An existing note comes from a static holder rather than from the intent; its
                // "from" value is shown and sent as the time.
                AppointModel appointModel = GlobalStuffs.getAppointModel();
                date = appointModel.getDate();
                time = appointModel.getFrom();
                // A null key listener blocks typing, so the note is read-only until the edit label
                // restores the saved listener.
                editText.setKeyListener(null);
                tvdate.setText(date);
                tvtime.setText(time);
                bt1.setText("Delete this event");
                editText.setText(appointModel.getNote());
                id=appointModel.getId();
            }
        }

    }
    /**
     * Posts the token, current note text, date and time to the save endpoint. The reply is
     * expected to be JSON with a boolean "status" and a string "msg".
     */
    public void saveNote(){
    progressDialog.show();
    String url = ST.domain + GlobalStuffs.saveTodo;
        Log.d("url"," "+url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("SendPatch", "response" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.d("checkPatched", "status obj" + jsonObject.getBoolean("status"));

                        // On success the dialog is dismissed, the message is shown and the screen
                        // closes. On failure a "msg" equal to GlobalStuffs.Invalid_Token goes to
                        // GlobalStuffs.InvalidToken, and any other message is shown while the
                        // dialog is hidden.
                        if (jsonObject.getBoolean("status") == true) {
                            progressDialog.dismiss();
                            Toast.makeText(AppointNoteViewActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        } else{
                            if(jsonObject.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)){
                                GlobalStuffs.InvalidToken(AppointNoteViewActivity.this);
                            }
                            else{
                                Toast.makeText(AppointNoteViewActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                progressDialog.hide();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hide();
                        Toast.makeText(AppointNoteViewActivity.this, "" +  e.toString(), Toast.LENGTH_SHORT).show();
                        Log.d("pat", "erorr" + e);
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("SendPatch", "error");
                    progressDialog.hide();
                    Toast.makeText(AppointNoteViewActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }
    ) {

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token",pref.getString(GlobalStuffs.PrefToken,  ""));
            params.put("note",editText.getText().toString());
            params.put("date",date);
            params.put("time",time);
            Log.d("params"," "+params.toString());
            return params;
        }

    };
        // Uses a 5000 ms initial timeout with Volley's default retry count and backoff multiplier;
        // the request is queued under the "api" tag.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(postRequest,"api");
}
    /**
     * Sends only the token and the note id, which is set only on the existing-note path. In add
     * mode the caption is "Save", so this method is not reached from the button there.
     */
    public void deleteNote(){
        progressDialog.show();
        String url = ST.domain + GlobalStuffs.deleteTodo;
        Log.d("url"," "+url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("SendPatch", "response" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("checkPatched", "status obj" + jsonObject.getBoolean("status"));

                            if (jsonObject.getBoolean("status") == true) {
                                progressDialog.dismiss();
                                Toast.makeText(AppointNoteViewActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            } else{
                                if(jsonObject.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)){
                                    GlobalStuffs.InvalidToken(AppointNoteViewActivity.this);
                                }
                                else{
                                    Toast.makeText(AppointNoteViewActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    progressDialog.hide();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hide();
                            Toast.makeText(AppointNoteViewActivity.this, "" +  e.toString(), Toast.LENGTH_SHORT).show();
                            Log.d("pat", "erorr" + e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("SendPatch", "error");
                        progressDialog.hide();
                        Toast.makeText(AppointNoteViewActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token",pref.getString(GlobalStuffs.PrefToken,  ""));
                // The id comes from the AppointModel loaded in onCreate.
                params.put("id",id);

                Log.d("params"," "+params.toString());
                return params;
            }

        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(postRequest,"api");
    }
    /**
     * Updates an existing note by sending the edited text together with the date, time and id that
     * were loaded from the model. This screen never changes date or time, so only the note text
     * can differ from the stored values.
     */
    public void editNote(){
        progressDialog.show();
        String url = ST.domain + GlobalStuffs.editTodo;
        Log.d("url"," "+url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("SendPatch", "response" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("checkPatched", "status obj" + jsonObject.getBoolean("status"));

                            if (jsonObject.getBoolean("status") == true) {
                                progressDialog.dismiss();
                                Toast.makeText(AppointNoteViewActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
onBackPressed();
                            } else{
                                if(jsonObject.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)){
                                    GlobalStuffs.InvalidToken(AppointNoteViewActivity.this);
                                }
                                else{
                                    Toast.makeText(AppointNoteViewActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    progressDialog.hide();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hide();
                            Toast.makeText(AppointNoteViewActivity.this, "" +  e.toString(), Toast.LENGTH_SHORT).show();
                            Log.d("pat", "erorr" + e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("SendPatch", "error");
                        progressDialog.hide();
                        Toast.makeText(AppointNoteViewActivity.this, "" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The note is taken from the field when the body is built, so it includes any
                // typing done after editing was unlocked.
                Map<String, String> params = new HashMap<String, String>();
                params.put("token",pref.getString(GlobalStuffs.PrefToken,  ""));
                params.put("note",editText.getText().toString());
                params.put("date",date);
                params.put("time",time);
                params.put("id",id);

                Log.d("params"," "+params.toString());
                return params;
            }

        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(postRequest,"api");
    }
}

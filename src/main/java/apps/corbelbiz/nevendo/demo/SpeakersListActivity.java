/*
 * Loads the speaker list from the server and shows it in a RecyclerView. onCreate wires the
 * toolbar, the badge button and the scan button, with both buttons showing a guest alert instead
 * when the saved guest flag is set. It then binds SpeakerListAdapter to the List field and calls
 * getJSON once. getJSON posts with the saved token, turns each item of "info" into a Delegate
 * appended to List, and notifies the adapter. An invalid-token message is handed to
 * GlobalStuffs.InvalidToken.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.SpeakerListAdapter;
import apps.corbelbiz.nevendo.demo.model.Delegate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakersListActivity extends AppCompatActivity {

    /**
     * The adapter holds this same list, so getJSON only appends and notifies; nothing in this
     * class clears it, so each call adds to the items already present.
     */
    ArrayList<Delegate> List = new ArrayList<>();
    SharedPreferences pref;
    private SpeakerListAdapter adapter;
    private RecyclerView recyclerView;
    ProgressDialog progressDialog;
    GlobalStuffs globalStuffs;
    /**
     * Read once in onCreate; true sends both the badge and the scan buttons to
     * GlobalStuffs.GuestAlert.
     */
    Boolean guest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speakers_list);
        globalStuffs = new GlobalStuffs();
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent in = new Intent(this,Error_activity.class);
            startActivity(in);
        }
        pref = getApplicationContext().getSharedPreferences(
                GlobalStuffs.PrefName, MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
        Log.d("token", "token" + pref.getString(GlobalStuffs.PrefToken, ""));
        AppCompatTextView tvToolbarTitle = (AppCompatTextView) findViewById(R.id.tvToolbarTitle);
        // The title comes from the shared menu model when one is set, using its menu name, and
        // falls back to "Speakers" otherwise.
        if(GlobalStuffs.menusModel==null){
            tvToolbarTitle.setText("Speakers");
        }else {
            tvToolbarTitle.setText(GlobalStuffs.menusModel.getMenusName());
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        ((AppCompatImageView) findViewById(R.id.ivleftIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((AppCompatImageView) findViewById(R.id.imageView7)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!guest){
                Intent in = new Intent(SpeakersListActivity.this, UserBadge.class);
                startActivity(in);
            }else{
                    globalStuffs.GuestAlert(SpeakersListActivity.this);

                }
            }
        });
        findViewById(R.id.btScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!guest){
                GlobalStuffs.CaptureActivity(SpeakersListActivity.this);
            }else{
                    globalStuffs.GuestAlert(SpeakersListActivity.this);

                }
            }
        });


        // The adapter is bound before getJSON so that the notify after parsing reaches a
        // RecyclerView already showing this list.
        adapter = new SpeakerListAdapter(this, List);
        recyclerView = (RecyclerView) findViewById(R.id.lvList);
        recyclerView.setAdapter(adapter);
        getJSON();

        GlobalStuffs.setBannerAds("speakers_list", SpeakersListActivity.this);
    }

    public void getJSON() {
        progressDialog.setMessage("Loading...");
        // The URL is ST.domain followed by speaker_listURL, with the saved token appended as a
        // query parameter.
        String url = ST.domain+ GlobalStuffs.speaker_listURL  + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") ;
        progressDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            // Every item needs all five fields. A missing one throws out of the
                            // loop, leaving earlier items in List, which the catch shows.
                            if (response.getBoolean("status")) {
                                JSONArray jsoninfoArray = response.getJSONArray("info");
                                for (int i = 0; i < jsoninfoArray.length(); i++) {
                                    JSONObject speakerObject = jsoninfoArray.getJSONObject(i);
                                    Delegate speaker = new Delegate();
                                    speaker.setId(speakerObject.getString("delegate_id"));
                                    speaker.setName(speakerObject.getString("badge"));
                                    speaker.setDesignation(speakerObject.getString("designation"));
                                    speaker.setCompany(speakerObject.getString("company"));
                                    speaker.setImage(speakerObject.getString("img_link"));
                                    List.add(speaker);
                                }
                                adapter.notifyDataSetChanged();

                            }else {
                                // When status is false, only the invalid-token message triggers
                                // anything; any other message leaves the list as it was, and the
                                // dialog still closes below.
                                if(response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)){
                                    GlobalStuffs.InvalidToken(SpeakersListActivity.this);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                            adapter.notifyDataSetChanged();
                        }
                        // Reached after success, a false status and a parse error alike, so the
                        // dialog is hidden and dismissed once the load finishes.
                        progressDialog.hide();
                        progressDialog.dismiss();
                    }
                }, (VolleyError error) -> {
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            progressDialog.hide();
            progressDialog.dismiss();
        });
        // Volley doubles the 2000 ms timeout on its default single retry, since the multiplier is
        // 1: about 6 s in all.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * onResume also follows onCreate, so this check runs on first launch and again every time the
     * screen returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent in = new Intent(this,Error_activity.class);
            startActivity(in);
        }
    }
}

/*
 * Lists the speakers of a previous event. onCreate reads the guest flag, wires the back, badge and
 * scan buttons (guests get an alert instead), builds a non-cancelable progress dialog, binds a
 * SpeakerListAdapter to speakerList, shows a banner when GlobalStuffs.bannerads is set and then
 * calls getJSON. getJSON picks the speaker URL by GlobalStuffs.checkyear, posts it through
 * AppController, appends one Delegate per entry of the "info" array and notifies the adapter.
 * setAds loads the "speakers_list" ad image with Glide and opens its web link on tap.
 */
package apps.corbelbiz.nevendo.demo.zprevious;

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

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.Error_activity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.UserBadge;
import apps.corbelbiz.nevendo.demo.adapter.SpeakerListAdapter;
import apps.corbelbiz.nevendo.demo.barscan.CaptureActivity;
import apps.corbelbiz.nevendo.demo.lib.ScanButtonView;
import apps.corbelbiz.nevendo.demo.model.AdsClass;
import apps.corbelbiz.nevendo.demo.model.Delegate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrevSpeakersListActivity extends AppCompatActivity {


    private SpeakerListAdapter adapter;
    private RecyclerView recyclerView;
    AppCompatImageView ivAd;

    /**
     * The adapter holds this same list object, so getJSON appends to it and then calls
     * notifyDataSetChanged.
     */
    ArrayList<Delegate> speakerList = new ArrayList<>();
    GlobalStuffs globalStuffs;
    /**
     * Read once in onCreate from shared preferences, defaulting to false; the badge and scan
     * listeners use it to refuse guests.
     */
    Boolean guest;
    SharedPreferences pref;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speakers_list);


        globalStuffs = new GlobalStuffs();
        // When offline, Error_activity is started but onCreate continues, so the list is still
        // built and the request still sent.
        if (globalStuffs.isNetworkConnected(PrevSpeakersListActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent intent = new Intent(this, Error_activity.class);
            startActivity(intent);
        }

        pref = getApplicationContext().getSharedPreferences(globalStuffs.PrefName, 0);
        guest = pref.getBoolean(globalStuffs.Prefguest, false);


        AppCompatTextView title = findViewById(R.id.tvToolbarTitle);
        title.setText("Speakers");

        progressDialog = new ProgressDialog(PrevSpeakersListActivity.this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable, so the back key cannot close the dialog while loading; only the response
        // and error listeners dismiss it.
        progressDialog.setCancelable(false);

        AppCompatImageView iv_left = (AppCompatImageView) findViewById(R.id.ivleftIcon);
        iv_left.setOnClickListener(view -> onBackPressed());
        AppCompatImageView ivBadge = (AppCompatImageView) findViewById(R.id.imageView7);
        ivBadge.setOnClickListener(view -> {
            if (guest == false) {
                Intent i = new Intent(PrevSpeakersListActivity.this, UserBadge.class);
                startActivity(i);
            } else {
                globalStuffs.GuestAlert(PrevSpeakersListActivity.this);
            }
        });
        ScanButtonView scan = (ScanButtonView) findViewById(R.id.btScan);
        scan.setOnClickListener(view -> {
            if (guest == false) {
                Intent i = new Intent(PrevSpeakersListActivity.this, CaptureActivity.class);
                startActivity(i);
            } else {
                globalStuffs.GuestAlert(PrevSpeakersListActivity.this);
            }
        });



        // The adapter shares speakerList. Rows are appended and never cleared, so a repeated getJSON
        // would duplicate them.
        adapter = new SpeakerListAdapter(this, speakerList,true);
        recyclerView = (RecyclerView) findViewById(R.id.lvList);
        recyclerView.setAdapter(adapter);


        // ivAd is assigned only inside setAds, so when banners are off the field stays null and
        // the ad view keeps its layout visibility.
        if (globalStuffs.bannerads) {
            setAds();
        }

        getJSON();
    }

    public void getJSON() {

        // Replaces the "Loading....." message set in onCreate.
        progressDialog.setMessage("Loading...");

        String url;

        // Any checkyear other than 2019 or 2018 uses the Event2017 settings.
        if(GlobalStuffs.checkyear==2019){
            // Only the token is appended, so the request asks for the whole speaker list of the
            // event rather than one session.
            url = GlobalStuffs.Event2019.speaker_listURL+"&token="+GlobalStuffs.Event2019.pretoken;

        }
        else if(GlobalStuffs.checkyear==2018)
        {
            url = GlobalStuffs.Event2018.speaker_listURL+"&token="+GlobalStuffs.Event2018.pretoken;

        }
        else
        {
            url = GlobalStuffs.Event2017.speaker_listURL+"&token="+GlobalStuffs.Event2017.pretoken;

        }

        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                JSONArray info;
                try {
                    // Parsing json object response response will be a json object
                    Boolean status = response.getBoolean("status");
                    if (status == true) {
                        info = response.getJSONArray("info");
                        // A missing key throws and stops the loop. Earlier rows stay in speakerList but
                        // are not announced to the adapter.
                        for (int k = 0; k < info.length(); k++) {
                            JSONObject speakerInfo = info.getJSONObject(k);
                            Delegate speaker = new Delegate();
                            // Each entry must carry all five keys, since getString throws on any
                            // absent one.
                            speaker.setId(speakerInfo.getString("delegate_id"));
                            speaker.setName(speakerInfo.getString("badge"));
                            speaker.setDesignation(speakerInfo.getString("designation"));
                            speaker.setCompany(speakerInfo.getString("company"));
                            speaker.setImage(speakerInfo.getString("img_link"));
                            speakerList.add(speaker);
                        }

                        adapter.notifyDataSetChanged();

                    } else {
                        // Only the Invalid_Token message triggers InvalidToken; any other failure
                        // message is ignored and the list stays as it was.
                        String msg = response.getString("msg");
                        if (msg.contentEquals(GlobalStuffs.Invalid_Token)) {
                            globalStuffs.InvalidToken(PrevSpeakersListActivity.this);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);


                }
                // Placed after the try/catch so the dialog closes on success, on a false status
                // and on a parse error alike.
                progressDialog.hide();
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only logs; the dialog is closed and the list stays empty.
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                error.printStackTrace();
                progressDialog.hide();
                progressDialog.dismiss();
            }
        });

        // One retry with multiplier 1.0 doubles the timeout: 2 s, then 4 s, so the dialog goes
        // within about 6 s when the server does not answer.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (globalStuffs.isNetworkConnected(PrevSpeakersListActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent intent = new Intent(PrevSpeakersListActivity.this, Error_activity.class);
            startActivity(intent);
        }
    }

    ////-------------------banner--------------////
    private void setAds() {
        // Called only from onCreate when banners are enabled.
        ivAd = (AppCompatImageView) findViewById(R.id.ivAd);

        // A null result from getAds hides the banner.
        AdsClass ads = AppController.getInstance().getAds("speakers_list", this);
        Log.d("ads", "setAds: " + ads);


        if (ads == null) {
            ivAd.setVisibility(View.GONE);


        } else {


            // A null or empty image link hides the banner, so a visible banner always has a
            // non-empty link to load.
            if (ads.getImagelink() == null) {
                ivAd.setVisibility(View.GONE);

            } else {

                if (ads.getImagelink().contentEquals("") || ads.getImagelink() == null) {
                    ivAd.setVisibility(View.GONE);
                } else {
                    // Glide.with(activity) ties the image load to this activity's lifecycle.
                    Glide.with(PrevSpeakersListActivity.this)
                            .load(ads.getImagelink())
                            .into(ivAd);
                    ivAd.setVisibility(View.VISIBLE);
                    ivAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The web link is read when the banner is tapped, and an empty link
                            // makes the tap do nothing.
                            if (!ads.getWeblink().contentEquals("")) {
                                globalStuffs.OpenUrl(PrevSpeakersListActivity.this, ads.getWeblink());
                            }

                        }
                    });

                }

            }


        }


    }
}

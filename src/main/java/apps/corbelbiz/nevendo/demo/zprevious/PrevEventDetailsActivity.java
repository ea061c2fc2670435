/*
 * Shows the details screen for a past event year chosen by GlobalStuffs.checkyear. The name,
 * description, HTML core theme, venue map and a row of day buttons come from static GlobalStuffs
 * data for 2017, 2018 or 2019. onCreate wires the views and ends by calling getJson, which POSTs
 * to that year's event-details URL and stores the venue name and coordinates used when the map is
 * tapped. Tapping a day opens PrevProgramDetailsListActivity with that day's zero-based position.
 * Guests, read from shared preferences, get GuestAlert instead of the badge or scan screens, and a
 * server Invalid_Token message sends the user to LoginActivity.
 */
package apps.corbelbiz.nevendo.demo.zprevious;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.Error_activity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.LoginActivity;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.UserBadge;
import apps.corbelbiz.nevendo.demo.barscan.CaptureActivity;
import apps.corbelbiz.nevendo.demo.lib.ScanButtonView;
import apps.corbelbiz.nevendo.demo.model.AdsClass;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrevEventDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Venue coordinates and name start null and are set only by a successful getJson response.
     * Each entry in info overwrites them, so the last entry wins.
     */
    String latitude;
    String longitude;
    String event_venue;
    TextView event_name, event_description, event_core_theme;
    /**
     * Read once in onCreate from Prefguest, defaulting to false. Both the badge icon and the scan
     * button check it.
     */
    Boolean guest;
    ScanButtonView scan;
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    ImageView map;
    LinearLayout day1,day2,day3,day4,day5;

    AppCompatImageView ivAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_event_details);
        globalStuffs = new GlobalStuffs();

        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        // When bannerads is false, setAds never runs and ivAd stays null.
        if(GlobalStuffs.bannerads){
            setAds();
        }

        guest = pref.getBoolean(GlobalStuffs.Prefguest,false);

        // Without a connection Error_activity is started, but onCreate carries on and still sends
        // the request below.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(this, Error_activity.class));
        }


        AppCompatImageView ivleftIcon = findViewById(R.id.ivleftIcon);
        ivleftIcon.setOnClickListener(view -> onBackPressed());

        AppCompatTextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText("Event Details "+ GlobalStuffs.checkyear);

        AppCompatImageView imageView = findViewById(R.id.imageView7);

        imageView.setOnClickListener(v -> {
            if(!guest){
                Intent intent = new Intent(PrevEventDetailsActivity.this, UserBadge.class);
                startActivity(intent);
            }else {
                globalStuffs.GuestAlert(PrevEventDetailsActivity.this);
            }
        });
        Log.d("token", "token" + pref.getString(GlobalStuffs.PrefToken, ""));

        // The dialog must exist before getJson runs at the end of onCreate, because getJson shows
        // it at once.
        progressDialog = new ProgressDialog(PrevEventDetailsActivity.this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        event_name = (TextView) findViewById(R.id.tvAboutHead);
        event_description = (TextView) findViewById(R.id.tvAbout);

        event_core_theme = (TextView) findViewById(R.id.tvCoreAbout);

        // This default title comes from the 2018 data. It stays when checkyear matches none of the
        // branches below, and then the description, core theme, map and day buttons are all left
        // unset.
        event_name.setText(GlobalStuffs.EventDetails2018.event_name_head);
        map = (ImageView) findViewById(R.id.ivMap);


        // Full width and content height. The inflated dates view needs these because inflating
        // with a null parent drops the layout's own root params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        if(GlobalStuffs.checkyear == 2019){
            event_name.setText(GlobalStuffs.EventDetails2019.event_name_head);
            event_description.setText(GlobalStuffs.EventDetails2019.event_description);
            String res = GlobalStuffs.EventDetails2019.event_coretheme;
            // The one-argument fromHtml is deprecated from API 24 (N), so newer devices use the
            // flag form. Both parse with legacy rules.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                event_core_theme.setText(Html.fromHtml(res, Html.FROM_HTML_MODE_LEGACY));
            }else {
                event_core_theme.setText(Html.fromHtml(res));
            }
            map.setImageDrawable(getResources().getDrawable(R.drawable.p2019_map));
            View view = getLayoutInflater().inflate(R.layout.p2019_dates,null);
            view.setLayoutParams(params);
            ((LinearLayout)findViewById(R.id.lldates)).addView(view);
            // These are looked up after addView, so ids that come from the inflated dates layout
            // can be found through the activity. All five route to onClick below.
            findViewById(R.id.llday1).setOnClickListener(PrevEventDetailsActivity.this);
            findViewById(R.id.llday2).setOnClickListener(PrevEventDetailsActivity.this);
            findViewById(R.id.llday3).setOnClickListener(PrevEventDetailsActivity.this);
            findViewById(R.id.llday4).setOnClickListener(PrevEventDetailsActivity.this);
            findViewById(R.id.llday5).setOnClickListener(PrevEventDetailsActivity.this);
        }else if(GlobalStuffs.checkyear == 2018){
            event_name.setText(GlobalStuffs.EventDetails2018.event_name_head);
            event_description.setText(GlobalStuffs.EventDetails2018.event_description);
            String res = GlobalStuffs.EventDetails2018.event_coretheme;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                event_core_theme.setText(Html.fromHtml(res, Html.FROM_HTML_MODE_LEGACY));
            }else {
                event_core_theme.setText(Html.fromHtml(res));
            }
            map.setImageDrawable(getResources().getDrawable(R.drawable.p2018_map));
           View view = getLayoutInflater().inflate(R.layout.p2018_dates,null);
           view.setLayoutParams(params);
           ((LinearLayout)findViewById(R.id.lldates)).addView(view);
            findViewById(R.id.llday1).setOnClickListener(PrevEventDetailsActivity.this);
            findViewById(R.id.llday2).setOnClickListener(PrevEventDetailsActivity.this);
            findViewById(R.id.llday3).setOnClickListener(PrevEventDetailsActivity.this);
            findViewById(R.id.llday4).setOnClickListener(PrevEventDetailsActivity.this);
            findViewById(R.id.llday5).setOnClickListener(PrevEventDetailsActivity.this);
        }else if(GlobalStuffs.checkyear == 2017){
            event_name.setText(GlobalStuffs.EventDetails2017.event_name_head);
            event_description.setText(GlobalStuffs.EventDetails2017.event_description);
            String res = GlobalStuffs.EventDetails2017.event_coretheme;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                event_core_theme.setText(Html.fromHtml(res, Html.FROM_HTML_MODE_LEGACY));
            }else {
                event_core_theme.setText(Html.fromHtml(res));
            }
            map.setImageDrawable(getResources().getDrawable(R.drawable.p2017_map));
            View view = getLayoutInflater().inflate(R.layout.p2017_dates,null);
            view.setLayoutParams(params);
            ((LinearLayout)findViewById(R.id.lldates)).addView(view);
            findViewById(R.id.llday1).setOnClickListener(PrevEventDetailsActivity.this);
            findViewById(R.id.llday2).setOnClickListener(PrevEventDetailsActivity.this);
            findViewById(R.id.llday3).setOnClickListener(PrevEventDetailsActivity.this);
            findViewById(R.id.llday4).setOnClickListener(PrevEventDetailsActivity.this);
            findViewById(R.id.llday5).setOnClickListener(PrevEventDetailsActivity.this);
        }

        // Builds a geo URI such as geo:12.9,77.6?q=12.9,77.6(Venue) from the values getJson
        // stored. Before that response arrives they are null, and the URI carries the text null.
        map.setOnClickListener(v -> startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("geo:" + latitude+ "," + longitude + "?q=" + latitude + "," + longitude + "("+event_venue+")"))));

        scan = (ScanButtonView) findViewById(R.id.btScan);
        scan.setOnClickListener(v -> {
            if(!guest){
                Intent intent = new Intent(PrevEventDetailsActivity.this, CaptureActivity.class);
                startActivity(intent);
            }else {
                globalStuffs.GuestAlert(PrevEventDetailsActivity.this);
            }
        });

        getJson();

    }


    /**
     * position is the zero-based day index from onClick, 0 for llday1 through 4 for llday5, sent
     * under the extra key position.
     */
    public void nextActivty(int position) {
        Intent intent = new Intent(PrevEventDetailsActivity.this, PrevProgramDetailsListActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    ProgressDialog progressDialog;

    /**
     * Fetches venue data for the current year. Success stores the venue name and coordinates. A
     * false status with Invalid_Token closes this screen and opens login, and any other message is
     * toasted. A JSON error or a network error only dismisses the dialog.
     */
    public void getJson() {
        // 2019 and 2018 have their own URL and token. Any other year uses the Event2017 ones.
        String urlJsonObj = GlobalStuffs.checkyear == 2019 ? GlobalStuffs.Event2019.eventDetailsURL + "&token=" + GlobalStuffs.Event2019.pretoken : GlobalStuffs.checkyear == 2018 ?GlobalStuffs.Event2018.eventDetailsURL + "&token=" + GlobalStuffs.Event2018.pretoken :  GlobalStuffs.Event2017.eventDetailsURL + "&token=" + GlobalStuffs.Event2017.pretoken  ;


        // The dialog is not cancelable. It is dismissed once any response or a network error
        // arrives.
        progressDialog.show();
        Log.d("cat", "urlEveDet" + urlJsonObj);
        JsonObjectRequest jsonReq = new JsonObjectRequest(Method.POST, urlJsonObj, null,
                response -> {
                    Log.d("cat", "urlEveDet"+urlJsonObj+"  urlEveDet response>>>>>>>>>>>>" + response.toString());
                    try {

                        // getBoolean throws JSONException when status is missing or not
                        // boolean-like, and control then goes to the catch below.
                        Boolean status = response.getBoolean("status");
                        if (status) {
                            JSONArray info = response.getJSONArray("info");
                            for (int i = 0; i < info.length(); i++) {
                                JSONObject data = info.getJSONObject(i);
                                event_venue = data.getString("event_venue");
                                latitude = data.getString("event_venue_latitude");
                                longitude = data.getString("event_venue_longitude");
                                JSONArray dates = data.getJSONArray("dates");
                                for (int j = 0; j < dates.length(); j++) {
                                    dates.getJSONObject(j);
                                }
                            }
                            progressDialog.hide();
                            progressDialog.dismiss();
                        } else {
                            String msg = response.getString("msg");
                            progressDialog.hide();
                            progressDialog.dismiss();

                            // The match is exact and case-sensitive. Any other failure message
                            // is shown.
                            if (msg.contentEquals(GlobalStuffs.Invalid_Token)) {
                                // Finishing first means that pressing back on the login screen
                                // does not return here.
                                PrevEventDetailsActivity.this.finish();
                                startActivity(new Intent(this, LoginActivity.class));
                            } else {
                                Toast.makeText(PrevEventDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                        progressDialog.hide();
                        progressDialog.dismiss();
                    }

                },
                error -> {
                    VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                    progressDialog.hide();
                    progressDialog.dismiss();
                });
        // Timeout starts at 1000 ms, with one retry. Multiplier 1.0 doubles the timeout on the
        // retry (1 s, then 2 s), about 3 s in the worst case over 2 attempts.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including right after onCreate, so a lost connection
        // found here also opens Error_activity.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(this, Error_activity.class));
        }
    }
    /**
     * Looks up the ad for the event_details slot. The image is hidden when there is no ad or its
     * image link is null or empty. Otherwise Glide loads it, and a tap opens the web link only
     * when that link is non-empty.
     */
    private void setAds() {
        ivAd = findViewById(R.id.ivAd);
        AdsClass adsClass= AppController.getInstance().getAds("event_details",PrevEventDetailsActivity.this);

        if(adsClass==null) {
            ivAd.setVisibility(View.GONE);
        }
        else{
            if(adsClass.getImagelink()==null) {
                ivAd.setVisibility(View.GONE);
            } else if(adsClass.getImagelink().contentEquals("") || adsClass.getImagelink()==null) {
                ivAd.setVisibility(View.GONE);
            }else{
                Glide.with(PrevEventDetailsActivity.this).load(adsClass.getImagelink()).into(ivAd);
                ivAd.setVisibility(View.VISIBLE);

                ivAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!adsClass.getWeblink().contentEquals("")){
                            globalStuffs.OpenUrl(PrevEventDetailsActivity.this,adsClass.getWeblink());
                        }
                    }
                });
            }
        }
    }
    @Override
    public void onClick(View v) {
        Log.e("ONCLICK", v.getId() + " ");
        // Ids other than the five day rows match no case and do nothing.
        switch (v.getId()) {
            case R.id.llday1:
                nextActivty(0);
                break;
            case R.id.llday2:
                nextActivty(1);
                break;
            case R.id.llday3:
                nextActivty(2);
                break;
            case R.id.llday4:
                nextActivty(3);
                break;
            case R.id.llday5:
                nextActivty(4);
                break;
        }
    }
}

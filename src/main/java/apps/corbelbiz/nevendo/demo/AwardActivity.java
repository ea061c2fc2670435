/*
 * Shows the award list: onCreate reads the guest flag from shared preferences, wires the back,
 * badge and scan buttons, binds AwardAdapter to categoryList and then calls getJson. getJson posts
 * to the award_list endpoint with the stored token. On a true status it fills categoryList in
 * place with one CategorySponsorModel per category, each holding its awards as SponsorModel items,
 * and tells the adapter to redraw. Guests get GlobalStuffs.GuestAlert instead of the badge or scan
 * screens.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.AwardAdapter;
import apps.corbelbiz.nevendo.demo.model.CategorySponsorModel;
import apps.corbelbiz.nevendo.demo.model.SponsorModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AwardActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    AwardAdapter adapter;
    /**
     * getJson adds to this same list object, which onCreate handed to the adapter, and then calls
     * notifyDataSetChanged; it is never cleared, so each getJson call appends.
     */
    ArrayList<CategorySponsorModel> categoryList = new ArrayList<>();
    SharedPreferences pref;
    /**
     * Read once in onCreate and unboxed by both click handlers, so a later change to the stored
     * flag is not seen until the activity is created again.
     */
    Boolean guest;
    GlobalStuffs globalStuffs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award);
        globalStuffs=new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
        AppCompatTextView toolbartitle = (AppCompatTextView) findViewById(R.id.tvToolbarTitle);
        toolbartitle.setText("Awards");
        AppCompatImageView back = (AppCompatImageView) findViewById(R.id.ivleftIcon);
        back.setOnClickListener(view -> onBackPressed());
        AppCompatImageView badge = (AppCompatImageView) findViewById(R.id.imageView7);
        badge.setOnClickListener(view -> {

            if (!guest) {
                startActivity(new Intent(AwardActivity.this, UserBadge.class));
            }else {
                globalStuffs.GuestAlert(AwardActivity.this);

            }
        });

        findViewById(R.id.btScan).setOnClickListener(v -> {
            if (!guest) {
                GlobalStuffs.CaptureActivity(AwardActivity.this);
            }else {
                globalStuffs.GuestAlert(AwardActivity.this);

            }
        });

        recyclerView = findViewById(R.id.recycler_one);
        adapter = new AwardAdapter(categoryList, this);
        recyclerView.setAdapter(adapter);
        // The request is sent after the adapter is attached, so the list first shows empty and
        // fills when the response arrives.
        getJson();
        GlobalStuffs.setBannerAds("awards_list",this);
    }

    private void getJson() {
        // Reads the token afresh from preferences rather than using the pref field; when no token
        // is stored, the default is appended.
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0); // 0 - for private mode
        String token = pref.getString(GlobalStuffs.PrefToken, "");
        // The token goes in the URL as a query parameter joined with '&', and the POST itself
        // carries no JSON body (null).
        String send_url = GlobalStuffs.domain + "award_list" + "&token=" + token;
        Log.d("awardurl", "getJson: " + GlobalStuffs.domain + "award_list");
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, send_url, null, response -> {
            Log.d("Response", "onResponse: " + response.toString());
            try {
                // Only a true status reads 'info'. Each category's 'awards' array is mapped into
                // SponsorModel, with the award name, image, website and date stored in its sponsor
                // fields. Every key is read with a get method, so a missing key throws
                // JSONException, which is only printed and shows the user nothing.
                if (response.getBoolean("status")) {
                    JSONArray catArray = response.getJSONArray("info");
                    for (int i = 0; i < catArray.length(); i++) {
                        JSONObject categoryObject = catArray.getJSONObject(i);
                        CategorySponsorModel model = new CategorySponsorModel();
                        model.setName(categoryObject.getString("category_name"));
                        JSONArray subArray = categoryObject.getJSONArray("awards");
                        ArrayList<SponsorModel> awards = new ArrayList<>();
                        for (int j = 0; j < subArray.length(); j++) {
                            JSONObject awardObject = subArray.getJSONObject(j);
                            SponsorModel award = new SponsorModel();
                            award.setId(awardObject.getString("award_id"));
                            award.setSponsor_name(awardObject.getString("award_name"));
                            award.setSponsor_image(awardObject.getString("award_image"));
                            award.setSponsor_website(awardObject.getString("award_website"));
                            award.setSponsor_date(awardObject.getString("award_date"));
                            award.setAward_description(awardObject.getString("award_description"));
                            awards.add(award);
                        }
                        model.setSponsor(awards);
                        categoryList.add(model);
                    }
                    adapter.notifyDataSetChanged();
                }else if(response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)){
                    GlobalStuffs.InvalidToken(AwardActivity.this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            error.printStackTrace();
            Toast.makeText(AwardActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
        }) ;
        // With a backoff multiplier of 1.0, Volley doubles the timeout on the retry: 1 s, then 2 s
        // for Volley's default single retry of the same POST.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sends the request through the shared queue held by AppController.
        AppController.getInstance().addToRequestQueue(objectRequest);
    }

}

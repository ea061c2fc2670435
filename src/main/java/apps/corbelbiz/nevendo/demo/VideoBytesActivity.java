/*
 * Lists short videos, each with its speakers, fetched from the server. onCreate checks
 * connectivity and sets the toolbar title from the shared menu model when one is set. It also sets
 * up the back, badge and scan buttons behind a guest check, attaches the adapter, and then calls
 * getjson and sets up banner ads. getjson shows a progress dialog and sends a GET through the
 * app-wide queue. On success it builds VideoBytesModel entries, each with a nested Delegate
 * speaker list, into the list the adapter holds; each path through the callbacks hides the dialog.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.VideoBytesAdapter;
import apps.corbelbiz.nevendo.demo.model.Delegate;
import apps.corbelbiz.nevendo.demo.model.VideoBytesModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoBytesActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    VideoBytesAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * The adapter reads this same instance. It is appended to on each successful response and
     * never cleared here.
     */
    ArrayList<VideoBytesModel> arrayList = new ArrayList<>();
    GlobalStuffs globalStuffs;
    SharedPreferences pref;

    /**
     * Read once from preferences. When true, the badge and scan buttons show the guest alert
     * instead of acting.
     */
    Boolean guest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_bytes);
        recyclerView = findViewById(R.id.recycler);
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);

        // A missing connection starts the error screen but does not stop setup, so the request is
        // still sent.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(VideoBytesActivity.this, Error_activity.class));
        }
        AppCompatImageView ivleftIcon = findViewById(R.id.ivleftIcon);
        ivleftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        AppCompatTextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        // GlobalStuffs.menusModel is static shared state. When it is null the fixed title is used,
        // otherwise the menu's own name.
        if (GlobalStuffs.menusModel == null) {
            tvToolbarTitle.setText("Video Bytes");
        } else {
            tvToolbarTitle.setText(GlobalStuffs.menusModel.getMenusName());
        }
        AppCompatImageView badge = findViewById(R.id.imageView7);
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guest) {
                    Intent i = new Intent(VideoBytesActivity.this, UserBadge.class);
                    startActivity(i);
                } else
                    globalStuffs.GuestAlert(VideoBytesActivity.this);
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        adapter = new VideoBytesAdapter(this, arrayList);
        recyclerView.setAdapter(adapter);
        // Only non-guests can start a scan through GlobalStuffs.CaptureActivity; guests get the
        // alert instead.
        findViewById(R.id.btScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guest) {
                    GlobalStuffs.CaptureActivity(VideoBytesActivity.this);
                } else
                    globalStuffs.GuestAlert(VideoBytesActivity.this);

            }
        });
        getjson();
        // "videobites" is the banner key passed for this screen.
        GlobalStuffs.setBannerAds("videobites", VideoBytesActivity.this);
    }

    private void getjson() {
        // The stored token is added as a query parameter, or left empty if none is saved.
        String url = ST.domain + GlobalStuffs.videoBytesURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        Log.d("videoBytesURL", "getjson: " + url);
        progressDialog.show();
        // This constructor takes no method argument, so Volley picks GET because the request body
        // is null.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("status")) {
                        JSONArray array = response.getJSONArray("info");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            VideoBytesModel model = new VideoBytesModel();
                            model.setTitle(object.getString("title"));
                            model.setDescription(object.getString("description"));
                            model.setVideo(object.getString("video"));
                            model.setImage(object.getString("image"));
                            // Each video must carry a "speakers" array. Each speaker object uses
                            // the key "delgate_id" for its id and "speaker_image" for its picture.
                            JSONArray speakerlist = object.getJSONArray("speakers");
                            ArrayList<Delegate> speakers = new ArrayList<>();
                            for (int j = 0; j < speakerlist.length(); j++) {
                                JSONObject speakerObject = speakerlist.getJSONObject(j);
                                Delegate speakermodel = new Delegate();
                                speakermodel.setId(speakerObject.getString("delgate_id"));
                                speakermodel.setName(speakerObject.getString("name"));
                                Log.d("speakermodel", "onResponse: " + speakerObject.getString("name"));
                                speakermodel.setCompany(speakerObject.getString("company"));
                                speakermodel.setImage(speakerObject.getString("speaker_image"));

                                speakers.add(speakermodel);

                            }
                            // The speaker list is attached to each video, so an empty array still
                            // yields the video, just with no speakers.
                            model.setArrayList(speakers);
                            arrayList.add(model);
                        }
                        progressDialog.hide();
                        progressDialog.dismiss();
                        // Called once after every row has been added, so a single refresh covers
                        // the whole response.
                        adapter.notifyDataSetChanged();
                    } else {
                        // Only the invalid-token message ends this screen. Any other false status
                        // closes the dialog and shows the message.
                        progressDialog.hide();
                        Toast.makeText(VideoBytesActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                            progressDialog.hide();
                            progressDialog.dismiss();
                            finish();
                            Intent intent = new Intent(VideoBytesActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }

                    }
                } catch (JSONException e) {
                    // Items parsed before the failure stay in the list and are shown.
                    e.printStackTrace();
                    progressDialog.hide();
                    progressDialog.dismiss();
                    adapter.notifyDataSetChanged();
                }
            }
        }, error -> {
            // A network failure only logs the error and closes the dialog, leaving the list as it
            // was.
            error.printStackTrace();
            progressDialog.hide();
            progressDialog.dismiss();
        });
        // One-second starting timeout with five retries. Volley adds timeout times the default
        // multiplier of 1 on each retry, so the six attempts wait 1000, 2000, 4000, 8000, 16000
        // and 32000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(1000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}

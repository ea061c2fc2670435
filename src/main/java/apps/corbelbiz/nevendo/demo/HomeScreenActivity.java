/*
 * Builds an event's home screen: it keeps event configuration in the static ST holder, shows a
 * banner slider, a menu grid and a navigation drawer, and overlays a full-screen sponsor slideshow
 * whenever the user comes back to the screen. onCreate first renders from data cached in DBHelper
 * through setSTData and setView. On a fresh start it then sends network requests whose callbacks
 * store new data and render the views again. onResume shows the sponsor overlay on every return
 * after the first, and refreshes the update check, event details and live session card at most
 * every ten minutes. Chat opens only after a chain of storage permission results, Firebase sign-up
 * and sign-in, and backend registration.
 */
package apps.corbelbiz.nevendo.demo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import apps.corbelbiz.nevendo.demo.adapter.HomeGridAdapter;
import apps.corbelbiz.nevendo.demo.api.APIClient;
import apps.corbelbiz.nevendo.demo.api.APIInterface;
import apps.corbelbiz.nevendo.demo.chat.ConversationsActivity;
import apps.corbelbiz.nevendo.demo.drawer.NavigationDrawerFragment;
import apps.corbelbiz.nevendo.demo.model.MenuModel;
import apps.corbelbiz.nevendo.demo.model.SponsorModel;
import apps.corbelbiz.nevendo.demo.slideimage.BaseSliderView;
import apps.corbelbiz.nevendo.demo.slideimage.DescriptionAnimation;
import apps.corbelbiz.nevendo.demo.slideimage.SliderLayout;
import apps.corbelbiz.nevendo.demo.slideimage.TextSliderView;
import apps.corbelbiz.nevendo.demo.slideimage.ViewPagerEx;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeScreenActivity extends AppCompatActivity implements
        BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener, BaseSliderView.OnSliderTouchListener, BaseSliderView.OnSliderLongClickListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private SliderLayout mDemoSlider;
    private SliderLayout msponsorSlider;
    RelativeLayout rl_home,rl_sponsor;
    /**
     * Set to true when the forceupdate response carries type "20". While it stays true, onResume
     * only repeats the update check and skips the sponsor overlay and the periodic refresh.
     */
    Boolean isUpdateBlocked = false;
    /**
     * Baseline for the ten-minute refresh in onResume. onCreate resets it, and onResume resets it
     * after each refresh.
     */
    long last_refresh = System.currentTimeMillis();
    int pos_sponsor=0;
    /**
     * Stops the sponsor overlay from showing on the first onResume after onCreate. It stays true
     * if that first onResume returns early because the update is blocked.
     */
    boolean isFirstLoad = true;
    /**
     * Set by a long press so that the click which follows it only clears this flag and does not
     * close the sponsor overlay.
     */
    Boolean isLongclick = false;
    AppCompatActivity activity = this;
    ArrayList<MenuModel> menus_list = new ArrayList<>();
    /**
     * Maps each slide index to the local image file for the same position in fullads_list. It is
     * null until slider() first runs, and its size tells onPageSelected which slide is the last.
     */
    TreeMap<Integer, File> sponsor_maps;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    Boolean isGuest;
    android.app.ProgressDialog progressDialog;

    NavigationDrawerFragment mDrawerFragment;
    boolean doubleBackToExitPressedOnce = false;

    HomeGridAdapter adapter;
    GridView grid;
    LinearLayout llgrid;
    FirebaseAuth mAuth;
    SharedPreferences pref;
    /**
     * Time in milliseconds of the last full-screen ad load. getFullAds and HideSponsors both set
     * it.
     */
    long fullads_time = 0;
    /**
     * Measured in seconds, unlike fullads_time, because getBannerAds divides by 1000.
     */
    long banner_time = 0;
    /**
     * Replaced as a whole by each successful getFullAds. Both slider() and the website button
     * index into it by slide position.
     */
    ArrayList<SponsorModel> fullads_list = new ArrayList<>();
    DBHelper dbHelper = new DBHelper(this);
    AppUpdateManager appUpdateManager;

    /**
     * Loads event configuration through Retrofit and copies every section that is present into ST
     * and into a map. It stores the map through insertEventData under the event_id from the
     * response, and then has setSTData read it all back from the database. When set_content is
     * true, the screen is rendered again from the stored data.
     */
    private void getEventDetails(final boolean set_content) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<ResponseBody> call = apiInterface.getEventDetails(GS.NEVENDO_EVENT_ID);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An expired token goes to GlobalStuffs.InvalidToken, and nothing is stored or
                // rendered again.
                if (response.code() == 401) {
                    GlobalStuffs.InvalidToken(activity);
                    return;
                }
                String string_response;
                try {
                    // Retrofit gives a null body for non-success codes other than 401, so this
                    // throws and the method returns without refreshing anything.
                    string_response = response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    JSONObject res_obj = new JSONObject(string_response);

                    // This is read before anything else, so a response without event_details
                    // throws here and skips storing all sections. setSTData below still runs.
                    String event_id = res_obj.getJSONObject("event_details").getString("event_id");
                    Map<String, String> data = new HashMap<>();
                    if (!res_obj.isNull("app_layout")) {
                        ST.AppLayout = res_obj.getJSONObject("app_layout");
                        data.put("app_layout", res_obj.getJSONObject("app_layout").toString());
                    }
                    if (!res_obj.isNull("app_theme")) {
                        ST.AppTheme = res_obj.getJSONObject("app_theme");
                        data.put("app_theme", res_obj.getJSONObject("app_theme").toString());

                        // Parses the primary text colour only when text_primary is present and not
                        // empty. Otherwise the ST.AppThemeText set earlier is kept.
                        if (!res_obj.getJSONObject("app_theme").
                                getJSONObject("app_theme_data").isNull("text_primary")) {
                            String text_color = res_obj.getJSONObject("app_theme").
                                    getJSONObject("app_theme_data").getString("text_primary");
                            if (!text_color.contentEquals(""))
                                ST.AppThemeText = ST.parseColor(text_color);
                        }
                    }
                    if (!res_obj.isNull("app_functionality")) {
                        ST.AppFunctionality = res_obj.getJSONArray("app_functionality");
                        data.put("app_functionality", res_obj.getJSONArray("app_functionality").toString());
                    }
                    if (!res_obj.isNull("event_details")) {
                        ST.EventDetails = res_obj.getJSONObject("event_details");
                        data.put("event_details", res_obj.getJSONObject("event_details").toString());

                        try {
                            String sdate = res_obj.getJSONObject("event_details").getString("event_start_date");
                            String edate = res_obj.getJSONObject("event_details").getString("event_end_date");
                            Date s_date = GlobalStuffs.String2Date(sdate);
                            Date e_date = GlobalStuffs.String2Date(edate);

                            // If either date fails to parse, the exception is caught and
                            // ST.EventDates keeps its earlier value.
                            ST.EventDates = globalStuffs.getDatesBetweenProgram(s_date, e_date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    DBHelper db = new DBHelper(activity);
                    db.insertEventData(event_id, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);
                }
                // Runs even after a JSONException, so the screen is rebuilt from whatever the
                // database already holds.
                setSTData(set_content);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(activity, "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the backend whether this build may keep running. A true status clears the block. A
     * false status either ends the session when the token is invalid, or shows a dialog that
     * cannot be dismissed, with an Update button that calls GlobalStuffs.Updateapp.
     */
    private void checkupdate() {
        String token = pref.getString(GlobalStuffs.PrefToken, "");
        String json = GlobalStuffs.domain + "forceupdate&token=" + token + "&version_code=4.08&version_type=10";
        Log.d("forceUpdate url", GlobalStuffs.domain + "forceupdate");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, json, null, response -> {
            try {
                Log.d("forceUpdate", "onResponse: " + response.toString());
                if (response.getBoolean("status")) {
                    isUpdateBlocked = false;
                } else {
                    if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                        GlobalStuffs.InvalidToken(activity);
                        return;
                    }
                    String type = response.getString("type");
                    String msg = response.getString("msg");
                    // Only type "20" sets the block, and only that type also gets a Cancel button,
                    // as the check below shows.
                    if (type.contentEquals("20"))
                        isUpdateBlocked = true;

                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setTitle(ST.getEventTitle() + " ")
                            .setMessage(msg)
                            .create();
                    // Setting OK Button
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Update", (dialog, which) -> GlobalStuffs.Updateapp(this));

                    if (type.contentEquals("20")) {
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (dialog, which) -> alertDialog.dismiss());
                    }
                    // The dialog's buttons exist only once it is shown, so their colours are set
                    // in the show listener and not right after create().
                    alertDialog.setOnShowListener(dialog -> {
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.Black));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.Black));
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        // Volley retry policy with a 1000 ms timeout, up to 10 retries and a backoff multiplier of
        // 1, so every attempt waits 1000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 10, 1));
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Reads the four cached sections for GlobalStuffs.EventID back into ST and derives the text
     * colour and the event date range from them. onCreate calls it with false before
     * setContentView, because setView looks up views that do not exist until the layout is set.
     */
    private void setSTData(boolean load_content) {
        ST.EventDetails = dbHelper.getEventDetails(GlobalStuffs.EventID);
        ST.AppFunctionality = dbHelper.getEventFunctionalities(GlobalStuffs.EventID);
        ST.AppTheme = dbHelper.getEventAppTheme(GlobalStuffs.EventID);
        ST.AppLayout = dbHelper.getEventAppLayout(GlobalStuffs.EventID);

        try {
            if (ST.AppTheme != null && !ST.AppTheme.
                    getJSONObject("app_theme_data").isNull("text_primary")) {
                String text_color = ST.AppTheme.
                        getJSONObject("app_theme_data").getString("text_primary");
                if (!text_color.contentEquals(""))
                    ST.AppThemeText = ST.parseColor(text_color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If EventDetails is null or has no dates, the exception is caught and ST.EventDates is
        // left unchanged.
        try {
            String sdate = ST.EventDetails.getString("event_start_date");
            String edate = ST.EventDetails.getString("event_end_date");
            Date s_date = GlobalStuffs.String2Date(sdate);
            Date e_date = GlobalStuffs.String2Date(edate);

            ST.EventDates = globalStuffs.getDatesBetweenProgram(s_date, e_date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (load_content)
            setView();
    }

    /**
     * Fills the top slider from ST.getEventBanners(). The TreeMap orders slides by ascending
     * event_banner_id, and when two banners share an id, the later one wins.
     */
    private void setHomeBanners() {
        try {
            TreeMap<Integer, String> banner_list = new TreeMap<>();

            JSONArray banners = ST.getEventBanners();
            if (banners != null && banners.length() > 0) {
                for (int i = 0; i < banners.length(); i++) {
                    // A single malformed banner entry is skipped and does not abort the whole
                    // list.
                    try {
                        JSONObject obj = banners.getJSONObject(i);
                        banner_list.put(obj.getInt("event_banner_id"), obj.getString("event_banner"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                for (int i = 0; i < GS.scrollimages.length; i++) {
                }
            }
            // setView calls this every time it renders, so old slides are cleared first to avoid
            // duplicates.
            mDemoSlider.removeAllSliders();

            for (int banner_id : banner_list.keySet()) {
                TextSliderView textSliderView = new TextSliderView(this);
                // initialize a SliderLayout
                textSliderView
                        .description(banner_id)
                        .image(banner_list.get(banner_id))
                        .setScaleType(BaseSliderView.ScaleType.Fit);

                //add your extra information
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putInt("extra", banner_id);

                mDemoSlider.addSlider(textSliderView);
            }
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
            // Each banner stays on screen for 4000 ms.
            mDemoSlider.setDuration(4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds menus_list to the grid through a new HomeGridAdapter each time. layout_type defaults
     * to 0 and is passed to the adapter, and only the value 20 switches the grid to one column.
     * Any other value keeps the column count set in the layout.
     */
    private void setHomeGrid() {
        Log.e("setHomeGrid ", "setHomeGrid");
        int layout_type = 0;
        if (ST.AppLayout != null) {
            try {
                layout_type = ST.AppLayout.getJSONObject("app_layout_data").getInt("type");
                if (layout_type == 20)
                    grid.setNumColumns(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("menus_list ", "menus_list " + menus_list.size());
        adapter = new HomeGridAdapter(activity, menus_list, layout_type);
        grid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Wires the toolbar into the drawer fragment. setView calls this each time it renders, so it
     * runs again after every refresh of the event details.
     */
    private void setDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        mDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        mDrawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Rebuilds the sponsor slider from fullads_list. Each slide points to a file under
     * GlobalStuffs.imagepath named after the sponsor. has_slides records whether the slider was
     * built before, so that old slides are removed and the page listener and presets are added
     * only on the first build.
     */
    private void slider() {

        boolean has_slides = sponsor_maps != null && sponsor_maps.size() > 0;
        if (has_slides) {
            msponsorSlider.removeAllSliders();
        }
        sponsor_maps = new TreeMap<>();
        for (int i = 0; i < fullads_list.size(); i++) {
            // Keys are list positions, so a slide index always matches its entry in fullads_list.
            // The website button depends on that.
            sponsor_maps.put(i, new File(GlobalStuffs.imagepath, fullads_list.get(i).getSponsor_name()));

        }
        for (int index : sponsor_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);
            // initialize a SliderLayout
            textSliderView
                    .description(index)
                    .image(sponsor_maps.get(index))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this)
                    .setOnSliderTouchListener(this)
                    .setOnSliderLongClickListener(this);

            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putInt("extra", index);
            msponsorSlider.addSlider(textSliderView);
        }

        // Adding the page change listener only once keeps onPageSelected from firing twice per
        // page.
        if (!has_slides) {
            msponsorSlider.addOnPageChangeListener(this);
            msponsorSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            msponsorSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            msponsorSlider.setDuration(2000);
        }

        // Starts one ad after the position saved by HideSponsors. For example, a saved position of
        // 2 with three ads gives (2 + 1) % 3 = 0, and the default of -1 gives 0.
        int current_position = pref.getInt(GlobalStuffs.Pref_fullAds_pos, -1) + 1;
        if (fullads_list.size() > 0)
            msponsorSlider.setCurrentPosition(current_position % fullads_list.size());

    }

    private void downloadAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                Log.e("BIBIN KJ", "UPDATE AVAILABLE");
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this,
                            GSC.MY_APP_UPDATE_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("BIBIN KJ", "UPDATE NOT AVAILABLE");
            }
        });
    }

    /**
     * Fetches the live session for the home card. A true status stores live_subsession, or null
     * when it is absent. A false status keeps the previous card data unless the token is invalid.
     */
    private void getLiveEvent() {
        final String token = pref.getString(GlobalStuffs.PrefToken, "");
        String url = GlobalStuffs.domain + "zoom&token=" + token + "&version_code=4.08&version_type=10";
        Log.d("getLiveEvent", GlobalStuffs.domain + "zoom");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                url, null, response -> {
            try {
                Log.d("getLiveEvent", "onResponse: " + response.toString());
                // A response without a status leaves homecardOBJ as it was.
                if (!response.isNull("status")) {
                    if (response.getBoolean("status")) {
                        homecardOBJ = (response.isNull("live_subsession") ? null : response.getJSONObject("live_subsession"));
                    } else {
                        if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                            GlobalStuffs.InvalidToken(activity);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                homecardOBJ = null;
            }
            // Runs after every response that arrives, so a parse failure shows the card with no
            // session.
            GS.setHomeCardView(activity, findViewById(R.id.card), homecardOBJ, isGuest);
        }, error -> {
            error.printStackTrace();
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 10, 1));
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cycling is stopped in both onPause and onStop. It starts again only when ShowAnimation
        // or a touch restarts it.
        mDemoSlider.stopAutoCycle();
        msponsorSlider.stopAutoCycle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Matches the request code against codes from GSC first. Chat storage access takes two
        // steps: a granted write permission then requests read permission under
        // CHAT_STORAGE_PERMISSION_CODE_READ.
        if (requestCode == GSC.STORAGE_PERMISSION_CODE) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(activity, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == GSC.CAMERA_PERMISSION_CODE) {//Camera permissions

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The scan button asked for camera permission, so capture starts as soon as the
                // permission is granted.
                GlobalStuffs.CaptureActivity(activity);

            } else {
                Toast.makeText(activity, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == GSC.CHAT_STORAGE_PERMISSION_CODE) {//chat

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GSC.CHAT_STORAGE_PERMISSION_CODE_READ);

            } else {
                Toast.makeText(activity, "Chat requires storage permission", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == GSC.CHAT_STORAGE_PERMISSION_CODE_READ) {

            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            if (firebaseAuth.getCurrentUser() != null) {
                ChatActivity();
            } else {
                signupchat(pref.getString(GlobalStuffs.PrefDelegateID, "") + "@chatf.com", pref.getString(GlobalStuffs.PrefDelegateID, "") + "@12pwd", pref.getString(GlobalStuffs.PrefDPImage, "http://media.example/delegate_pic/small/noimage.jpg"));
            }

        } else if (requestCode == 105) {//Storage

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ChatActivity();
            } else {
                Toast.makeText(activity, "Chat requires storage permission", Toast.LENGTH_LONG).show();
            }
        } else {

            // Any other request code is passed to the drawer fragment, which may have made the
            // request.
            if (mDrawerFragment != null)
                mDrawerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // A second Back press within 2000 ms of the first finishes the activity. After that window
        // the flag clears and the next press only shows the toast again.
        if (doubleBackToExitPressedOnce) {
            this.finish();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit",
                    Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }

    }

    /**
     * Swaps the home layout for the sponsor overlay and starts the slideshow. onResume calls it
     * only when at least one ad is loaded.
     */
    private void ShowAnimation() {

        rl_home.setVisibility(View.GONE);
        rl_sponsor.setVisibility(View.VISIBLE);
        msponsorSlider.startAutoCycle();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Acts only while the overlay is visible. Each time the last slide is reached, for example
     * position 2 of three slides, it posts one AdsCount request.
     */
    @Override
    public void onPageSelected(int position) {
        if (rl_sponsor.getVisibility() == View.VISIBLE) {
            Log.d("onPageSelected", "" + position);
            pos_sponsor = position;
            if (position == sponsor_maps.size() - 1) {
                AdsCount();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Ignores clicks from slides that are not the current page. A click that ends a long press
     * only resets isLongclick and leaves the overlay open.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        if (slider == msponsorSlider.getCurrentSlider()) {
            if (!isLongclick) {
                HideSponsors();

                Log.e("slider click ", "" + slider.getBundle().get("extra"));
            }
            Log.e("slider click ", " isLongclick false");
            isLongclick = false;
        }
    }

    /**
     * Closes the overlay and saves the current slide position so that slider() next starts on the
     * following ad. It reloads ads only when the last load is old enough.
     */
    public void HideSponsors() {
        rl_home.setVisibility(View.VISIBLE);
        rl_sponsor.setVisibility(View.GONE);
        Log.e("getCurrentPosition", "" + msponsorSlider.getCurrentPosition());
        pref.edit().putInt(GlobalStuffs.Pref_fullAds_pos, msponsorSlider.getCurrentPosition()).apply();
        msponsorSlider.stopAutoCycle();
        // reload the full-screen ads at most every five minutes
        if (System.currentTimeMillis() > (fullads_time + 300000L)) {
            getFullAds();
            fullads_time = System.currentTimeMillis();
        }
    }

    @Override
    public void onSliderLongClick(BaseSliderView slider) {
        Log.e("onSliderLongClick", "true");

        isLongclick = true;
    }

    /**
     * A touch with isStop false pauses cycling, and one with isStop true resumes it. Only the
     * current slide is handled.
     */
    @Override
    public void onSliderTouch(BaseSliderView slider, Boolean isStop) {
        if (slider == msponsorSlider.getCurrentSlider()) {
            if (!isStop) {
                Log.e("onSliderTouch!", "stopAutoCycle ");
                msponsorSlider.stopAutoCycle();
            } else {
                Log.e("onSliderTouch", "startAutoCycle ");
                msponsorSlider.startAutoCycle();
            }
        }
    }

    /**
     * Sends the stored token as a form parameter when the last sponsor slide is shown, and ignores
     * the response. It allows one retry with a 5000 ms timeout.
     */
    private void AdsCount() {
        String url = GlobalStuffs.AdscountURL;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, response -> {

        }, error -> Log.d("SendPatch", "error")
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest, "api");

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

        // Chat for non-guests goes through the storage permission request.
        // onRequestPermissionsResult then continues toward ChatActivity. Every other item is
        // handled by OnMenuClick.
        if (menus_list.get(position).getEvent_functionality_code().contentEquals("chat") && !isGuest) {
            GSC.requestStoragePermission(activity);
        } else {
            globalStuffs.OnMenuClick(HomeScreenActivity.this, menus_list.get(position), isGuest, pref.getString(GlobalStuffs.PrefToken, ""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivleftIcon:
                mDrawerFragment.openDrawer();

                break;
            case R.id.imageView7:
                if (!isGuest) {
                    Intent i = new Intent(this, UserBadge.class);
                    startActivity(i);
                } else {
                    globalStuffs.GuestAlert(this);
                }
                break;

            case R.id.btScan:
                if (!isGuest)
                    GSC.requestCameraPermission(activity);
                else
                    globalStuffs.GuestAlert(activity);
                break;
            case R.id.btclose:
                HideSponsors();
                break;
            case R.id.btwebsite:
                int cur = msponsorSlider.getCurrentPosition();
                // Wraps the slider position with a modulo before indexing. For example, position 4
                // with three ads reads index 1.
                String link = fullads_list.get(cur % fullads_list.size()).getSponsor_website();
                Log.e("website", cur + " --> ><" + link);
                // org.json returns the text "null" for a JSON null, so that string counts as no
                // link.
                if (link != null && !link.contentEquals("null") && !link.contentEquals(""))
                    globalStuffs.OpenBrowser(this, link);
                HideSponsors();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        msponsorSlider.stopAutoCycle();
        mDemoSlider.stopAutoCycle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The in-app update result is handled here and not passed on. Every other result goes to
        // the drawer fragment.
        if (requestCode == GSC.MY_APP_UPDATE_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Log.e("BIBIN KJ", "Update flow failed! Result code: " + resultCode);
            }
            return;
        }
        mDrawerFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates a Firebase account and then signs in whatever the outcome, so a user whose account
     * already exists, making creation fail, still gets signed in. It also sets mAuth and
     * progressDialog, which signin relies on.
     */
    public void signupchat(final String email, final String password, final String picUrl) {
        mAuth = FirebaseAuth.getInstance();

        progressDialog = new android.app.ProgressDialog(this);
        progressDialog.setMessage("Registering on Chat");
        progressDialog.show();
        Log.e("bibin", "signup");
        final String TAG = "functions";
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, task -> {
                    Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());
                    if (!task.isSuccessful()) {
                        signin(email, password, picUrl);
                        Log.e("bibin", "signup failed");
                    } else {
                        Log.e("bibin", "signup success");
                        signin(email, password, picUrl);
                    }
                });
    }

    /**
     * Must run after signupchat, because it uses mAuth and progressDialog set there. On failure it
     * hides the dialog and asks the user to try again.
     */
    public void signin(final String email, final String password, final String picUrl) {
        progressDialog.setMessage("Signing to Chat");

        Log.e("bibin", "signin");
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, task -> {
                    final String TAG = "1";
                    Log.d(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "signInWithEmail:failed", task.getException());
                        Log.e("bibin", "signin failed");
                        progressDialog.hide();
                        Toast.makeText(HomeScreenActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("bibin", "signin success");
                        fbuidpass(picUrl);
                    }
                });
    }

    /**
     * Writes the user's profile under users/<uid>/credentials, with a server-side last_login
     * timestamp, and then registers the Firebase uid with the backend. Both true and false
     * statuses open chat, and a network error only hides the dialog.
     */
    public void fbuidpass(final String picUrl) {
        Log.e("bibin", "fbuidpass");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        String urlPostUid = GlobalStuffs.chatRegistrationURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&fcm_user_id=" + uid;
        Map<String, Object> map = new HashMap<>();
        map.put("name", pref.getString(GlobalStuffs.PrefBadge, ""));
        map.put("email", pref.getString(GlobalStuffs.PrefDelegateID, "") + "@chatf.com");
        map.put("profilePicLink", picUrl);
        map.put("device", "android");
        map.put("os", Build.VERSION.RELEASE);
        map.put("model", Build.MODEL);
        map.put("last_login", ServerValue.TIMESTAMP);
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("credentials").setValue(map);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, urlPostUid, null, response -> {
            Log.d("cat", "urlprDet" + GlobalStuffs.chatRegistrationURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
            try {
                if (response.getBoolean("status")) {
                    ChatActivity();

                } else {
                    ChatActivity();
                    Toast.makeText(HomeScreenActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            progressDialog.hide();
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1));
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Hides the progress dialog before leaving, so it does not stay on screen when the user
     * returns.
     */
    public void ChatActivity() {
        progressDialog.hide();
        Intent chatIntent = new Intent(HomeScreenActivity.this, ConversationsActivity.class);
        HomeScreenActivity.this.startActivity(chatIntent);
    }

    /**
     * Downloads one sponsor image in the background. The first parameter is the file name and the
     * second is the image URL, and the result is always null.
     */
    private class DownloadImage extends AsyncTask<String, Void, String> {

        /**
         * Compares canonical paths against the folder path plus a separator, so a sibling folder
         * whose name only starts with the same text does not count as inside.
         */
        private boolean isInsideFolder(File folder, File child) throws IOException {
            String base = folder.getCanonicalPath() + File.separator;
            return child.getCanonicalPath().startsWith(base);
        }

        private boolean checkFilestatus(String filename) {
            Log.d("filename", "checkFilestatus: " + filename);
            File file = new File(GlobalStuffs.imagepath, filename);
            if (file.exists()) {
                return true;
            } else {
                Log.e("file Not found", " >>");
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... sUrl) {

            File file = new File(GlobalStuffs.imagepath);
            String filename = sUrl[0];
            String path = sUrl[1];
            boolean status = checkFilestatus(filename);
            if (status) {
                return null;
            }

            URL url;
            try {
                // Spaces are the only characters encoded before the URL is opened.
                url = new URL(path.replace(" ", "%20"));


                if (!file.exists()) {
                    file.mkdirs();
                }

                // download into a .part file and rename it once complete
                File partfile = new File(file, filename + ".part");
                File actualfile = new File(file, filename);
                // Stops without downloading if the name resolves to a path outside the image
                // folder, for example one containing "..".
                if (!isInsideFolder(file, partfile) || !isInsideFolder(file, actualfile)) {
                    return null;
                }
                Log.e("file", filename + " ");
                URLConnection urlConnection = url.openConnection();
                DataOutputStream output = new DataOutputStream(new FileOutputStream(partfile));
                urlConnection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                byte data[] = new byte[1024];
                int count;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                // The file gets its final name only after a full copy, so checkFilestatus never
                // finds a partial image under that name.
                partfile.renameTo(actualfile);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the full-screen sponsor ads. The list is replaced only on a true status, and the
     * slider is then rebuilt. Entries whose image is empty or "null" are dropped. Images not yet
     * on disk are downloaded in the background.
     */
    private void getFullAds() {
        final String token = pref.getString(GlobalStuffs.PrefToken, "");
        final String url = GlobalStuffs.domain + "sponsors_ad&token=" + token;
        Log.d("sponsors_ad", "getjson: " + GlobalStuffs.domain + "sponsors_ad");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                url, null, response -> {
            Log.d("getFullAds", response.toString());
            try {
                if (response.getBoolean("status")) {
                    ArrayList<SponsorModel> sponsorModels_list = new ArrayList<>();
                    JSONArray ads_array = response.getJSONArray("info");
                    for (int i = 0; i < ads_array.length(); i++) {
                        JSONObject obj = ads_array.getJSONObject(i);
                        SponsorModel sponsorModel = new SponsorModel();
                        sponsorModel.setSponsor_name(obj.getString("name"));
                        // Uses img_link when present and falls back to link.
                        if(!obj.isNull("img_link"))
                            sponsorModel.setSponsor_image(obj.getString("img_link"));
                        else
                            sponsorModel.setSponsor_image(obj.getString("link"));
                        sponsorModel.setSponsor_website(obj.getString("web_link"));
                        if (!sponsorModel.getSponsor_image().contentEquals("") && !sponsorModel.getSponsor_image().contentEquals("null")) {
                            sponsorModels_list.add(sponsorModel);
                            boolean status = UtilsFile.checkImageStatus(sponsorModel.getSponsor_name());

                            if (!status) {
                                new DownloadImage().execute(sponsorModel.getSponsor_name(), sponsorModel.getSponsor_image());
                            }
                        }

                    }
                    // Replaces the list only after all entries have parsed. A JSONException part
                    // way through keeps the old list and slider.
                    fullads_list = sponsorModels_list;
                    fullads_time = System.currentTimeMillis();
                    slider();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            error.printStackTrace();
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 10, 1));
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void getBannerAds() {
        final String token = pref.getString(GlobalStuffs.PrefToken, "");
        final String url = GlobalStuffs.domain + "ads_list&token=" + token;
        Log.d("ads_list", "getjson: " + GlobalStuffs.domain + "ads_list");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                url, null, response -> {
            Log.d("getBannerAds", response.toString());
            try {
                if (response.getBoolean("status")) {
                    Map<String, SponsorModel> bannerAds = new HashMap<>();
                    JSONArray ads_array = response.getJSONArray("info");
                    for (int i = 0; i < ads_array.length(); i++) {
                        JSONObject obj = ads_array.getJSONObject(i);
                        SponsorModel sponsorModel = new SponsorModel();
                        sponsorModel.setSponsor_name(obj.getString("name"));
                        sponsorModel.setSponsor_image(obj.getString("link"));
                        sponsorModel.setSponsor_website(obj.getString("web_link"));
                        if (!sponsorModel.getSponsor_image().contentEquals("") && !sponsorModel.getSponsor_image().contentEquals("null")) {
                            bannerAds.put(sponsorModel.getSponsor_name(), sponsorModel);
                        }

                    }
                    GlobalStuffs.banner_ads = bannerAds;
                    banner_time = System.currentTimeMillis() / 1000;
                    GlobalStuffs.bannerads = bannerAds.size() != 0;
                    setBannerAds();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, Throwable::printStackTrace);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 10, 1));
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void setBannerAds() {
        GlobalStuffs.setBannerAds("home_screen", this);
    }

    /**
     * Renders everything that depends on ST: the spot registration link for guests, the live card
     * with the current homecardOBJ, which is null until getLiveEvent answers, the banners, and the
     * menu grid and drawer. menus_list must be assigned before setHomeGrid reads it.
     */
    private void setView() {
        if (isGuest && GS.isSpotRegisterEnabled) {
            findViewById(R.id.tvspot).setVisibility(View.VISIBLE);
            findViewById(R.id.tvspot).setOnClickListener(view -> {
                globalStuffs.OpenBrowser(HomeScreenActivity.this, GlobalStuffs.registernowURL);
            });
        } else
            findViewById(R.id.tvspot).setVisibility(View.GONE);
        GS.setHomeCardView(HomeScreenActivity.this, findViewById(R.id.card), homecardOBJ, isGuest);
        setHomeBanners();

        menus_list = ST.getMenuesHome();
        setHomeGrid();
        setDrawer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, so that setView below renders from the data cached in
        // the database.
        setSTData(false);
        setContentView(R.layout.activity_home_screen);
        pref = getSharedPreferences(GlobalStuffs.PrefName, 0);
        last_refresh = System.currentTimeMillis();

        progressDialog = new ProgressDialog(this);
        // isGuest is a Boolean, so it must be set before setView, which unboxes it.
        isGuest = pref.getBoolean(GlobalStuffs.Prefguest, false);
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText(ST.getEventTitle());
        AppCompatImageView ivleftIcon = ((AppCompatImageView) findViewById(R.id.ivleftIcon));
        ivleftIcon.setImageResource(R.mipmap.menu_icon);
        ivleftIcon.setOnClickListener(this);
        findViewById(R.id.imageView7).setOnClickListener(this);
        findViewById(R.id.btScan).setOnClickListener(this);

        grid = (GridView) findViewById(R.id.gridHome);
        grid.setOnItemClickListener(this);
        llgrid = findViewById(R.id.llgrid);


        mDemoSlider = (SliderLayout) findViewById(R.id.slider);

        rl_sponsor = (RelativeLayout) findViewById(R.id.rl_sponsor);
        rl_home = (RelativeLayout) findViewById(R.id.rl_home);

        msponsorSlider = (SliderLayout) findViewById(R.id.sliderSponor);
        findViewById(R.id.btclose).setOnClickListener(this);
        findViewById(R.id.btwebsite).setOnClickListener(this);
        rl_home.setVisibility(View.VISIBLE);
        rl_sponsor.setVisibility(View.GONE);
        // The first render uses cached data. The requests below update it once they answer.
        setView();
        // Network loads run only on a fresh start and not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            getEventDetails(true);
            checkupdate();
            getLiveEvent();
            getFullAds();
        }
        // Requests camera and phone permissions at startup when they are not granted and no
        // rationale is to be shown. These requests use the codes 5 and 2.
        if (ContextCompat.checkSelfPermission(activity,
                android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, 5);
        }
        if (ContextCompat.checkSelfPermission(activity,
                android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CALL_PHONE}, 2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the update is blocked, every resume checks again and does nothing else.
        if (isUpdateBlocked) {
            checkupdate();
            return;
        }
        // Every return to this screen after the first shows the sponsor overlay, provided ads are
        // loaded.
        if (!isFirstLoad) {
            if (fullads_list.size() > 0) {
                ShowAnimation();
            }
        }
        Log.e("BIBIN", "ONresume " + isFirstLoad);
        // Refreshes after more than 600000 ms, which is ten minutes. The event details request
        // then renders the screen again through setSTData(true).
        if (System.currentTimeMillis() > (last_refresh + 600000)) {
            checkupdate();
            getEventDetails(true);
            getLiveEvent();
            last_refresh = System.currentTimeMillis();
        }
        isFirstLoad = false;

    }

    /**
     * Live session JSON shown in the home card. It is null when no session is live or the last
     * response failed to parse.
     */
    JSONObject homecardOBJ = null;
}

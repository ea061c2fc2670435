/*
 * Shows the current event's name, HTML description and core theme from the shared ST.EventDetails
 * object, a tappable row of its dates, and a map of its venues and halls. onCreate fills the text
 * at once and requests the map asynchronously. When onMapReady stores the map, setMap clears it
 * and adds markers from the event's venue array and from ST.EventHalls, moving the camera to the
 * first usable point. Tapping a date opens ProgramDetailsListActivity with that date's index.
 * getJson is a separate path that loads the details over the network, saves them to preferences
 * and reruns setData, which redraws the map only once it exists.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.lib.ZoomImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailsActivity extends AppCompatActivity implements OnMapReadyCallback {
    String event_name;
    AppCompatTextView tvevent_name;
    AppCompatTextView tvevent_description;
    AppCompatTextView tvevent_core_theme;
    AppCompatTextView tvCoreHead;
    String event_venue;
    /**
     * Set only by getJson from the network response and saved to preferences there; the map takes
     * venue coordinates from venueArray instead.
     */
    String latitude = "";
    String longitude = "";
    String event_description;
    String event_core_theme;
    SharedPreferences pref;
    GlobalStuffs globalStuffs;
    ZoomImageView zoomimageview;
    Boolean guest;
    ProgressDialog progressDialog;
    /**
     * Starts empty, so setVenues adds nothing when the event object has no non-null venue field.
     */
    JSONArray venueArray = new JSONArray();
    /**
     * Replaced by ST.EventHalls each time setHalls runs.
     */
    JSONArray hallsArray = new JSONArray();
    /**
     * Null until onMapReady; setData checks it before drawing markers.
     */
    GoogleMap mMap;
    /**
     * Becomes true once the camera has moved to a marker, so only the first valid venue, or else
     * the first valid hall, sets the view. setMap clears it before each redraw.
     */
    boolean zoomed = false;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The markers are drawn here because setData, run from onCreate, skipped the map while
        // mMap was still null.
        setMap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        zoomimageview = findViewById(R.id.zoomimageview);
        // Guest users get an alert instead of the badge screen or the scanner.
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);

        findViewById(R.id.ivleftIcon).setOnClickListener(view -> onBackPressed());
        AppCompatTextView title = findViewById(R.id.tvToolbarTitle);
        title.setText(getResources().getString(R.string.event_details));

        findViewById(R.id.imageView7).setOnClickListener(v -> {
            if (!guest) {
                startActivity(new Intent(EventDetailsActivity.this, UserBadge.class));
            } else {
                globalStuffs.GuestAlert(EventDetailsActivity.this);
            }
        });
        // Logs only whether a token is stored, never the token itself.
        Log.d("token", "token" + (pref.getString(GlobalStuffs.PrefToken, "").isEmpty() ? "" : " present"));
        progressDialog = new ProgressDialog(EventDetailsActivity.this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable, so only the request callbacks in getJson close it.
        progressDialog.setCancelable(false);

        tvevent_name = findViewById(R.id.tvAboutHead);
        tvevent_description = findViewById(R.id.tvAbout);
        tvevent_core_theme = findViewById(R.id.tvCoreAbout);
        tvCoreHead = findViewById(R.id.tvCoreHead);

        // A missing name, description or core theme reads as empty text, and the venue is still
        // read.
        JSONObject object = ST.EventDetails;
        try {
            event_name = object.optString("event_name");
            event_description = object.optString("event_description");
            event_core_theme = object.optString("event_core_theme");
            // isNull is true both for an absent key and for JSON null, and in either case
            // venueArray stays empty.
            if (!object.isNull("venue")) {
                venueArray = object.getJSONArray("venue");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setData();

        String[] dates = ST.EventDates;
        LinearLayout lldates = findViewById(R.id.lldates);
        for (int i = 0; i < dates.length; i++) {
            AppCompatTextView tv = new AppCompatTextView(this);
            // Copy of the loop index that the click lambda can capture, since i itself changes.
            int finalI = i;
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // Each space in the formatted date becomes a line break, so its parts stack
            // vertically.
            tv.setText(globalStuffs.dateString2Tab(dates[i]).replace(" ","\n"));
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv.setGravity(Gravity.CENTER);
            // setTextAppearance(int) exists only from API 23; older versions need the overload
            // that takes a Context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            } else {
                tv.setTextAppearance(android.R.style.TextAppearance_Medium);
            }
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            ST.setTextColorPrimary(tv);

            // The index passed on is the date's position in ST.EventDates.
            tv.setOnClickListener(view -> nextActivty(finalI));
            lldates.addView(tv);
        }

        findViewById(R.id.btScan).setOnClickListener(view -> {
            if(!guest)
                GlobalStuffs.CaptureActivity(EventDetailsActivity.this);
            else
                globalStuffs.GuestAlert(EventDetailsActivity.this);

        });
        // Double tap toggles between normal size and a 3x zoom
        zoomimageview.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = null;

            {
                GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        Log.d("state===", zoomimageview.getScale() + " ");
                        // The int cast truncates, so a ZoomImageView scale from 1 up to just under
                        // 2 counts as unzoomed. In that case the view's own scaleX toggles between
                        // 3x and 1x. A scale of 2 or more is handled by reset() alone.
                        if ((int) zoomimageview.getScale() == 1) {
                            if (zoomimageview.getScaleX() > 1f) {
                                zoomimageview.reset();
                                zoomimageview.setScaleX(1f);
                                zoomimageview.setScaleY(1f);
                            } else {
                                zoomimageview.setScaleX(3f);
                                zoomimageview.setScaleY(3f);
                            }
                        } else
                            zoomimageview.reset();
                        return super.onDoubleTap(e);
                    }
                };
                gestureDetector = new GestureDetector(EventDetailsActivity.this, listener);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                this.gestureDetector.onTouchEvent(event);
                // Returning false lets the image view still receive the touch after the gesture
                // detector has seen it.
                return false;
            }
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later, after onCreate has returned.
        mapFragment.getMapAsync(this);

        GlobalStuffs.setBannerAds("event_details", EventDetailsActivity.this);


    }

    private void setData() {
        ST.setTextColorPrimary(tvevent_name, tvCoreHead);
        tvevent_name.setText(event_name);
        tvCoreHead.setText(getResources().getString(R.string.core_theme));
        // The flags overload of Html.fromHtml exists only from API 24.
        if (Build.VERSION.SDK_INT >= 24) {
            tvevent_description.setText(Html.fromHtml(event_description, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvevent_description.setText(Html.fromHtml(event_description));
        }

        if (Build.VERSION.SDK_INT >= 24) {
            tvevent_core_theme.setText(Html.fromHtml(event_core_theme, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvevent_core_theme.setText(Html.fromHtml(event_core_theme));
        }

        // Skipped before the map is ready; onMapReady draws the markers instead.
        if (mMap != null)
            setMap();
    }

    private void setMap() {
        // Clearing first keeps repeated calls from stacking duplicate markers.
        mMap.clear();
        zoomed = false;
        setVenues();
        setHalls();
    }

    private void setVenues() {
        if (venueArray.length() > 0) {
            for (int i = 0; i < venueArray.length(); i++) {
                try {
                    JSONObject venue = venueArray.getJSONObject(i);
                    // Entries with a missing or null coordinate, or a coordinate of exactly 0.0,
                    // get no marker. For example, latitude "0" with longitude "76.2" is skipped.
                    if (!venue.isNull("venue_latitude") && !venue.isNull("venue_longitude")) {
                        Double lat = Double.valueOf(venue.getString("venue_latitude"));
                        Double lon = Double.valueOf(venue.getString("venue_longitude"));
                        if (lat != 0.0 && lon != 0.0) {
                            LatLng latLng = new LatLng(lat, lon);
                            // A null venue_name falls back to the event name as the marker title.
                            mMap.addMarker(new MarkerOptions().position(latLng).title(venue.isNull("venue_name") ? event_name : venue.getString("venue_name")));
                            if (!zoomed) {
                                zoomed = true;
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void setHalls() {
        // Halls come from the shared ST.EventHalls, not from the event object read in onCreate.
        // Their markers go on the same map after the venues.
        hallsArray = ST.EventHalls;
        if (hallsArray.length() > 0) {
            for (int i = 0; i < hallsArray.length(); i++) {
                try {
                    JSONObject hall = hallsArray.getJSONObject(i);
                    if (!hall.isNull("sub_venue_lat") && !hall.isNull("sub_venue_long")) {
                        Double lat = Double.valueOf(hall.getString("sub_venue_lat"));
                        Double lon = Double.valueOf(hall.getString("sub_venue_long"));
                        if (lat != 0.0 && lon != 0.0) {
                            LatLng latLng = new LatLng(lat, lon);
                            // A null sub_venue_name falls back to the event name as the marker
                            // title.
                            mMap.addMarker(new MarkerOptions().position(latLng).title(hall.isNull("sub_venue_name") ? event_name : hall.getString("sub_venue_name")));
                            if (!zoomed) {
                                zoomed = true;
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // When the zoom view is showing, back first hides it and restores its scale, and only a
        // second back leaves the screen.
        if (zoomimageview.getVisibility() == View.GONE)
            super.onBackPressed();
        else {
            zoomimageview.setScaleX(1f);
            zoomimageview.setScaleY(1f);
            zoomimageview.setVisibility(View.GONE);
        }
    }

    public void nextActivty(int position) {
        Intent intent = new Intent(this, ProgramDetailsListActivity.class);
        // ProgramDetailsListActivity receives the tapped date's index under the "position" extra.
        intent.putExtra("position", position);
        startActivity(intent);
    }

    public void getJson() {
        // The token goes in the URL query string, and the POST carries no JSON body.
        String url = GlobalStuffs.eventDetailsURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        progressDialog.show();

        Log.d("cat", "urlEveDet" + GlobalStuffs.eventDetailsURL);
        JsonObjectRequest obreq = new JsonObjectRequest(Request.Method.POST,
                url, null, response -> {
            Log.d("cat", "urlEveDet" + GlobalStuffs.eventDetailsURL + "  urlEveDet response>>>>>>>>>>>>" + response.toString());

            try {

                boolean status = response.getBoolean("status");
                if (status) {
                    JSONArray info = response.getJSONArray("info");
                    // Each entry overwrites the fields and the saved preferences and reruns
                    // setData, so the last entry's values are what remain.
                    for (int i = 0; i < info.length(); i++) {
                        JSONObject object = info.getJSONObject(i);
                        // getString throws JSONException for any missing key. That lands in the
                        // catch below, which closes the dialog.
                        latitude = object.getString("event_venue_latitude");
                        longitude = object.getString("event_venue_longitude");
                        event_name = object.getString("event_name");
                        event_description = object.getString("event_description");
                        event_core_theme = object.getString("event_core_theme");
                        event_venue = object.getString("event_venue");

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(GlobalStuffs.PrefEventName, event_name);
                        editor.putString(GlobalStuffs.PrefEventVenue, event_venue);
                        editor.putString(GlobalStuffs.PrefEventDesc, event_description);
                        editor.putString(GlobalStuffs.PrefEventCoreTheme, event_core_theme);
                        editor.putString(GlobalStuffs.PrefEventLat, latitude);
                        editor.putString(GlobalStuffs.PrefEventLong, longitude);
                        editor.apply();
                        setData();
                        progressDialog.hide();
                        progressDialog.dismiss();
                    }

                } else {
                    // Only the invalid-token message gets a response here.
                    if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token))
                        GlobalStuffs.InvalidToken(this);

                }


            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
                progressDialog.hide();
                progressDialog.dismiss();
            }

        }, error -> {
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            progressDialog.hide();
            progressDialog.dismiss();
            // hide the progress dialog
        });

        // With the default backoff multiplier of 1, each retry doubles the timeout. Ten retries
        // allow 11 attempts, with timeouts from 1000 ms up to 1,024,000 ms.
        obreq.setRetryPolicy(new DefaultRetryPolicy(
                1000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(obreq);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no network, the error screen is opened on top of this one each time the activity
        // resumes.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(this, Error_activity.class));
        }
    }


}

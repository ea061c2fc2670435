/*
 * Shows one abstract in detail and offers a full-screen zoomable view of its image. onCreate binds
 * the views and calls getjson, which fetches the abstract whose id comes from
 * GlobalStuffs.getabstractID(), not from the Intent. The answer fills each text view whose value
 * is neither "" nor "null", loads the author picture and the abstract image with Glide, and stores
 * the image URL. Tapping the image opens the zoom view, where a double tap switches between zoom
 * levels. The back button closes the zoom view before it leaves the screen.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import apps.corbelbiz.nevendo.demo.lib.CircleImageView;
import apps.corbelbiz.nevendo.demo.lib.ZoomImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in the view fields and in abstractimageurl, which the answer handler sets and
 * the image click listener reads.
 */
public class AbstractViewActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    SharedPreferences pref;
    TextView tv_author, tv_organisation, tv_heading, tv_coemail, tv_coaff, tv_theme, tv_obj, tv_methodology, tv_rescon, title;
    ZoomImageView zoomimageview;
    AppCompatImageView imageView;
    CircleImageView img_image;

    String abstractID = "";
    /**
     * Stays "" until an answer with a non-empty "abstract_file" arrives. Until then, tapping the
     * image does nothing.
     */
    String abstractimageurl = "";
    GlobalStuffs globalStuffs; // network activity


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abstract_view);
        imageView = findViewById(R.id.imageView);

        img_image = findViewById(R.id.img_image);
        tv_author =  findViewById(R.id.tvAuthor);
        tv_coaff = findViewById(R.id.tv_coaff);
        tv_organisation = findViewById(R.id.tvOrganisation);
        tv_heading =  findViewById(R.id.tvHeading);
        tv_coemail =  findViewById(R.id.tv_coemail);
        tv_theme =  findViewById(R.id.tv_theme);
        tv_obj =  findViewById(R.id.tv_obj);
        tv_methodology = findViewById(R.id.tv_methodology);
        tv_rescon = findViewById(R.id.tv_rescon);

        globalStuffs = new GlobalStuffs();
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(this, Error_activity.class));

        }
        // The dialog is shown by getjson and hidden on every path that reaches the end of the
        // answer or error handler.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        title = findViewById(R.id.tvToolbarTitle);
        title.setText("Abstract");

        findViewById(R.id.imageView7).setOnClickListener(view -> startActivity(new Intent(AbstractViewActivity.this, UserBadge.class)));

        // The answer arrives asynchronously, and its handler does not touch zoomimageview, so
        // calling this before the zoom view is looked up below does no harm.
        getjson();

        // The listener reads zoomimageview only when tapped, by which point the assignment below
        // has run. The "null" check covers JSON nulls, which org.json's getString returns as the
        // text "null".
        imageView.setOnClickListener(view -> {
            if (!abstractimageurl.contentEquals("") && !abstractimageurl.contentEquals("null")) {
                Glide.with(this).load(abstractimageurl).into(zoomimageview);
                zoomimageview.setVisibility(View.VISIBLE);
            }

        });


        zoomimageview = findViewById(R.id.zoomimageview);
        zoomimageview.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector = new GestureDetector(AbstractViewActivity.this, new GestureDetector.SimpleOnGestureListener() {

                public boolean onDoubleTap(MotionEvent e) {
                    Log.d("state===", zoomimageview.getScale() + " ");
                    // The value from getScale is cast to int, so anything from 1.0 up to just
                    // under 2.0 counts as unzoomed. At that level the view's own scaleX decides:
                    // above 1 means a previous double tap set 3x, so the view is reset and
                    // returned to 1x; otherwise it is scaled to 3x. Any other scale calls reset().
                    if ((int) zoomimageview.getScale() == 1) {
                        if (zoomimageview.getScaleX() > 1) {
                            zoomimageview.reset();
                            zoomimageview.setScaleX(1f);
                            zoomimageview.setScaleY(1f);
                        } else {
                            zoomimageview.setScaleX(3.0f);
                            zoomimageview.setScaleY(3.0f);
                        }
                    } else {
                        zoomimageview.reset();
                    }

                    // Returns the default listener's result. Volley's double-tap handling ends
                    // here; the zoom change above has already been applied.
                    return super.onDoubleTap(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the view still gets its own
                // touch handling alongside the gesture detector.
                return false;
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Any visibility other than GONE counts as zoom mode. Back then restores the 1x scale and
        // hides the view instead of closing the screen.
        if (zoomimageview.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            zoomimageview.setScaleX(1f);
            zoomimageview.setScaleY(1f);
            zoomimageview.setVisibility(View.GONE);
        }
    }


    private void getjson() {
        progressDialog.setMessage("Loading...");
        // The token and the abstract id go in the query string. The id is read from GlobalStuffs
        // when this request is built.
        String url = GlobalStuffs.abstractDetailsURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&abstract_id=" + GlobalStuffs.getabstractID();
        progressDialog.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        boolean st = response.getBoolean("status");
                        if (st) {
                            JSONArray jsonArray = response.getJSONArray("info");
                            // Every entry writes to the same views, so with several entries the
                            // last non-empty value for each field is the one that stays.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                abstractID = jsonObject.getString("id");
                                // Each field is skipped when it is "" or "null", leaving the
                                // layout's text in place. A missing key throws JSONException,
                                // which abandons the rest of the fields and entries.
                                if (!jsonObject.getString("author").contentEquals("") && !jsonObject.getString("author").contentEquals("null")) {
                                    tv_author.setText(jsonObject.getString("author"));
                                }

                                if (!jsonObject.getString("organisation").contentEquals("") && !jsonObject.getString("organisation").contentEquals("null")) {
                                    tv_organisation.setText(jsonObject.getString("organisation"));
                                }

                                if (!jsonObject.getString("abstract_heading").contentEquals("") && !jsonObject.getString("abstract_heading").contentEquals("null")) {
                                    // The plain text set first is replaced at once by the
                                    // HTML-parsed form. The two-argument Html.fromHtml with
                                    // FROM_HTML_MODE_COMPACT needs API 24 (N); older devices use
                                    // the one-argument form.
                                    tv_heading.setText(jsonObject.getString("abstract_heading"));

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tv_heading.setText(Html.fromHtml(jsonObject.getString("abstract_heading"), Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tv_heading.setText(Html.fromHtml(jsonObject.getString("abstract_heading")));
                                    }
                                }

                                if (!jsonObject.getString("co_author").contentEquals("") && !jsonObject.getString("co_author").contentEquals("null")) {
                                    tv_coaff.setText(jsonObject.getString("co_author"));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tv_coaff.setText(Html.fromHtml(jsonObject.getString("co_author"), Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tv_coaff.setText(Html.fromHtml(jsonObject.getString("co_author")));
                                    }
                                }

                                if (!jsonObject.getString("email").contentEquals("") && !jsonObject.getString("email").contentEquals("null")) {
                                    tv_coemail.setText(jsonObject.getString("email"));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tv_coemail.setText(Html.fromHtml(jsonObject.getString("email"), Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tv_coemail.setText(Html.fromHtml(jsonObject.getString("email")));
                                    }
                                }
                                if (!jsonObject.getString("theme_name").contentEquals("") && !jsonObject.getString("theme_name").contentEquals("null")) {
                                    tv_theme.setText(jsonObject.getString("theme_name"));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tv_theme.setText(Html.fromHtml(jsonObject.getString("theme_name"), Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tv_theme.setText(Html.fromHtml(jsonObject.getString("theme_name")));
                                    }
                                }
                                if (!jsonObject.getString("objective").contentEquals("") && !jsonObject.getString("objective").contentEquals("null")) {
                                    tv_obj.setText(jsonObject.getString("objective"));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tv_obj.setText(Html.fromHtml(jsonObject.getString("objective"), Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tv_obj.setText(Html.fromHtml(jsonObject.getString("objective")));
                                    }
                                }
                                if (!jsonObject.getString("methodology").contentEquals("") && !jsonObject.getString("methodology").contentEquals("null")) {
                                    tv_methodology.setText(jsonObject.getString("methodology"));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tv_methodology.setText(Html.fromHtml(jsonObject.getString("methodology"), Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tv_methodology.setText(Html.fromHtml(jsonObject.getString("methodology")));
                                    }
                                }
                                if (!jsonObject.getString("results_conclusions").contentEquals("") && !jsonObject.getString("results_conclusions").contentEquals("null")) {
                                    tv_rescon.setText(jsonObject.getString("results_conclusions"));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tv_rescon.setText(Html.fromHtml(jsonObject.getString("results_conclusions"), Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tv_rescon.setText(Html.fromHtml(jsonObject.getString("results_conclusions")));
                                    }
                                }

                                // The "del_pic" URL is loaded into the circular image.
                                if (!jsonObject.getString("del_pic").contentEquals("") && !jsonObject.getString("del_pic").contentEquals("null")) {
                                    String im = jsonObject.getString("del_pic");
                                    Glide.with(this).load(im).into(img_image);
                                }

                                // The URL is kept in abstractimageurl for the zoom view. Without
                                // an image, the whole llimg container is hidden.
                                if (!jsonObject.getString("abstract_file").contentEquals("") && !jsonObject.getString("abstract_file").contentEquals("null")) {
                                    String im = jsonObject.getString("abstract_file");
                                    Glide.with(this).load(im).into(imageView);
                                    abstractimageurl = im;
                                } else {
                                    findViewById(R.id.llimg).setVisibility(View.GONE);
                                }

                            }
                            progressDialog.hide();

                        } else {
                            progressDialog.hide();
                            // Prefixing "" turns the message into a String for Toast; a missing
                            // "msg" throws and falls to the catch.
                            Toast.makeText(this, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }, error -> {
            progressDialog.hide();
            Toast.makeText(AbstractViewActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
        });

        // Starts at 2000 ms and allows 10 retries, each doubling the timeout (2000, 4000, ...
        // 2048000 ms). That is 11 attempts and about 4094000 ms, or roughly 68 minutes, in the
        // worst case.
        int MY_SOCKET_TIMEOUT_MS = 2000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The "abstract_view" tag lets onDestroy cancel this request.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "abstract_view");


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The answer loads images into this screen, which Glide refuses once it is destroyed.
        AppController.getInstance().cancelPendingRequests("abstract_view");
    }

    @Override
    protected void onResume() {
        // Repeats the connectivity check whenever the screen comes back to the foreground and
        // opens the error screen if the check fails.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(this, Error_activity.class));

        }
        super.onResume();
    }
}
